package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.VisualProxy;

import java.text.MessageFormat;

class StorageDevicePanel$43
    implements Runnable
{

    public void run()
    {
        // Uses code 5, the same error code the other storage operations use.
        storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(VisualProxy._labels.getString("ErrorRefreshingX"), new Object[] {
            storageDevicePanel._deviceName
        }), 5);
    }

    StorageDevicePanel$43(StorageDevicePanel$42 storagedevicepanel$42)
    {
        outer = storagedevicepanel$42;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final StorageDevicePanel$42 outer;
    private final StorageDevicePanel storageDevicePanel;
}
