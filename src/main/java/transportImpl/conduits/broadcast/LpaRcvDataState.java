package transportImpl.conduits.broadcast;

import conduits.Session;
import conduits.State;

import com.dranotia.ctt.transport.ManagementData;
import transport.ManagementDataFactory;

import com.dranotia.ctt.transportImpl.conduits.GenericState;
import com.dranotia.ctt.transportImpl.conduits.ReceiveMessage;
import com.dranotia.ctt.transportImpl.conduits.TimeoutMessage;
import com.dranotia.ctt.transportImpl.conduits.TimeoutMessenger;

/**
 * Receive-data state of an LPA broadcast session; one shared stateless instance serves every
 * session.
 */
class LpaRcvDataState extends GenericState {
	private static final LpaRcvDataState instance = new LpaRcvDataState();
/**
 * @param message transportImpl.conduits.ReceiveMessage
 * @param session conduits.Session
 */
public void rcvData(
	ReceiveMessage message,
	Session session)
	throws Exception {
	// The pending receive timer is cancelled first so it cannot fire while this packet is handled;
	// it is re-armed at the end for the next packet.
	session.cancelTimeout();
	// Add the data to the newly created device data objects.
	// If the device data is complete, we will wake up the caller.
	LpaSession lpaSession = (LpaSession) session;
	ManagementData mgmtData = ManagementDataFactory.getInstance()
		.newManagementData("LPA", message.getRcvDevData());
	mgmtData.addResponsePacket(
		message.getRcvMgmtProtoData(),
		message.getSequenceNumber(),
		message.isLastPacket());
	// The built data is handed to the message only once all packets are in; a partial response
	// just gets a status.
	if (mgmtData.responseComplete() == true) {
		message.setManagementData(mgmtData);
		mgmtData.setStatus("RESPONSE COMPLETE");
	} else {
		mgmtData.setStatus("RESPONSE PARTIAL");
	}
	// Rcv timeout is read in seconds and given here in milliseconds, e.g. 5 becomes 5000.
	session.setTimeout(
		new TimeoutMessage(TimeoutMessenger.getInstance()),
		message.getRcvDevData().getRcvTimeout() * 1000);
}
/**
 * @param message transportImpl.conduits.TimeoutMessage
 * @param s conduits.Session
 */
public void timeout(TimeoutMessage message, Session s) throws Exception {
	// On timeout the session's original request data gets the status, not any partial response.
	ManagementData mgmtData =
		((LpaSession) s).getOriginalManagementData();
	mgmtData.setStatus("NO RESPONSE");
	// The state is set back to sending before the error is raised, so the session is already reset
	// when the error is handled.
	s.setState(LpaSendDataState.getInstance());
	((LpaSession) s).generateError(
		"TIMEOUT",
		mgmtData);
}
	/**
	 * Returns the instance.
	 * @return State
	 */
	public static State getInstance() {
		return instance;
	}
}
