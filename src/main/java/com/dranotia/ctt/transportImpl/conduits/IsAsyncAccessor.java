package com.dranotia.ctt.transportImpl.conduits;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

/**
 * Description:
 * 
 * Accessor class that implements the conduits.Accessor interface. Used to
 * determine if the management protocol data has been received as a device
 * alert.
 * 
 */
public class IsAsyncAccessor implements Accessor {
    private static final String TRACE_KEY = "transportImpl.conduits";

    /**
     * This method is used to determine if the management protocol data has been
     * received as a device alert.
     * 
     * @param Visitor :
     *            visitor object calling the accessor
     * @return Object true if the data was received as a device alert
     */
    public Object getDispatchKey(Visitor v) {
        // Only ReceiveMessage transporters may reach this accessor; its RcvDeviceData must be
        // non-null.
        MessageTransporter mt = (MessageTransporter) v;
        ReceiveMessage msg = (ReceiveMessage) mt.getMessage();
        // A Boolean key splits received data into device alerts (true) and ordinary responses
        // (false).
        return new Boolean(msg.getRcvDevData().isAlert());
    }
}
