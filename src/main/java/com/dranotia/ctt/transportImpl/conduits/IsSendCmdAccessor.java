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
 * direct Message messages to the correct selector
 * 
 */

public class IsSendCmdAccessor implements Accessor {
    private static final String TRACE_KEY = "transportImpl.conduits";

    /**
     * This method is used to direct the message to the correct selector
     * 
     * @param Visitor :
     *            visitor object calling the accessor
     * @return Object true if the message is a send command
     */
    public Object getDispatchKey(Visitor v) {
        // Any ConduitsMessage qualifies; the flag is set by constructors, for example true in
        // SendMessage and false in RemoveAsyncGraphMessage.
        MessageTransporter mt = (MessageTransporter) v;
        ConduitsMessage msg = (ConduitsMessage) mt.getMessage();
        // A Boolean key routes send commands apart from other messages.
        return new Boolean(msg.isSendCommand());
    }
}
