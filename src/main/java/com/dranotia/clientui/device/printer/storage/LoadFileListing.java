/*
 * Fetches a device's file listing from the conduit, marks system files in it, and replaces the
 * panel's file table with a newly built StorageDeviceTable. The remote call and table construction
 * happen in run(), while the file count label and the table swap are queued to the event dispatch
 * thread through ShowFileCount and ReplaceStorageDeviceTable. The new table gets the already
 * fetched listing through ListingConduit, so it shows the marked names. The broadcast flag decides
 * whether a finished or error message is reported.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class LoadFileListing
    implements Runnable
{

    public void run()
    {
        try
        {
            Element listing = storageDevicePanel._conduit.callMethod((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files").toString(), "listing", (new ListElem()).add(storageDevicePanel._device)).getChild("listing");
            // System files get a trailing " *" on their file name
            for(ElementIterator i = listing.iterator(); i.hasNext();)
            {
                Element file = i.next();
                // Entries that lack either child are left unchanged; a system file named "font1"
                // becomes "font1 *".
                if(file.hasChild("fileName") && file.hasChild("isSystemFile") && file.getChild("isSystemFile").booleanValue())
                {
                    file.setChild("fileName", new StringElem(new StringBuffer().append(file.getChild("fileName").stringValue()).append(" *").toString()));
                }
            }

            SwingUtilities.invokeLater(new ShowFileCount(this, listing));
            VisualProxy oldTable = storageDevicePanel._storageDeviceTable;
            // The field is set here, before ReplaceStorageDeviceTable is queued, because that
            // runnable reads the new table from this field rather than receiving it.
            storageDevicePanel._storageDeviceTable = new ListingConduit(this, listing, storageDevicePanel._conduit).requestVisualProxy("clientui.device.printer.storage.StorageDeviceTable", storageDevicePanel._target);
            storageDevicePanel._storageDeviceTable.registerForEvent(0, storageDevicePanel);
            ((JComponent) (storageDevicePanel._storageDeviceTable)).setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
            SwingUtilities.invokeLater(new ReplaceStorageDeviceTable(this, oldTable, broadcastMessages));
        }
        catch(MethodException e)
        {
            // A failed listing call leaves the old table in place, and the error is reported only
            // when messages are broadcast.
            if(broadcastMessages)
                SwingUtilities.invokeLater(new ReportRefreshError(this));
        }
    }

    LoadFileListing(StorageDevicePanel panel, boolean broadcast)
    {
        broadcastMessages = broadcast;
        storageDevicePanel = panel;
    }

    final StorageDevicePanel storageDevicePanel;
    private final boolean broadcastMessages;
}
