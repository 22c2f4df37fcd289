/*
 * Posts an error message when LoadFileListing's listing call fails while messages are enabled. It
 * formats the device name into the ErrorRefreshingX label with MessageFormat.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.VisualProxy;

import java.text.MessageFormat;

class ReportRefreshError
    implements Runnable
{

    public void run()
    {
        storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(VisualProxy._labels.getString("ErrorRefreshingX"), new Object[] {
            storageDevicePanel._deviceName
        }), MVEventListener.EVENT_ERRORMESSAGE);
    }

    ReportRefreshError(LoadFileListing loadFileListing)
    {
        outer = loadFileListing;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final LoadFileListing outer;
    private final StorageDevicePanel storageDevicePanel;
}
