package com.dranotia.ctt.transportImpl.conduits;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

/*
 * Description: This conduits factory is used by the asynchronous receive
 * conduits graph. It stops every message it is asked to factor.
 */
public class LogInvalidResponses extends ConduitFactory {
    /**
     * Both muxes are never assigned in this class and stay null.
     */
    Mux _topMux, _bottomMux;

    /** This method is invoked from the conduits layer to accept visitor */
    public void accept(Visitor v) throws Exception {
        // update the visitor even after calling accept
        v.atFactory(this, (v.getPrevious() == getSide(Side.A)) ? Side.A
                : Side.B);
    }

    /** This method is invoked from the conduits layer to factor the conduits */
    public void factor(Message msg) {
        // Every message reaching this factory is stopped; it is logged nowhere here and builds no
        // conduit.
        msg.stop();
    }
}
