/*
 * Refreshes the storage device panel on the event dispatch thread once an optimize call has
 * finished, whether it succeeded or failed.
 */
package com.dranotia.clientui.device.printer.storage;

class RefreshAfterOptimize
    implements Runnable
{

    public void run()
    {
        storageDevicePanel.refresh();
    }

    RefreshAfterOptimize(OptimizeDevice optimizeDevice)
    {
        outer = optimizeDevice;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final OptimizeDevice outer;
    private final StorageDevicePanel storageDevicePanel;
}
