package conduits;

/**
 * Names the ends of a conduit: A (upstream), B (downstream) and B0 (a mux's default branch).
 */
public final class Side
{
   /**
    * Only these three instances exist because the constructor is private, so sides compare by
    * identity.
    */
   public static final Side A = new Side("A");
   public static final Side B = new Side("B");
   public static final Side B0 = new Side("B0");

   private final String _name;

   private Side(String name)
   {
      _name = name;
   }

   public String toString()
   {
      return _name;
   }
}
