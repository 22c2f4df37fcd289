package com.dranotia.clientui.device.printer.storage;

class StorageDevicePanel$41
    implements Runnable
{

    /**
     * Runs after a successful unlock and clear. It re-enables the panel without reloading it.
     */
    public void run()
    {
        storageDevicePanel.setEnabled(true);
    }

    StorageDevicePanel$41(StorageDevicePanel$39 storagedevicepanel$39)
    {
        outer = storagedevicepanel$39;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final StorageDevicePanel$39 outer;
    private final StorageDevicePanel storageDevicePanel;
}
