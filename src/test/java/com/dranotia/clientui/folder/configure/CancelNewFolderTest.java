/*
 * Starts an RMI registry with the CoreServiceImpl singleton, connects a conduit, and builds a
 * container with a split pane: the folder tree on the left and the Configure Folder page on the
 * right. The test presses the tree's second component, a button, and waits for the page and for an
 * extra child under the root's first node. It then calls refresh on the page and waits for the
 * child count to fall back and for the page to be replaced. All Swing access goes through
 * invokeAndWait, and await polls for states the client reaches asynchronously.
 */
package com.dranotia.clientui.folder.configure;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.conduit.Conduit;

import java.awt.Container;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

import purple.CoreServiceImpl;

/**
 * Folder Configuration (tree and page in one container): Cancel on a new folder's page takes the
 * "<New Folder>" stand-in out of the tree again and closes the page.
 */
public class CancelNewFolderTest
{
  /**
   * Checks the condition on the event thread up to 100 times, 100 ms apart, which is about 10
   * seconds. On timeout it returns silently and the assertions that follow fail.
   */
  static void await(java.util.function.BooleanSupplier done) throws Exception
  {
    boolean[] met = new boolean[1];
    for (int i = 0; i < 100; i++)
    {
      SwingUtilities.invokeAndWait(() -> met[0] = done.getAsBoolean());
      if (met[0])
        return;
      Thread.sleep(100);
    }
  }

  @Test
  public void cancelRemovesTheNewFolder() throws Exception
  {
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("rmi.registry.port", String.valueOf(port));
    LocateRegistry.createRegistry(port).rebind("CoreService", CoreServiceImpl.getInstance());
    OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
    try
    {
      Hashtable tree = new Hashtable();
      // Tree parameters: single selection, with new folders allowed.
      tree.put("Selection", "Single");
      tree.put("NewFolder", "true");
      Hashtable task = new Hashtable();
      task.put("Parent", "clientui.folder.tree.Tree");
      task.put("ParentParams", tree);
      task.put("Child", "clientui.folder.configure.ConfigureFolder");
      JSplitPane[] split = new JSplitPane[1];
      // The container is requested on the event thread; its first component is the split pane.
      SwingUtilities.invokeAndWait(() -> split[0] = (JSplitPane)((Container)conduit.requestVisualProxy("clientui.MVSDIContainer", task)).getComponent(0));
      Container parent = (Container)split[0].getLeftComponent();
      JPanel childPanel = (JPanel)split[0].getRightComponent();
      TreeNode root = (TreeNode)((JTree)parent.getComponent(0)).getModel().getRoot();
      await(() -> root.getChildCount() > 0);
      // Number of folders under the root's first child before the new folder is added.
      int folders = root.getChildAt(0).getChildCount();
      SwingUtilities.invokeAndWait(() -> ((JButton)parent.getComponent(1)).doClick());
      await(() -> childPanel.getComponent(0) instanceof ConfigureFolder);
      // The new folder adds exactly one node.
      assertEquals(folders + 1, root.getChildAt(0).getChildCount());

      // Cancel is triggered here by calling refresh on the page, which must take the new node out
      // of the tree again.
      SwingUtilities.invokeAndWait(() -> ((ConfigureFolder)childPanel.getComponent(0)).refresh());
      await(() -> root.getChildAt(0).getChildCount() == folders);
      assertEquals(folders, root.getChildAt(0).getChildCount());
      // the emptied selection puts the "no selection" panel in the page's place
      await(() -> !(childPanel.getComponent(0) instanceof ConfigureFolder));
      assertFalse(childPanel.getComponent(0) instanceof ConfigureFolder);
    }
    finally
    {
      conduit.shutDown();
    }
  }
}
