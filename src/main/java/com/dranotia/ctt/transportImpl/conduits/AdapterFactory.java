/*
 * Conduit factory that, for a send message whose address protocol is "IP", attaches the UDPAdapter
 * singleton to the top mux under the key "IP" and links the adapter's side A back to that mux.
 * Other protocols leave the graph unchanged, and install failures are only logged.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class AdapterFactory extends ConduitFactory 
{
   private static final Logger LOGGER =  Logger.getLogger(AdapterFactory.class);
   
   private Mux _topMux;
  
   public AdapterFactory(Mux topMux) 
   {
      _topMux = topMux;
   }

   
   public void accept(Visitor visitor) throws Exception 
   {
      visitor.atFactory(this, visitor.getPrevious() == getSide(Side.A)?Side.A:Side.B);
   }

   
   public void factor(Message message) 
   {
      // Any message other than a SendMessage fails this cast.
      SendMessage sendMsg = (SendMessage)message;
      if (sendMsg.getAddress().getProtocol().equals("IP"))
      {
         try 
         {
            _topMux.attach("IP", UDPAdapter.getInstance());
            UDPAdapter.getInstance().attach(Side.A, _topMux);
         }
         catch (Exception e) 
         {
            if(LOGGER.isEnabledFor(Level.ERROR)) 
            {
               LOGGER.error("Error installing UDP adapter: ", e);
            }
         }
      }
   }
  
}
