package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.ManagementDataFactoryImpl;
import com.dranotia.ctt.transport.PacketControlInfo;

import conduits.Session;
import conduits.State;

/**
 * <p/>
 * 
 * Description:
 * 
 * Implements a State for management protocol conduits communication where
 * adapter is sending, processing responses
 * 
 */

class RcvDataState extends GenericState {
    private static final RcvDataState instance = new RcvDataState();

    /**
     * This method takes control from conduits and process the received data
     * 
     * @param ReceiveMessage :
     *            message object
     * @param Session
     *            : session to which the message is associated
     * @exception Exception
     *                in case of an error while processing the packet
     */
    public void rcvData(ReceiveMessage rm, Session sess) throws Exception {
        // timeout for previous response received; cancel and restart
        GenericSession session = (GenericSession) sess;
        // This clears the session-wide response timer; the per-packet retry timers are keyed and
        // handled separately below.
        session.cancelTimeout();

        // If we are in batch mode, then check if the response needs
        // acknowledgement before next request packet can be sent.
        // Do not set the ManagementData object for this response.

        if (rm.getRcvDevData().supportsMultiPacketRequests()
                && (!rm.getRcvDevData().shouldAck())) {
            short rxSeqNum = rm.getRcvDevData().getSequenceNumber();
            // The retry timer for the confirmed packet is keyed by its sequence number as an
            // Integer.
            session.cancelTimeout(new Integer(rxSeqNum));

            ManagementData msndData = session.getSndManagementData();

            // in case the previous packet was not acknowledged, remove it
            // from the retry queue, and let the processResponse method
            // send it if needed. If we do not remove it, processResponse
            // may get called twice with this rxSeqNum, leading to problems
            // as the second time the sequence number will consider be 0,
            // and size -1.
            msndData.removeRequestPacket(rxSeqNum);

            PacketControlInfo pci = msndData.getNextRequestPacket();
            if (pci != null) {
                // do not call processResponse; may lead to re-transmit
                // We will do a sendData for the next packet.
                session.sendData(pci.getData());
                if (!session.scheduleRetry(pci)) {
                    session.cancelTimeout();
                    // When no more retries can be scheduled, the exchange ends through the timeout
                    // path, which reports TIMEOUT.
                    this.timeout(new TimeoutMessage(), session);
                }
            }
            // The response timer is rearmed even when no further request packet remains.
            session.setTimeout(new TimeoutMessage(TimeoutMessenger
                    .getInstance()),
                    rm.getRcvDevData().getRcvTimeout() * 1000);
            rm.stop();
            return;
        }

        int recvStatus = 0;
        // A non-null value holds packets gathered for a response still in progress.
        ManagementData mgmtData = session.getRcvManagementData();
        if (mgmtData == null) {
            // no response data collected yet, or a previous timeout occurred
            mgmtData = ManagementDataFactoryImpl.getInstance().newManagementData(
                    session.getManagementProtocol(), rm.getRcvDevData());
            ManagementData sndMdata = session.getSndManagementData();

            // copy over the user defined data that might have been passed.
            if (null != sndMdata) {
                // User data from the request travels with the response so the caller can match
                // them.
                mgmtData.setUserDefinedData(sndMdata.getUserDefinedData());
            }

            session.setRcvManagementData(mgmtData);

            // set the device ID
            mgmtData.getDeviceData().setDeviceID(session
                    .getDeviceID());
        }

        mgmtData.addResponsePacket(rm.getRcvMgmtProtoData(), rm
                .getSequenceNumber(), rm.isLastPacket());

        if (mgmtData.responseComplete()) {
            // resetSession follows this call, so the response is taken from the session before the
            // reset.
            rm.setManagementData(session.getRcvManagementData());
            // After the reset the session returns to SendDataState, ready for the next request.
            session.resetSession();
            mgmtData.setStatus("RESPONSE COMPLETE");
            session.setState(SendDataState.getInstance());
        } else {
            // The session stays in this state and the partial response is held until more packets
            // arrive or the timer expires.
            session.setState(this.getInstance());
            rm.stop();
            mgmtData.setStatus("PROCESSING RESPONSES");
            session.setTimeout(new TimeoutMessage(TimeoutMessenger
                    .getInstance()),
                    rm.getRcvDevData().getRcvTimeout() * 1000);
        }
    }

    /**
     * This method takes control from conduits and process the received data
     * 
     * @param TimeoutMessage :
     *            message object
     * @param Session
     *            : session to which the message is associated
     * @exception Exception
     *                in case of an error while processing the message
     */
    public void retryData(TimeoutMessage tm, Session sess) throws Exception {
        GenericSession session = (GenericSession) sess;
        Object timerKey = tm.getUserData();
        session.clearTimeout(timerKey);
        // Retry timers are keyed by the packet's sequence number; any other key type throws
        // ClassCastException.
        int seqNum = ((Integer) timerKey).intValue();

        ManagementData mgmtData = session.getSndManagementData();
        PacketControlInfo pci = mgmtData.getSpecifiedRequestPacket(seqNum);
        // A null packet here leaves the call doing nothing beyond clearing the timer.
        if (pci != null) {
            session.sendData(pci.getData());
            // give up with a timeout if no further retry can be scheduled
            if (!session.scheduleRetry(pci)) {
                session.cancelTimeout();
                this.timeout(new TimeoutMessage(), session);
            }
        }

    }

    /**
     * This method takes control from conduits and process the received data
     * 
     * @param TimeoutMessage :
     *            message object
     * @param Session
     *            : session to which the message is associated
     * @exception Exception
     *                in case of an error while processing the message
     */
    public void timeout(TimeoutMessage tm, Session sess) throws Exception {
        GenericSession session = (GenericSession) sess;
        // Reporting NO RESPONSE needs a ManagementData even when no packet arrived, so an empty
        // one is created.
        ManagementData mgmtData = ((GenericSession) sess).getRcvManagementData();
        if (mgmtData == null) {
            mgmtData = ManagementDataFactoryImpl.getInstance().newManagementData(
                    session.getManagementProtocol(), null);
            session.setRcvManagementData(mgmtData);
        }
        mgmtData.setStatus("NO RESPONSE");
        // The state is restored before the error is raised and the session reset, so the next
        // request is accepted.
        session.setState(SendDataState.getInstance());
        session.generateError("TIMEOUT");
        session.resetSession();
    }

    public static State getInstance() {
        return instance;
    }
}
