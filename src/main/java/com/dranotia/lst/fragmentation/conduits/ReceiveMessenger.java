package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * This class implements a messenger singleton. This is a messenger pool class which returns the
 * only instance of the ReceiveMessenger. Singleton is used to control the creation of objects.
 * This class contains a single static final reference to the messenger and a private constructor.
 * Singleton is used rather than making all of the methods of ReceiveMessenger static because
 * singleton allows the messenger to be passed around as an object. Conduits for a particular graph
 * specifically request the same messenger. This class restricts the number of ReceiveMessengers
 * per execution element to 1.
 */
public class ReceiveMessenger implements Messenger
{

    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(ReceiveMessenger.class);

    /**
     * This is created eagerly at class load, so every graph shares the one stateless messenger.
     */
    private static final ReceiveMessenger _instance = new ReceiveMessenger();

    /**
     * Accessor for the ReceiveMessenger singleton.
     * 
     * @return A ReceiveMessenger
     */
    public static ReceiveMessenger getInstance()
    {
        return _instance;
    }

    /**
     * private constructor used to keep class from being created elsewhere
     */
    private ReceiveMessenger()
    {
    }

    /**
     * The apply() method defines the receiving messenger's actions. All actions are delegated to
     * the GenericState class.
     * 
     * @param s Session
     * @param t State
     * @param message gets passed as an argument to this Messenger
    */
    public void apply(Session s, State t, Message message)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("apply() - in ReceiveMessenger->apply()");
        // The state must be a GenericState and the message a ReceiveMessage. A ClassCastException
        // or any failure in rcvData is logged at error level, and the message is then stopped so
        // it travels no further.
        try
        {
            // Pass creation logic to GenericState subclass.
            ((GenericState) t).rcvData((ReceiveMessage) message, s);
        }
        catch (Exception e)
        {
            LOGGER.error("apply(Session, State, Message)", e);
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("apply() - problem in ReceiveMessenger->apply()");
            message.stop();
        }

    }
}
