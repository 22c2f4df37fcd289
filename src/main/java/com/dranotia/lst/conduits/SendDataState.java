package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * Stateless singleton that starts each outgoing message.
 */
public class SendDataState extends GenericState implements LSTConstant {

    private static final Logger LOGGER = Logger.getLogger(SendDataState.class);

    private static final SendDataState _instance = new SendDataState();

    /**
     * Constructor
     */
    private SendDataState() {
    }

    /**
     * This method sends the message data and, for data type 1, schedules a
     * retry and waits for an ACK.
     */
    public void sendData(SendMessage message, Session session) throws Exception {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("sendData() - in SendDataState->senData()");

        SendGenericSession gsSend = (SendGenericSession) session;
        // Make sure that there is no timeout set
        gsSend.cancelTimeout();
        // Need to get the data from the message and set it to the session
        gsSend.setLSTData(message.getLSTData());
        gsSend.setLSTContext(message.getLSTContext());
        gsSend.setMessageNumber(message.getMessageNumber());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Creating session for message: " + gsSend.getMessageNumber());
        }
        // The data, context and number must be set on the session before sending, since sendData
        // reads them from the session.
        gsSend.sendData();

        // Only data type 1 needs retries
        if (message.getLSTData().getDataType() == RAW_DATA_TYPE) {
            gsSend.scheduleRetry();
            gsSend.setState(ReceiveAckState.getInstance());
        }
        // Always stopped once sent.
        message.stop();
    }

    /**
     * Get an instance of this SendDataState
     */
    public static State getInstance() {
        return _instance;
    }
}
