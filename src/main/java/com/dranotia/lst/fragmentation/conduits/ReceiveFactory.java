package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

import org.apache.log4j.Logger;

/**
 * Class for storing a list of ReceiveSessions
 */
public class ReceiveFactory extends ConduitFactory
{
    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(ReceiveFactory.class);

    private Mux _topMux;

    private Mux _bottomMux;

    /**
     * Constructor
     */
    public ReceiveFactory(Mux top, Mux bottom)
    {
        super();
        _topMux = top;
        _bottomMux = bottom;
    }

    /**
     * Implementation of accept for a Factory.
     * 
     * @param Visitor the Visitor that is to be accepted
     * @exception Exception indicates problems with the conduit graph
     */
    public void accept(Visitor visitor) throws Exception
    {
        // A visitor arriving from side A is reported at side A; anything else, including a visitor
        // with no matching previous conduit, is reported as side B.
        visitor.atFactory(this, (visitor.getPrevious() == getSide(Side.A)) ? Side.A : Side.B);
    }

    /**
     * Adds a new ReceiveSession for the new incoming request.
     * 
     * @param Message - Incoming request
     */
    public void factor(Message msg)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("factor() - in ReceiveFactory->factor()");
        ReceiveSession newSession = new ReceiveSession();

        // Sessions are keyed by the sender's host address only, so two requests from the same host
        // share one mux key. The casts fail on any message that is not a ReceiveMessage carrying a
        // context with an address.
        String hostAddress = ((ReceiveMessage) msg).getFragmentContext().getAddress().getHostAddress();

        try
        {
            // Each mux is attached before the session points back at it. A failure part way can
            // leave the session on the top mux only, and the exception is swallowed, logged only
            // when fragmentation logging is on.
            _topMux.attach(hostAddress, newSession);
            newSession.attach(Side.A, _topMux);

            _bottomMux.attach(hostAddress, newSession);
            newSession.attach(Side.B, _bottomMux);
        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("factor() - Problem in ReceiveFactory->factor()");
        }

    }

}
