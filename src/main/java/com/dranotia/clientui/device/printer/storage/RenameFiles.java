/*
 * Renames files on one device with one conduit "move" call for each entry of a map from old name
 * to new name. Each rename posts a status message before the call and a finished or error message
 * after it, and a failed rename does not stop the remaining ones. Once every entry has been
 * handled, RefreshAfterRename is queued to the event dispatch thread.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;

class RenameFiles
    implements Runnable
{

    public void run()
    {
        Iterator iterator = newNames.keySet().iterator();
        do
        {
            // An empty map exits at once but still queues the refresh. HashMap has no fixed
            // iteration order, so the renames run in no particular order.
            if(!iterator.hasNext())
                break;
            String oldName = (String)iterator.next();
            String newName = (String)newNames.get(oldName);
            try
            {
                storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(VisualProxy._labels.getString("RenamingXtoY"), new Object[] {
                    oldName, newName
                }), MVEventListener.EVENT_STATUSMESSAGE);
                // The device is passed as both source and destination, so renaming "a" to "b"
                // sends [device, "a", device, "b"]. A false result is reported as an error, just
                // like an exception.
                boolean success = storageDevicePanel._conduit.callMethod((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files").toString(), "move", (new ListElem()).add(storageDevicePanel._device).add(oldName).add(storageDevicePanel._device).add(newName)).booleanValue();
                storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(success ? VisualProxy._labels.getString("FinishedRenamingXtoY") : VisualProxy._labels.getString("ErrorRenamingXtoY"), new Object[] {
                    oldName, newName
                }), success ? MVEventListener.EVENT_STATUSMESSAGE : MVEventListener.EVENT_ERRORMESSAGE);
            }
            catch(MethodException e)
            {
                storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(VisualProxy._labels.getString("ErrorRenamingXtoY"), new Object[] {
                    oldName, newName
                }), MVEventListener.EVENT_ERRORMESSAGE);
            }
        } while(true);
        SwingUtilities.invokeLater(new RefreshAfterRename(this));
    }

    RenameFiles(StorageDevicePanel panel, HashMap names)
    {
        newNames = names;
        storageDevicePanel = panel;
    }

    final StorageDevicePanel storageDevicePanel;
    private final HashMap newNames;
}
