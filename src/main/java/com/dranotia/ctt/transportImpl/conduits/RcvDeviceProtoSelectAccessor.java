package com.dranotia.ctt.transportImpl.conduits;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

/**
 * <p/>
 * 
 * Description:
 * 
 * Accessor class that implements the conduits.Accessor interface. Used to
 * extract the Protocol type from a ReceiveMessage message
 * 
 */

public class RcvDeviceProtoSelectAccessor implements Accessor {
    /**
     * This method is used to extract the Protocol type from a ReceiveMessage
     * message
     * 
     * @param Visitor :
     *            visitor object calling the accessor
     * @return Object the DeviceData Protocol type of the received data
     */
    public Object getDispatchKey(Visitor v) {
        MessageTransporter mt = (MessageTransporter) v;
        // The key is the device protocol of the received data; a null RcvDeviceData throws here.
        return ((ReceiveMessage) (mt.getMessage())).getRcvDevData()
                .getProtocol();
    }
}
