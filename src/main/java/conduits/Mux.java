package conduits;

import java.util.Hashtable;

/**
 * Coming from side A (or from B0, e.g. a factory sending what it built for), a visitor goes to the
 * branch its Accessor's key names, else to B0 (usually a factory); coming from a branch, it goes
 * to side A.
 */
public class Mux extends Conduit
{
   private final String _name;
   private final Accessor _accessor;
   private final Hashtable _branches = new Hashtable();

   public Mux(Accessor accessor)
   {
      this(null, accessor);
   }

   public Mux(String name, Accessor accessor)
   {
      _name = name;
      _accessor = accessor;
   }

   public void attach(Object key, Conduit c) throws Exception
   {
      // A Side key always names a side, never a branch. A null key is not a Side and fails in the
      // Hashtable.
      if (key instanceof Side)
         super.attach((Side) key, c);
      else
         _branches.put(key, c);
   }

   public void detach(Object key) throws Exception
   {
      // Sides are not branches, so detaching a Side or an unknown key throws.
      if (_branches.remove(key) == null)
         throw new Exception("Mux " + this + ": nothing attached at " + key);
   }

   public void accept(Visitor v) throws Exception
   {
      v.atMux(this);
   }

   Conduit dispatch(Visitor v) throws Exception
   {
      Object key = _accessor.getDispatchKey(v);
      // A null key or unmatched key falls to B0; if nothing is attached there, dispatch returns
      // null.
      Conduit c = key == null ? null : (Conduit) _branches.get(key);
      return c != null ? c : getSide(Side.B0);
   }

   public String toString()
   {
      return _name != null ? _name : super.toString();
   }
}
