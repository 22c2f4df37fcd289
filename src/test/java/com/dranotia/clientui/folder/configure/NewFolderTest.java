/*
 * Runs Folder Configuration against the CoreServiceImpl singleton over RMI. It adds two devices to
 * the server's device list, opens the folder tree, presses its New Folder button and waits for the
 * new folder's name to be selected. It then opens ConfigureFolder on that name, types a name and
 * the filter "Laser 1*", and synchronizes. The next selection must be the created folder, whose
 * name and devices are read back through the conduit. The finally block removes the folder and
 * both devices and shuts the conduit down.
 */
package com.dranotia.clientui.folder.configure;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import purple.CoreServiceImpl;

/**
 * Folder Configuration over the server: the tree's New Folder button gives a new folder to
 * configure; applied with a model filter, the folder the tree then selects holds the matching
 * device only.
 */
public class NewFolderTest
{
  /** A device found (added) or removed, as discovery and device removal tell the folders. */
  static void device(String name, String model, String event)
  {
    // Changes the server's device map directly in this JVM; a null model means removal.
    Element devices = ObjectStore.getAttribute("deviceFactory.devices");
    if (model != null)
      devices.addChild(new MapElem().add("configuration", new MapElem().add("summary", new MapElem().add("modelName", model))), name);
    // Observers are told while the device is still in the map; on removal the entry is dropped
    // only after the notification.
    ObjectStore.callMethod("deviceFactory", "notifyObservers", new ListElem().add(event).add("deviceFactory.devices." + name));
    if (model == null)
      devices.removeChild(name);
  }

  /**
   * Skips empty-string selections, and returns null if none arrives within 10 seconds.
   */
  static String next(BlockingQueue<String> selections) throws Exception
  {
    String folder;
    do
      folder = selections.poll(10, TimeUnit.SECONDS);
    while (folder != null && folder.equals(""));
    return folder;
  }

  @Test
  public void newFolderHoldsTheDeviceItsFilterMatches() throws Exception
  {
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("rmi.registry.port", String.valueOf(port));
    LocateRegistry.createRegistry(port).rebind("CoreService", CoreServiceImpl.getInstance());
    OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
    // Of the two models, only this one should match the filter "Laser 1*" used below.
    device("fldLaser", "Stand-in Laser 100", "newDevice");
    device("fldInkjet", "Stand-in Inkjet 5", "newDevice");
    // The time stamp keeps the folder name unique from one run to the next on the same server.
    String name = "Lasers" + System.currentTimeMillis();
    try
    {
      Hashtable params = new Hashtable();
      params.put("Selection", "Single");
      params.put("NewFolder", "true");
      VisualProxy[] tree = new VisualProxy[1];
      SwingUtilities.invokeAndWait(() -> tree[0] = conduit.requestVisualProxy("clientui.folder.tree.Tree", params));
      BlockingQueue<String> selections = new ArrayBlockingQueue<String>(10);
      // Capacity 10: add throws if more selections pile up unread.
      tree[0].registerForEvent(MVEventListener.EVENT_SELECTION, (source, data, id) -> selections.add((String)data));
      SwingUtilities.invokeAndWait(() -> ((JButton)((java.awt.Container)tree[0]).getComponent(1)).doClick());
      String newFolder = next(selections);
      // The folder not yet created is selected as "NewFolder" followed by the root folder's name.
      assertEquals("NewFolder" + ConfigureFolder.ROOT_FOLDER, newFolder);

      Hashtable target = new Hashtable();
      target.put("Target", newFolder);
      ConfigureFolder[] page = new ConfigureFolder[1];
      SwingUtilities.invokeAndWait(() -> page[0] = (ConfigureFolder)conduit.requestVisualProxy("clientui.folder.configure.ConfigureFolder", target));
      // the page has shown the new folder's name and (empty) filter before they are typed over
      SwingUtilities.invokeAndWait(() -> {});
      CountDownLatch shown = new CountDownLatch(1);
      // Also waits for a task posted through the conduit to run before the fields are typed over.
      conduit.post(shown::countDown);
      shown.await(10, TimeUnit.SECONDS);
      SwingUtilities.invokeAndWait(() -> {
        page[0]._name.setText(name);
        // The filter field is taken from the first folder population panel through a helper in
        // another test class.
        PopulateByFilterTest.field(page[0]._folderPopulation[0]).setText("Laser 1*");
      });
      // synchronize is called off the event thread; the selection it causes arrives in the queue.
      page[0].synchronize();
      String folder = next(selections);
      assertNotNull(folder);
      // The new selection must be the created folder, not the NewFolder name.
      assertFalse(folder.startsWith("NewFolder"));
      assertEquals(name, conduit.callMethod(folder, "getName").stringValue());
      // getDevices answers a map whose child names are device paths.
      List held = Collections.list(conduit.callMethod(folder, "getDevices").getChildNames());
      assertTrue(held.contains("deviceFactory.devices.fldLaser"));
      assertFalse(held.contains("deviceFactory.devices.fldInkjet"));
    }
    finally
    {
      // Cleanup runs even if an assertion fails. removeFolder is sent asynchronously, with a
      // listener that ignores the result.
      conduit.callMethod(ConfigureFolder.ROOT_FOLDER, "removeFolder", new ListElem().add(name), new MethodAdapter());
      device("fldLaser", null, "deviceRemoved");
      device("fldInkjet", null, "deviceRemoved");
      conduit.shutDown();
    }
  }
}
