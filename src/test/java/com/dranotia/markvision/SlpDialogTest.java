/*
 * Runs a core service in the same process and checks that SlpDialog's Browse finds it through
 * multicast discovery, and that the host:port it returns can be connected to. The test starts an
 * RMI registry on a free port, binds CoreServiceImpl as CoreService, and starts ServerDiscovery
 * through a session's CallService rule. The finally block stops discovery and unexports the
 * registry. The dialog is constructed on its own thread, found among the open windows once its
 * list has a server, and picked by a double click.
 */
package com.dranotia.markvision;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.conduit.Conduit;

import core.ListElem;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import purple.CoreServiceImpl;
import purple.CoreSession;

public class SlpDialogTest
{
  /**
   * Browse... sends its search to the server's discovery service, lists the server, and the
   * "host:port" it gives connects (needs a display and a multicast route).
   */
  @Test
  public void browseListsServerAndConnects() throws Exception
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    try (MulticastSocket probe = new MulticastSocket())
    {
      // Joining the group on a throwaway socket probes for a multicast route. Without one,
      // assumeNoException skips the test instead of failing it.
      probe.joinGroup(InetAddress.getByName("224.0.1.22"));
    }
    catch (IOException e)
    {
      Assume.assumeNoException(e);
    }
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    // Makes exported RMI stubs carry the loopback address, so the client's calls come back to this
    // process.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("rmi.registry.port", String.valueOf(port));
    Registry registry = LocateRegistry.createRegistry(port);
    registry.rebind("CoreService", CoreServiceImpl.getInstance());
    CoreSession session = CoreServiceImpl.getInstance().requestSession("");
    // CallService arguments: the service name, the action and an empty parameter list.
    ListElem discovery = new ListElem().add("ServerDiscovery").add("start").add(new ListElem());
    session.callRule("CallService", discovery);
    try
    {
      // The constructor runs off the event thread; browse.get() below waits for it to return after
      // the double click.
      FutureTask<SlpDialog> browse = new FutureTask<>(() -> new SlpDialog(null));
      new Thread(browse).start();
      // Waits, through LoginDialogTest.await, for a window that is an SlpDialog and has at least
      // one server in its list.
      SlpDialog dialog = (SlpDialog)LoginDialogTest.await(w -> w instanceof SlpDialog && ((SlpDialog)w)._serverList.getModel().getSize() > 0);
      SwingUtilities.invokeAndWait(() -> {
        dialog._serverList.setSelectedIndex(0);
        // A MOUSE_CLICKED event with click count 2 at (5,5) acts as a double click on the selected
        // first row.
        dialog._serverList.dispatchEvent(new MouseEvent(dialog._serverList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
      });
      assertTrue(browse.get().okPressed());
      assertTrue(dialog.getServer().endsWith(":" + port));
      OutputConduit conduit = new DataModelImpl(new Conduit(dialog.getServer(), false, false));
      // A GetAccounts call through a new conduit to the chosen server shows the connection works;
      // the in-process service answers "accounts".
      assertEquals("accounts", conduit.callRule("GetAccounts").stringValue());
      conduit.shutDown();
    }
    finally
    {
      session.callRule("CallService", new ListElem().add("ServerDiscovery").add("stop").add(new ListElem()));
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }
}
