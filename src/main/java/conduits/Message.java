package conduits;

/**
 * What travels through a graph. Its Messenger is applied at each Session; once stopped it goes no
 * further.
 */
public class Message
{
   private Messenger _messenger;
   /**
    * Volatile so a stop() from another thread is seen by the thread carrying the message.
    */
   private volatile boolean _stopped;
   private Conduit _previousConduit;

   public Message()
   {
   }

   /**
    * The no-argument constructor leaves the messenger null until setMessenger is called.
    */
   public Message(Messenger messenger)
   {
      _messenger = messenger;
   }

   public void setMessenger(Messenger messenger)
   {
      _messenger = messenger;
   }

   Messenger getMessenger()
   {
      return _messenger;
   }

   public void stop()
   {
      _stopped = true;
   }

   boolean isStopped()
   {
      return _stopped;
   }

   /**
    * The conduit the message came from to reach the one it is at.
    */
   public Conduit getPreviousConduit()
   {
      return _previousConduit;
   }

   void setPreviousConduit(Conduit c)
   {
      _previousConduit = c;
   }
}
