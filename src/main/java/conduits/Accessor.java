package conduits;

/**
 * Gives the key on which a Mux dispatches a visitor.
 */
public interface Accessor
{
   /**
    * A null key sends the visitor to the Mux's B0 side.
    */
   Object getDispatchKey(Visitor visitor);
}
