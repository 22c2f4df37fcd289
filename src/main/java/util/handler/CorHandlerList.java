package util.handler;

import java.util.Iterator;
import java.util.List;

/**
 * A CorHandlerList is a HandlerList implementation of the Chain of
 * Responsibility pattern.  When the notify method is called,
 * <code>handle</code> on each handler is called until one of them returns 1.
 *
 */
final class CorHandlerList extends HandlerList
{
   /**
    * Handlers run in list order, newest first, and the first one returning 1 stops the chain.
    */
   public void notify(Object obj)
   {
      List handlers;

      // clone the list so we don't hold the lock while we run the handlers
      synchronized(getHandlers()) {
         if (getHandlers().isEmpty()) {
            // Notifying with no handlers is treated as a caller error.
            throw new IllegalStateException("no handlers to notify");
         }

         // Handlers added or removed during dispatch do not affect this round.
         handlers = (List)getHandlers().clone();
      }

      // notify handlers until one processes the message
      Iterator i = handlers.iterator();
      while (i.hasNext()) {
         Handler curHandler = (Handler)i.next();
         int retVal = curHandler.handle(obj);
         if (retVal == 1) {
            break;
         }
      }
   }
}
