package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * This class implements a messenger singleton. This is a messenger pool class which returns the
 * only instance of the SendMessenger. Singleton is used to control the creation of objects. This
 * class contains a single static final reference to the messenger and a private constructor.
 * Singleton is used rather than making all of the methods of SendMessenger static because
 * singleton allows the messenger to be passed around as an object. Conduits for a particular graph
 * specifically request the same messenger. This class restricts the number of SendMessengers per
 * execution element to 1.
 */
public class SendMessenger implements Messenger
{
    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(SendMessenger.class);

    /** the instance */
    private static final SendMessenger _instance = new SendMessenger();

    /** Accessor for the SendMessenger singleton. */
    public static SendMessenger getInstance()
    {
        return _instance;
    }

    /** private constructor used to keep class from being created elsewhere */
    private SendMessenger()
    {
    }

    /**
     * The apply() method defines the actions of the sending messenger. All actions are delegated
     * to the GenericState class.
     * 
     * @param s Session
     * @param t State
     * @param message gets passed as an argument to this Messenger
     */
    public void apply(Session s, State t, Message message)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("apply() - in SendMessenger->apply()");
        try
        {
            // Pass logic to GenericState subclass.
            ((GenericState) t).sendData((SendMessage) message, s);
        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("apply() - Problem in SendMessenger->apply()");
            LOGGER.error("apply(Session, State, Message)", e);
            message.stop();
        }

    }
}
