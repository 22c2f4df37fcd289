/*
 * Dispatch key for a receive demultiplexer: TRUE when the message's payload is RawData, FALSE
 * otherwise.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.data.RawData;

import conduits.Accessor;
import conduits.MessageTransporter;
import conduits.Visitor;

import org.apache.log4j.Logger;

public class IsReceiveDataAccessor implements Accessor
{
	/**
 	 * The IsReceiveDataAccessor is used to key off of in the conduits for received messages
 	 *
 	 */
	private static final Logger LOGGER = Logger.getLogger(IsReceiveDataAccessor.class);
	
	public IsReceiveDataAccessor()
	{
	}

	public Object getDispatchKey(Visitor visitor)
	{
		if (LSTConstant.CONDUITS_LOGGING)
		{
			LOGGER.debug("getDispatchKey() - in IsReceiveDataAccessor->getDispatchKey()");
		}
		MessageTransporter messageTransporter = (MessageTransporter)visitor;
		ConduitsMessage msg = (ConduitsMessage)messageTransporter.getMessage();
		// In LSTCommunicationFactory the TRUE branch leads to the decrypting session and FALSE
		// leads to the send message mux, so non-raw payloads skip decryption.
		if (msg.getLSTData() instanceof RawData)
		{
			return Boolean.TRUE;
		}
		else
		{
			return Boolean.FALSE;
		}
	}
}
