/*
 * Processes alert data that arrives on an AlertSession. When the device does not support
 * multi-packet data, each packet is turned into a complete ManagementData at once and attached to
 * the message. Otherwise packets are gathered in the session under a key built from protocol,
 * request ID and channel ID. Each packet cancels that key's timer. A finished response is handed
 * on and removed from the session; an unfinished one stops the message and re-arms the timer, and
 * timeout drops the partial data.
 */
package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.ManagementDataFactoryImpl;
import com.dranotia.ctt.transport.RcvDeviceData;

import conduits.Session;
import conduits.State;

/**
 * <p/>
 * 
 * Description:
 * 
 * Implements a State for management protocol conduits communication. State when
 * adapter is receiving alerts
 * 
 */
class RcvAlertState extends GenericState {
    /**
     * One shared, stateless instance; all per-response data lives in the AlertSession.
     */
    private static final RcvAlertState _instance = new RcvAlertState();

    public void rcvData(ReceiveMessage rm, Session sess) throws Exception {
        ManagementData mgmtData = null;
        if (false == rm.getRcvDevData().supportsMultiPacketDsa()) {
            mgmtData = ManagementDataFactoryImpl
                    .getInstance()
                    .newManagementData(
                            rm.getRcvDevData().getMgmtProtoData(),
                            rm.getRcvDevData().getMgmtProtocol(),
                            rm.getRcvDevData());
            mgmtData.setStatus("RESPONSE COMPLETE");
            mgmtData.setDeviceID(((AlertSession) sess).getDeviceID());
            rm.setManagementData(mgmtData);

        } else {
            RcvDeviceData rdd = rm.getRcvDevData();
            short reqId = rdd.getRequestID();
            // With request ID 2 and channel ID 5 the key is the protocol followed by ":131077",
            // since (2<<16)|5 = 131077.
            short chanId = rdd.getChannelID();
            // key combining protocol, request ID and channel ID
            String timerKey = rm.getRcvDevData().getMgmtProtocol()
                    + ":"
                    + ((reqId << 16) | chanId);
            ((AlertSession) sess).cancelTimeout(timerKey);
            // Null means this is the first packet for the key, so new data is created and stored
            // under it.
            mgmtData = ((AlertSession) sess).getRcvManagementData(timerKey);
            if (null == mgmtData) {
                mgmtData = ManagementDataFactoryImpl.getInstance()
                        .newManagementData(
                                rm.getRcvDevData().getMgmtProtocol(),
                                rm.getRcvDevData());
                ((AlertSession) sess).setRcvManagementData(timerKey, mgmtData);
                mgmtData.setDeviceID(((AlertSession) sess).getDeviceID());
            }
            mgmtData.addResponsePacket(rm.getRcvMgmtProtoData(), rm
                    .getSequenceNumber(), rm.isLastPacket());

            if (mgmtData.responseComplete()) {
                rm.setManagementData(mgmtData);
                ((AlertSession) sess).removeRcvManagementData(timerKey);
                mgmtData.setStatus("RESPONSE COMPLETE");
            } else {
                // Stopping keeps the partial response from travelling on; the timer is re-armed
                // with the receive timeout scaled by 1000.
                rm.stop();
                mgmtData.setStatus("PROCESSING RESPONSES");
                ((AlertSession) sess)
                        .setTimeout(timerKey, new TimeoutMessage(
                                TimeoutMessenger.getInstance(), timerKey),
                                rm.getRcvDevData().getRcvTimeout() * 1000);
            }
        }
    }

    /**
     * Runs when no further packet came in time; the key's partial data and timer entry are dropped
     * without raising an error.
     */
    public void timeout(TimeoutMessage tm, Session sess) throws Exception {
        Object timerKey = tm.getUserData();
        ((AlertSession) sess).removeRcvManagementData(timerKey);
        ((AlertSession) sess).clearTimeout(timerKey);
    }

    public static State getInstance() {
        return _instance;
    }
}
