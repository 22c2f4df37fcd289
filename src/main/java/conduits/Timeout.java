package conduits;

/**
 * Delivers a message to a session once its delay has passed: the ConduitTimer calls expired, which
 * queues it on the VisitorScheduler. The message stops at the session.
 */
public class Timeout extends MessageTransporter implements ConduitTimer.Timeout
{
   private final Session _session;
   private final long _expiresTime;

   public Timeout(Session session, Message m, long delayMs)
   {
      super(null, session, m);
      _session = session;
      // An absolute wall-clock deadline fixed at construction; a delay of 0 is already due.
      _expiresTime = System.currentTimeMillis() + delayMs;
   }

   public long getExpiresTime()
   {
      return _expiresTime;
   }

   public void expired()
   {
      // Only queues; the message is delivered later, on the scheduler thread.
      VisitorScheduler.getInstance().schedule(this, VisitorScheduler.NORMAL_PRIORITY);
   }

   public void run()
   {
      // Clears the slot only if this is still the session's timeout, so a newer one set after a
      // cancel stays.
      if (_session._timeout == this)
         _session._timeout = null;
      super.run();
   }
}
