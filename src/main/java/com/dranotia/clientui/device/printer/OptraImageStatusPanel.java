/*
 * Shows the scanner, fax and copier status of one printer as three icon labels stacked in a single
 * column. initialize subscribes this panel to the printer's "scannerStatus" event and pushes the
 * current snapshot through event, so the panel is filled without waiting for a change. event reads
 * each subsystem's currentStatus, turns it into label text and rebuilds the layout on the Swing
 * event thread. shutDown removes the same subscription, and the labels it updates are created once
 * in the constructor.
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
import core.ObjectStoreException;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class OptraImageStatusPanel extends MVPanel implements EventListener {
  String _printer;

  JLabel _scanner;

  JLabel _copy;

  JLabel _fax;

  /**
   * Extracts all three status strings from the element tree first and only then hands them to the
   * event dispatch thread, where the labels are changed.
   */
  public void event(String target, String event, Element data) {
    String newScanner;

    try {
      newScanner = data.getChild("scanner").getChild("currentStatus").stringValue();
    } catch(ObjectStoreException e) {
      // Each subsystem falls back on its own, so a missing fax child yields "SMM_UNDEFINED" for
      // fax while scanner and copy keep their real values.
      newScanner = "SMM_UNDEFINED";
    }

    String newCopy;

    try {
      newCopy = data.getChild("copy").getChild("currentStatus").stringValue();
    } catch(ObjectStoreException e) {
      newCopy = "SMM_UNDEFINED";
    }

    String newFax;

    try {
      newFax = data.getChild("fax").getChild("currentStatus").stringValue();
    } catch(ObjectStoreException e) {
      newFax = "SMM_UNDEFINED";
    }

    // These final copies are needed because the inner Runnable can only capture final locals, and
    // the originals are assigned in both try and catch.
    final String scanner = newScanner;
    final String copy = newCopy;
    final String fax = newFax;

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The raw status is prefixed with "OptraImageStatus.", resolved through _core and then
        // translated through _labels; a scanner status of "X" shows as the "Scanner" label, ": ",
        // and the text for the value stored under "OptraImageStatus.X".
        _scanner.setText(VisualProxy._labels.getString("Scanner") + ": "+
                            VisualProxy._labels.getString(VisualProxy._core.getValue("OptraImageStatus." + scanner)));
        _fax.setText(VisualProxy._labels.getString("Fax") + ": " +
                            VisualProxy._labels.getString(VisualProxy._core.getValue("OptraImageStatus." + fax)));
        _copy.setText(VisualProxy._labels.getString("Copier") + ": " +
                            VisualProxy._labels.getString(VisualProxy._core.getValue("OptraImageStatus." + copy)));
        // The order added here is the row order: scanner in row 0, fax in row 1, copier in row 2.
        Vector all = new Vector(3);
        all.addElement(_scanner);
        all.addElement(_fax);
        all.addElement(_copy);

        // Clearing and re-adding on every event keeps exactly these three labels in the panel,
        // however many updates arrive.
        removeAll();

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1.0;
        constraints.gridx = 0;

        int i = 0;
        for(Enumeration e = all.elements(); e.hasMoreElements();i++) {
          JLabel icon = (JLabel)e.nextElement();
          constraints.gridy = i;
          // Only the last label gets vertical weight, so spare height collects below the copier
          // row and the labels stay packed at the top.
          constraints.weighty = e.hasMoreElements() ? 0.0 : 1.0;
          add(icon, constraints);
        }

        // revalidate is required after changing children so the layout is recomputed before
        // repainting.
        revalidate();
        repaint();
      }
    });
  }

  public void initialize() {
    try {
      _conduit.addObserver(_printer, "scannerStatus", this);
      event(_printer, "scannerStatus", _conduit.getData(_printer + ".status." + "scannerStatus"));
    } catch(OutputConduitException e) {
      // If the subscription or the initial read fails, the three labels are greyed out and no
      // status text is set.
      SwingUtilities.invokeLater(new Runnable () {
        public void run() {
         _scanner.setEnabled(false);
         _copy.setEnabled(false);
         _fax.setEnabled(false);
        }
      });
    }
  }

  public void shutDown() {
    // Must use the same target, event name and listener as initialize for the subscription to be
    // found and removed.
    _conduit.removeObserver(_printer, "scannerStatus", this, new RemoveObserverAdapter());
  }

  public OptraImageStatusPanel(OutputConduit c, Hashtable p) {
    super(c);
    // "Target" names the printer; it is used both for the subscription and for the data path
    // "<target>.status.scannerStatus".
    _printer = (String)p.get("Target");
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    setBackground(Color.white);

    try {
      _scanner = new JLabel(new ImageIcon(ImageLoader.getImage("/graphics/scan.gif")));
      // The 10-pixel bottom border spaces the stacked rows apart.
      _scanner.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
      _scanner.setOpaque(false);
      _copy = new JLabel(new ImageIcon(ImageLoader.getImage("/graphics/copy.gif")));
      _copy.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
      _copy.setOpaque(false);
      _fax = new JLabel(new ImageIcon(ImageLoader.getImage("/graphics/fax.gif")));
      _fax.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
      _fax.setOpaque(false);

    } catch (IOException e) {
      // A failed icon load is only logged; the constructor still returns.
      System.err.println("Error loading icons: " + e.getMessage());
    }
  }
}
