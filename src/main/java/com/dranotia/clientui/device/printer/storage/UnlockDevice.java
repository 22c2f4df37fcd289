/*
 * Unlocks write access on the panel's device with the given password, then makes a setPassword
 * call for write access, posting status messages along the way. A false result from either call is
 * turned into a MethodException that names that call, so refusals and remote failures share one
 * catch block. On success EnableAfterUnlock re-enables the panel; on failure an error is reported
 * and RefreshAfterUnlockFailure is queued.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import javax.swing.SwingUtilities;

class UnlockDevice
    implements Runnable
{

    public void run()
    {
        try
        {
            // The unlock must succeed before the password call is made, so a refusal here skips
            // that call entirely.
            if(!storageDevicePanel._conduit.callMethod((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.devices").toString(), "unlock", (new ListElem()).add(storageDevicePanel._device).add("write").add(password)).booleanValue())
                throw new MethodException(null, "unlock", null, null);
            storageDevicePanel.eventOccurred(storageDevicePanel, (new StringBuffer()).append(VisualProxy._labels.getString("FinishedUnlocking")).append(": ").append(storageDevicePanel._deviceName).toString(), MVEventListener.EVENT_STATUSMESSAGE);
            storageDevicePanel.eventOccurred(storageDevicePanel, (new StringBuffer()).append(VisualProxy._labels.getString("ClearingPassword")).append(": ").append(storageDevicePanel._deviceName).toString(), MVEventListener.EVENT_STATUSMESSAGE);
            if(!storageDevicePanel._conduit.callMethod((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.devices").toString(), "setPassword", (new ListElem()).add(storageDevicePanel._device).add("write").add("")).booleanValue())
                throw new MethodException(null, "setPassword", null, null);
            storageDevicePanel.eventOccurred(storageDevicePanel, (new StringBuffer()).append(VisualProxy._labels.getString("FinishedClearingPassword")).append(": ").append(storageDevicePanel._deviceName).toString(), MVEventListener.EVENT_STATUSMESSAGE);
            // Re-enabling is queued only after both calls have succeeded.
            SwingUtilities.invokeLater(new EnableAfterUnlock(this));
        }
        catch(MethodException e)
        {
            // The failing method picks the message: "setPassword" gives ErrorClearingPassword, and
            // any other name, such as "unlock" from a refused unlock, gives ErrorUnlocking.
            storageDevicePanel.eventOccurred(storageDevicePanel, (new StringBuffer()).append(VisualProxy._labels.getString(e.getMethod().equals("setPassword") ? "ErrorClearingPassword" : "ErrorUnlocking")).append(": ").append(storageDevicePanel._deviceName).toString(), MVEventListener.EVENT_ERRORMESSAGE);
            SwingUtilities.invokeLater(new RefreshAfterUnlockFailure(this));
        }
    }

    UnlockDevice(StorageDevicePanel panel, String unlockPassword)
    {
        password = unlockPassword;
        storageDevicePanel = panel;
    }

    final StorageDevicePanel storageDevicePanel;
    private final String password;
}
