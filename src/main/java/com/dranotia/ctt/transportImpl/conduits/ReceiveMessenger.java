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
 * conduits to deliver receive messages
 * 
 */
public class ReceiveMessenger implements Messenger {
    private static final ReceiveMessenger instance = new ReceiveMessenger();

    /**
     * returns the instance of ReceiveMessenger which is the singleton
     */
    public static ReceiveMessenger getInstance() {
        return instance;
    }

    /**
     * constructor - private to force singleton
     */
    private ReceiveMessenger() {
    }

    /**
     * delivers a ReceiveMessage to the specified Session and GenericState in
     * the conduits graph
     * 
     * @param - session object to which the message is being sent
     * @param - State object within the session object where the message is
     *        targeted
     * @param - msg the ReceiveMessage object
     */
    public void apply(Session session, State state, Message msg) {
        try {
            ((GenericState) (state)).rcvData((ReceiveMessage) msg, session);
        } catch (Exception e) {
            // Any exception from the state ends the message's journey through the graph; it is not
            // logged here.
            msg.stop();
        }
    }
}
