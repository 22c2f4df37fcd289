/*
 * Sets the panel's files label, on the event dispatch thread, to the number of entries in the
 * fetched listing; a listing with three children shows the Files label followed by ": 3".
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.VisualProxy;

import core.Element;

class ShowFileCount
    implements Runnable
{

    public void run()
    {
        storageDevicePanel._filesLabel.setText((new StringBuffer()).append(VisualProxy._labels.getString("Files")).append(": ").append(files.getNumChildren()).toString());
    }

    ShowFileCount(LoadFileListing loadFileListing, Element element)
    {
        files = element;
        outer = loadFileListing;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final Element files;
    private final LoadFileListing outer;
    private final StorageDevicePanel storageDevicePanel;
}
