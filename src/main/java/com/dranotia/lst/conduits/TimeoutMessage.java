package com.dranotia.lst.conduits;

import conduits.Message;
import conduits.Messenger;

/**
 * Timer message that can carry an optional user object, which is null unless the two-argument
 * constructor is used.
 */
public class TimeoutMessage extends Message {
    Object _userData;

    /**
     * Creates a new, empty instance.
     */
    public TimeoutMessage() {
        _userData = null;
    }

    /**
     * Creates an instance.
     */
    public TimeoutMessage(Messenger messenger) {
        super(messenger);
        _userData = null;
    }

    /**
     * Creates an instance with an associated user data object.
     */
    public TimeoutMessage(Messenger messenger, Object userData) {
        super(messenger);
        _userData = userData;
    }
    
    /**
     * Returns the associated user data object.
     * @return the associated user data object.
     */
    public Object getUserData() {
        return _userData;
    }
}
