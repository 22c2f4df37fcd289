package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.VisualProxy;

import core.Element;

class StorageDevicePanel$44
    implements Runnable
{

    public void run()
    {
        // The file count is the number of children in the listing, for example "Files: 12". System
        // files are counted too.
        storageDevicePanel._filesLabel.setText((new StringBuffer()).append(VisualProxy._labels.getString("Files")).append(": ").append(files.getNumChildren()).toString());
    }

    StorageDevicePanel$44(StorageDevicePanel$42 storagedevicepanel$42, Element element)
    {
        files = element;
        outer = storagedevicepanel$42;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final Element files;
    private final StorageDevicePanel$42 outer;
    private final StorageDevicePanel storageDevicePanel;
}
