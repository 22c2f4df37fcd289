package com.dranotia.markvision;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.conduit.ServerStandIn;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;

import java.net.ServerSocket;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The menu bar puts each task at its configured menu entry and leaves out a task that has none.
 */
public class MarkVisionMenuTest
{
  @Test
  public void taskWithAndWithoutMenuEntry() throws Exception
  {
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    ServerStandIn server = new ServerStandIn(port);
    System.setProperty("rmi.registry.port", String.valueOf(port));
    OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
    try
    {
      MarkVisionMenu menu = new MarkVisionMenu(conduit);
      SwingUtilities.invokeAndWait(() -> {});
      Task discovery = TaskEnumerator.getInstance(conduit).getTask("Discovery");
      assertEquals("Discovery...", ((JMenuItem)discovery.get("menuItem")).getText());

      SwingUtilities.invokeAndWait(() -> {
        menu.removeMenuItem(discovery);
        menu._tasks.remove(discovery);
        menu._menuKeys.remove("Discovery");
        menu.addMenuItem(discovery);
        // A task without a menu entry is removed without error.
        menu.removeMenuItem(new Task("NoMenuEntry", "No menu entry", null, true));
      });
      assertFalse(menu._tasks.contains(discovery));
    }
    finally
    {
      conduit.shutDown();
      server.stop();
    }
  }
}
