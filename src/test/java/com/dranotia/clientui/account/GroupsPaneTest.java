package com.dranotia.clientui.account;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;

import core.ElementIterator;
import core.ListElem;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import purple.CoreServiceImpl;

/**
 * The group wizard's pages over the server: Finish on a new group makes it with the checked
 * accounts; on an existing group it renames it and drops an unchecked member. The groups table's
 * Remove then removes it.
 */
public class GroupsPaneTest
{
  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; !condition.call(); i++)
    {
      assertTrue(i < 100);
      Thread.sleep(100);
    }
  }

  static Hashtable finish(OutputConduit conduit, String operation, String group, String name, String member, boolean check) throws Exception
  {
    Hashtable paneParams = new Hashtable();
    paneParams.put("operation", operation);
    paneParams.put("accountsObject", "accounts");
    paneParams.put("groupElement", group);
    Hashtable params = new Hashtable();
    params.put("group", paneParams);
    params.put("type", "group");
    params.put("numberOfPanels", "3");
    params.put("paneNumber", "0");
    GroupsPane[] panes = new GroupsPane[1];
    SwingUtilities.invokeAndWait(() -> panes[0] = (GroupsPane)conduit.requestVisualProxy("clientui.account.GroupsPane", params));
    GroupsPane pane = panes[0];
    NamePanel names = (NamePanel)pane._nameProxy;
    ListModel accounts = names._groupMemberPanel._list.getModel();
    // the account is listed (under its name, checked when in the group) before it is (un)checked
    waitFor(() -> {
      for (int i = 0; i < accounts.getSize(); i++)
        if (accounts.getElementAt(i).toString().equals(member) && names._groupMemberPanel._list.isSelectedIndex(i) != check)
        {
          if (check)
            names._groupMemberPanel._list.setSelectedIndex(i);
          else
            names._groupMemberPanel._list.clearSelection();
          return true;
        }
      return false;
    });
    SwingUtilities.invokeAndWait(() -> names._nameGroup.setText(name));
    final BlockingQueue<Boolean> done = new ArrayBlockingQueue<Boolean>(1);
    pane.synchronize(new SynchronizationListener() {
      public void synchronizationSucceeded(VisualProxy proxy) { done.add(true); }
      public void synchronizationFailed(VisualProxy proxy) { done.add(false); }
    });
    assertEquals(Boolean.TRUE, done.poll(10, TimeUnit.SECONDS));
    return paneParams;
  }

  @Test
  public void groupMadeRenamedAndRemoved() throws Exception
  {
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("rmi.registry.port", String.valueOf(port));
    LocateRegistry.createRegistry(port).rebind("CoreService", CoreServiceImpl.getInstance());
    OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
    String login = "erin" + System.currentTimeMillis(), office = "Office " + login;
    String user = conduit.callMethod("accounts", "newUser", new ListElem().add(login).add("pw")).stringValue();

    String group = (String)finish(conduit, "Add", "NewGroup", "Sales", login, true).get("groupElement");
    assertEquals("Sales", conduit.callMethod(group, "getName").stringValue());
    assertEquals(user, conduit.callMethod(group, "getUsers").getChild(0).stringValue());

    finish(conduit, "Edit", group, office, login, false);
    assertEquals(office, conduit.callMethod(group, "getName").stringValue());
    assertEquals(0, conduit.callMethod(group, "getUsers").getNumChildren());
    assertEquals(0, conduit.callMethod(user, "getGroups").getNumChildren());

    // the groups table removes the selected group
    SwingUtilities.invokeAndWait(() -> {
      GroupsTablePanel table = (GroupsTablePanel)conduit.requestVisualProxy("clientui.account.GroupsTablePanel");
      for (int row = 0; row < table._table.getRowCount(); row++)
        if (table._table.getValueAt(row, GroupsTablePanel.COLUMN_GROUP_NAME).equals(office))
          table._table.setRowSelectionInterval(row, row);
      table._removeButton.doClick();
    });
    waitFor(() -> {
      for (ElementIterator i = conduit.callMethod("accounts", "getGroups").iterator(); i.hasNext();)
        if (i.next().stringValue().equals(group))
          return false;
      return true;
    });
    conduit.callMethod("accounts", "removeUser", new ListElem().add(user));
    conduit.shutDown();
  }
}
