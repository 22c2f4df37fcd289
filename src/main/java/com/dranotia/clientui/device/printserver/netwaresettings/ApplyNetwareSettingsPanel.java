/*
 * Adds Apply and Undo buttons to the NetWare settings panel and keeps them enabled only while
 * edits are pending. Once the superclass accepts an event, event 2 enables both buttons and event
 * 3 disables them, while refresh and setEnabled also reset them. Apply calls synchronize; Undo
 * calls refresh and then raises event 3 so both buttons grey out again.
 */
package com.dranotia.clientui.device.printserver.netwaresettings;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ApplyNetwareSettingsPanel extends NetwareSettingsPanel {
  JButton _applyButton;
  JButton _undoButton;

  /**
   * Button state changes only when the superclass reports it handled the event, and other event
   * IDs leave the buttons as they are.
   */
  public boolean eventOccurred(Object source, Object obj, int eventID) {
    if (super.eventOccurred(source, obj, eventID)) {
      if (eventID == 2) {
        _applyButton.setEnabled(true);
        _undoButton.setEnabled(true);
      } else if (eventID == 3) {
        _applyButton.setEnabled(false);
        _undoButton.setEnabled(false);
      }
      return true;
    }
    return false;
  }

  public boolean getScrollableTracksViewportHeight() {
    return true;
  }

  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  public void refresh() {
    super.refresh();
    _applyButton.setEnabled(false);
    _undoButton.setEnabled(false);
  }

  public void setEnabled(boolean state) {
    super.setEnabled(state);
    // Both buttons follow the panel's state and the inherited _dirty flag, so disabling the panel
    // always disables them.
    _applyButton.setEnabled(state && _dirty);
    _undoButton.setEnabled(state && _dirty);
  }

  public ApplyNetwareSettingsPanel(OutputConduit outputConduit, Hashtable init) {
    super(outputConduit, init);
    setBorder(
      BorderFactory.createEmptyBorder(
        5,
        0,
        8,
        0));
    // The first child must be a JPanel; inserting at indexes 0 and 1 puts Undo and then Apply
    // ahead of its existing children.
    JPanel panel = (JPanel) getComponent(0);
    _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
    _applyButton.setEnabled(false);
    _applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronize();
      }
    });
    _undoButton = new JButton(VisualProxy._labels.getString("Undo"));
    _undoButton.setEnabled(false);
    _undoButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
        // Inside the listener, this is the listener object, so it is what gets passed as the event
        // source.
        eventOccurred(this, new String(), 3);
      }
    });
    panel.add(_undoButton, 0);
    panel.add(_applyButton, 1);
  }
}
