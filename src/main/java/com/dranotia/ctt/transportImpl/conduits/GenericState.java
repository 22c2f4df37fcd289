package com.dranotia.ctt.transportImpl.conduits;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * <p/>
 * 
 * Description:
 * 
 * Abstract Class that represents a generalized State for management protocol
 * conduits communication
 * 
 */

public abstract class GenericState implements State {
    /**
     * Subclasses override only the events valid in their state; every event left to these defaults
     * logs at info level and throws, so the calling messenger stops the message.
     */
    public static final Logger LOGGER = Logger.getLogger(GenericState.class);

    /**
     * This method takes control from conduits and is expected to do whatever is
     * necessary for the state. This is the default behavior when an invalid
     * state causes execution
     * 
     * @param sm :
     *            the send message
     * @param sess
     *            : session to which the message is associated
     * @exception Exception
     *                when the method is called in an invalid state
     */
    public void sendData(SendMessage sm, Session sess) throws Exception {
        // The guard skips building the log string when info logging is off.
        if (LOGGER.isInfoEnabled())
            LOGGER.info("Invalid State: Unexpected call to sendData()");
        // Throwing is how an unexpected event reaches the messenger, which catches it and stops
        // the message.
        throw new Exception("Invalid State! Unexpected call to sendData()");
    }

    /**
     * This method takes control from conduits and is expected to do whatever is
     * necessary for the state. This is the default behavior when an invalid
     * state causes execution
     * 
     * @param rm :
     *            the receive message
     * @param sess
     *            : session to which the message is associated
     * @exception Exception
     *                when the method is called in an invalid state
     */
    public void rcvData(ReceiveMessage rm, Session sess) throws Exception {
        // A response reaching a state that does not override rcvData counts as late or duplicate.
        // rm._address must be non-null here, or the log line throws a NullPointerException before
        // the intended exception.
        if (LOGGER.isInfoEnabled())
            LOGGER
                    .info("Ignoring duplicate response from adapter <"
                            + rm._address.getDisplayString() + ">");
        // The message carries the sender's display string so the caller can tell which device sent
        // the stray response.
        throw new Exception("Unexpected response received (late or duplicate)"
                + " from " + rm._address.getDisplayString());
    }

    /**
     * This method takes control from conduits and is expected to do whatever is
     * necessary for the state. This is the default behavior when an invalid
     * state causes execution
     * 
     * @param tm :
     *            the timeout message
     * @param sess
     *            : session to which the message is associated
     * @exception Exception
     *                when the method is called in an invalid state
     */
    public void timeout(TimeoutMessage tm, Session sess) throws Exception {
        // A timeout in a state that does not override timeout() is treated as an error and not
        // ignored.
        if (LOGGER.isInfoEnabled())
            LOGGER.info("Invalid State: Unexpected call to timeout()");
        throw new Exception("Invalid State! Unexpected call to timeout()");
    }

    /**
     * This method takes control from conduits and is expected to do whatever is
     * necessary for the state. This is the default behavior when an invalid
     * state causes execution
     * 
     * @param msg :
     *            the error message
     * @param sess
     *            : session to which the message is associated
     * @exception Exception
     *                when the method is called in an invalid state
     */
    public void handleError(ErrorMessage msg, Session sess) throws Exception {
        // No shown state overrides handleError, so every error message delivered to a state ends
        // here and is stopped by its messenger.
        if (LOGGER.isInfoEnabled())
            LOGGER.info("Invalid State: Unexpected call to handleError()");
        throw new Exception("Invalid State! Unexpected call to handleError()");
    }
}
