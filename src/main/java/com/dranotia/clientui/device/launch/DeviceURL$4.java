package com.dranotia.clientui.device.launch;

import com.dranotia.clientui.VisualProxy;

class DeviceURL$4 implements Runnable {
  private final DeviceURL$3 launchTask;
  private final DeviceURL panel;

  public void run() {

    // Enable the launch button again.
    panel._launchButton.setText(VisualProxy._labels.getString("Launch"));
    panel._launchButton.setEnabled(true);
}

  DeviceURL$4(DeviceURL$3 launchTask) {
  this.launchTask = launchTask;
  // The panel is taken from the launch task, so the button restored is the one that started the
  // launch.
  this.panel = launchTask.this$0;
  }
}
