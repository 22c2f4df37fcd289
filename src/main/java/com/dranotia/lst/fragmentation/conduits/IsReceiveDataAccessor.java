package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.data.RawData;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

import org.apache.log4j.Logger;

/**
 * The <code>IsReceiveDataAccessor</code> class implements the conduits
 * <code>Accessor</code> interface and is used by the receive message
 * <code>Mux</code> to dispatch <code>Visitor</code>s appropriately, based on
 * whether or not the message carries received raw data.
 *
 */
public class IsReceiveDataAccessor implements Accessor 
{
	private static final Logger LOGGER = Logger.getLogger(IsReceiveDataAccessor.class);
	
    /**
     * Default Constructor.
     */
	public IsReceiveDataAccessor()
	{
		super();
	}

    /**
     * Determines whether or not the incoming message carries raw data and
     * returns the boolean result to be used as the dispatch key.
     *
     * @param visitor
     *            the visitor object
     *
     * @return Boolean.TRUE if the message carries RawData; Boolean.FALSE
     *         otherwise.
     */
    public Object getDispatchKey(Visitor visitor)
    {
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    	{
	    	LOGGER.debug("getDispatchKey() - in IsReceiveDataAccessor->getDispatchKey()");
    	}
    	// A message with null UDP data is keyed FALSE, because instanceof is false for null.
    	ConduitsMessage conduitsMsg = (ConduitsMessage) ((MessageTransporter) visitor).getMessage();
    	
        // If more message delivery methods beyond receive and send are added,
        // this will need to become if then ... else logic.
        return (conduitsMsg.getUdpData() instanceof RawData);
    }
}
