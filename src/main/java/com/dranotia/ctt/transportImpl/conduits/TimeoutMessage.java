package com.dranotia.ctt.transportImpl.conduits;

import conduits.Message;
import conduits.Messenger;

/**
 * <p/>
 * 
 * Description:
 * 
 * Message class that implements the conduits.Message class. Used to deliver
 * timeouts in management protocol conduits communication
 * 
 */
public class TimeoutMessage extends Message {
    Object _userData = null;

    /**
     * default constructor
     */
    public TimeoutMessage() {
    }

    /**
     * constructor that takes the Messenger object parameter
     */
    public TimeoutMessage(Messenger msgr) {
        super(msgr);
    }

    /**
     * constructor that takes the messenger and a timer key specific only to a
     * particular packet.
     * 
     * @param msgr
     *            The messenger object.
     * @param userData
     *            The timer key specific to a packet.
     */
    public TimeoutMessage(Messenger msgr, Object userData) {
        super(msgr);
        // The key lets a state tell which packet or alert timer fired; it is null for session-wide
        // timeouts.
        _userData = userData;
    }

    /**
     * Retrieve arbitrary data as inserted by the user.
     * 
     * @return User defined key for timer.
     */
    public Object getUserData() {
        return _userData;
    }
}
