package conduits;

/**
 * A node of a conduit graph, linked to its neighbours on sides A and B.
 */
public abstract class Conduit
{
   private Conduit _a;
   private Conduit _b;
   private Conduit _b0;

   public void attach(Side side, Conduit c) throws Exception
   {
      // Any side other than A or B, null included, is stored as B0.
      if (side == Side.A)
         _a = c;
      else if (side == Side.B)
         _b = c;
      else
         _b0 = c;
   }

   protected Conduit getSide(Side side) throws Exception
   {
      return side == Side.A ? _a : side == Side.B ? _b : _b0;
   }

   /**
    * The side of this conduit c is linked on, or null.
    */
   Side sideOf(Conduit c)
   {
      // A neighbour on B0 is never reported; sideOf gives null for it.
      return c == null ? null : c == _a ? Side.A : c == _b ? Side.B : null;
   }

   public abstract void accept(Visitor v) throws Exception;
}
