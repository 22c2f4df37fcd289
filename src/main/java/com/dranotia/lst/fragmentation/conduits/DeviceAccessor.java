package com.dranotia.lst.fragmentation.conduits;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

/**
 * The <code>DeviceAccessor</code> class implements the conduits
 * <code>Accessor</code> interface and serves as a means of obtaining a
 * dispatch type for the visitor that implements them. Based on the device
 * address of the received messaage, the <code>DeviceAccessor</code> will allow
 * a <code>ReceiveMessage</code> based visitor to be dispatched to an
 * associated Conduits <code>ReceiveSession</code>.  
 *
 */
public class DeviceAccessor implements Accessor
{
    /**
     * Default Constructor.
     */
    public DeviceAccessor()
    {
    	super();
    }

    /**
     * Extracts the device host address from a received raw message and uses
     * that as the dispatch key.
     *
     * @param visitor
     *            the visitor object
     *
     * @return The device host address.
     */
    public Object getDispatchKey(Visitor visitor)
    {
        // The key is the textual host address, so different InetAddress objects for the same host
        // map to the same session. A message without a context or address throws here.
        return ((ReceiveMessage) ((MessageTransporter) visitor).getMessage()).
			getFragmentContext().getAddress().getHostAddress();
    }
}
