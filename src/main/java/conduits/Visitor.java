package conduits;

/**
 * Walks a graph from conduit to conduit. Each conduit's accept calls back the at... method for its
 * kind, which does the conduit's work and names the next conduit.
 */
public abstract class Visitor implements Runnable
{
   private Conduit _prior;
   private Conduit _previous;
   private Conduit _current;
   private Conduit _next;
   private Conduit _nextPrevious;

   Visitor(Conduit from, Conduit to)
   {
      _previous = from;
      _current = to;
   }

   /**
    * The conduit the visitor came from to reach the one it is at.
    */
   public Conduit getPrevious()
   {
      return _previous;
   }

   abstract Message message();

   /**
    * Takes the visitor through the graph until its message stops or no conduit is next.
    */
   void travel() throws Exception
   {
      Message m = message();
      while (_current != null && !m.isStopped())
      {
         m.setPreviousConduit(_previous);
         _next = null;
         _nextPrevious = _current;
         _current.accept(this);
         _prior = _previous;
         _previous = _nextPrevious;
         _current = _next;
      }
   }

   void atSession(Session s) throws Exception
   {
      Message m = message();
      if (m.getMessenger() != null)
         m.getMessenger().apply(s, s.getState(), m);
      Side from = s.sideOf(_previous);
      _next = from == Side.A ? s.getSide(Side.B) : from == Side.B ? s.getSide(Side.A) : null;
   }

   void atMux(Mux x) throws Exception
   {
      boolean down = _previous == x.getSide(Side.A) || (_previous != null && _previous == x.getSide(Side.B0));
      _next = down ? x.dispatch(this) : x.getSide(Side.A);
   }

   void atAdapter(Adapter a)
   {
      a.adapt(message());
   }

   /**
    * Lets the factory build for the message; unless stopped, the message goes back to the conduit
    * on that side as if it arrived there again, so a Mux dispatches it anew.
    */
   public void atFactory(ConduitFactory f, Side side) throws Exception
   {
      f.factor(message());
      _next = f.getSide(side);
      if (_next == _previous)
         _nextPrevious = _prior;
   }
}
