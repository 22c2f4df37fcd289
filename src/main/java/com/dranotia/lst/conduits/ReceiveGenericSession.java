/*
 * Receiver-side session that answers a received message with an ACK sent synchronously to side B.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.data.LSTDataFactory;

import conduits.MessageTransporter;
import conduits.Session;
import conduits.Side;
import conduits.State;

import org.apache.log4j.Logger;

public class ReceiveGenericSession extends Session implements LSTConstant {

    private static final Logger LOGGER = Logger.getLogger(ReceiveGenericSession.class);

    /**
     * Constructor
     */
    public ReceiveGenericSession(State initialState) {
        super(initialState);
    }

    /**
     * This method sends an ACK message using a ReceiveGenericSession
     */
    public void sendAck(ReceiveMessage message) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("sendAck() - in ReceiveGenericSession->sendAck()");
        // Any exception while building or sending is caught and dropped, so the caller continues
        // whether or not the ACK went out.
        try {
            // The ACK reuses the incoming message number and context so the sender can match it to
            // the message it is waiting on.
            SendMessage sndMessage = new SendMessage(SendMessenger.getInstance());
            sndMessage.setMessageNumber(message.getMessageNumber());
            sndMessage.setLSTContext(message.getLSTContext());
            sndMessage.setLSTData(LSTDataFactory.getInstance().createData(null, ACK_DATA_TYPE));
            // The serialized header plus data is written back as the ACK's payload, so the
            // transported bytes already include the header.
            byte[] b = sndMessage.getDataWithHeader();
            sndMessage.getLSTData().setData(b);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ACK'ing message: " + sndMessage.getMessageNumber());
            }
            MessageTransporter mt = new MessageTransporter(this, getSide(Side.B), sndMessage);
            mt.run();
        } catch (Exception e) {
        }
    }
}
