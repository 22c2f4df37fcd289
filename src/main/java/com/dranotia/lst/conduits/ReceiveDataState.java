/*
 * Receiver-side state that acknowledges each incoming data message and drops repeats. The ACK goes
 * out before the duplicate check, so a resent message whose first ACK was lost is acknowledged
 * again but stopped rather than processed twice.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.transport.TransportContext;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

public class ReceiveDataState extends GenericState {

    private static final Logger LOGGER = Logger.getLogger(ReceiveDataState.class);

    private static final ReceiveDataState _instance = new ReceiveDataState();

    /**
     * Constructor
     */
    private ReceiveDataState() {
    }

    /**
     * This method receives the DATA message and sends out an ACK message using
     * the ReceiveGenericSession
     */
    public void rcvData(ReceiveMessage message, Session session) throws Exception {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("rcvData() - in ReceiveDataState->rcvData()");

        ReceiveGenericSession rgs = (ReceiveGenericSession) session;
        rgs.sendAck(message);
        if (checkDuplicateReceiveMessage(message)) {
            message.stop();
        }
    }

    private boolean checkDuplicateReceiveMessage(ReceiveMessage message) {
        int messageNumber = 0;

        messageNumber = message.getMessageNumber();
        TransportContext transportContext = message.getLSTContext().getSecurityContext()
                .getTransportContext();
        // Seen numbers live in the transport context of the message's security context. Example:
        // message 7 arrives first, is not found, gets recorded, and false is returned; a second 7
        // is found and true is returned.
        boolean messageFound = transportContext.receivedInMessageNumber(messageNumber);
        if (!messageFound) {
            transportContext.addInMessageNumber(messageNumber);
        }
        return messageFound;
    }

    /**
     * Get's an instance of this ReceiveDataState
     */
    public static State getInstance() {
        return _instance;
    }
}
