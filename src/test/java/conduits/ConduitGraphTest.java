/*
 * Builds small conduit graphs by hand and checks how messages are routed through them. A mux keyed
 * by a message field asks a factory to make a session for an unknown key and reuses that session
 * afterwards. Messages sent upward reach the top adapter, and a messenger that stops a message
 * keeps it from going further. Further tests cover session timeouts, the LST scheduler refusing a
 * visitor that was never queued, and the UDP adapter's receive thread staying alive.
 */
package conduits;

import static org.junit.Assert.*;

import com.dranotia.lst.conduits.LSTVisitorScheduler;
import transportImpl.conduits.UDPAdapter;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConduitGraphTest
{
   /**
    * A message carrying the key the mux uses to pick a session.
    */
   static class Keyed extends Message
   {
      final String key;

      Keyed(String key, Messenger m)
      {
         super(m);
         this.key = key;
      }
   }

   /**
    * An adapter that records each message handed to it, standing at either end of the graph.
    */
   static class Edge extends Adapter
   {
      final List<Message> got = new ArrayList<Message>();

      public void adapt(Message m)
      {
         got.add(m);
      }
   }

   /**
    * An empty state, enough for building a session.
    */
   static final State STATE = new State() {};

   @Test
   public void muxDispatchesThroughFactoryMadeSessionAndBack() throws Exception
   {
      final Edge top = new Edge(), bottom = new Edge();
      // The key function reads the key off the message that the transporter carries.
      final Mux mux = new Mux("keys", v -> ((Keyed) ((MessageTransporter) v).getMessage()).key);
      final List<Session> made = new ArrayList<Session>();
      // For a key with no session, the factory makes one, attaches it to the mux under that key
      // and wires it between the mux and the bottom adapter.
      ConduitFactory factory = new ConduitFactory() {
         public void accept(Visitor v) throws Exception
         {
            v.atFactory(this, Side.A);
         }

         public void factor(Message m)
         {
            try
            {
               Session s = new Session(STATE);
               mux.attach(((Keyed) m).key, s);
               s.attach(Side.A, mux);
               s.attach(Side.B, bottom);
               made.add(s);
            }
            catch (Exception e)
            {
               throw new RuntimeException(e);
            }
         }
      };
      // Links are attached in both directions: top with the mux, and the mux's B0 side with the
      // factory.
      top.attach(Side.A, mux);
      mux.attach(Side.A, top);
      mux.attach(Side.B0, factory);
      factory.attach(Side.A, mux);
      final List<Session> applied = new ArrayList<Session>();
      // The messenger records the session that applies each message, so the test can tell which
      // session handled it.
      Messenger m = (s, st, msg) -> applied.add(s);

      new MessageTransporter(top, mux, new Keyed("x", m)).run();
      new MessageTransporter(top, mux, new Keyed("x", m)).run();
      // Two messages with key x: the factory ran once, the second message reused the session, and
      // both reached bottom.
      assertEquals(1, made.size());
      assertEquals(2, bottom.got.size());
      assertEquals(made.get(0), applied.get(1));

      Keyed up = new Keyed("x", m);
      // Sent from bottom into the session, the same message object comes out at top.
      new MessageTransporter(bottom, made.get(0), up).run();
      assertSame(up, top.got.get(0));

      Keyed stopped = new Keyed("x", (s, st, msg) -> msg.stop());
      new MessageTransporter(top, mux, stopped).run();
      // This messenger stops the message, so bottom's count stays at 2.
      assertEquals(2, bottom.got.size());
   }

   @Test
   public void sessionTimeoutFiresUnlessCancelled() throws Exception
   {
      final CountDownLatch fired = new CountDownLatch(1);
      Session s = new Session(STATE);
      // A 50 ms timeout, with up to two seconds allowed for it to fire.
      s.setTimeout(new Message((ss, st, msg) -> fired.countDown()), 50);
      assertTrue(fired.await(2, TimeUnit.SECONDS));

      final CountDownLatch cancelled = new CountDownLatch(1);
      s.setTimeout(new Message((ss, st, msg) -> cancelled.countDown()), 50);
      // Cancelled right after being set, so nothing may fire within 300 ms.
      s.cancelTimeout();
      assertFalse(cancelled.await(300, TimeUnit.MILLISECONDS));
   }

   @Test
   public void lstSchedulerUnschedulesAVisitorNotQueuedWithFalse()
   {
      assertFalse(LSTVisitorScheduler.getInstance().unschedule(new MessageTransporter(null, null, new Message())));
   }

   @Test
   public void udpAdapterReceiveThreadKeepsRunning() throws Exception
   {
      Field f = UDPAdapter.class.getDeclaredField("_receiveThread");
      f.setAccessible(true);
      Thread receiver = (Thread) f.get(UDPAdapter.getInstance());
      // join returns early if the thread has ended, so a thread still alive after 500 ms means its
      // loop kept running.
      receiver.join(500);
      assertTrue(receiver.isAlive());
   }
}
