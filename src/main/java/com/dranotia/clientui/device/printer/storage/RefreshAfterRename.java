/*
 * Calls refresh(false) on the storage device panel after RenameFiles has tried every rename,
 * running on the event dispatch thread.
 */
package com.dranotia.clientui.device.printer.storage;

class RefreshAfterRename
    implements Runnable
{

    public void run()
    {
        storageDevicePanel.refresh(false);
    }

    RefreshAfterRename(RenameFiles renameFiles)
    {
        outer = renameFiles;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final RenameFiles outer;
    private final StorageDevicePanel storageDevicePanel;
}
