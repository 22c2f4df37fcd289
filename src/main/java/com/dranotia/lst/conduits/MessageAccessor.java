package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * MessageAccessor accesses the MessageTransporter from the Visitor.
 * 
 */
public class MessageAccessor implements Accessor {

    /**
     * Accessor that dispatches on the message number of the carried message.
     */
    private static final Logger LOGGER = Logger.getLogger(MessageAccessor.class);

    /**
     * Constructor
     */
    public MessageAccessor() {
    }

    /**
     * This method returns the message number of the NG Message from the
     * MessageTransporter visitor
     */
    public Object getDispatchKey(Visitor visitor) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("getDispatchKey() - in MessageAccessor->getDispatchKey()");
        // Assumes the visitor is a MessageTransporter carrying a ConduitsMessage; anything else
        // throws ClassCastException.
        MessageTransporter mt = (MessageTransporter) visitor;
        ConduitsMessage ngMsg = (ConduitsMessage) mt.getMessage();
        // The number is boxed so it can serve as an Object dispatch key that compares by value.
        return new Integer(ngMsg.getMessageNumber());
    }
}
