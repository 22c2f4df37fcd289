package conduits;

/**
 * Applies a message to the current state of the session it arrives at.
 */
public interface Messenger
{
   /**
    * Called at each Session the message reaches, until it is stopped.
    */
   void apply(Session session, State state, Message message);
}
