/*
 * Mirrors the server's folder hierarchy in a JTree. It keeps _nodes (object name to node) and
 * _names (object name to display name) in step, and observes newFolder on every folder it builds.
 * Server reads run in folderNode on the calling thread, and every change to the model is queued to
 * the event thread. A node whose object name starts with NewFolder comes from addNewFolder on the
 * button. When a folder later arrives under a parent that still holds such a node, removeNewFolder
 * is called and the arriving folder is selected instead. Selection changes are sent as object
 * names joined by ';'.
 */
package com.dranotia.clientui.folder.tree;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The server's folders (from the rule GetFolders down, by getFolders) by name. Selecting folders
 * sends event 0 with their object names joined by ';' ("Selection" "Single" allows one). A folder
 * added on the server ("newFolder") appears under its parent. With "NewFolder" "true" a button puts
 * a new folder (TreeConduitAdapter's stand-in, selected for configuring) under the selected folder;
 * once the server has made it, the stand-in gives way to it.
 */
public class Tree extends MVPanel implements EventListener, TreeSelectionListener
{
    /**
     * The model's own root is hidden and only holds the top folder.
     */
    DefaultTreeModel _model = new DefaultTreeModel(new DefaultMutableTreeNode("Root"));
    JTree            _tree = new JTree(_model);
    /**
     * Filled by folderNode. shutDown walks its keys to remove each observer.
     */
    Hashtable        _nodes = new Hashtable();
    Hashtable        _names = new Hashtable();

    /**
     * Builds the node and its whole subtree depth first, recording each folder in both tables and
     * observing it, before the caller inserts the result into the model.
     */
    DefaultMutableTreeNode folderNode(String folder) throws OutputConduitException
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(folder);
        _nodes.put(folder, node);
        String name = _conduit.callMethod(folder, "getName").stringValue();
        // the root folder has no name of its own
        _names.put(folder, name.length() == 0 ? _labels.getString("AllDevices") : name);
        _conduit.addObserver(folder, "newFolder", this, new AddObserverAdapter());
        for (ElementIterator i = _conduit.callMethod(folder, "getFolders").iterator(); i.hasNext(); )
            node.add(folderNode(i.next().stringValue()));
        return node;
    }

    public void initialize()
    {
        try
        {
            final DefaultMutableTreeNode root = folderNode(_conduit.callRule("GetFolders").stringValue());
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    _model.insertNodeInto(root, (DefaultMutableTreeNode)_model.getRoot(), 0);
                    _tree.makeVisible(new TreePath(root.getPath()));
                    _tree.expandPath(new TreePath(root.getPath()));
                }
            });
        }
        catch (OutputConduitException e)
        {
            eventOccurred(this, _labels.getString("Error"), MVEventListener.EVENT_ERRORMESSAGE);
        }
    }

    public void event(String folder, String event, Element data)
    {
        // The observed folder is the parent under which a new folder is placed.
        final DefaultMutableTreeNode parent = (DefaultMutableTreeNode)_nodes.get(folder);
        if (event.equals("folderRemoved"))
        {
            // The node is dropped from _nodes at once, but it leaves the model only when the
            // queued task runs.
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)_nodes.remove(data.stringValue());
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    _model.removeNodeFromParent(node);
                }
            });
            return;
        }
        try
        {
            final DefaultMutableTreeNode node = folderNode(data.stringValue());
            // the stand-in, or the folder made in its place, is selected
            final boolean select = data.stringValue().startsWith("NewFolder") || _nodes.containsKey("NewFolder" + folder);
            if (!data.stringValue().startsWith("NewFolder") && select)
                _conduit.callMethod(folder, "TreeConduitAdapter.removeNewFolder", new ListElem(), new MethodAdapter());
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // New folders are added as the parent's last child.
                    _model.insertNodeInto(node, parent, parent.getChildCount());
                    if (select)
                        _tree.setSelectionPath(new TreePath(node.getPath()));
                }
            });
        }
        catch (OutputConduitException e)
        {
        }
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        String selection = "";
        TreePath[] paths = _tree.getSelectionPaths();
        // With nothing selected the paths are null and an empty string is sent.
        for (int i = 0; paths != null && i < paths.length; i++)
            selection += (i > 0 ? ";" : "") + ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
        eventOccurred(this, selection, 0);
    }

    /**
     * Event 1 with no folder from the page configuring the stand-in (its Cancel) takes the stand-in
     * out again; the emptied selection then closes that page.
     */
    public boolean eventOccurred(Object src, Object param, int eventID)
    {
        Object selected = _tree.getLastSelectedPathComponent();
        // Only acts when the last selected node's object name starts with NewFolder. That node's
        // own name is passed to removeNewFolder.
        if (eventID == 1 && "".equals(param) && selected != null
            && ((String)((DefaultMutableTreeNode)selected).getUserObject()).startsWith("NewFolder"))
            _conduit.callMethod((String)((DefaultMutableTreeNode)selected).getUserObject(), "TreeConduitAdapter.removeNewFolder", new ListElem(), new MethodAdapter());
        // The event is always passed on, whether or not a node was removed.
        return super.eventOccurred(src, param, eventID);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        _tree.setEnabled(enabled);
    }

    public void shutDown()
    {
        RemoveObserverAdapter adapter = new RemoveObserverAdapter();
        // One adapter serves every removal.
        for (Enumeration e = _nodes.keys(); e.hasMoreElements(); )
            _conduit.removeObserver((String)e.nextElement(), "newFolder", this, adapter);
        super.shutDown();
    }

    public Tree(OutputConduit conduit, Hashtable params)
    {
        // Every conduit call here, including the TreeConduitAdapter.* methods, goes through the
        // TreeConduitAdapter built around the given conduit.
        super(new TreeConduitAdapter(conduit));
        setLayout(new BorderLayout());
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        // Any value other than "Single", or none at all, allows several separate folders to be
        // selected.
        _tree.getSelectionModel().setSelectionMode("Single".equals(params.get("Selection"))
            ? TreeSelectionModel.SINGLE_TREE_SELECTION : TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        _tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean focus)
            {
                // The hidden root has no entry, so its own value is drawn. Leaf is forced false so
                // that every folder gets a folder icon.
                Object name = _names.get(((DefaultMutableTreeNode)value).getUserObject());
                return super.getTreeCellRendererComponent(tree, name == null ? value : name, selected, expanded, false, row, focus);
            }
        });
        _tree.addTreeSelectionListener(this);
        add(_tree, BorderLayout.CENTER);
        if ("true".equals(params.get("NewFolder")))
        {
            JButton newFolder = new JButton(_labels.getString("NewFolder"));
            newFolder.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    TreePath path = _tree.getSelectionPath();
                    // With nothing selected, the new folder goes under the top folder. This
                    // requires initialize to have inserted it, since getFirstChild throws when the
                    // hidden root has no children.
                    Object parent = path != null ? path.getLastPathComponent() : ((DefaultMutableTreeNode)_model.getRoot()).getFirstChild();
                    _conduit.callMethod((String)((DefaultMutableTreeNode)parent).getUserObject(), "TreeConduitAdapter.addNewFolder", new ListElem(), new MethodAdapter());
                }
            });
            add(newFolder, BorderLayout.SOUTH);
        }
    }
}
