/*
 * Shows an edit form for the SNMP read and write community names used by find-by-address, kept in
 * the global persistent data store. initialize finds the store's object name, registers for change
 * notices, and loads the saved pair, or "public" for both when none is saved. event puts incoming
 * values into the fields without marking them edited. Edits set _dirty, and synchronize writes the
 * pair back only when _dirty is set. All controls start disabled and are enabled only after
 * initialize reaches the store.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindByAddressAux extends MVPanel
  implements DocumentListener, EventListener {

  /**
   * Object name returned by the GetPersistentData rule. It is used for reading, writing, observing
   * and un-observing, and it stays null until initialize succeeds.
   */
  String _persistentData;

  JLabel _snmpLabel;
  JLabel _readCommunityNameLabel;
  JTextField _readCommunityName = new JTextField(12);
  JLabel _writeCommunityNameLabel;
  JTextField _writeCommunityName = new JTextField(12);

  /**
   * Set by any typed change to either field, and cleared once synchronize has issued the write. It
   * decides whether synchronize sends anything.
   */
  boolean _dirty = false;

  public FindByAddressAux(OutputConduit proxy) {
    super(proxy);

    setBorder(BorderFactory.createEmptyBorder(10,10,5,5));
    setBackground(Color.white);
    setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,5,5);

    _snmpLabel = new JLabel(VisualProxy._labels.getString("SNMPCommunityNames"));
    _snmpLabel.setEnabled(false);
    c.gridy = 0;
    c.gridx = 0;
    c.weighty = 0;
    c.weightx = 1.;
    c.gridwidth = 2;
    add(_snmpLabel, c);

    _readCommunityNameLabel =
      new JLabel(VisualProxy._labels.getString("Read"));
    _readCommunityNameLabel.setEnabled(false);
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    add(_readCommunityNameLabel, c);
    _readCommunityName.getAccessibleContext()
            .setAccessibleName("ReadCommunityTextField");
    _readCommunityName.getDocument().addDocumentListener(this);
    _readCommunityName.setEnabled(false);
    c.gridx++;
    c.weightx = 1.;
    add(_readCommunityName, c);

    _writeCommunityNameLabel =
      new JLabel(VisualProxy._labels.getString("Write"));
    _writeCommunityNameLabel.setEnabled(false);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    add(_writeCommunityNameLabel, c);
    _writeCommunityName.getAccessibleContext()
            .setAccessibleName("WriteCommunityTextField");
    _writeCommunityName.getDocument().addDocumentListener(this);
    _writeCommunityName.setEnabled(false);
    c.gridx++;
    c.weightx = 1.;
    add(_writeCommunityName, c);
  }

  /**
   * Each user edit marks the form dirty and reports the change through eventOccurred with an empty
   * name and code 2.
   */
  public void changedUpdate(DocumentEvent e) {
    _dirty = true;

    eventOccurred(this, new String(), 2);
  }

  /**
   * Runs the text update on the Swing event thread. info must hold "read" and "write" children
   * whose string values fill the two fields.
   */
  public void event(String objectName, String event, final Element info) {
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // setText fires remove and insert document events. Detaching this listener around each
          // setText keeps values loaded from the store from setting _dirty and being written
          // straight back.
          _readCommunityName.getDocument().removeDocumentListener(FindByAddressAux.this);
          _readCommunityName.setText(info.getChild("read").stringValue());
          _readCommunityName.getDocument().addDocumentListener(FindByAddressAux.this);
          _writeCommunityName.getDocument().removeDocumentListener(FindByAddressAux.this);
          _writeCommunityName.setText(info.getChild("write").stringValue());
          _writeCommunityName.getDocument().addDocumentListener(FindByAddressAux.this);
        }
      });
  }

  public void initialize() {
    try {
      // Find the global PersistentData as an object name
      _persistentData = _conduit.callRule("GetPersistentData",
                (new ListElem()).add("global")).stringValue();
      // The observer is registered before the initial read, so a change saved in between still
      // reaches event.
      _conduit.addObserver(_persistentData, "MarkVision.FindByAddressCommunityNames", this);

      // Try to use the value loaded in the persistent store.
      try {
        // The current value is read once here and shown through the same path as later change
        // notices.
        event(_persistentData, "MarkVision.FindByAddressCommunityNames",
              _conduit.callMethod(_persistentData, "getData",
                 (new ListElem()).add("MarkVision").add("FindByAddressCommunityNames")));
      // But if that fails, assume it doesn't exist and use a default value
      } catch (MethodException e) {
        // Used when getData fails with MethodException, for example when nothing has been saved
        // yet. Because it goes through event, these defaults are not marked dirty and are written
        // only after the user edits a field.
        MapElem info = new MapElem();
        info.addChild("read", new StringElem("public"));
        info.addChild("write", new StringElem("public"));
        event(_persistentData, "MarkVision.FindByAddressCommunityNames", info);
      }

      // Enabling is queued after the event updates that were already posted, so the fields become
      // editable after their first values are set.
      SwingUtilities.invokeLater( new Runnable() {
          public void run() {
            setEnabled(true);
          }
         });
    } catch (OutputConduitException oe) {
      // If the store cannot be reached, the form stays disabled.
      SwingUtilities.invokeLater( new Runnable() {
          public void run() {
            setEnabled(false);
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
   * Keeps each label and field in the same state as the panel itself.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    _snmpLabel.setEnabled(enabled);
    _readCommunityNameLabel.setEnabled(enabled);
    _readCommunityName.setEnabled(enabled);
    _writeCommunityNameLabel.setEnabled(enabled);
    _writeCommunityName.setEnabled(enabled);
  }

  public void shutDown() {
    super.shutDown();

    // A NullPointerException from the call is ignored, so shutdown carries on.
    try {
      _conduit.removeObserver(_persistentData, "MarkVision.FindByAddressCommunityNames",
                              this, new RemoveObserverAdapter());
    } catch(NullPointerException npe) {}
  }

  /**
   * The monitor reports to the listener once the write has finished, or right away when nothing
   * was sent.
   */
  public void synchronize(SynchronizationListener listener) {
    SynchronizationMonitor monitor =
      new SynchronizationMonitor(this, listener);

    if (_dirty) {
      MapElem info = new MapElem();
      info.addChild("read", new StringElem(_readCommunityName.getText()));
      info.addChild("write", new StringElem(_writeCommunityName.getText()));

      // The map holds the current text of both fields under "read" and "write", which is the shape
      // event expects when the stored value comes back.
      _conduit.callMethod(_persistentData, "putData",
                          (new ListElem()).add("MarkVision").add("FindByAddressCommunityNames").add(info),
                          monitor);
      // Cleared as soon as the write is issued, not when it completes, so a later edit marks the
      // form dirty again.
      _dirty = false;
    }

    // Called on both paths, so the listener is told even when nothing was dirty.
    monitor.finalCall();
  }
}
