package conduits;

/**
 * Builds parts of a graph on demand for the messages reaching it (usually a Mux's default branch).
 */
public abstract class ConduitFactory extends Conduit
{
   /**
    * Called with each message reaching it; subclasses decide what to build.
    */
   public abstract void factor(Message m);
}
