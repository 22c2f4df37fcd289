/*
 * Sets a write password on the panel's device and then locks it, making two remote calls in that
 * order. A false result from either call is turned into a MethodException named after that call.
 * One catch block then reports the matching error and refreshes the panel, while full success
 * re-enables the panel.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import javax.swing.SwingUtilities;

class LockDevice implements Runnable {
    final StorageDevicePanel panel;
    private final String password;

    LockDevice(StorageDevicePanel panel, String password) {
        this.password = password;
        this.panel = panel;
    }

    public void run() {
        try {
            // If setting the password fails, the lock call is never made.
            if (!this.panel._conduit.callMethod(this.panel._target + ".storageManagement.devices", "setPassword", new ListElem().add(this.panel._device).add("write").add(this.password)).booleanValue()) {
                throw new MethodException(null, "setPassword", null, null);
            }

            this.panel.eventOccurred(this.panel, VisualProxy._labels.getString("FinishedSettingPassword") + ": " + this.panel._deviceName, MVEventListener.EVENT_STATUSMESSAGE);
            this.panel.eventOccurred(this.panel, VisualProxy._labels.getString("Locking") + ": " + this.panel._deviceName, MVEventListener.EVENT_STATUSMESSAGE);
            if (!this.panel._conduit.callMethod(this.panel._target + ".storageManagement.devices", "lock", new ListElem().add(this.panel._device)).booleanValue()) {
                throw new MethodException(null, "lock", null, null);
            }

            this.panel.eventOccurred(this.panel, VisualProxy._labels.getString("FinishedLocking") + ": " + this.panel._deviceName, MVEventListener.EVENT_STATUSMESSAGE);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The success path re-enables the panel instead of refreshing it.
                    LockDevice.this.panel.setEnabled(true);
                }
            });
        } catch (MethodException e) {
            // The message is chosen by the failed method's name: "setPassword" gives
            // ErrorSettingPassword, and any other name, including one from an exception the
            // conduit throws itself, gives ErrorLocking.
            this.panel.eventOccurred(this.panel, VisualProxy._labels.getString(e.getMethod().equals("setPassword") ? "ErrorSettingPassword" : "ErrorLocking") + ": " + this.panel._deviceName, MVEventListener.EVENT_ERRORMESSAGE);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    LockDevice.this.panel.refresh();
                }
            });
        }

    }
}
