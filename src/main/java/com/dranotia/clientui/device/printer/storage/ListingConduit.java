package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;

import core.Element;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Conduit adapter that answers the file listing key from a listing fetched earlier. Every other
 * key goes on to the wrapped conduit unchanged.
 */
class ListingConduit extends OutputConduitAdapter
{

    /**
     * keys is changed in place. After this call the caller's Vector no longer holds the listing
     * key.
     */
    public void getData(Vector keys, DataListener listener)
    {
        // Answers the listing key locally and removes it from the request keys. For example, a
        // request for that key plus one other key passes only the other key on to the real
        // conduit.
        if(keys.contains((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files.listing").toString()))
        {
            Hashtable data = new Hashtable(1);
            data.put((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files.listing").toString(), files);
            // The listener gets the stored listing before any data that the wrapped conduit
            // supplies.
            listener.dataUpdate(data);
            keys.removeElement((new StringBuffer()).append(storageDevicePanel._target).append(".storageManagement.files.listing").toString());
        }
        // The base conduit is never called with an empty request.
        if(keys.size() > 0)
            super.getData(keys, listener);
    }

    /**
     * listing is served as given on every request for the key, so later requests see the same
     * Element.
     */
    ListingConduit(LoadFileListing loadFileListing, Element listing, OutputConduit conduit)
    {
        super(conduit);
        files = listing;
        outer = loadFileListing;
        storageDevicePanel = outer.storageDevicePanel;
    }

    private final Element files;
    private final LoadFileListing outer;
    private final StorageDevicePanel storageDevicePanel;
}
