package conduits;

/**
 * Protocol conduit: applies each passing message to its current State; a message that is not
 * stopped goes on to the other side. It holds at most one timeout of its own.
 */
public class Session extends Conduit
{
   private State _state;
   /**
    * Package-private so Timeout.run can clear it when this timeout fires; null means none is
    * pending.
    */
   Timeout _timeout;

   public Session(State initial)
   {
      _state = initial;
   }

   public void setState(State state)
   {
      _state = state;
   }

   State getState()
   {
      return _state;
   }

   public void accept(Visitor v) throws Exception
   {
      v.atSession(this);
   }

   /**
    * Delivers msg to this session after delayMs; fails if a timeout is already set.
    */
   public void setTimeout(Message msg, long delayMs) throws Exception
   {
      if (_timeout != null)
         throw new Exception("Session.setTimeout(): timeout != null");
      _timeout = new Timeout(this, msg, delayMs);
      ConduitTimer.getInstance().schedule(_timeout);
   }

   public void cancelTimeout()
   {
      if (_timeout != null)
      {
         // If the timer does not cancel it, expired may already have queued it on the scheduler,
         // so it is removed there.
         if (!ConduitTimer.getInstance().cancel(_timeout))
            VisitorScheduler.getInstance().unschedule(_timeout);
         _timeout = null;
      }
   }
}
