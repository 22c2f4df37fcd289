/*
 * Re-enables the storage device panel on the event dispatch thread after UnlockDevice has finished
 * both of its calls successfully.
 */
package com.dranotia.clientui.device.printer.storage;

class EnableAfterUnlock
    implements Runnable
{

    public void run()
    {
        storageDevicePanel.setEnabled(true);
    }

    EnableAfterUnlock(UnlockDevice unlockDevice)
    {
        outer = unlockDevice;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final UnlockDevice outer;
    private final StorageDevicePanel storageDevicePanel;
}
