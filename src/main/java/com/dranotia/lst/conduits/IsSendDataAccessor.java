/*
 * Dispatch key that is TRUE for every message.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

import org.apache.log4j.Logger;

public class IsSendDataAccessor implements Accessor
{
	/**
     * The IsSendDataAccessor is used to generate a key for messages that will be sent.
     *
     */
	private static final Logger LOGGER = Logger.getLogger(IsSendDataAccessor.class);
	
	public IsSendDataAccessor()
	{
	}

	public Object getDispatchKey(Visitor visitor)
	{
		if (LSTConstant.CONDUITS_LOGGING)
		{
			LOGGER.debug("getDispatchKey() - in IsSendDataAccessor->getDispatchKey()");
		}
		MessageTransporter messageTransporter = (MessageTransporter)visitor;
		ConduitsMessage msg = (ConduitsMessage)messageTransporter.getMessage();
		// The message is cast but never inspected, so every message dispatched here takes the
		// Boolean.TRUE branch, which the factory ties to the send control session. A message that
		// is not a ConduitsMessage fails the cast.
		return Boolean.TRUE;
	}
}
