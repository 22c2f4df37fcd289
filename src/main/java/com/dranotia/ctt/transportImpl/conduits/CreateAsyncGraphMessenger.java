/*
 * Singleton messenger for graph-creation messages; its apply does nothing, so the work lies in
 * AsyncGraphFactory.factor, which acts on the message type.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

public class CreateAsyncGraphMessenger implements Messenger
{
   private static final CreateAsyncGraphMessenger instance = new CreateAsyncGraphMessenger();
   
   private CreateAsyncGraphMessenger()
   {
   }
   
   public static CreateAsyncGraphMessenger getInstance()
   {
      return instance;
   }
   
   public void apply(Session session, State state, Message message)
   {
   }
}
