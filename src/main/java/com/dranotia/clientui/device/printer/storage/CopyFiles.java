/*
 * Copies each file named in the panel's semicolon-separated selection from the panel's device to a
 * target device under the same file name, one remote call per file. Progress and each outcome go
 * to the panel as status or error messages. Once every file has been tried, the panel is given the
 * target and refreshed on the Swing event thread.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

class CopyFiles implements Runnable {
    final StorageDevicePanel panel;
    /**
     * Target device id; it is passed to the remote copy call and is also looked up as a label key
     * to show the target's display name.
     */
    private final String toDevice;

    CopyFiles(StorageDevicePanel panel, String toDevice) {
        this.toDevice = toDevice;
        this.panel = panel;
    }

    public void run() {
        // StringTokenizer skips empty pieces, so "a.pcl;;b.pcl;" yields only a.pcl and b.pcl, and
        // an empty selection copies nothing.
        StringTokenizer tokenizer = new StringTokenizer(this.panel._selectedFiles, ";");

        while (tokenizer.hasMoreTokens()) {
            String fileName = tokenizer.nextToken();

            try {
                this.panel.eventOccurred(this.panel, MessageFormat.format(VisualProxy._labels.getString("CopyingXFromYtoZ"), new Object[]{fileName, this.panel._deviceName, VisualProxy._labels.getString(this.toDevice)}), MVEventListener.EVENT_STATUSMESSAGE);
                boolean success = this.panel._conduit.callMethod(this.panel._target + ".storageManagement.files", "copy", new ListElem().add(this.panel._device).add(fileName).add(this.toDevice).add(fileName)).booleanValue();
                this.panel.eventOccurred(this.panel, MessageFormat.format(success ? VisualProxy._labels.getString("FinishedCopyingXFromYtoZ") : VisualProxy._labels.getString("ErrorCopyingXFromYtoZ"), new Object[]{fileName, this.panel._deviceName, VisualProxy._labels.getString(this.toDevice)}), success ? MVEventListener.EVENT_STATUSMESSAGE : MVEventListener.EVENT_ERRORMESSAGE);
            } catch (MethodException e) {
                this.panel.eventOccurred(this.panel, MessageFormat.format(VisualProxy._labels.getString("ErrorCopyingXFromYtoZ"), new Object[]{fileName, this.panel._deviceName, VisualProxy._labels.getString(this.toDevice)}), MVEventListener.EVENT_ERRORMESSAGE);
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CopyFiles.this.panel.eventOccurred(CopyFiles.this.panel, new String(CopyFiles.this.toDevice), 2);
                CopyFiles.this.panel.refresh(false);
            }
        });
    }
}
