package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

import org.apache.log4j.Logger;

/**
 * Class for storing a list of SendSessions
 */
public class SendFactory extends ConduitFactory
{
    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(SendFactory.class);

    private Mux _topMux;

    private Mux _bottomMux;

    /**
     * Constructor
     */
    public SendFactory(Mux top, Mux bottom)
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
        visitor.atFactory(this, (visitor.getPrevious() == getSide(Side.A)) ? Side.A : Side.B);
    }

    /**
     * Adds a new SendSession for the new request.
     * 
     * @param Message incoming request
     */
    public void factor(Message msg)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("factor() - in SendFactory->factor()");

        // Sessions are keyed by graph id, boxed as an Integer, so a repeat graph id attaches a
        // second session under the same key.
        int graphID = ((SendMessage) msg).getGraphID();
        SendSession newSession = new SendSession(graphID);

        try
        {
            // The same attach order and swallowed-failure behaviour apply as in ReceiveFactory.
            _topMux.attach(new Integer(graphID), newSession);
            newSession.attach(Side.A, _topMux);

            _bottomMux.attach(new Integer(graphID), newSession);
            newSession.attach(Side.B, _bottomMux);
        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("factor() - Problem in SendFactory->factor()");
        }

    }

}
