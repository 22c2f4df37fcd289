package com.dranotia.lst.fragmentation.conduits;

import conduits.Message;
import conduits.Messenger;

/**
 * Message indicating that a Timeout has occurred. Extends Message.
 */
public class TimeoutMessage extends Message {

/**
 * Constructor for TimeoutMessage object.
 */
public TimeoutMessage() {
	super();
	_userData = null;
}

/**
 * Constructor for TimeoutMessage object.
 * 
 */
public TimeoutMessage(Messenger messenger) {
	super(messenger);
	_userData = null;
}


/**
 * Constructor for TimeoutMessage object.
 * 
 */
public TimeoutMessage(Messenger messenger, Object userData) {
	// The user data identifies which timer fired; retry timers pass the fragment number as an
	// Integer.
	super(messenger);
	_userData = userData;
}

public Object getUserData()
{
    return _userData;
}

    /**
     * This field is package-visible and can be null when the message is built without user data.
     */
    Object _userData;


}
