/*
 * Shows one device parameter for one or more semicolon-separated targets, either as a read-only
 * label or as an editable text field filtered by FilteredDocument. initialize reads the current
 * values synchronously through the conduit, fills the component on the Swing thread and then
 * raises EVENT_COMPLETE. Edits set the Changed client property and raise event 2, and synchronize
 * writes the text to every target and raises event 3.
 */
package com.dranotia.clientui.device.printserver.netwaresettings;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.util.MDTextField;

import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentField extends MVPanel implements DocumentListener {

  public void changedUpdate(DocumentEvent e) {
    _textField.putClientProperty("Changed", new Object());
    eventOccurred(this, new String(), 2);
  }

  /**
   * The title is the displayed text, taken from the field or else from the label.
   */
  public String getTitle() {
    return toString();
  }

  /**
   * An editable field over several targets is left without device values and only reports
   * completion.
   */
  public void initialize() {
    if (!_readonly && _target.indexOf(";") != -1) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          eventOccurred(DocumentField.this, new String(), MVEventListener.EVENT_COMPLETE);
        }
      });
      return;
    }
    String display = "";
    try {
      StringTokenizer tokens = new StringTokenizer(_target, ";");
      while (tokens.hasMoreTokens()) {
        String currentTarget = tokens.nextToken();
        String prefix = "";
        // A null prefix map throws here and leaves the prefix empty; a target missing from the map
        // yields null, and its value is shown bare.
        try {
          prefix = (String) _connectedPrefixes.get(currentTarget);
        } catch (NullPointerException npe) {}
        String data =
          _conduit
            .getData(currentTarget + "." + _parameter)
            .stringValue();
        // Example: targets A;B with prefix map {A: "A: "} and values x and y give "A: x<br>y".
        display += (display.length() > 0 ? "<br>" : "");
        display += prefix == null ? data : prefix + data;
      }
    } catch (GetDataException e) {}
    // Only multi-value text is wrapped in HTML so the <br> breaks render, using the panel's font
    // name and gray text when the panel is disabled.
    if (display.indexOf("<br>") != -1) {
      Font f = getFont();
      display =
        "<html><font face=\""
          + f.getName()
          + "\""
          + (isEnabled() ? "" : " color=gray")
          + ">"
          + display
          + "</font></html>";
    }
    final String finalDisplay = display;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (_textField != null) {
          _textField.getDocument().removeDocumentListener(DocumentField.this);
          _textField.setText(finalDisplay);
          _textField.getDocument().addDocumentListener(DocumentField.this);
          // The single-target field was disabled in the constructor and is enabled only once its
          // value has been loaded.
          _textField.setEnabled(true);
        } else {
          ((JLabel) getComponent(0)).setText(finalDisplay);
        }
        eventOccurred(DocumentField.this, new String(), MVEventListener.EVENT_COMPLETE);
      }
    });
  }

  public void insertUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  String _parameter;
  String _target;
  JTextField _textField;
  boolean _readonly;
  HashMap _connectedPrefixes;

  public void removeUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  public void setBackground(Color color) {
    super.setBackground(color);
    for (int i = 0; i < getComponentCount(); i++)
      getComponent(i).setBackground(color);
  }

  public void setForeground(Color color) {
    super.setForeground(color);
    for (int i = 0; i < getComponentCount(); i++)
      getComponent(i).setForeground(color);
  }

  /**
   * Every target receives the same text under target.parameter, and the monitor always gets
   * finalCall, even when nothing changed.
   */
  public void synchronize(SynchronizationListener listener) {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
    if (_textField.getClientProperty("Changed") != null) {
      _textField.putClientProperty("Changed", null);
      Hashtable table = new Hashtable(10, 2);
      StringTokenizer tokens = new StringTokenizer(_target, ";");
      while (tokens.hasMoreTokens())
        table.put(tokens.nextToken() + "." + _parameter, new StringElem(_textField.getText()));
      monitor.incrementCalls(table.size());
      _conduit.setData(table, monitor);
    }
    monitor.finalCall();
    eventOccurred(this, new String(), 3);
  }

  public String toString() {
    return _textField != null ? _textField.getText() : ((JLabel) getComponent(0)).getText();
  }

  /**
   * Parameter, Target and ReadOnly are required in init, with ReadOnly as a Boolean;
   * connectedPrefixes may be absent, and FilteredDocument also reads MaxLength.
   */
  public DocumentField(OutputConduit outputConduit, Hashtable init) {
    super(outputConduit);
    _parameter = (String) init.get("Parameter");
    _target = (String) init.get("Target");
    _readonly = ((Boolean) init.get("ReadOnly")).booleanValue();
    _connectedPrefixes = (HashMap) init.get("connectedPrefixes");
    setLayout(new BorderLayout());
    // This runs before any child is added, so only the panel itself turns white here.
    setBackground(Color.white);
    putClientProperty("Editable", new Boolean(!_readonly));
    // A read-only view shows "--" until initialize replaces the label text.
    if (_readonly)
      add(new JLabel("--"), BorderLayout.CENTER);
    else {
      FilteredDocument filterDoc = new FilteredDocument(this, init);
      if (_target.indexOf(";") != -1) {
        _textField = new MDTextField(15);
        _textField.setDocument(filterDoc);
        ((MDTextField) _textField).clearState();
        // Typing over the prompt goes into filterDoc, so the field listens there too.
        filterDoc.addDocumentListener(this);
      } else {
        _textField = new JTextField(15);
        _textField.setDocument(filterDoc);
        _textField.setEnabled(false);
      }
      _textField.getDocument().addDocumentListener(this);
      add(_textField, BorderLayout.CENTER);
    }
  }
}
