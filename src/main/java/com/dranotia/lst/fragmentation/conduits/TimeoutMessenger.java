package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
This class implements a messenger singleton. This is a messenger pool class which returns the only instance of the TimeoutMessenger. Singleton is used to control the creation of objects. This class contains a single static final reference to the messenger and a private constructor. Singleton is used rather than making all of the methods of TimeoutMessenger static because singleton allows the messenger to be passed around as an object.  Conduits for a particular graph specifically request the same messenger. This class restricts the number of TimeoutMessengers per execution element to 1.
*/
public class TimeoutMessenger implements Messenger {

    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(TimeoutMessenger.class);

	/** the instance */
    private static final TimeoutMessenger instance = new TimeoutMessenger();
	
    /** Accessor for the singleton. */
    public static TimeoutMessenger getInstance() { return instance; }

	/** private constructor used to keep class from being created elsewhere */
    private TimeoutMessenger(){}

	/**
	 * The apply() method defines the actions of the timeout messenger.  All actions are delegated to the GenericState class.
	 */
    public void apply(Session s, State t, Message message)
    {
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING) 
    	{
    		LOGGER.debug("apply() - in TimeoutMessenger->apply()");
    	}
    	try
    	{
		    //Pass logic to GenericState subclass.
		    ((GenericState)t).timeout((TimeoutMessage) message, s); 

    	}
    	catch(Exception e)
    	{
    		message.stop();
    	}
    }
}
