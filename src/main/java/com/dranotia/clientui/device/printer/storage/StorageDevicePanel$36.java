package com.dranotia.clientui.device.printer.storage;

class StorageDevicePanel$36
    implements Runnable
{

    /**
     * Runs on the event thread after optimize finishes and reloads the panel with default refresh
     * behaviour.
     */
    public void run()
    {
        storageDevicePanel.refresh();
    }

    StorageDevicePanel$36(StorageDevicePanel$35 storagedevicepanel$35)
    {
        outer = storagedevicepanel$35;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final StorageDevicePanel$35 outer;
    private final StorageDevicePanel storageDevicePanel;
}
