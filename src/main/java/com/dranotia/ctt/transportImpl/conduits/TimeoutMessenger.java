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
 * Singleton class which implements the conduits.Messenger interface. Used by
 * conduits to deliver timeout messages
 * 
 */
public class TimeoutMessenger implements Messenger {
    private static final TimeoutMessenger instance = new TimeoutMessenger();

    /**
     * returns the instance of TimeoutMessenger which is the singleton
     */
    public static TimeoutMessenger getInstance() {
        return instance;
    }

    /**
     * constructor - private to force singleton
     */
    private TimeoutMessenger() {
    }

    /**
     * delivers a TimeoutMessage to the specified Session and GenericState in
     * the conduits graph
     * 
     * @param - session object to which the message is being sent
     * @param - State object within the session object where the message is
     *        targeted
     * @param - msg the TimeoutMessage object
     */
    public void apply(Session sess, State state, Message msg) {
        // State failures, including SendDataState's invalid-timeout exception, are silently turned
        // into a stopped message.
        try {
            ((GenericState) state).timeout((TimeoutMessage) msg, sess);
        } catch (Exception e) {
            msg.stop();
        }
    }
}
