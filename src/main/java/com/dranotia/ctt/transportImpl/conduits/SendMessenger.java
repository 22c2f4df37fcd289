package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.SendServiceImpl;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * <p/>
 * 
 * Description:
 * 
 * Singleton class which implements the conduits.Messenger interface. Used by
 * conduits to deliver send messages
 * 
 */

public class SendMessenger implements Messenger {

	/**
	 * This logger is named after SendServiceImpl, so its output appears under that category.
	 */
	Logger

	logger = Logger.getLogger(SendServiceImpl.class);

	private static final SendMessenger instance = new SendMessenger();

	/**
	 * returns the instance of SendMessenger which is the singleton
	 */
	public static SendMessenger getInstance() {
		return instance;
	}

	/**
	 * constructor - private to force singleton
	 */
	private SendMessenger() {
	}

	/**
	 * delivers a SendMessage to the specified Session and GenericState in the
	 * conduits graph
	 * 
	 * @param -
	 *            session object to which the message is being sent
	 * @param -
	 *            State object within the session object where the message is
	 *            targeted
	 * @param -
	 *            msg the SendMessage object
	 */
	public void apply(Session sess, State state, Message msg) {
		try {
			((GenericState) state).sendData((SendMessage) msg, sess);
		} catch (Exception e) {
			// Failures are logged at info level only and then stop the message; the exception is
			// not passed on.
			if (logger.isInfoEnabled())
				logger.info("Exception caught in SendMessenger: ", e);

			msg.stop();
		}
	}
}
