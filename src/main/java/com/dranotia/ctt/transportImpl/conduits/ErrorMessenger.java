/*
 * Singleton messenger that hands an error message to the current state's handleError.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.Message;
import conduits.Messenger;
import conduits.Session;
import conduits.State;

class ErrorMessenger implements Messenger
{
   private static final ErrorMessenger instance = new ErrorMessenger();
   
   public static ErrorMessenger getInstance()
   {
      return instance;
   }
   
   private ErrorMessenger()
   {
   }

   public void apply(Session session, State state, Message message)
   {
      // Any failure stops the message, including a message that is not an ErrorMessage or a state
      // that is not a GenericState.
      try
      {
         ErrorMessage em = (ErrorMessage)message;
         
         GenericState gState = (GenericState)state;
         gState.handleError(em, session);
      }
      catch (Exception e)
      {
         //TODO: log this error
         message.stop();
      }
   }
   
}
