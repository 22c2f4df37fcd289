package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.MessageTransporter;
import conduits.Session;
import conduits.Side;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class is used to start a Session that contains the states for sending
 * and receiving control messages.
 * 
 */
public class SendControlSession extends Session {

    private static final Logger LOGGER = Logger.getLogger(SendControlSession.class);

    /**
     * Constructor
     */
    public SendControlSession() {
        // Every control session starts in the shared SendControlState.
        super(SendControlState.getInstance());
    }

    /**
     * This method sends a remove message to side B.
     * 
     * @param message
     *            message to send
     */
    public void sendRemoveMessage(RemoveMessage message) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("sendRemoveMessage() - in SendControlSession->sendRemoveMessage()");
        try {
            // Delivered synchronously to side B; failures are silently dropped.
            MessageTransporter mt = new MessageTransporter(this, getSide(Side.B), message);
            mt.run();
        } catch (Exception e) {
        }
    }

    /**
     * This method schedules a receive message for delivery to side B on the
     * context's scheduler
     * 
     * @param message
     *            message to send
     */
    public void sendReceiveMessage(ReceiveMessage message) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("sendReceiveMessage() - in SendControlSession->sendReceiveMessage()");
        try {
            // The messenger is forced to ReceiveMessenger, so side B handles the message as
            // received data.
            message.setMessenger(ReceiveMessenger.getInstance());
            // Queued on the context's scheduler at normal priority rather than run now; failures
            // such as a missing context are silently dropped.
            message.getLSTContext().getLSTScheduler()
                    .schedule(new MessageTransporter(this, getSide(Side.B), message), LSTVisitorScheduler.NORMAL_PRIORITY);
        } catch (Exception e) {
        }
    }
}
