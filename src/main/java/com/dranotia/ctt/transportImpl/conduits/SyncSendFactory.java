package com.dranotia.ctt.transportImpl.conduits;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

/*
 * Description: This factory acts as a Sync send conduits topped by a generic session
 *              which is guaranteed to have the same graphID as the incoming 
 *              send message.
 */
public class SyncSendFactory extends ConduitFactory {
    Mux _topMux, _bottomMux;
    
    // construct this sync send factory on top of the async send conduits
    public SyncSendFactory(Mux topMux, Mux bottomMux) {
       _topMux = topMux;
       _bottomMux = bottomMux;
    } // SyncSendFactory
    
    /** This method is invoked from the conduits layer to accept visitor
    */
    public void accept(Visitor v) throws Exception {
       // update visitor even after calling accept
       v.atFactory(this, 
                   (v.getPrevious() == getSide(Side.A))?Side.A:Side.B);        
    } // accept
    
    /** This method is invoked from the conduits layer to factor the conduits
    */
    public void factor(Message msg) {
        // put a pair of graph session in the path given by graphID
       short graphID = ((SendMessage)msg).getGraphID();
       // A new session pair is made for each send command that reaches this factory.
       GenericSession gs = new GenericSession(graphID);
       DevProtoSession devProtoSession = new DevProtoSession();
       try {
          // The two sessions are cross-linked first, so the path is whole before either mux can
          // route to it.
          gs.attach(Side.B, devProtoSession);
          devProtoSession.attach(Side.A, gs);
       
          // The Short graph ID key matches what GraphIDAccessor returns, so later messages with
          // this ID reach this session.
          _topMux.attach(new Short(graphID), gs);
          gs.attach(Side.A, _topMux);
       
          _bottomMux.attach(new Short(graphID), devProtoSession);
          devProtoSession.attach(Side.B, _bottomMux);
       } catch (Exception e) {
       }
    } // factor

} //SyncSendFactory
