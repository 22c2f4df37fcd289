package util.handler;

import java.util.Iterator;
import java.util.List;

/**
 * An ObserverHandlerList is a HandlerList implementation of the Observer
 * pattern.  When the notify method is called, <code>handle</code> on each
 * handler is called.
 *
 */
final class ObserverHandlerList extends HandlerList
{
   /**
    * Every handler is called, and return values are ignored.
    */
   public void notify(Object obj)
   {
      List handlers;

      // clone the list so we don't hold the lock while we run the handlers
      synchronized(getHandlers()) {
         // Notifying with no handlers is treated as a caller error.
         if (getHandlers().isEmpty()) {
            throw new IllegalStateException("cannot notify an empty handler list!");
         }

         handlers = (List)getHandlers().clone();
      }

      // notify handlers
      Iterator i = handlers.iterator();
      while (i.hasNext()) {
         Handler curHandler = (Handler)i.next();
         // A handler that throws stops the handlers after it from being called.
         curHandler.handle(obj);
      }
   }
}
