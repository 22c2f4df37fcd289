/*
 * Reads the client's bye-bye packet, the state set when parameter negotiation finds no match. The
 * one shared instance's accept calls execute, which reads the four header bytes and only logs
 * them, and then calls run on the session. A timeout and any other read failure each become a
 * NegotiationException with its own message.
 */
package com.dranotia.lst.negotiation.server;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.negotiation.NegotiationException;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

class ByeByeState implements NegotiationState, LSTConstant
{
	private final static Logger LOGGER = Logger.getLogger(ByeByeState.class);
	
	private static final ByeByeState _instance = new ByeByeState();

	private ByeByeState()
	{
	}

	/**{@inheritDoc}*/
	public void accept(NegotiationSession session) throws NegotiationException
	{
		execute(session);
		session.run();
	}

	/**
	 * Receive a byebye request from the client. Currently, we just ignore the reason.
	 * 
	 * @param session Non-sychronous secure communication session.
	 * @throws NegotiationException Thrown when failed to receive the bye-bye packet from the client.
	 */
	private void execute(NegotiationSession session) throws NegotiationException
	{
		try
		{
			DataInputStream in = session.getIn();
			assert in != null : "input stream was null";
			
			// The reason the client sends is not read; only the four header bytes are taken from
			// the stream.
			byte majorVersion = in.readByte();
			LOGGER.debug("execute() - LST Major Version:tttt" + majorVersion);
			
			byte minorVersion = in.readByte();
			LOGGER.debug("execute() - LST Minor Version:tttt" + minorVersion);			
			
			byte pt = in.readByte();
			LOGGER.debug("execute() - LST Packet Type:tttt" + pt);
			
			byte pst = in.readByte();
			LOGGER.debug("execute() - LST Sub Packet Type:tttt" + pst);			
		}
		catch (SocketTimeoutException e)
		{
			// The SocketTimeoutException handler has to come before the IOException handler since
			// it is a subclass of IOException.
			throw new NegotiationException("ByeByeState: Time out.");
		}
		catch (IOException e)
		{
			LOGGER.debug("execute(NegotiationSession)", e);
			throw new NegotiationException("ByeByeState: Receive wrong bye-bye message.");
		}
	}
	
	
	public static NegotiationState getInstance()
	{
		return _instance;
	}

}
