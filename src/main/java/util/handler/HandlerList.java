package util.handler;

import java.util.LinkedList;

import util.CallBack;

/**
 * A HandlerList contains objects implementing the Handler interface, and
 * notifies each one depending on the implementation.
 *
 */
abstract public class HandlerList
{
   private final LinkedList _handlers = new LinkedList();

   /**
    * ListTypes contain the different types of HandlerLists that can be built.
    */
   abstract static public class ListTypes extends util.Enum {
      /**
       * Each constant supplies its own list type through buildList, so adding a type means adding
       * a constant here.
       */
      public static final ListTypes CHAIN_OF_RESPONSIBILTY = new ListTypes("COR") {
         HandlerList buildList() { return new CorHandlerList(); }
      };

      public static final ListTypes OBSERVER = new ListTypes("Observer") {
         HandlerList buildList() { return new ObserverHandlerList(); }
      };

      abstract HandlerList buildList();

      protected ListTypes(String name) { super(name); }
   };

   /**
    * Builds a HandlerList of the given type.
    *
    * @param type The ListType of list to build.
    * @return HandlerList
    */
   public static final HandlerList buildList(ListTypes type) {
      // Plain lists have no callbacks; use the three-argument form to get them.
      return type.buildList();
   }

   /**
    * Builds a HandlerList with callbacks for the addition of the first Handler
    * and removal from the last Handler.  This will forward the calls to a list
    * of the specified type.
    *
    * @param listType The ListType of list to build.
    * @param firstAddedCallback The callback used for when the first handler is added.
    * @param lastRemovedCallback The callback used for when the last handler is removed.
    * @return HandlerList
    */
   public static final HandlerList buildList(
      ListTypes listType, CallBack firstAddedCallback, CallBack lastRemovedCallback)
   {
      // The wrapper shares the delegate's handler storage, so size checks see the real list.
      return new HandlerListWithCallbacks(buildList(listType),
         firstAddedCallback, lastRemovedCallback);
   }

   /**
    * Adds a Handler to the list.
    *
    * @param handler The Handler to add.
    */
   public void add(Handler handler) {
      synchronized(_handlers) {
         // Adding at the front makes the newest handler the first to be notified.
         _handlers.addFirst(handler);
      }
   }

   /**
    * Removes a Handler from the list.
    *
    * @param handler The Handler to remove.
    */
   public void remove(Handler handler) {
      synchronized(_handlers) {
         // Only the first equal entry is removed; adding the same handler twice keeps a second
         // copy.
         _handlers.remove(handler);
      }
   }

   /**
    * Notifies the list that something has happened.  How this message
    * is dispatched is based on the implementation.
    *
    * @param obj The object passed to the Handlers.
    */
   abstract public void notify(Object obj);

   /**
    * Subclasses lock this list itself, the same lock used by add and remove.
    */
   LinkedList getHandlers() { return _handlers; }
}
