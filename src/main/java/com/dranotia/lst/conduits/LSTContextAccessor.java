/*
 * Supplies the dispatch key for a visitor carrying a message: the message's LST context, so
 * dispatch can be grouped per context.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

import org.apache.log4j.Logger;

public class LSTContextAccessor implements Accessor {

    private static final Logger LOGGER = Logger.getLogger(LSTContextAccessor.class);

    public LSTContextAccessor() {
    }

    public Object getDispatchKey(Visitor visitor) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("getDispatchKey() - in LSTContextAccessor->getDispatchKey()");
        // Any visitor other than a MessageTransporter carrying a ConduitsMessage fails here with a
        // ClassCastException.
        MessageTransporter mt = (MessageTransporter) visitor;
        ConduitsMessage ngMsg = (ConduitsMessage) mt.getMessage();
        return ngMsg.getLSTContext();
    }
}
