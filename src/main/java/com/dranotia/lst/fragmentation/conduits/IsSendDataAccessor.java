package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Accessor;
import conduits.Visitor;

import org.apache.log4j.Logger;

/**
 * The <code>IsSendDataAccessor</code> class implements the conduits
 * <code>Accessor</code> interface and is used by the send data
 * <code>Mux</code> to dispatch <code>Visitor</code>s appropriately based on
 * whether or not the message is of send message type.
 *
 */
public class IsSendDataAccessor implements Accessor 
{
	private static final Logger LOGGER = Logger.getLogger(IsSendDataAccessor.class);
	
    /**
     * Default Constructor.
     **/
	public IsSendDataAccessor()
	{
		super();
	}

	/**
	 * This method determines whether the current message is a send message
	 * or not and returns the result accordingly. For this particular class,
	 * it assumes that we are always processing a SendMessage.
	 * 
	 * @param v the Visitor passed in
     * @return Boolean.TRUE in all cases.
	 */
	public Object getDispatchKey(Visitor v) 
	{
		if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
		{
	    	LOGGER.debug("getDispatchKey() - in IsSendDataAccessor->getDispatchKey()");
		}
		// The key is constant, so the mux always takes its TRUE branch.
		return Boolean.TRUE;
	}
}
