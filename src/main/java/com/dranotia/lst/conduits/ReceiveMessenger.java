/*
 * Singleton messenger that hands a received message to the session's current state, so the state
 * decides the reaction: acknowledging, handling an ACK or NAK, or sending a remove message.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

public class ReceiveMessenger implements Messenger {

    private static final Logger LOGGER = Logger.getLogger(ReceiveMessenger.class);

    private static final ReceiveMessenger _instance = new ReceiveMessenger();

    public static ReceiveMessenger getInstance() {
        return _instance;
    }

    /**
     * Constructor
     */
    private ReceiveMessenger() {
    }

    /**
     * This method applies the message and state to the Session
     */
    public void apply(Session session, State state, Message message) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("apply() - in ReceiveMessenger->apply()");

        try {
            // A state that is not a GenericState, or a message that is not a ReceiveMessage,
            // raises ClassCastException, which lands in the catch like any handler failure.
            GenericState currentState = (GenericState) state;
            ReceiveMessage receiveMessage = (ReceiveMessage) message;
            currentState.rcvData(receiveMessage, session);
        } catch (Exception e) {
            LOGGER.debug("apply() - problem in ReceiveMessenger->apply()");
            LOGGER.error("apply(Session, State, Message)", e);
            // Stopping the message after logging halts its further processing.
            message.stop();
        }
    }
}
