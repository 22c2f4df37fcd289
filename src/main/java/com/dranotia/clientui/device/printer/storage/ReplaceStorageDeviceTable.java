/*
 * Swaps the panel's file table on the event dispatch thread. It shuts down and removes the
 * previous table if there is one, adds the table that LoadFileListing stored in the panel's field,
 * re-enables the panel, and optionally reports that the refresh has finished.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.VisualProxy;

import java.text.MessageFormat;

import javax.swing.JComponent;

class ReplaceStorageDeviceTable
    implements Runnable
{

    public void run()
    {
        // This is null on the first load, when there is no earlier table to remove.
        if(oldStorageDeviceTable != null)
        {
            oldStorageDeviceTable.shutDown();
            storageDevicePanel.remove((JComponent)oldStorageDeviceTable);
        }
        storageDevicePanel.add((JComponent)storageDevicePanel._storageDeviceTable, "Center");
        // Revalidate and repaint are needed so the layout picks up the component that was added.
        storageDevicePanel.revalidate();
        storageDevicePanel.repaint();
        storageDevicePanel.setEnabled(true);
        if(broadcastMessages)
            storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(VisualProxy._labels.getString("FinishedRefreshingX"), new Object[] {
                storageDevicePanel._deviceName
            }), MVEventListener.EVENT_STATUSMESSAGE);
    }

    ReplaceStorageDeviceTable(LoadFileListing loadFileListing, VisualProxy oldTable, boolean broadcast)
    {
        oldStorageDeviceTable = oldTable;
        broadcastMessages = broadcast;
        outer = loadFileListing;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final VisualProxy oldStorageDeviceTable;
    private final LoadFileListing outer;
    private final boolean broadcastMessages;
    private final StorageDevicePanel storageDevicePanel;
}
