package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.data.AckData;
import com.dranotia.lst.data.LSTData;
import com.dranotia.lst.data.NakData;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * Stateless singleton used while a sent DATA message waits for its ACK.
 */
public class ReceiveAckState extends GenericState {

    private static final Logger LOGGER = Logger.getLogger(ReceiveAckState.class);

    private static final ReceiveAckState _instance = new ReceiveAckState();

    /**
     * Constructor
     */
    private ReceiveAckState() {
    }

    /**
     * This method receives the ACK data after sending out a DATA message using
     * the SendGenericSession
     */
    public void rcvData(ReceiveMessage message, Session session) throws Exception {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("rcvData() - in ReceiveAckState->rcvData()");

        SendGenericSession gs = (SendGenericSession) session;
        LSTData ngData = message.getLSTData();
        // An ACK ends the wait by cancelling the retry timeout.
        if (ngData instanceof AckData) {
            gs.cancelTimeout();
        } else if (ngData instanceof NakData) {
            TimeoutMessage timeMsg = new TimeoutMessage();
            retryData(timeMsg, gs);
            // Stops further handling of the NAK message.
            message.stop();
        }
    }

    /**
     * This method retries sending just the DATA message using the
     * SendGenericSession
     */
    public void retryData(TimeoutMessage message, Session session) throws Exception {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("retryData() - in ReceiveAckState->retryData()");

        // If we are here, it is because we didn't get the ACK. Don't want the
        // timeout to expire since we will run this method and set a new
        // timeout if there are more retries.
        SendGenericSession gsSend = (SendGenericSession) session;
        // Clears the pending timeout before resending, so it cannot fire alongside this retry.
        gsSend.clearTimeout();
        gsSend.sendData();
        // When scheduleRetry returns false, the retries are used up: the timeout is cancelled and
        // the session fails with TIMEOUT.
        if (!gsSend.scheduleRetry()) {
            gsSend.cancelTimeout();
            TimeoutMessage timeMsg = new TimeoutMessage();
            timeout(timeMsg, gsSend);
        }
    }

    /**
     * This method handles the timeout. Sets state to SendDataState and resets
     * the SendGenericSession
     */
    public void timeout(TimeoutMessage message, Session session) throws Exception {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("timeout() - in ReceiveAckState->timeout()");

        SendGenericSession sgs = (SendGenericSession) session;
        // The state goes back to SendDataState before the error is raised and the session is
        // reset, so the session is ready to send again.
        sgs.setState(SendDataState.getInstance());
        sgs.generateError(ErrorMessage.TIMEOUT);
        sgs.resetSession();
    }

    /**
     * Get's the instance of this ReceiveAckState
     */
    public static State getInstance() {
        return _instance;
    }
}
