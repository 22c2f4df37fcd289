package conduits;

/**
 * Edge of a graph: hands the messages reaching it to the world outside (socket, application).
 */
public abstract class Adapter extends Conduit
{
   public void accept(Visitor v) throws Exception
   {
      // The visitor decides what reaching an adapter means.
      v.atAdapter(this);
   }

   public abstract void adapt(Message m);
}
