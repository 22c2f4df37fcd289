/*
 * Singleton messenger whose apply does nothing, so applying a message through it changes no
 * session or state.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

public class CommandMessenger implements Messenger
{
   private static final CommandMessenger instance = new CommandMessenger();
   
   private CommandMessenger()
   {
   }
   
   public static CommandMessenger getInstance()
   {
      return instance;
   }
   
   public void apply(Session session, State state, Message message)
   {
   }
}
