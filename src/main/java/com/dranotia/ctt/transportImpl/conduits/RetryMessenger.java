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
 * Support class used by conduits to notify when a retry timer has expired
 * 
 */
public class RetryMessenger implements Messenger {
	private static final RetryMessenger instance = new RetryMessenger();

	public static RetryMessenger getInstance() {
		return instance;
	}

	private RetryMessenger() {
	}

	/**
	 * delivers a TimeoutMessage to the specified Session and State in the
	 * conduits graph
	 * 
	 * @param -
	 *            session object to which the message is being sent
	 * @param -
	 *            State object within the session object where the message is
	 *            targeted
	 * @param -
	 *            msg the TimeoutMessage object
	 */
	public void apply(Session sess, State state, Message msg) {
		// The state must be an RcvDataState, the only shown state with retryData; any other state
		// throws ClassCastException and the message is stopped.
		try {
			((RcvDataState) state).retryData((TimeoutMessage) msg, sess);
		} catch (Exception e) {
			msg.stop();
		}
	}
}
