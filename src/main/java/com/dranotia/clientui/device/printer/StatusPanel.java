/*
 * Renders a printer's list of device status messages as a column of labels, each with an icon
 * coloured by the message's severity. initialize subscribes to "deviceStatus" and renders the
 * current list, falling back to a single empty message when the conduit fails. event builds one
 * label per message and swaps them into the panel on the Swing event thread. getStatus builds each
 * label's text from the message's messageId, locationId and optionalIds, translating each part
 * where a translation exists.
 */
package com.dranotia.clientui.device.printer;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;
import core.StringElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class StatusPanel extends MVPanel implements EventListener {
  static ImageIcon _red = null;
  static ImageIcon _green = null;
  static ImageIcon _yellow = null;
  static ImageIcon _other = null;
  static ImageIcon _unknown = null;

  static {
    try {
      _red = new ImageIcon(ImageLoader.getImage("/graphics/red.gif"));
      _green = new ImageIcon(ImageLoader.getImage("/graphics/green.gif"));
      _yellow = new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif"));
      _other = new ImageIcon(ImageLoader.getImage("/graphics/magenta.gif"));
      _unknown = new ImageIcon(ImageLoader.getImage("/graphics/blue.gif"));
    } catch (IOException e) {
      System.err.println("Error loading status icons: " + e.getMessage());
    }
  }

  /**
   * Severities are matched exactly with equals, so a different case or any other value gets the
   * unknown icon.
   */
  final static String SEVERITY_ERROR = "Error";
  final static String SEVERITY_WARNING = "Warning";
  final static String SEVERITY_OTHER = "Other";
  final static String SEVERITY_READY = "Ready";
  
  String _printer;

  public void event(String target, String event, Element data) {
    final Vector labels = new Vector();

    ElementIterator i = data.iterator();
    while (i.hasNext()) {
      Element statusMessage = i.next();
      JLabel label = new JLabel(getStatus(statusMessage));

      try {
        // A missing severity child ends up the same as an unrecognised value such as "Critical":
        // the unknown icon.
        String severity = statusMessage.getChild("severity").stringValue();
        if (severity.equals(SEVERITY_ERROR)) {
          label.setIcon(_red);
        } else if (severity.equals(SEVERITY_WARNING)) {
          label.setIcon(_yellow);
        } else if (severity.equals(SEVERITY_OTHER)) {
          label.setIcon(_other);
        } else if (severity.equals(SEVERITY_READY)) {
          label.setIcon(_green);
        } else{
          label.setIcon(_unknown);
        }
      } catch (ObjectStoreException e) {
          label.setIcon(_unknown);
      }

      label.setOpaque(false);
      label.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
      labels.addElement(label);
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Each event replaces the previous list entirely, so an empty data list leaves the panel
        // empty.
        removeAll();

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.gridx = 0;

        int i = 0;
        for (Enumeration e = labels.elements(); e.hasMoreElements(); i++) {
          JLabel label = (JLabel)e.nextElement();
          constraints.gridy = i;
          // Only the last label gets vertical weight, which keeps the rows packed at the top.
          constraints.weighty = e.hasMoreElements() ? 0.0 : 1.0;
          add(label, constraints);
        }

        revalidate();
        repaint();
      }
    });
  }

  public void initialize() {
    try {
      _conduit.addObserver(_printer, "deviceStatus", this);
      event(_printer, "deviceStatus", _conduit.getData(_printer + ".status." + "deviceStatus"));
    } catch(OutputConduitException e) {
      // No status
      event(_printer, "deviceStatus", (new ListElem()).add(new MapElem()));
    }
  }

  public void shutDown() {
    _conduit.removeObserver(_printer, "deviceStatus", this, new RemoveObserverAdapter());
  }

  /**
   * Joins the parts with " - "; for messageId M, locationId L and optionalIds [a, b] the result is
   * the text of M, L, a and b in that order.
   */
  public static String getStatus(Element statusMessage) {
    String status;

    try {
      final String messageId = statusMessage.getChild("messageId").stringValue();
      try {
        // Translation takes two steps: the key built from the id is resolved through _charac, and
        // its value is looked up in _labels; a MissingResourceException falls back to the raw id.
        status = VisualProxy._labels.getStringWithException(VisualProxy._charac.getValue("Printer.status.deviceStatus.*.messageId-Options." + messageId));
      } catch (MissingResourceException e) {
        // Newlines are replaced by spaces so the untranslated id stays on one label line.
        status = messageId.replace('\n', ' ');
      }

      try {
        String locationId = statusMessage.getChild("locationId").stringValue();
        // An empty locationId adds nothing, and a missing one is skipped by the empty catch below.
        if (locationId.length() != 0) {
          try {
            status += " - " + VisualProxy._labels.getStringWithException(VisualProxy._charac.getValue("Printer.status.deviceStatus.*.locationId-Options." + locationId));
          } catch (MissingResourceException e) {
            status += " - " + locationId.replace('\n', ' ');
          }
        }
      } catch (ObjectStoreException e) {
      }

      try {
        // Assumes optionalIds is a ListElem of StringElem children; if the child is missing,
        // nothing is appended.
        ListElem ids = (ListElem)statusMessage.getChild("optionalIds");
        if (ids.getNumChildren() != 0) {
          Enumeration e = ids.getChildren();
          while (e.hasMoreElements()) {
            String id = ((StringElem)e.nextElement()).stringValue();
            try {
              status += " - " + VisualProxy._labels.getStringWithException(VisualProxy._charac.getValue("Printer.status.deviceStatus.*.optionalId-Options." + id));
            } catch (MissingResourceException ex) {
              status += " - " + id.replace('\n', ' ');
            }
          }
        }
      } catch (ObjectStoreException e) {
      }
    } catch (ObjectStoreException e) {
      // Only a missing messageId makes the whole text "Unknown"; the location and optional ids are
      // extras.
      status = VisualProxy._labels.getString("Unknown");
    }

    return status;
  }

  public StatusPanel(OutputConduit c, Hashtable p) {
    super(c);
    // "Target" names the printer used for both the subscription and the data path
    // "<target>.status.deviceStatus".
    _printer = (String)p.get("Target");
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    setBackground(Color.white);
  }
}
