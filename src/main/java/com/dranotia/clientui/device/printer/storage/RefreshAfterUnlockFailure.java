/*
 * Runnable that refreshes the UnlockDevice's StorageDevicePanel; the panel is read once when this
 * object is built.
 */
package com.dranotia.clientui.device.printer.storage;

class RefreshAfterUnlockFailure
    implements Runnable
{

    public void run()
    {
        storageDevicePanel.refresh();
    }

    RefreshAfterUnlockFailure(UnlockDevice unlockDevice)
    {
        outer = unlockDevice;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final UnlockDevice outer;
    private final StorageDevicePanel storageDevicePanel;
}
