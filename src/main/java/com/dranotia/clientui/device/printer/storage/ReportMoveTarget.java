/*
 * Sends event code 2 with the target device name from this panel, the code StorageDevices answers
 * by refreshing that device's table. It then refreshes this panel with refresh(false).
 */
package com.dranotia.clientui.device.printer.storage;

class ReportMoveTarget
    implements Runnable
{

    public void run()
    {
        storageDevicePanel.eventOccurred(storageDevicePanel, new String(toDevice), 2);
        storageDevicePanel.refresh(false);
    }

    ReportMoveTarget(MoveFiles moveFiles, String device)
    {
        toDevice = device;
        outer = moveFiles;
        storageDevicePanel = outer.panel;
    }

    private final String toDevice;
    private final MoveFiles outer;
    private final StorageDevicePanel storageDevicePanel;
}
