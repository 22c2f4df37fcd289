package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

public class RetryMessenger implements Messenger {

    private static final Logger LOGGER = Logger.getLogger(RetryMessenger.class);

    /**
     * Stateless singleton messenger.
     */
    private static final RetryMessenger instance = new RetryMessenger();

    public static RetryMessenger getInstance() {
        return instance;
    }

    /**
     * Constructor
     */
    private RetryMessenger() {
    }

    /**
     * This method applies a message and state to the Session. This method
     * should only get executed by a session that has a state of
     * ReceiveAckState.
     */
    public void apply(Session session, State state, Message message) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("apply() - in RetryMessenger->apply()");

        // Retries that arrive after the session has left ReceiveAckState are logged and dropped,
        // for example after an ACK or after the retries ran out.
        if (state instanceof ReceiveAckState) {
            try {
                ReceiveAckState rs = (ReceiveAckState) state;
                rs.retryData((TimeoutMessage) message, session);
            } catch (Exception e) {
                LOGGER.error("Exception in RetryMessenger->apply(), e)", e);
                // The message is stopped so a failed retry goes no further.
                message.stop();
            }
        } else {
            LOGGER.warn("State wasn't ReceiveAckState; instead was: " + state);
        }
    }
}
