package com.dranotia.ctt.transportImpl.conduits;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

/**
 * Accessor class for conduits Protocol Select that allows us to dispath
 *  ManagementData based on protocol.
 */
public class TransportProtoSelectAccessor implements Accessor
{
    //Constants-------------------------------------------------------------
    private static final String TRACE_KEY = "transportImpl.conduits";

    public Object getDispatchKey(Visitor visitor)
    {
        ConduitsMessage cMsg = (ConduitsMessage)((MessageTransporter)visitor).getMessage();
        // The protocol string is the key that selects the route for the message.
        return cMsg.getAddress().getProtocol();
    }
}
