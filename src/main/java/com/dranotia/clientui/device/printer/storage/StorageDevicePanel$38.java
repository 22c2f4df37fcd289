package com.dranotia.clientui.device.printer.storage;

class StorageDevicePanel$38
    implements Runnable
{

    /**
     * Refreshes without broadcast messages after the batch of renames.
     */
    public void run()
    {
        storageDevicePanel.refresh(false);
    }

    StorageDevicePanel$38(StorageDevicePanel$37 storagedevicepanel$37)
    {
        outer = storagedevicepanel$37;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final StorageDevicePanel$37 outer;
    private final StorageDevicePanel storageDevicePanel;
}
