package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;

import core.Element;

import java.util.Hashtable;
import java.util.Vector;

class ListingConduit extends OutputConduitAdapter
{

    public void getData(Vector vector, DataListener datalistener)
    {
        // Answers the listing key locally and removes it from the request vector. For example, a
        // request for that key plus one other key passes only the other key on to the real
        // conduit.
        if(vector.contains((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files.listing").toString()))
        {
            Hashtable hashtable = new Hashtable(1);
            hashtable.put((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files.listing").toString(), files);
            datalistener.dataUpdate(hashtable);
            vector.removeElement((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files.listing").toString());
        }
        // The base conduit is never called with an empty request.
        if(vector.size() > 0)
            super.getData(vector, datalistener);
    }

    ListingConduit(LoadFileListing loadFileListing, Element element, OutputConduit outputconduit)
    {
        super(outputconduit);
        files = element;
        outer = loadFileListing;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final Element files;
    private final LoadFileListing outer;
    private final StorageDevicePanel storageDevicePanel;
}
