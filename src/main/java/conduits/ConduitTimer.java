/*
 * Keeps a time-ordered queue of timeouts that is shared between callers of schedule and cancel and
 * one daemon thread started by the singleton's constructor. schedule inserts each timeout by
 * expiry time and wakes the thread. The thread's next waits until the head is due, removes it, and
 * then calls expired outside the lock, so expired may itself schedule or cancel.
 */
package conduits;

import java.util.Vector;

/**
 * One daemon thread that calls expired() on each scheduled timeout when its time comes, earliest
 * first.
 */
public final class ConduitTimer
{
   public interface Timeout
   {
      long getExpiresTime();

      void expired();
   }

   private static final ConduitTimer INSTANCE = new ConduitTimer();

   private final Vector _queue = new Vector();

   public static ConduitTimer getInstance()
   {
      return INSTANCE;
   }

   private ConduitTimer()
   {
      Thread t = new Thread("ConduitTimerThread")
      {
         public void run()
         {
            for (;;)
            {
               try
               {
                  next().expired();
               }
               catch (RuntimeException e)
               {
                  e.printStackTrace();
               }
            }
         }
      };
      t.setDaemon(true);
      t.start();
   }

   public void schedule(Timeout t)
   {
      synchronized (_queue)
      {
         int i = 0;
         // Skips entries due at or before t, so equal times keep call order: with queue 100, 200,
         // 200, a new 200 goes in at index 3.
         while (i < _queue.size() && ((Timeout) _queue.elementAt(i)).getExpiresTime() <= t.getExpiresTime())
            i++;
         _queue.insertElementAt(t, i);
         _queue.notifyAll();
      }
   }

   /**
    * @return false if t was not waiting (never scheduled, or already expired)
    */
   public boolean cancel(Timeout t)
   {
      synchronized (_queue)
      {
         // An entry already taken by next is no longer in the queue, so false here means expired
         // has run or is about to run.
         return _queue.removeElement(t);
      }
   }

   private Timeout next()
   {
      synchronized (_queue)
      {
         for (;;)
         {
            try
            {
               if (_queue.isEmpty())
               {
                  _queue.wait();
                  continue;
               }
               Timeout t = (Timeout) _queue.firstElement();
               long wait = t.getExpiresTime() - System.currentTimeMillis();
               if (wait <= 0)
               {
                  _queue.removeElementAt(0);
                  return t;
               }
               _queue.wait(wait);
            }
            catch (InterruptedException e)
            {
            }
         }
      }
   }
}
