/*
 * Edits the comma-separated list of NetWare file servers assigned to one or more print-server
 * targets, where Target may hold several IDs separated by semicolons. For a single target the
 * constructor requests the current list, and dataUpdate writes it into the field on the Swing
 * thread; with several targets the field starts without device data. EvilDocument filters typing,
 * and each document change sets the Changed client property and raises event 2. synchronize turns
 * the text back into a list, sends it to every target and raises event 3.
 */
package com.dranotia.clientui.device.printserver.netwaresettings;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.util.MDTextField;

import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AssignedFileServersPanel extends MVPanel implements DataListener, DocumentListener {

  static class EvilDocument extends PlainDocument {

    /**
     * base is the full text as it would read after the insert, so every limit is checked on the
     * result rather than on str alone, and a refused insert leaves the text untouched.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      String base = getText(0, offs) + str + getText(offs, getLength() - offs);
      StringTokenizer testTokens = new StringTokenizer(base, ",");
      // Any listed character other than comma and space refuses the insert; comma and space pass
      // only in the positions checked below.
      for (int i = 0; i < _evilChars.length; i++) {
        if ((str.indexOf(_evilChars[i])) != -1) {
          // A comma is refused when the result would have more than 16 non-empty segments, when it
          // directly follows a comma or space, or when it would be the first character of the
          // text. Example: in "SRV1" a comma typed at 4 is accepted, but a second comma at 5
          // follows ',' and is refused.
          if (_evilChars[i] == ',') {
            if (testTokens.countTokens() > 16) {
              _evilChar = true;
              break;
            } else {
              if (offs > 0) {
                if (base.charAt(offs - 1) == ',' || base.charAt(offs - 1) == ' ') {
                  _evilChar = true;
                  break;
                }
              } else {
                if (str.indexOf(",") > 0) {
                  if (str.charAt(str.indexOf(",") - 1) == ',' || str.charAt(str.indexOf(",") - 1) == ' ') {
                    _evilChar = true;
                    break;
                  }
                } else {
                  _evilChar = true;
                  break;
                }
              }
            }
          } else if (_evilChars[i] == ' ') {
            // A space is accepted only right after a comma or another space, so names cannot hold
            // spaces: "SRV1," accepts one at 5, but "SRV1" refuses one at 4.
            if (offs > 0) {
              if (base.charAt(offs - 1) == ',' || base.charAt(offs - 1) == ' ') {
              } else {
                _evilChar = true;
                break;
              }
            } else {
              if (str.indexOf(" ") > 0) {
                if (str.charAt(str.indexOf(" ") - 1) == ',' || str.charAt(str.indexOf(" ") - 1) == ' ') {
                } else {
                  _evilChar = true;
                  break;
                }
              } else {
                _evilChar = true;
                break;
              }
            }
          } else {
            _evilChar = true;
            break;
          }
        }
      }
      // Each entry, once trimmed, may be at most 47 characters, and one longer segment anywhere
      // refuses the insert.
      StringTokenizer t = new StringTokenizer(base, ",");
      while (t.hasMoreTokens()) {
        String s = t.nextToken();
        s = s.trim();
        if (s.length() > 47) {
          _evilChar = true;
          break;
        }
      }
      if (_evilChar == false) {
        super.insertString(offs, str, a);
      }
      // _evilChar is only a per-call flag, so it is cleared here and the next insert starts out
      // accepted.
      _evilChar = false;
    }

    char[] _evilChars;
    boolean _evilChar;
    private final AssignedFileServersPanel _panel;

    EvilDocument(AssignedFileServersPanel panel) {
      _panel = panel;
      _evilChars = new char[] { '=','\"','/','\\',';',',',':','*','?','~','[',']','>','<','|','+',' '};
    }
  }

  public void changedUpdate(DocumentEvent e) {
    _assignedFS.putClientProperty("Changed", new Object());
    eventOccurred(this, new String(), 2);
  }

  public void dataRequestFailed(GetDataException e) {}

  /**
   * Each name is followed by ", ", so two servers A and B display as "A, B, "; synchronize later
   * drops the empty trailing segment.
   */
  public void dataUpdate(Hashtable data) {
    if (data.containsKey(_target + ".configuration.netwareSettings.pserverMode.assignedFileServers")) {
      ListElem listElem = (ListElem) data.get(
        _target + ".configuration.netwareSettings.pserverMode.assignedFileServers");
      _fileServers = new String("");
      ElementIterator elemIter = listElem.iterator();
      while (elemIter.hasNext()) {
        _fileServers = _fileServers + elemIter.next().stringValue() + "," + " ";
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The listener is detached while loading, so filling the field does not mark it Changed
          // or raise event 2.
          _assignedFS.getDocument().removeDocumentListener(AssignedFileServersPanel.this);
          _assignedFS.setText(_fileServers);
          _assignedFS.getDocument().addDocumentListener(AssignedFileServersPanel.this);
          invalidate();
          revalidate();
          repaint();
        }
      });
    }
  }

  public void insertUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  public void removeUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  /**
   * Only a changed field is written: the text is split on commas, trimmed, and stripped of empty
   * entries, and the same list is stored under each semicolon-separated target. The monitor is
   * told the call count before setData and always gets finalCall, even when nothing was sent.
   */
  public void synchronize(SynchronizationListener listener) {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
    if (_assignedFS.getClientProperty("Changed") != null) {
      _assignedFS.putClientProperty("Changed", null);
      String path = _assignedFS.getText();
      ListElem elem = new ListElem();
      StringTokenizer t = new StringTokenizer(path, ",");
      while (t.hasMoreTokens()) {
        String s = t.nextToken().toString();
        s = s.trim();
        if (s.length() > 0) {
          elem.add(new StringElem(s));
        }
      }
      StringTokenizer tokens = new StringTokenizer(_target, ";");
      Hashtable table = new Hashtable(tokens.countTokens());
      while (tokens.hasMoreTokens()) {
        table.put(
          tokens.nextToken() + ".configuration.netwareSettings.pserverMode.assignedFileServers",
          elem);
      }
      monitor.incrementCalls(table.size());
      _conduit.setData(table, monitor);
    }
    monitor.finalCall();
    eventOccurred(this, new String(), 3);
  }

  String _target;
  MDTextField _assignedFS;
  String _fileServers;

  public AssignedFileServersPanel(OutputConduit outputConduit, Hashtable init) {
    super(outputConduit);
    _target = (String) init.get("Target");
    setLayout(new BorderLayout());
    // With several targets no current list is requested, so the field starts without device data.
    if (_target.indexOf(";") != -1) {
      EvilDocument document = new EvilDocument(this);
      _assignedFS = new MDTextField(20);
      _assignedFS.setDocument(document);
      // Typing over the prompt goes into this document, so the panel listens there too.
      document.addDocumentListener(this);
    } else {
      _assignedFS = new MDTextField(null, 20);
      _assignedFS.setDocument(new EvilDocument(this));
      _conduit.getData(
        _target + ".configuration.netwareSettings.pserverMode.assignedFileServers",
        this);
    }
    _assignedFS.getDocument().addDocumentListener(this);
    add(_assignedFS, BorderLayout.CENTER);
  }
}
