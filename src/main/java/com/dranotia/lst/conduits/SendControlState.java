package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class is used to implement the control state machine, which answers
 * received data and errors by sending a remove message for the message number
 * concerned.
 * 
 */
public class SendControlState extends GenericState {

    /**
     * Stateless singleton shared by all control sessions.
     */
    private static final Logger LOGGER = Logger.getLogger(SendControlState.class);

    private static final SendControlState _instance = new SendControlState();

    /**
     * Constructor
     */
    private SendControlState() {
    }

    /**
     * This method does nothing, since this State isn't supposed to send a
     * message
     */
    public void sendData(SendMessage message, Session session) throws Exception {
        // Sending does nothing in this state; it exists only to issue remove messages.
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("sendData() - in SendControlState->sendData()");
    }

    /**
     * This method sends a remove message for the received message's number
     */
    public void rcvData(ReceiveMessage message, Session session) throws Exception {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("rcvData() - in SendControlState->rcvData()");
        try {
            // The remove message carries only the target number, with no data or context.
            RemoveMessage removeMsg = new RemoveMessage();
            removeMsg.setRemoveMessageNumber(message.getMessageNumber());
            // The session must be a SendControlSession; otherwise the cast fails and the exception
            // is swallowed below.
            SendControlSession sessionCtrl = (SendControlSession) session;
            sessionCtrl.sendRemoveMessage(removeMsg);
        } catch (Exception e) {
            if (LSTConstant.CONDUITS_LOGGING)
                LOGGER.debug("rcvData() - Problems in SendControlState->rcvData()");
        }
    }

    /**
     * This method sends a remove message for the failed message's number
     */
    public void handleError(ErrorMessage message, Session session) throws Exception {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("handleError() - in SendControlState->handleError()");
        try {
            RemoveMessage removeMsg = new RemoveMessage();
            // An error causes the same removal as received data, keyed by the failed message
            // number.
            removeMsg.setRemoveMessageNumber(message.getMessageNumber());
            SendControlSession sessionCtrl = (SendControlSession) session;
            sessionCtrl.sendRemoveMessage(removeMsg);
        } catch (Exception e) {
            if (LSTConstant.CONDUITS_LOGGING)
                LOGGER.debug("handleError() - Problems in SendControlState->handleError()");
        }
    }

    /**
     * Get an instance of this SendControlState
     */
    public static State getInstance() {
        return _instance;
    }
}
