/*
 * Drives the account and group wizards and tables against a real CoreServiceImpl, published in an
 * RMI registry in this JVM and reached through a DataModelImpl over a Conduit to 127.0.0.1.
 * Helpers build the nested Hashtable parameters the panes expect, create the panes on the Swing
 * thread, poll with waitFor, and save through synchronize, waiting on a queue for the result. Each
 * test makes accounts, groups and folders whose names carry a millisecond suffix, and removes them
 * through the same conduit when done.
 */
package com.dranotia.clientui.account;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.folder.accountstree.Tree;
import com.dranotia.clientui.folder.selectiontree.RootNode;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.util.ListPickPanel;
import com.dranotia.util.SortedComboBoxModel;

import core.ElementIterator;
import core.ListElem;
import core.MapElem;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import purple.CoreServiceImpl;

/**
 * The group wizard's pages over the server: Finish on a new group makes it with the checked
 * accounts and the folder picked on its Device access page; on an existing group it renames it
 * and drops an unchecked member. The groups table's Remove then removes it.
 */
public class GroupsPaneTest
{
  /**
   * Polls the condition on the calling thread every 100 ms. The assertion fails once i reaches 100
   * with the condition still false, so the wait is about 10 s (101 calls, 100 sleeps).
   */
  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; !condition.call(); i++)
    {
      assertTrue(i < 100);
      Thread.sleep(100);
    }
  }

  /**
   * Opens the group wizard for operation ("Add" with "NewGroup", or "Edit" with a group's object
   * name). It sets member checked or unchecked, types name and, when folder is given, picks it on
   * the Device access page, then saves and asserts success. It returns the pane's own parameter
   * table; after Add the caller reads the new group's object name from its groupElement.
   */
  static Hashtable finish(OutputConduit conduit, String operation, String group, String name, String member, boolean check, String folder) throws Exception
  {
    // The inner table goes under the "group" key. The outer one says the wizard has 3 pages and
    // opens at page 0.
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
    // The pane is made on the Swing thread, and a one-slot array carries it out of the lambda.
    SwingUtilities.invokeAndWait(() -> panes[0] = (GroupsPane)conduit.requestVisualProxy("clientui.account.GroupsPane", params));
    GroupsPane pane = panes[0];
    NamePanel names = (NamePanel)pane._nameProxy;
    ListModel accounts = names._groupMemberPanel._list.getModel();
    // the account is listed (under its name, checked when in the group) before it is (un)checked
    waitFor(() -> {
      // Returns true only after changing the member's selection. If the member is not listed yet,
      // or its selection already equals check, polling goes on, so this also waits for the group's
      // current members to be loaded as selected.
      for (int i = 0; i < accounts.getSize(); i++)
        if (accounts.getElementAt(i).toString().equals(member) && names._groupMemberPanel._list.isSelectedIndex(i) != check)
        {
          // setSelectedIndex leaves only this account selected; clearSelection unselects every
          // account.
          if (check)
            names._groupMemberPanel._list.setSelectedIndex(i);
          else
            names._groupMemberPanel._list.clearSelection();
          return true;
        }
      return false;
    });
    SwingUtilities.invokeAndWait(() -> names._nameGroup.setText(name));
    // the Device access page's tree picks the folder
    if (folder != null)
      SwingUtilities.invokeAndWait(() -> {
        // Two Next events move from page 0 to page 2, the Device access page.
        pane.eventOccurred(pane, "Next", 0);
        pane.eventOccurred(pane, "Next", 0);
        ((AccessFolders)((DeviceAccessPanel)pane._deviceAccessProxy).folderAccess).selectedFolders(folder);
      });
    if (folder != null)
    {
      // the picked folder shows checked; a click off any row is no hit
      JTree tree = (JTree)((AccessFolders)((DeviceAccessPanel)pane._deviceAccessProxy).folderAccess)._tree;
      // Renders a node for the picked folder. The renderer's component is a JPanel whose first
      // child is the check box.
      Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree, new RootNode(null, folder, conduit), false, false, true, 0, false);
      assertTrue(((JCheckBox)((JPanel)cell).getComponent(0)).isSelected());
      // y = 5000 lies below every row, so the click must not count as a check box hit.
      assertFalse(((Tree)tree).inCheckBoxHitRegion(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5000, 1, false)));
    }
    // save returns null after 10 s without an answer, which also fails this assertion.
    assertEquals(Boolean.TRUE, save(pane));
    return paneParams;
  }

  /**
   * Made once in startServer and shared by every test in the class.
   */
  static OutputConduit conduit;

  @BeforeClass
  public static void startServer() throws Exception
  {
    int port;
    // Binding port 0 gets a free port, and the socket is closed before the registry takes it.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    // Set before the registry, the service and the client Conduit are made, so all of them use the
    // loopback address and this port.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("rmi.registry.port", String.valueOf(port));
    LocateRegistry.createRegistry(port).rebind("CoreService", CoreServiceImpl.getInstance());
    conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
  }

  @AfterClass
  public static void stopConduit()
  {
    conduit.shutDown();
  }

  @Test
  public void groupMadeRenamedAndRemoved() throws Exception
  {
    // The time suffix keeps the login unique from run to run. The folder name is derived from it,
    // so the edit can rename the group to that same text.
    String login = "erin" + System.currentTimeMillis(), office = "Office " + login;
    // newUser returns the new account's object name, which is used for the checks and the cleanup.
    String user = conduit.callMethod("accounts", "newUser", new ListElem().add(login).add("pw")).stringValue();

    // GetFolders gives the folders object. addFolder returns the new folder's object name, which
    // the wizard's tree picks.
    String folders = conduit.callRule("GetFolders").stringValue();
    String folder = conduit.callMethod(folders, "addFolder", new ListElem().add(office)).stringValue();
    // A new group named "Sales" with the account checked and the folder picked. The three
    // assertions read each part back from the server.
    String group = (String)finish(conduit, "Add", "NewGroup", "Sales", login, true, folder).get("groupElement");
    assertEquals("Sales", conduit.callMethod(group, "getName").stringValue());
    assertEquals(folder, conduit.callMethod(group, "getFolders").getChild(0).stringValue());
    assertEquals(user, conduit.callMethod(group, "getUsers").getChild(0).stringValue());

    // Renames the group and unchecks the account. Membership must then be gone from both the
    // group's and the account's side.
    finish(conduit, "Edit", group, office, login, false, null);
    assertEquals(office, conduit.callMethod(group, "getName").stringValue());
    assertEquals(0, conduit.callMethod(group, "getUsers").getNumChildren());
    assertEquals(0, conduit.callMethod(user, "getGroups").getNumChildren());

    // the groups table removes the selected group
    SwingUtilities.invokeAndWait(() -> {
      // Selects the row whose name is the renamed group, then clicks Remove, all on the Swing
      // thread.
      GroupsTablePanel table = (GroupsTablePanel)conduit.requestVisualProxy("clientui.account.GroupsTablePanel");
      for (int row = 0; row < table._table.getRowCount(); row++)
        if (table._table.getValueAt(row, GroupsTablePanel.COLUMN_GROUP_NAME).equals(office))
          table._table.setRowSelectionInterval(row, row);
      table._removeButton.doClick();
    });
    // Removal is asynchronous, so the accounts object's group list is polled until the group's
    // object name is absent.
    waitFor(() -> {
      for (ElementIterator i = conduit.callMethod("accounts", "getGroups").iterator(); i.hasNext();)
        if (i.next().stringValue().equals(group))
          return false;
      return true;
    });
    // Cleanup of the account and the folder made above.
    conduit.callMethod("accounts", "removeUser", new ListElem().add(user));
    conduit.callMethod(folders, "removeFolder", new ListElem().add(office));
  }

  /** The details view asked for without prefs is made, for a new account. */
  @Test
  public void detailsViewWithoutPrefsShowsANewAccount() throws Exception
  {
    VisualProxy[] view = new VisualProxy[1];
    SwingUtilities.invokeAndWait(() -> view[0] = conduit.requestVisualProxy("clientui.account.ViewAccountGroupDetails"));
    // Without prefs the view must come up as the accounts view, so its title equals the
    // ViewUserAccounts label.
    assertEquals(VisualProxy._labels.getString("ViewUserAccounts"), view[0].getTitle());
    SwingUtilities.invokeAndWait(view[0]::shutDown);
  }

  /**
   * Drops the save outcome, for tests that check the result on the server by polling instead.
   */
  static final SynchronizationListener IGNORED = new SynchronizationListener() {
    public void synchronizationSucceeded(VisualProxy proxy) {}
    public void synchronizationFailed(VisualProxy proxy) {}
  };

  /**
   * One name per class load, shared by several tests. The "P", "Pw " and "Two " prefixes keep
   * their accounts and groups apart.
   */
  static final String FRANK = "frank" + System.currentTimeMillis();

  /**
   * Like finish's parameters, but under the "account" key with accountElement. In these tests that
   * is "NewAccount", "CopyOf" plus a user's object name, or an existing account for Edit.
   */
  static AccountsPane accountPane(String operation, String account) throws Exception
  {
    Hashtable paneParams = new Hashtable();
    paneParams.put("operation", operation);
    paneParams.put("accountsObject", "accounts");
    paneParams.put("accountElement", account);
    Hashtable params = new Hashtable();
    params.put("account", paneParams);
    params.put("type", "account");
    params.put("numberOfPanels", "3");
    params.put("paneNumber", "0");
    AccountsPane[] panes = new AccountsPane[1];
    SwingUtilities.invokeAndWait(() -> panes[0] = (AccountsPane)conduit.requestVisualProxy("clientui.account.AccountsPane", params));
    return panes[0];
  }

  /** The account wizard at its privileges page, once the tasks are listed. */
  static AccountsPane privileges(String operation, String account) throws Exception
  {
    // One-slot array so the Swing-thread lambda can reach the pane.
    AccountsPane[] panes = { accountPane(operation, account) };
    SwingUtilities.invokeAndWait(() -> {
      ((NamePanel)panes[0]._nameProxy)._name.setText(FRANK);
      // One Next from the name page. The wait then needs more than two listed tasks, because the
      // caller picks the first two.
      panes[0].eventOccurred(panes[0], "Next", 0);
    });
    waitFor(() -> ((PrivilegePanel)panes[0]._privilegeProxy).choosePrivilege.getLeftListContents().size() > 2);
    return panes[0];
  }

  /** A new account gets the picked privileges, the table counts them, Edit takes one off. */
  @Test
  public void accountPrivilegesSavedAndRemoved() throws Exception
  {
    AccountsPane pane = privileges("Add", "NewAccount");
    ListPickPanel pick = ((PrivilegePanel)pane._privilegeProxy).choosePrivilege;
    // The first two available tasks are moved to the right (granted) list.
    Object[] picked = pick.getLeftListContents().subList(0, 2).toArray();
    SwingUtilities.invokeAndWait(() -> { for (Object task : picked) pick.addItemToRight(task); });
    // Not waited on; the following poll confirms the save on the server.
    pane.synchronize(IGNORED);
    // The two picked tasks' ids, passed to getPrivileges so the server is asked about just these.
    ListElem ids = new ListElem().add(((Task)picked[0]).getId()).add(((Task)picked[1]).getId());
    String[] user = new String[1];
    // Walks every account, leaving each one's object name in user[0]. It returns from the one
    // named FRANK, so user[0] ends on it, and succeeds once both picked privileges are held.
    waitFor(() -> {
      for (ElementIterator i = conduit.callMethod("accounts", "getUsers").iterator(); i.hasNext();)
        if (conduit.callMethod(user[0] = i.next().stringValue(), "getName").stringValue().equals(FRANK))
          return conduit.callMethod(user[0], "getPrivileges", ids).getNumChildren() == 2;
      return false;
    });
    Object[] shown = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      AccountsTablePanel table = (AccountsTablePanel)conduit.requestVisualProxy("clientui.account.AccountsTablePanel");
      for (int row = 0; row < table._table.getRowCount(); row++)
        if (table._table.getValueAt(row, AccountsTablePanel.COLUMN_ACCOUNT_NAME).equals(FRANK))
          shown[0] = table._table.getValueAt(row, AccountsTablePanel.COLUMN_PRIVILEGES);
    });
    // The privileges column reads "2 of " followed by the total.
    assertTrue(shown[0].toString().startsWith("2 of "));

    // The wait for both privileges on the right keeps the removal from running before the
    // account's privileges are loaded.
    AccountsPane edit = privileges("Edit", user[0]);
    ListPickPanel editPick = ((PrivilegePanel)edit._privilegeProxy).choosePrivilege;
    waitFor(() -> editPick.getRightListContents().size() == 2);
    SwingUtilities.invokeAndWait(() -> editPick.removeItemFromRight(picked[0]));
    edit.synchronize(IGNORED);
    // Exactly one of the two ids remains granted after the edit.
    waitFor(() -> conduit.callMethod(user[0], "getPrivileges", ids).getNumChildren() == 1);
    conduit.callMethod("accounts", "removeUser", new ListElem().add(user[0]));
  }

  /** A new account's privileges page shows the privileges of the group now picked, not of one picked before. */
  @Test
  public void newAccountPrivilegesFollowGroupChange() throws Exception
  {
    String name = "P" + FRANK;
    String group = conduit.callMethod("accounts", "newGroup", new ListElem().add(name)).stringValue();
    // Grants the group the "Discovery" privilege with an empty map as its value, so that group's
    // privileges page shows exactly one on the right.
    MapElem granted = new MapElem();
    granted.addChild("Discovery", new MapElem());
    conduit.callMethod(group, "addPrivileges", new ListElem().add(granted));
    AccountsPane pane = accountPane("Add", "NewAccount");
    NamePanel names = (NamePanel)pane._nameProxy;
    ListPickPanel pick = ((PrivilegePanel)pane._privilegeProxy).choosePrivilege;
    // The group combo fills asynchronously, so the wait is for the group to be listed before it is
    // chosen.
    waitFor(() -> ((SortedComboBoxModel)names._group.getModel()).getIndexOf(name) != -1);
    SwingUtilities.invokeAndWait(() -> { names._group.setSelectedItem(name); pane.eventOccurred(pane, "Next", 0); });
    waitFor(() -> pick.getRightListContents().size() == 1);
    SwingUtilities.invokeAndWait(() -> {
      // Back to the name page to switch the group to the None label, then forward again.
      pane.eventOccurred(pane, "Previous", 0);
      names._group.setSelectedItem(VisualProxy._labels.getString("None"));
      pane.eventOccurred(pane, "Next", 0);
    });
    // An empty task on the Swing thread makes anything queued there before it finish before the
    // right list is counted.
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals(0, pick.getRightListContents().size());
    // Closes the pane before its group is removed.
    pane.shutDown();
    conduit.callMethod("accounts", "removeGroup", new ListElem().add(group));
  }

  /** Finish on a copy makes an account in the source's group; Finish on an account gone from the server fails. */
  @Test
  public void accountCopiedAndFailedSaveReported() throws Exception
  {
    String login = "gina" + System.currentTimeMillis();
    String group = conduit.callMethod("accounts", "newGroup", new ListElem().add("G" + login)).stringValue();
    String user = conduit.callMethod("accounts", "newUser", new ListElem().add(login).add("pw")).stringValue();
    // Putting the source account in a group lets the copy's group be checked.
    conduit.callMethod(user, "addGroup", new ListElem().add(group));
    // "CopyOf" followed by the source account's object name opens the wizard on a copy.
    AccountsPane copy = accountPane("Add", "CopyOf" + user);
    NamePanel names = (NamePanel)copy._nameProxy;
    // Waits until the copy's page has loaded the source's group and a name ending in the source
    // login.
    waitFor(() -> ("G" + login).equals(names._group.getSelectedItem()) && names._name.getText().endsWith(login));
    assertEquals(Boolean.TRUE, save(copy));
    // After saving, the new account's object name is read from the pane's own "account" table.
    String made = (String)((Hashtable)copy._hash.get("account")).get("accountElement");
    assertEquals(group, conduit.callMethod(made, "getGroups").getChild(0).stringValue());
    // The copy keeps the source's group and its password "pw".
    assertEquals("pw", conduit.callMethod(made, "getPassword").stringValue());

    AccountsPane edit = accountPane("Edit", made);
    waitFor(() -> ((NamePanel)edit._nameProxy)._name.getText().endsWith(login));
    SwingUtilities.invokeAndWait(() -> ((NamePanel)edit._nameProxy)._name.setText("Other " + login));
    // The account is deleted on the server before Edit saves, so the save must report failure.
    conduit.callMethod("accounts", "removeUser", new ListElem().add(made));
    assertEquals(Boolean.FALSE, save(edit));
    // Cleanup of the source account and the group.
    conduit.callMethod("accounts", "removeUser", new ListElem().add(user));
    conduit.callMethod("accounts", "removeGroup", new ListElem().add(group));
  }

  /** The group wizard's Finish (EVENT_COMPLETE) stays off (EVENT_INCOMPLETE) for a new group until a name is typed. */
  @Test
  public void newGroupCompleteOnlyWithName() throws Exception
  {
    Hashtable paneParams = new Hashtable();
    paneParams.put("operation", "Add");
    paneParams.put("accountsObject", "accounts");
    paneParams.put("groupElement", "NewGroup");
    Hashtable params = new Hashtable();
    params.put("group", paneParams);
    params.put("type", "group");
    params.put("numberOfPanels", "3");
    params.put("paneNumber", "0");
    int[] last = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      GroupsPane pane = (GroupsPane)conduit.requestVisualProxy("clientui.account.GroupsPane", params);
      // as the wizard dialog does: it listens, then refreshes the pane
      pane.registerForEvent(MVEventListener.EVENT_INCOMPLETE, (source, data, id) -> { last[0] = id; return true; });
      pane.registerForEvent(MVEventListener.EVENT_COMPLETE, (source, data, id) -> { last[0] = id; return true; });
      // The listeners are added before refresh, so the state refresh reports is caught.
      pane.refresh();
      // No name yet, so the Finish state is INCOMPLETE.
      assertEquals(MVEventListener.EVENT_INCOMPLETE, last[0]);
      ((NamePanel)pane._nameProxy)._nameGroup.setText("Sales");
      assertEquals(MVEventListener.EVENT_COMPLETE, last[0]);
      ((NamePanel)pane._nameProxy)._nameGroup.setText(" ");
      assertEquals(MVEventListener.EVENT_INCOMPLETE, last[0]);
      pane.shutDown();
    });
  }

  /** The account wizard's Finish stays off (EVENT_INCOMPLETE) while the password and its confirmation differ. */
  @Test
  public void accountCompleteOnlyWithConfirmedPassword() throws Exception
  {
    AccountsPane pane = accountPane("Add", "NewAccount");
    NamePanel names = (NamePanel)pane._nameProxy;
    int[] last = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      pane.registerForEvent(MVEventListener.EVENT_INCOMPLETE, (source, data, id) -> { last[0] = id; return true; });
      pane.registerForEvent(MVEventListener.EVENT_COMPLETE, (source, data, id) -> { last[0] = id; return true; });
      // With both password fields empty they match, so a name alone gives COMPLETE.
      names._name.setText("Pw " + FRANK);
      assertEquals(MVEventListener.EVENT_COMPLETE, last[0]);
      // A password without its confirmation does not match, so Finish goes off again.
      names._password.setText("secret");
      assertEquals(MVEventListener.EVENT_INCOMPLETE, last[0]);
      names._confirmPassword.setText("secret");
      assertEquals(MVEventListener.EVENT_COMPLETE, last[0]);
      pane.shutDown();
    });
  }

  /** On the account wizard's Device access page a click on each of two folders' check boxes gives the account both. */
  @Test
  public void accountGetsTwoFoldersByClicks() throws Exception
  {
    // Two new folders under the folders object from GetFolders. Each addFolder returns the object
    // name that the tree rows are compared with.
    String folders = conduit.callRule("GetFolders").stringValue();
    String lab = conduit.callMethod(folders, "addFolder", new ListElem().add("Lab " + FRANK)).stringValue();
    String office = conduit.callMethod(folders, "addFolder", new ListElem().add("Office " + FRANK)).stringValue();
    AccountsPane pane = accountPane("Add", "NewAccount");
    JTree tree = (JTree)((AccessFolders)((DeviceAccessPanel)pane._deviceAccessProxy).folderAccess)._tree;
    // The tree fills asynchronously; the wait is for more than two rows.
    waitFor(() -> tree.getRowCount() > 2);
    SwingUtilities.invokeAndWait(() -> {
      ((NamePanel)pane._nameProxy)._name.setText("Two " + FRANK);
      // painted once, as shown, so the tree knows where a folder's name begins
      tree.setSize(tree.getPreferredSize());
      // Painting into an off-screen image lays out the rows, so getRowBounds gives real places.
      tree.paint(new java.awt.image.BufferedImage(tree.getWidth(), tree.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
      for (int row = 0; row < tree.getRowCount(); row++)
      {
        // A row's node text is compared with the two folder object names.
        String folder = tree.getPathForRow(row).getLastPathComponent().toString();
        java.awt.Rectangle bounds = tree.getRowBounds(row);
        // The click lands 5 px into the row at half its height, where the row begins, and each of
        // the two folders is clicked once.
        if (folder.equals(lab) || folder.equals(office))
          tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, bounds.x + 5, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1));
      }
    });
    // Both clicked folders must be saved with the new account.
    assertEquals(Boolean.TRUE, save(pane));
    String user = (String)((Hashtable)pane._hash.get("account")).get("accountElement");
    assertEquals(2, conduit.callMethod(user, "getFolders").getNumChildren());
    conduit.callMethod("accounts", "removeUser", new ListElem().add(user));
    conduit.callMethod(folders, "removeFolder", new ListElem().add("Lab " + FRANK));
    conduit.callMethod(folders, "removeFolder", new ListElem().add("Office " + FRANK));
  }

  /** The folder trees' root, the root folder (which has no name), reads All Devices. */
  @Test
  public void rootFolderReadsAllDevices() throws Exception
  {
    // The RootNode is built on the folders object that GetFolders returns.
    assertEquals("All Devices", new RootNode(null, conduit.callRule("GetFolders").stringValue(), conduit).getName());
  }

  /** A press on the administrator's row selects the administrator's account for Edit. */
  @Test
  public void adminRowSelectable() throws Exception
  {
    // Selects the row whose group column reads Administrator.
    SwingUtilities.invokeAndWait(() -> {
      AccountsTablePanel table = (AccountsTablePanel)conduit.requestVisualProxy("clientui.account.AccountsTablePanel");
      for (int row = 0; row < table._table.getRowCount(); row++)
        if (table._table.getValueAt(row, AccountsTablePanel.COLUMN_GROUP_ASSOCIATION).equals("Administrator"))
          table._table.setRowSelectionInterval(row, row);
      // Calls each of the table's mouse listeners directly with a press, so the table reacts to
      // the selection as it would to a real press.
      for (java.awt.event.MouseListener listener : table._table.getMouseListeners())
        listener.mousePressed(new MouseEvent(table._table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
      assertTrue(table._editButton.isEnabled());
    });
  }

  /**
   * Saves the pane and waits up to 10 s for its outcome. It returns TRUE or FALSE from the
   * listener, or null when neither came in time.
   */
  static Boolean save(VisualProxy pane) throws Exception
  {
    // One slot, for the one answer that synchronize gives.
    final BlockingQueue<Boolean> done = new ArrayBlockingQueue<Boolean>(1);
    pane.synchronize(new SynchronizationListener() {
      public void synchronizationSucceeded(VisualProxy proxy) { done.add(true); }
      public void synchronizationFailed(VisualProxy proxy) { done.add(false); }
    });
    return done.poll(10, TimeUnit.SECONDS);
  }
}
