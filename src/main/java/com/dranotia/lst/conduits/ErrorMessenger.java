/*
 * Stateless messenger kept as one shared instance, used to dispatch error messages to a state.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

class ErrorMessenger implements Messenger
{
	//Hands error messages to the handleError() of the current state
	private static final Logger LOGGER = Logger.getLogger(ErrorMessenger.class);
	private static final ErrorMessenger instance = new ErrorMessenger();
	
	public static ErrorMessenger getInstance()
	{
		return instance;
	}
	
	private ErrorMessenger()
	{
	}

	public void apply(Session session, State state, Message message)
	{
		if (LSTConstant.CONDUITS_LOGGING)
		{
			LOGGER.debug("apply() - in ErrorMessenger->apply()");
		}
		try {
			// Any failure is caught and stops the message rather than propagating. This includes a
			// state that is not a GenericState and the default handleError's exception.
			GenericState genericState = (GenericState)state;
			genericState.handleError((ErrorMessage)message, session);
		} catch (Exception e)
		{
			message.stop();
		}
	}
}
