package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * Stateless singleton that sends a SendMessage to the state's sendData handler.
 */
public class SendMessenger implements Messenger
{
    private static final Logger LOGGER = Logger.getLogger(SendMessenger.class);

    private static final SendMessenger _instance = new SendMessenger();
    public static SendMessenger getInstance() { return _instance; }

    /**
     * Creates a SendMessenger
     */
    private SendMessenger()
    {
    }

    /**
     * Calls the method in the current state.
     *
     * @param session The session sending the message.
     * @param state The state to apply the message to.
     * @param msg The message to send to the state.
     */
    public void apply(Session session, State state, Message msg)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("apply() - in SendMessenger->apply()");

        // Casts assume a GenericState and a SendMessage. A failed cast or a handler exception
        // stops the message instead of passing it on.
        try
        {
            ((GenericState)state).sendData((SendMessage)msg, session);
        }
        catch(Exception e)
        {
            LOGGER.debug("apply() - conduits.ERROR: Exception caught in SendMessenger: ");
            LOGGER.error("apply() - " + e, e);
            msg.stop();
        }
    }
}
