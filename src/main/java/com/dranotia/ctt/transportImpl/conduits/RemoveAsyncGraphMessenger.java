package com.dranotia.ctt.transportImpl.conduits;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

/**
 * <p/>
 * 
 * Description:
 * 
 * Messenger class that is used by the conduits to deliver messages
 * 
 */

public class RemoveAsyncGraphMessenger implements Messenger {
	private static final RemoveAsyncGraphMessenger _instance = new RemoveAsyncGraphMessenger();

	/**
	 * returns the instance of RemoveAsyncGraphMessenger which is the singleton
	 */
	public static RemoveAsyncGraphMessenger getInstance() {
		return _instance;
	}

	/**
	 * constructor - private to force singleton
	 */
	private RemoveAsyncGraphMessenger() {
	}

	/**
	 * receives a RemoveAsyncGraph message; nothing is done with it
	 * 
	 * @param -
	 *            session object to which the message is being sent
	 * @param -
	 *            State object within the session object where the message is
	 *            targeted
	 * @param -
	 *            msg the RemoveAsyncGraph object
	 */
	public void apply(Session sess, State state, Message msg) {
		// Delivery is deliberately a no-op; the graph traversal itself carries out the removal,
		// and the session and state are ignored.
		return;
	}
}
