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
 * Receive-data state of an NPA broadcast session; a single shared instance is used by all
 * sessions, so it holds no per-session fields.
 */
class NpaRcvDataState extends GenericState {
	private static final NpaRcvDataState instance = new NpaRcvDataState();
	/**
	 * @param message
	 *            transportImpl.conduits.ReceiveMessage
	 * @param session
	 *            conduits.Session
	 */
	public void rcvData(ReceiveMessage message, Session session)
		throws Exception {
			
		// Cancel the running receive timer before handling the packet so it cannot fire part way
		// through; it is armed again at the end.
		session.cancelTimeout();
		// Add the data to the newly created device data objects.
		// If the device data is complete, we will wake up the caller.
		NpaSession npaSession = (NpaSession) session;
		ManagementData mgmtData = ManagementDataFactory.getInstance()
			.newManagementData("NPA",
			message.getRcvDevData());
		mgmtData.addResponsePacket(message.getRcvMgmtProtoData(),
			message.getSequenceNumber(),
			message.isLastPacket());
		// Only a complete response is attached to the message; otherwise the data is just marked
		// partial.
		if (mgmtData.responseComplete() == true) {
			message.setManagementData(mgmtData);
			mgmtData.setStatus("RESPONSE COMPLETE");
		} else {
			mgmtData.setStatus("RESPONSE PARTIAL");
		}
		// Rcv timeout is in seconds and the session takes milliseconds, so 3 becomes 3000.
		session.setTimeout(new TimeoutMessage(TimeoutMessenger.getInstance()),
			message.getRcvDevData().getRcvTimeout() * 1000);
	}
	/**
	 * @param message
	 *            transportImpl.conduits.TimeoutMessage
	 * @param s
	 *            conduits.Session
	 */
	public void timeout(TimeoutMessage message, Session s) throws Exception {
		// A timeout marks the session's original request data with "NO RESPONSE".
		ManagementData mgmtData = ((NpaSession) s)
			.getOriginalManagementData();
		mgmtData.setStatus("NO RESPONSE");
		// Return to the send state before raising the error, so any handling of the error sees a
		// reset session.
		s.setState(NpaSendDataState.getInstance());
		((NpaSession) s).generateError("TIMEOUT",
			mgmtData);
	}

	/**
	 * Returns the instance.
	 * 
	 * @return State
	 */
	public static State getInstance() {
		return instance;
	}


}
