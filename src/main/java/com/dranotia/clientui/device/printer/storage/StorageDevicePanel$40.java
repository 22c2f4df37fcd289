package com.dranotia.clientui.device.printer.storage;

class StorageDevicePanel$40
    implements Runnable
{

    /**
     * Runs after an unlock or password clear fails, reloading the panel.
     */
    public void run()
    {
        storageDevicePanel.refresh();
    }

    StorageDevicePanel$40(StorageDevicePanel$39 storagedevicepanel$39)
    {
        outer = storagedevicepanel$39;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final StorageDevicePanel$39 outer;
    private final StorageDevicePanel storageDevicePanel;
}
