package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVPanel;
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
        // Each map entry is one rename, from the old name (key) to the new name (value). Map order
        // decides the order of the renames.
        Iterator iterator = newNames.keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            String s = (String)iterator.next();
            String s1 = (String)newNames.get(s);
            try
            {
                storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(VisualProxy._labels.getString("RenamingXtoY"), new Object[] {
                    s, s1
                }), 7);
                // The move keeps the file on the same device, because both source and destination
                // use _device. A false result counts as a failure just like an exception.
                boolean flag = ((MVPanel) (storageDevicePanel))._conduit.callMethod((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files").toString(), "move", (new ListElem()).add(storageDevicePanel._device).add(s).add(storageDevicePanel._device).add(s1)).booleanValue();
                storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(flag ? VisualProxy._labels.getString("FinishedRenamingXtoY") : VisualProxy._labels.getString("ErrorRenamingXtoY"), new Object[] {
                    s, s1
                }), flag ? 7 : 5);
            }
            catch(MethodException methodexception)
            {
                // A failed rename is reported and the loop carries on, so one bad entry never
                // stops the rest.
                storageDevicePanel.eventOccurred(storageDevicePanel, MessageFormat.format(VisualProxy._labels.getString("ErrorRenamingXtoY"), new Object[] {
                    s, s1
                }), 5);
            }
        } while(true);
        // A single refresh runs after every rename has been tried, even if all of them failed.
        SwingUtilities.invokeLater(new RefreshAfterRename(this));
    }

    RenameFiles(StorageDevicePanel storagedevicepanel, HashMap hashmap)
    {
        newNames = hashmap;
        storageDevicePanel = storagedevicepanel;
    }

    final StorageDevicePanel storageDevicePanel;
    private final HashMap newNames;
}
