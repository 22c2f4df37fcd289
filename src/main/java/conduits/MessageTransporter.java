package conduits;

/**
 * Carries a message from one conduit into its neighbour and on through the graph, either at once
 * (run) or when a VisitorScheduler runs it.
 */
public class MessageTransporter extends Visitor
{
   private final Message _message;

   public MessageTransporter(Conduit from, Conduit to, Message m)
   {
      super(from, to);
      _message = m;
   }

   public Message getMessage()
   {
      return _message;
   }

   Message message()
   {
      return _message;
   }

   public void run()
   {
      try
      {
         travel();
      }
      catch (RuntimeException e)
      {
         // Runtime exceptions pass through unchanged.
         throw e;
      }
      catch (Exception e)
      {
         // run() declares no checked exceptions, so they are wrapped with the original as cause.
         throw new RuntimeException(e);
      }
   }
}
