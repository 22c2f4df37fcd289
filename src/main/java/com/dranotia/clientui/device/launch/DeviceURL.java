package com.dranotia.clientui.device.launch;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.URLLauncher;

import core.ElementIterator;
import core.ObjectStoreException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel with a button for launching the target device.
 */
public class DeviceURL extends MVPanel {

  /**
   * Taken from the "Target" parameter and passed to the conduit as the object whose addresses are
   * read.
   */
  String _target;
  JButton _launchButton;

  /**
   * Written by initialize and read later by LaunchTask when it builds the URL.
   */
  String _address;


  public DeviceURL(OutputConduit conduit, Hashtable params) {

    super(conduit, true, true);

    // The target.
    _target = (String)params.get("Target");

    setLayout(new BorderLayout());

    JPanel bPanel = new JPanel(new GridBagLayout());
    bPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    bPanel.setBackground(Color.white);

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(0,0,0,10);
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;

    _launchButton = new JButton(VisualProxy._labels.getString("Launch"));
    // Stays disabled until initialize has finished the address lookup.
    _launchButton.setEnabled(false);
    _launchButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onLaunch();
      }
    });

    bPanel.add(_launchButton, gbc);

    add(bPanel, BorderLayout.NORTH);

  }


  public void initialize() {

    // Get the ip address.
    try {
      ElementIterator addrItr = _conduit.callMethod(_target, "getAddresses").iterator();
      while (addrItr.hasNext()) {

        try {
          // The break keeps the first address that yields an ipAddress. Entries that throw
          // ObjectStoreException are skipped.
          _address = addrItr.next().getChild("ipAddress").stringValue();
          break;
        }
        catch (ObjectStoreException e) {
          // Move on...
        }
      }

      // Enable the button
      SwingUtilities.invokeLater(new Runnable () {
        public void run() {
          // Swing components are changed through invokeLater on the event thread.
          _launchButton.setEnabled(true);
        }
      });

    }
    catch (MethodException e) {
      // Leave the launch button disabled.
    }
  }


  /**
   * Hands the launch off to the conduit.
   * Changes the 'Launch' button so the user knows something is happening.
   */
  protected void onLaunch() {

    _launchButton.setText(VisualProxy._labels.getString("Launching..."));
    // Disabling the button blocks a second click while the posted launch is still pending.
    _launchButton.setEnabled(false);

    _conduit.post(new LaunchTask(this));
  }

  /** The launch task of DeviceURL: opens the device's web page (http://<address>/), then restores the button. */
  static class LaunchTask implements Runnable {
    final DeviceURL panel;

    public void run() {
      try {
        new URLLauncher().launchURL(panel._conduit, "http://" + panel._address + "/", panel);
      }
      finally {
        // Because this is in finally, the button is restored even if launchURL throws.
        SwingUtilities.invokeLater(new RestoreLaunchButton(this));
      }
    }

    LaunchTask(DeviceURL panel) {
      this.panel = panel;
    }
  }

  static class RestoreLaunchButton implements Runnable {
    private final LaunchTask launchTask;
    private final DeviceURL panel;

    public void run() {

      // Enable the launch button again.
      panel._launchButton.setText(VisualProxy._labels.getString("Launch"));
      panel._launchButton.setEnabled(true);
  }

    RestoreLaunchButton(LaunchTask launchTask) {
    this.launchTask = launchTask;
    // The panel is taken from the task, so the restore acts on the same panel that started the
    // launch.
    this.panel = launchTask.panel;
    }
  }
}
