package com.dranotia.clientui.device.printer.storage;

/**
 * Runnable that reports the target device name to listeners and then refreshes this panel.
 */
class StorageDevicePanel$34
    implements Runnable
{

    public void run()
    {
        // Passes a new copy of the device name as the event payload with event code 2, then
        // refreshes the table without broadcast messages.
        storageDevicePanel.eventOccurred(storageDevicePanel, new String(toDevice), 2);
        storageDevicePanel.refresh(false);
    }

    StorageDevicePanel$34(StorageDevicePanel$33 storagedevicepanel$33, String s)
    {
        toDevice = s;
        outer = storagedevicepanel$33;
        storageDevicePanel = outer.panel;
    }

    private final String toDevice;
    private final StorageDevicePanel$33 outer;
    private final StorageDevicePanel storageDevicePanel;
}
