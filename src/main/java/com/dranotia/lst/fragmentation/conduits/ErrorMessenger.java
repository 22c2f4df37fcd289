package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * The <code>ErrorMessenger</code> implements the conduits
 * <code>Messenger</code> interface serves as the messenger for the
 * <code>ErrorMessage</code> class. It is responsible for communicating the
 * message to any attached states.
 *
 */
public class ErrorMessenger implements Messenger
{
	private static final Logger LOGGER = Logger.getLogger(ErrorMessenger.class);
	
    /** The instance of the ErrorMessenger. */
    private static final ErrorMessenger instance = new ErrorMessenger();

    /**
     * Gets the only instance of the messenger.
     * 
     * @return ErrorMessenger
     */
    public static ErrorMessenger getInstance()
    {
        return instance;
    }

    /**
     * Create an ErrorMessenger private to the class.
     */
    private ErrorMessenger()
    {
    }

    /**
     * Sends the given message to the current state for processing.
     * 
     * @param session
     *            the session that the message is a part of
     * @param state
     *            the state to which the message should be applied to
     * @param message
     *            the message to send
     */
    public void apply(Session session, State state, Message message)
    {
    	// This uses the general conduits flag, not the fragmentation one.
    	if (LSTConstant.CONDUITS_LOGGING)
    	{
	    	LOGGER.debug("apply() - in ErrorMessenger->apply()");
    	}
    	
        // A state that does not handle errors throws from the GenericState default, and the
        // message is then stopped. A ClassCastException is handled the same way.
        try
        {
            ((GenericState) state).handleError((ErrorMessage) message, session);
        }

        catch (Exception e)
        {
        	message.stop();
        }
    }
}
