/*
 * Exercises the client's DataModelImpl over a Conduit that reaches a ServerStandIn through RMI on
 * a free local port, with a new server for each test. start creates the server, registers one
 * account and sets rmi.registry.port before it builds the conduit. stop shuts the conduit down and
 * then unexports the server. The tests cover a rule call and an observer event raised by putData,
 * a refused and then an accepted login, a connection with no server behind it, and a local setting
 * that must not notify a listener on a longer name.
 */
package com.dranotia.clientui.conduit;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveDataException;
import com.dranotia.clientui.RemoveDataListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SetDataAdapter;

import core.Element;
import core.ListElem;
import core.StringElem;

import java.net.ServerSocket;
import java.rmi.ConnectException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client's conduit layer (DataModelImpl over the RMI Conduit) against the server stand-in.
 */
public class ConduitTest
{
  ServerStandIn _server;
  OutputConduit _conduit;

  /**
   * Binding to port 0 lets the system pick an unused port; the socket is closed and only the
   * number is returned.
   */
  static int freePort() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
  }

  @Before
  public void start() throws Exception
  {
    _server = new ServerStandIn(freePort());
    _server.accounts.put("admin", "secret");
    // The Conduit built next finds the registry through this property, and serverNotRunning uses
    // the same property to point it at an empty port.
    System.setProperty("rmi.registry.port", String.valueOf(_server.port));
    _conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
  }

  @After
  public void stop() throws Exception
  {
    _conduit.shutDown();
    _server.stop();
  }

  @Test
  public void ruleCallAndEvent() throws Exception
  {
    // GetAccounts on ServerStandIn answers the string "accounts" whatever the arguments are.
    assertEquals("accounts", _conduit.callRule("GetAccounts").stringValue());

    // Capacity one: a second event would make add throw IllegalStateException inside the observer.
    BlockingQueue<String> events = new ArrayBlockingQueue<>(1);
    // The server keys this observer as object + "." + event, and putData builds that key from its
    // first two list items, so the event fires only because they match.
    _conduit.addObserver("data.user", "MarkVision.HomeTask", (object, event, data) -> events.add(object + " " + event + " " + data.stringValue()));
    _conduit.callMethod("data.user", "putData", new ListElem().add("MarkVision").add("HomeTask").add("quadrants"));
    // ServerStandIn delivers the event from a thread of its own, so the test polls with a timeout;
    // if nothing arrives within 10 seconds, null fails the assertion.
    assertEquals("data.user MarkVision.HomeTask quadrants", events.poll(10, TimeUnit.SECONDS));
  }

  @Test
  public void loginAcceptedAndRefused() throws Exception
  {
    try
    {
      // With the password "wrong" the server's accounts check throws ObjectStoreException, and the
      // conduit is expected to report it as a RuleException that carries the rule name and its
      // parameters.
      _conduit.callRule("SetCurrentUser", new ListElem().add("admin").add("wrong"));
      fail("wrong password accepted");
    }
    catch (RuleException e)
    {
      assertEquals("SetCurrentUser", e.getRule());
      assertEquals("admin", e.getParams().getChild(0).stringValue());
    }
    // With the right password the server records the current user and returns a map whose state is
    // true. GetCurrentUser then answers with the name instead of throwing.
    Element result = _conduit.callRule("SetCurrentUser", new ListElem().add("admin").add("secret"));
    assertTrue(result.getChild("state").booleanValue());
    assertEquals("admin", _conduit.callRule("GetCurrentUser").stringValue());
  }

  @Test(expected = ConnectException.class)
  public void serverNotRunning() throws Exception
  {
    // Nothing listens on a freshly freed port, so building a Conduit against it is expected to
    // throw ConnectException.
    System.setProperty("rmi.registry.port", String.valueOf(freePort()));
    new Conduit("127.0.0.1", false, false);
  }

  /** Setting a client setting tells a listener on a longer name that begins alike (A, Ab) nothing. */
  @Test
  public void settingLeavesListenerOfLongerNameAlone() throws Exception
  {
    // LocalConduit is a singleton, so the time-stamped name keeps settings left by earlier runs or
    // tests from matching.
    LocalConduit local = LocalConduit.getInstance();
    String a = "LocalSettings.Test" + System.currentTimeMillis(), ab = a + "b";
    BlockingQueue<String> heard = new ArrayBlockingQueue<>(2);
    DataListener listener = new DataListener() {
      public void dataUpdate(Hashtable data) { heard.offer(data.keySet().toString()); }
      public void dataRequestFailed(GetDataException e) { heard.offer("failed"); }
    };
    Vector paths = new Vector();
    paths.add(ab);
    local.addListener(paths, listener);
    Hashtable values = new Hashtable();
    values.put(a, new StringElem("x"));
    local.setData(values, new SetDataAdapter());
    values = new Hashtable();
    values.put(ab, new StringElem("y"));
    local.setData(values, new SetDataAdapter());
    // Only the second setData, on ab itself, may reach the listener. If the first one on a were
    // delivered too, the first item polled would be "[a]" and the assertion would fail.
    assertEquals("[" + ab + "]", heard.poll(10, TimeUnit.SECONDS));
    // Cleanup removes the listener and then both names from the local settings; the outcome of the
    // removal is ignored.
    local.removeListener(paths, listener);
    paths.add(a);
    local.removeData(paths, new RemoveDataListener() {
      public void removeDataSucceeded(Vector removed) {}
      public void removeDataFailed(RemoveDataException e) {}
    });
  }
}
