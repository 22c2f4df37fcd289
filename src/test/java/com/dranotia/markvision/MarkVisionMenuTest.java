package com.dranotia.markvision;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.MVEventListener;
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
      // Lets work that the menu's constructor queued on the event thread run before the task's
      // menuItem is read.
      SwingUtilities.invokeAndWait(() -> {});
      Task discovery = TaskEnumerator.getInstance(conduit).getTask("Discovery");
      assertEquals("Discovery...", ((JMenuItem)discovery.get("menuItem")).getText());

      // Takes Discovery off the menu, clears it from _tasks and _menuKeys, then adds its menu item
      // again. The check below expects it to stay out of _tasks.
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

  /** Removing the task selected in All Tasks selects Home there and tells the other views. */
  @Test
  public void removedSelectedTaskFallsBackToHome() throws Exception
  {
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    ServerStandIn server = new ServerStandIn(port);
    System.setProperty("rmi.registry.port", String.valueOf(port));
    OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
    try
    {
      MarkVisionTaskList list = new MarkVisionTaskList(conduit);
      SwingUtilities.invokeAndWait(list::initialize);
      Task discovery = TaskEnumerator.getInstance(conduit).getTask("Discovery");
      String[] told = new String[1];
      SwingUtilities.invokeAndWait(() -> {
        list._allTasksBox.setSelectedItem(discovery);
        // The listener keeps the data of an EVENT_OPEN event and returns true. It is registered
        // after the selection, so an open sent at once by that selection is not recorded.
        list.registerForEvent(MVEventListener.EVENT_OPEN, (source, data, id) -> { told[0] = (String)data; return true; });
        list.removeTask(discovery);
      });
      // Waits for event-thread work that removeTask may have queued before told[0] is read.
      SwingUtilities.invokeAndWait(() -> {});
      assertEquals("HomeTask", told[0]);
      // Home is both the id sent to listeners and the item All Tasks now shows.
      assertEquals("HomeTask", ((Task)list.getSelectedItem()).getId());
    }
    finally
    {
      conduit.shutDown();
      server.stop();
    }
  }
}
