package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * Stateless singleton that sends TimeoutMessages to the state's timeout handler.
 */
public class TimeoutMessenger implements Messenger 
{
    private static final Logger LOGGER = Logger.getLogger(TimeoutMessenger.class);
    private static final TimeoutMessenger instance = new TimeoutMessenger();
    /**
     * Returns the singleton instance.
     */
    public static TimeoutMessenger getInstance() { return instance; }

    /**
     * Creates a TimeoutMessenger
     */
    private TimeoutMessenger() 
    {
    }

    /**
     * Calls the 'timeout()' method in the current state.
     *
     * @param session The session sending the message.
     * @param state The state to apply the message to.
     * @param msg The message to send to the state.
     */
    public void apply(Session session, State state, Message msg) 
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("apply() - in TimeoutMessenger->apply()");

        // Any exception, including a state that is not a GenericState, only stops the message, and
        // nothing is logged.
        try 
        {
            ((GenericState)state).timeout((TimeoutMessage)msg, session);
        } 
        catch (Exception e) 
        {
            msg.stop();
        }
    }
}
