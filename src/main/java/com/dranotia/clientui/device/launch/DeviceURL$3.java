package com.dranotia.clientui.device.launch;

import com.dranotia.markvision.taskprovision.URLLauncher;

import javax.swing.SwingUtilities;

/** The launch task of DeviceURL: opens the device's web page (http://<address>/), then restores the button. */
class DeviceURL$3 implements Runnable {
  final DeviceURL this$0;

  public void run() {
    try {
      new URLLauncher().launchURL(this$0._conduit, "http://" + this$0._address + "/", this$0);
    }
    finally {
      SwingUtilities.invokeLater(new DeviceURL$4(this));
    }
  }

  DeviceURL$3(DeviceURL panel) {
    this$0 = panel;
  }
}
