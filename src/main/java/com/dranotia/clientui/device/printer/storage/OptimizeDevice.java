/*
 * Asks the conduit to optimize the panel's device and reports the outcome as a status or error
 * message with the device name appended. It then queues RefreshAfterOptimize in every case.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import javax.swing.SwingUtilities;

class OptimizeDevice
    implements Runnable
{

    public void run()
    {
        try
        {
            // The result of the call is ignored, so only a MethodException counts as a failure.
            storageDevicePanel._conduit.callMethod((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.devices").toString(), "optimize", (new ListElem()).add(storageDevicePanel._device));
            storageDevicePanel.eventOccurred(storageDevicePanel, (new StringBuffer()).append(VisualProxy._labels.getString("FinishedOptimizing")).append(": ").append(storageDevicePanel._deviceName).toString(), MVEventListener.EVENT_STATUSMESSAGE);
        }
        catch(MethodException e)
        {
            storageDevicePanel.eventOccurred(storageDevicePanel, (new StringBuffer()).append(VisualProxy._labels.getString("ErrorOptimizing")).append(": ").append(storageDevicePanel._deviceName).toString(), MVEventListener.EVENT_ERRORMESSAGE);
        }
        // This is queued outside the try block, so the panel refreshes after success and after
        // failure.
        SwingUtilities.invokeLater(new RefreshAfterOptimize(this));
    }

    OptimizeDevice(StorageDevicePanel panel)
    {
        super();
        storageDevicePanel = panel;
    }

    final StorageDevicePanel storageDevicePanel;
}
