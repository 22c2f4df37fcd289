package com.dranotia.clientui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVSDIContainer;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.RemoveDataException;
import com.dranotia.clientui.RemoveDataListener;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.clientui.device.printer.storage.StorageDevicePanel;
import com.dranotia.clientui.device.printserver.flash.FlashPanel;
import com.dranotia.clientui.device.printserver.flash.FlashStatusPanel;
import com.dranotia.markvision.MarkVisionFrame;
import com.dranotia.markvision.MarkVisionPanel;
import com.dranotia.util.InnerScrollPane;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.Task;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import printerstub.PrinterStub;
import purple.CoreServiceImpl;
import util.Parameter;

/**
 * The client's device pages on the printer stand-in, found by the server in this JVM and reached
 * over RMI as the client reaches it (needs a display, e.g. Xvfb).
 */
public class StandInDevicePagesTest
{
  static final String DEVICE = "deviceFactory.devices.prtSnmpPrinter:127:0:0:1";
  static PrinterStub stub;
  static Registry registry;
  static OutputConduit conduit;

  @BeforeClass
  public static void start() throws Exception
  {
    // Without a display the class is skipped before anything starts. conduit then stays null, and
    // stop returns at once.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    int npaPort, snmpPort, rmiPort;
    // Three free ports: two UDP ports for the stub and one TCP port for the registry. The sockets
    // are closed before the ports are reused.
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0); ServerSocket c = new ServerSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
      rmiPort = c.getLocalPort();
    }
    stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    // The server's NPA and SNMP transports are pointed at the stub's ports.
    Parameter.set("transport.npa.port", npaPort);
    Parameter.set("transport.snmp.port", snmpPort);
    // An empty temporary addresses file for the server.
    Parameter.set("addresses.fileName", File.createTempFile("addresses", ".properties").getPath());
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("rmi.registry.port", String.valueOf(rmiPort));
    registry = LocateRegistry.createRegistry(rmiPort);
    registry.rebind("CoreService", CoreServiceImpl.getInstance());
    // The discovery service is started before DiscoverDevices is asked for.
    new Task("discoveryService.start", new ListElem()).start();
    Element query = new MapElem().add("IP", new MapElem().add("methods", new ListElem().add("IP Unicast"))
        .add("adapter types", new ListElem().add("Dranotia").add("Generic SNMP"))
        .add("include addresses", new ListElem().add(new MapElem().add("address", "127.0.0.1")
            .add("readCommunityName", "public").add("writeCommunityName", "public"))));
    // Called in-process through a session of the service; the client conduit is made only
    // afterwards.
    CoreServiceImpl.getInstance().requestSession("").callRule("DiscoverDevices", new ListElem().add(query));
    conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
  }

  @AfterClass
  public static void stop() throws Exception
  {
    if (conduit == null)
      return;
    conduit.shutDown();
    // The device is removed, the stub closed and the registry unexported, forced even while calls
    // are in progress.
    ObjectStore.callRule("RemoveDevice", new ListElem().add(DEVICE));
    stub.close();
    UnicastRemoteObject.unexportObject(registry, true);
  }

  /** Device Web Page starts the browser program of the client settings with the device's URL. */
  @Test
  public void deviceWebPageStartsTheChosenBrowser() throws Exception
  {
    // The script writes its arguments into the .out file, which the test reads back.
    File browser = File.createTempFile("browser", ".sh"), out = new File(browser.getPath() + ".out");
    Files.write(browser.toPath(), ("#!/bin/sh\necho \"$@\" > " + out + "\n").getBytes());
    browser.setExecutable(true);
    VisualProxy settings = page("clientui.conduit.BrowserSelectionPanel", null);
    // In tree order, fields[0] is the browser program and fields[1] its arguments.
    JTextField[] fields = find((Container) settings, JTextField.class);
    // Waits for the arguments field to be enabled before typing.
    await(fields[1]::isEnabled);
    SwingUtilities.invokeAndWait(() -> {
      fields[0].setText(browser.getPath());
      fields[1].setText("--new-window");
    });
    // Saves the client's browser settings; the outcome is not awaited.
    settings.synchronize(new SynchronizationListener()
    {
      public void synchronizationSucceeded(VisualProxy p) {}
      public void synchronizationFailed(VisualProxy p) {}
    });
    // The Device URL page's first button launches the browser.
    JButton launch = find((Container) page("clientui.device.launch.DeviceURL", targets()), JButton.class)[0];
    await(launch::isEnabled);
    SwingUtilities.invokeAndWait(launch::doClick);
    await(() -> out.length() > 0);
    // The script's echo gives the arguments, then the device's URL, then a newline.
    assertEquals("--new-window http://127.0.0.1/\n", new String(Files.readAllBytes(out.toPath())));
  }

  /** The stand-in's family has a button panel: Stop makes its display show Not Ready, Go Ready. */
  @Test
  public void operatorPanelButtonsStopAndGoThePrinter() throws Exception
  {
    Container page = (Container) page("clientui.device.printer.oppanel.Oppanel", targets());
    // The page has loaded once the first text area shows Ready.
    await(() -> find(page, JTextArea.class).length > 0 && find(page, JTextArea.class)[0].getText().startsWith("Ready"));
    AbstractButton[] buttons = find(page, AbstractButton.class);
    // the panel's buttons in order: menu left and right, select, return, go, stop
    SwingUtilities.invokeAndWait(buttons[5]::doClick);
    await(() -> find(page, JTextArea.class)[0].getText().startsWith("Not Ready"));
    // buttons[4] is Go, and Ready must come back.
    SwingUtilities.invokeAndWait(buttons[4]::doClick);
    await(() -> find(page, JTextArea.class)[0].getText().startsWith("Ready"));
  }

  /** Page Counts shows the row of the count and its buttons in the client's default window. */
  @Test
  public void pageCountsFitTheDefaultWindow() throws Exception
  {
    // Removes the stored local settings, so the frame opens at its default size.
    LocalConduit.getInstance().removeData(new Vector(Arrays.asList("LocalSettings.MarkVision")), new RemoveDataListener()
    {
      public void removeDataSucceeded(Vector paths) {}
      public void removeDataFailed(RemoveDataException e) {}
    });
    MarkVisionFrame[] frame = new MarkVisionFrame[1];
    SwingUtilities.invokeAndWait(() -> frame[0] = new MarkVisionFrame(conduit));
    try
    {
      // Launches the task, then selects the device in the device list, all on the Swing thread.
      SwingUtilities.invokeAndWait(() -> find(frame[0], MarkVisionPanel.class)[0].launchTask("PageCounts"));
      MVSDIContainer devices = find(frame[0], MVSDIContainer.class)[0];
      // A new String with DEVICE's text, so only equal text, not the same instance, can match.
      SwingUtilities.invokeAndWait(() -> devices.eventOccurred(frame[0], new String(DEVICE), MVEventListener.EVENT_SELECTION));
      // the count's cell shows the stand-in's 1234 pages
      await(() -> find(frame[0], JTable.class).length > 0 && find(frame[0], JTable.class)[0].getRowCount() == 1
          && find((Container) find(frame[0], JTable.class)[0].getValueAt(0, 1), JLabel.class)[0].getText().equals("1234"));
      ProxyPanel panel = find(frame[0], ProxyPanel.class)[0];
      // The panel fits when its height reaches its preferred height.
      await(() -> panel.getHeight() >= panel.getPreferredSize().height);
    }
    finally
    {
      // The frame is disposed even when an assertion failed.
      SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
  }

  /** Print Server Flash shows the stand-in's row and its file list in the client's default window. */
  @Test
  public void printServerFlashFitsTheDefaultWindow() throws Exception
  {
    LocalConduit.getInstance().removeData(new Vector(Arrays.asList("LocalSettings.MarkVision")), new RemoveDataListener()
    {
      public void removeDataSucceeded(Vector paths) {}
      public void removeDataFailed(RemoveDataException e) {}
    });
    MarkVisionFrame[] frame = new MarkVisionFrame[1];
    SwingUtilities.invokeAndWait(() -> frame[0] = new MarkVisionFrame(conduit));
    try
    {
      SwingUtilities.invokeAndWait(() -> find(frame[0], MarkVisionPanel.class)[0].launchTask("PrintServerFlash"));
      MVSDIContainer devices = find(frame[0], MVSDIContainer.class)[0];
      SwingUtilities.invokeAndWait(() -> devices.eventOccurred(frame[0], new String(DEVICE), MVEventListener.EVENT_SELECTION));
      // the print servers' table (its row in view) above the list of firmware files (all in view)
      await(() -> {
        // panes[0] scrolls the servers table and panes[1] the file list. The first viewport must
        // fit at least one row, and the second must fit its whole view.
        JTable servers = find(find(frame[0], FlashStatusPanel.class)[0], JTable.class)[0];
        InnerScrollPane[] panes = find(find(frame[0], FlashPanel.class)[0], InnerScrollPane.class);
        return servers.getRowCount() == 1 && panes[0].getViewport().getHeight() >= servers.getRowHeight()
            && panes[1].getViewport().getHeight() >= panes[1].getViewport().getView().getPreferredSize().height;
      });
    }
    finally
    {
      SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
  }

  /**
   * Operator Panel made on its page's own thread (as MultiDeviceSingleProxyPage makes it) while the
   * Swing thread is busy is measured on the Swing thread, with the panel it shows: measured on the
   * page's thread it was still empty, and measuring there could deadlock with the Swing thread
   * setting the display's text.
   */
  @Test
  public void operatorPanelMadeOnItsPageThreadIsMeasuredOnTheSwingThread() throws Exception
  {
    String name = "clientui.device.printer.oppanel.Oppanel";
    // A separate conduit, so its own size record is measured from scratch.
    OutputConduit own = new DataModelImpl(new Conduit("127.0.0.1", false, false));
    CountDownLatch made = new CountDownLatch(1);
    // Holds the Swing thread until the page has been made and shut down, so work queued there
    // meanwhile runs only after the latch falls.
    SwingUtilities.invokeLater(() -> { try { made.await(); } catch (InterruptedException e) { } });
    // The page is shut down as soon as it is made. The size asked for by name below must still
    // come out above zero.
    own.post(() -> { own.requestVisualProxy(name, targets()).shutDown(); made.countDown(); });
    await(() -> own.getMaximumPreferredSize(name).height > 0);
  }

  /** Storage Devices deletes a file after a question that speaks of files. */
  @Test
  public void storageDeviceDeletesTheSelectedFile() throws Exception
  {
    Container page = (Container) page("clientui.device.printer.storage.StorageDevices", targets());
    // The page has loaded once both tables (disk and flash) exist and the disk table lists three
    // files.
    await(() -> find(page, JTable.class).length == 2 && find(page, JTable.class)[0].getRowCount() == 3);
    JTable disk = find(page, JTable.class)[0];
    assertEquals("Courier.fnt", disk.getValueAt(0, 0));
    SwingUtilities.invokeAndWait(() -> disk.setRowSelectionInterval(0, 0));
    // the Disk panel's tool bar: move, copy, rename, delete
    JButton delete = find(find(page, StorageDevicePanel.class)[0], JButton.class)[3];
    // Queued rather than waited on, so this thread stays free to find and answer the question the
    // click opens.
    SwingUtilities.invokeLater(delete::doClick);
    JDialog[] question = new JDialog[1];
    await(() -> {
      // Takes any showing JDialog as the question.
      for (java.awt.Window w : java.awt.Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          question[0] = (JDialog) w;
      return question[0] != null;
    });
    JOptionPane pane = find(question[0], JOptionPane.class)[0];
    assertTrue(String.valueOf(pane.getMessage()).contains("files"));
    // Setting YES on the option pane answers and closes the question.
    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
    // One of the three files is gone, and Letterhead.mac is now first.
    await(() -> find(page, JTable.class)[0].getRowCount() == 2);
    assertEquals("Letterhead.mac", find(page, JTable.class)[0].getValueAt(0, 0));
  }

  /** Each Storage Devices tool bar button tells its action in its tool tip. */
  @Test
  public void storageToolBarButtonsShowTheirToolTips() throws Exception
  {
    Container page = (Container) page("clientui.device.printer.storage.StorageDevices", targets());
    // Two storage panels: [0] for the disk and [1] for the flash.
    await(() -> find(page, StorageDevicePanel.class).length == 2);
    Vector<String> tips = new Vector<>();
    SwingUtilities.invokeAndWait(() -> {
      for (JButton b : find(find(page, StorageDevicePanel.class)[1], JButton.class))
        tips.add(b.getToolTipText());
    });
    // the Flash panel's tool bar
    assertEquals(Arrays.asList("Move", "Copy", "Rename", "Delete", "Refresh", "Format", "Optimize", "Lock", "Unlock"), tips);
  }

  /** Apply of a port buffering change together with a job accounting change resets the printer. */
  @Test
  public void storageApplyOfPortsAndJobAccountingResetsThePrinter() throws Exception
  {
    // the stand-in's disk as one with job buffering on a parallel port
    OutputConduit buffering = new OutputConduitAdapter(conduit)
    {
      // Answers the buffering and port paths itself and passes every other path to the real
      // conduit. Only the first path is looked at.
      public void getData(Vector paths, DataListener listener)
      {
        String path = (String) paths.get(0);
        Element value = path.endsWith(".basicJobBuffering") ? new BooleanElem(true)
            : path.endsWith(".physicalPorts.id") ? new ListElem().add(new MapElem().add("name", "Parallel")) : null;
        if (value == null)
          super.getData(paths, listener);
        else
          listener.dataUpdate(new Hashtable(java.util.Collections.singletonMap(path, value)));
      }
      public void callMethod(String objectName, String methodName, ListElem params, MethodListener listener)
      {
        // Reports the Parallel port as buffered "Auto", and lets setPortBuffering succeed without
        // reaching the device.
        if (methodName.equals("getBufferingSummary"))
          listener.methodSucceeded(objectName, methodName, params, new MapElem().add("ports", new MapElem().add("Parallel", new MapElem().add("isBufferedAfterNextPor", "Auto"))));
        else if (methodName.equals("setPortBuffering"))
          listener.methodSucceeded(objectName, methodName, params, new BooleanElem(true));
        else
          super.callMethod(objectName, methodName, params, listener);
      }
    };
    VisualProxy[] made = new VisualProxy[1];
    SwingUtilities.invokeAndWait(() -> made[0] = buffering.requestVisualProxy("clientui.device.printer.storage.StorageDevices", targets()));
    Container page = (Container) made[0];
    // Waits until the combo has its item listeners and the check box is enabled, so the changes
    // below are noticed.
    await(() -> find(page, JComboBox.class).length == 1 && find(page, JComboBox.class)[0].getItemListeners().length > 0 && find(page, JCheckBox.class)[0].isEnabled());
    JComboBox ports = find(page, JComboBox.class)[0];
    // The stub's reset count before Apply, to compare with afterwards.
    Object resets = stub.table.get("resetCount");
    // Sets the port's buffering to "No" and toggles the check box, together in one Swing task.
    SwingUtilities.invokeAndWait(() -> { ports.setSelectedItem("No"); find(page, JCheckBox.class)[0].doClick(); });
    // Apply is found by its text and queued, since its click opens a question.
    for (JButton apply : find(find(page, StorageDevicePanel.class)[0], JButton.class))
      if ("Apply".equals(apply.getText()))
        SwingUtilities.invokeLater(apply::doClick);
    JOptionPane[] question = new JOptionPane[1];
    await(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          question[0] = find((JDialog) w, JOptionPane.class)[0];
      return question[0] != null;
    });
    SwingUtilities.invokeAndWait(() -> question[0].setValue(JOptionPane.YES_OPTION));
    // Done once the stub's reset count has changed and the port combo is enabled again.
    await(() -> !java.util.Objects.equals(resets, stub.table.get("resetCount")) && ports.isEnabled());
  }

  /** A page made on the Swing thread, as its components are. */
  static VisualProxy page(String name, Hashtable params) throws Exception
  {
    VisualProxy[] page = new VisualProxy[1];
    // With null params the one-argument request is used.
    SwingUtilities.invokeAndWait(() -> page[0] = params == null ? conduit.requestVisualProxy(name) : conduit.requestVisualProxy(name, params));
    return page[0];
  }

  static Hashtable targets()
  {
    Hashtable params = new Hashtable();
    params.put("Target", DEVICE);
    return params;
  }

  /**
   * Returns matches in depth-first tree order, so indexes such as [3] or [5] follow the order the
   * components were added in.
   */
  static <T> T[] find(Container c, Class<T> type)
  {
    Vector<T> found = new Vector<>();
    collect(c, type, found);
    // Array.newInstance gives an array of the exact type, so callers get, for example, a
    // JButton[].
    return found.toArray((T[]) java.lang.reflect.Array.newInstance(type, found.size()));
  }

  static <T> void collect(Container c, Class<T> type, Vector<T> found)
  {
    for (Component k : c.getComponents())
    {
      if (type.isInstance(k))
        found.add(type.cast(k));
      if (k instanceof Container)
        collect((Container) k, type, found);
    }
  }

  /**
   * Calls the condition on the Swing thread up to 300 times, 50 ms apart (about 15 s). An
   * exception counts as not met, so a check can index components that do not exist yet.
   */
  static void await(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; i < 300; i++, Thread.sleep(50))
    {
      boolean[] met = new boolean[1];
      SwingUtilities.invokeAndWait(() -> {
        try { met[0] = condition.call(); } catch (Exception e) { }
      });
      if (met[0])
        return;
    }
    throw new AssertionError("not reached in 15 s");
  }
}
