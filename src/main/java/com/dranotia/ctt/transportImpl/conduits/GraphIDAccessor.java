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
 * extract the Graph ID from a message
 * 
 */
public class GraphIDAccessor implements Accessor {
    private static final String TRACE_KEY = "transportImpl.conduits";

    /**
     * This method is used to extract the Graph ID from the received message
     * 
     * @param Visitor :
     *            visitor object calling the accessor
     * @return Object the Graph ID associated with the message
     */
    public Object getDispatchKey(Visitor v) {
        // The visitor must be a MessageTransporter carrying a ConduitsMessage; anything else
        // throws ClassCastException.
        MessageTransporter mt = (MessageTransporter) v;
        ConduitsMessage msg = (ConduitsMessage) mt.getMessage();
        // The short graph ID is boxed as a Short, so mux keys must also be Short for the lookup to
        // match.
        return new Short(msg.getGraphID());
    }
}
