/*
 * Supplies the dispatch key for routing: the LST transporter named in the security parameters of
 * the message's context.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

import org.apache.log4j.Logger;

public class TransportProtocolAccessor implements Accessor {
    
    private static final Logger LOGGER = Logger.getLogger(TransportProtocolAccessor.class);

    public TransportProtocolAccessor()
    {
    }

    /**
     * Returns the transporter of the message's security parameters as dispatch key.
     * @param visitor conduits.Visitor
     */
    public Object getDispatchKey(Visitor visitor)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("getDispatchKey() - in TransportProtocolAccessor->getDispatchKey()");

	    // Assumes the visitor is a MessageTransporter holding a ConduitsMessage; any other visitor
	    // fails with ClassCastException.
	    return ((ConduitsMessage)((MessageTransporter)visitor).getMessage()).getLSTContext().getLSTParameters().getSecurityParameters().getLSTTransporter();
    }
}
