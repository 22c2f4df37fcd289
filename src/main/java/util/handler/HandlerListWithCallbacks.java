package util.handler;

import java.util.LinkedList;

import util.CallBack;

/**
 * A HandlerList that preforms callbacks when the first Handler is added
 * and when the last Handler is removed.  The calls to notify simply pass
 * through to the delegate HandlerList.  The callbacks are performed while
 * holding a lock on the delegate HandlerList.
 *
 */
public class HandlerListWithCallbacks extends HandlerList
{
   private final HandlerList handlerList;

   private final CallBack firstAddedCallback;
   private final CallBack lastRemovedCallback;

   public void add(Handler handler) {
      // Locking the delegate makes the add and the size check one step, so the callback fires only
      // on a change from zero to one.
      synchronized(handlerList) {
         handlerList.add(handler);

         // A second add of an already present handler still grows the size, so this fires once per
         // transition from empty.
         if (getHandlers().size() == 1) {
            firstAddedCallback.callBack(null);
         }
      }
   }

   public void remove(Handler handler) {
      synchronized(handlerList) {
         handlerList.remove(handler);

         // Removing a handler that was never present from an empty list fires this callback again.
         if (getHandlers().size() == 0) {
            lastRemovedCallback.callBack(null);
         }
      }
   }

   public void notify(Object obj) {
      // Passes straight through, so an empty list throws from the delegate.
      handlerList.notify(obj);
   }

   LinkedList getHandlers() {
      return handlerList.getHandlers();
   }

   HandlerListWithCallbacks(
      HandlerList handlerList, CallBack firstAddedCallback, CallBack lastRemovedCallback)
   {
      // Both callbacks are required because add and remove call them without a null check.
      if (firstAddedCallback == null) {
         throw new IllegalArgumentException("firstAddedCallback may not be null");
      }
      if (lastRemovedCallback == null) {
         throw new IllegalArgumentException("lastRemovedCallback may not be null");
      }
      this.handlerList = handlerList;
      this.firstAddedCallback = firstAddedCallback;
      this.lastRemovedCallback = lastRemovedCallback;
   }
}
