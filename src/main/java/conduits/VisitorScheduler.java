/*
 * Holds a priority-ordered set of entries, shared under the _queue lock between callers of
 * schedule and unschedule and one daemon thread that the singleton starts. _entries maps each
 * waiting visitor to its entry so unschedule can find it without scanning. next removes the first
 * entry from both and runs the visitor outside the lock.
 */
package conduits;

import java.util.Hashtable;
import java.util.TreeSet;

/**
 * Runs scheduled visitors on one daemon thread, lowest priority value first, FIFO within a
 * priority.
 */
public final class VisitorScheduler
{
   public static final int HIGHER_PRIORITY = 300;
   public static final int HIGH_PRIORITY = 500;
   public static final int NORMAL_PRIORITY = 700;

   private static final VisitorScheduler INSTANCE = new VisitorScheduler();

   private final TreeSet _queue = new TreeSet();
   private final Hashtable _entries = new Hashtable();
   private long _nextID;

   public static VisitorScheduler getInstance()
   {
      return INSTANCE;
   }

   private VisitorScheduler()
   {
      Thread t = new Thread("VisitorSchedulerThread")
      {
         public void run()
         {
            for (;;)
            {
               try
               {
                  // A visitor's failure is printed and the loop goes on to the next visitor.
                  next().run();
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
         }
      };
      t.setDaemon(true);
      t.start();
   }

   public void schedule(Visitor v, int priority)
   {
      synchronized (_queue)
      {
         // The increasing id makes each entry distinct, so the TreeSet keeps two visitors of equal
         // priority instead of treating them as duplicates, and orders them by arrival.
         Entry e = new Entry(v, priority, _nextID++);
         _entries.put(v, e);
         _queue.add(e);
         _queue.notifyAll();
      }
   }

   /**
    * @return false if v was not waiting to run
    */
   public boolean unschedule(Visitor v)
   {
      synchronized (_queue)
      {
         Object e = _entries.remove(v);
         return e != null && _queue.remove(e);
      }
   }

   private Visitor next()
   {
      synchronized (_queue)
      {
         while (_queue.isEmpty())
         {
            try
            {
               _queue.wait();
            }
            catch (InterruptedException e)
            {
            }
         }
         Entry e = (Entry) _queue.first();
         _queue.remove(e);
         _entries.remove(e._visitor);
         return e._visitor;
      }
   }

   private static final class Entry implements Comparable
   {
      final Visitor _visitor;
      final int _priority;
      final long _id;

      Entry(Visitor v, int priority, long id)
      {
         _visitor = v;
         _priority = priority;
         _id = id;
      }

      public int compareTo(Object o)
      {
         Entry e = (Entry) o;
         // Priority first, then id: entries (700, id 5), (300, id 9) and (700, id 2) run as 300/9,
         // then 700/2, then 700/5.
         return _priority != e._priority ? (_priority < e._priority ? -1 : 1) : Long.compare(_id, e._id);
      }
   }
}
