package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.PacketControlInfo;

import conduits.Session;
import conduits.State;

/**
 * <p/>
 * 
 * Description:
 * 
 * Implements a State for management protocol conduits communication where
 * adapter is sending, awaiting for send requests
 * 
 */
class SendDataState extends GenericState {
	/**
	 * Shared singleton; all per-request data is kept in the session.
	 */
	private static final SendDataState instance = new SendDataState();

	/**
	 * This method takes control from conduits sends data to the socket
	 * 
	 * @param sm :
	 *            message object
	 * @param sess
	 *            : session to which the message is associated
	 * @exception Exception
	 *                in case of an error when transmitting the packet
	 */
	public void sendData(SendMessage sm, Session sess) throws Exception {
		GenericSession session = (GenericSession) sess;
		// This clears a stale response timer left by a previous exchange before the new one
		// starts.
		session.cancelTimeout(); // just in case
		PacketControlInfo pci;
		session.setDeviceID(sm.getDeviceData().getDeviceID());
		ManagementData mgmtData = sm.getManagementData();
		session.setManagementProtocol(mgmtData.getProtocol());
		// The graph ID passed to initializeRequest is the ID that SyncSendFactory used to build
		// this session's path.
		mgmtData.initializeRequest(sm.getGraphID());
		session.setSndManagementData(mgmtData);
		pci = mgmtData.getNextRequestPacket();
		// All queued request packets go out at once, each with its own retry timer. The
		// scheduleRetry result is ignored here, unlike in RcvDataState.
		while (pci != null) {
			session.sendData(pci.getData());
			session.scheduleRetry(pci);
			pci = mgmtData.getNextRequestPacket();
		}

		// Without an expected response the session stays in SendDataState and no timer is armed.
		if (mgmtData.responseExpected()) {
			session.setTimeout(new TimeoutMessage(TimeoutMessenger
					.getInstance()),
					mgmtData.getDeviceData().getRcvTimeout() * 1000);
			session.setState(RcvDataState.getInstance());
		}
		// nothing to do for NPA when no response is expected
		else if (session.getManagementProtocol().equals("NPA")) {
		}

		// The send message ends at this state and travels no further down the graph.
		sm.stop();
	}

	/**
	 * This method takes control from conduits and is expected to do whatever is
	 * necessary for the state. This method is invalid for this state
	 * 
	 * @param tm :
	 *            the timeout message
	 * @param sess
	 *            : session to which the message is associated
	 * @exception Exception
	 *                when the method is called in this state
	 */
	public void timeout(TimeoutMessage tm, Session sess) throws Exception {
		// throw an exception back
		throw new Exception("Invalid State! timeout in SendDataState");
	}

	public static State getInstance() {
		return instance;
	}
}
