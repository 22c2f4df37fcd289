package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * This class implements a messenger singleton. This is a messenger pool class which returns the
 * only instance of the RetryMessenger. Singleton is used to control the creation of objects. This
 * class contains a single static final reference to the messenger and a private constructor.
 * Singleton is used rather than making all of the methods of RetryMessenger static because
 * singleton allows the messenger to be passed around as an object. Conduits for a particular graph
 * specifically request the same messenger. This class restricts the number of RetryMessengers per
 * execution element to 1.
 */
public class RetryMessenger implements Messenger
{

    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(RetryMessenger.class);

    /** the instance */
    private static final RetryMessenger instance = new RetryMessenger();

    /** Accessor for the RetryMessenger singleton. */
    public static RetryMessenger getInstance()
    {
        return instance;
    }

    /** private constructor used to keep class from being created elsewhere */
    private RetryMessenger()
    {
    }

    /**
     * The apply() method defines the actions of the retry messenger. All actions are delegated
     * to the ReceiveAckState class.
     */
    public void apply(Session s, State t, Message message)
    {
        // This messenger checks the general conduits logging flag, not the fragmentation flag that
        // the other messengers use.
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("apply() - in RetryMessenger->apply()");
        try
        {
            // Pass logic to GenericState subclass.
            ((ReceiveAckState) t).retryData((TimeoutMessage) message, s);

        }
        catch (Exception e)
        {
            if (LSTConstant.CONDUITS_LOGGING)
                LOGGER.debug("apply() - Problem in RetryMessenger->apply()");
            message.stop();
        }

    }
}
