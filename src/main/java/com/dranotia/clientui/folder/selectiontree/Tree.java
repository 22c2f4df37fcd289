/*
 * Builds a RootNode tree from the folder returned by GetFolders under a hidden root, draws it with
 * FolderNodeRenderer, and toggles a folder's check on each click. The checked set lives in the
 * nodes' _selected flags. _selection keeps the last ';'-joined list so that refresh can store it
 * before initialize has built the nodes; initialize applies it once they are inserted. Enabled
 * state is pushed to every node because the renderer greys each check box from it.
 */
package com.dranotia.clientui.folder.selectiontree;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.folder.accountstree.FolderNodeRenderer;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The server's folders with a check box each. A click checks or unchecks a folder and sends event
 * 0 with the checked folders' object names joined by ';'; refresh(String) checks the folders named.
 */
public class Tree extends MVPanel
{
    /**
     * asksAllowsChildren is true, and RootNode allows children, so folders without subfolders are
     * still drawn as folders.
     */
    DefaultTreeModel _model = new DefaultTreeModel(new DefaultMutableTreeNode("Root"), true);
    JTree            _tree = new JTree(_model);
    RootNode         _root;
    String           _selection = "";

    public void initialize()
    {
        try
        {
            // RootNode's constructor reads the whole folder subtree from the server on this
            // thread. Only the insertion is queued to the event thread.
            _root = new RootNode(_model, _conduit.callRule("GetFolders").stringValue(), _conduit);
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    _model.insertNodeInto(_root, (DefaultMutableTreeNode)_model.getRoot(), 0);
                    // Applies a selection that refresh stored before the nodes existed.
                    _root.selectFolders(_selection);
                    _root.setEnabled(isEnabled());
                    _tree.expandPath(new TreePath(_root.getPath()));
                }
            });
        }
        catch (OutputConduitException e)
        {
            eventOccurred(this, _labels.getString("Error"), MVEventListener.EVENT_ERRORMESSAGE);
        }
    }

    public void refresh(Object selection)
    {
        _selection = (String)selection;
        // Before initialize has built the tree, the selection is only kept for later.
        if (_root != null)
            _root.selectFolders(_selection);
        _tree.repaint();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        _tree.setEnabled(enabled);
        if (_root != null)
            _root.setEnabled(enabled);
        _tree.repaint();
    }

    void toggle(RootNode node)
    {
        node._selected = !node._selected;
        _model.nodeChanged(node);
        String selection = "";
        // The list follows preorder, not click order. Checking b and then a, where a comes first
        // in the tree, gives "a;b".
        for (Enumeration e = _root.preorderEnumeration(); e.hasMoreElements(); )
        {
            RootNode folder = (RootNode)e.nextElement();
            if (folder._selected)
                selection += (selection.length() > 0 ? ";" : "") + folder.getFolder();
        }
        _selection = selection;
        eventOccurred(this, selection, MVEventListener.EVENT_SELECTION);
    }

    public Tree(OutputConduit conduit)
    {
        super(conduit);
        setLayout(new BorderLayout());
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        _tree.setCellRenderer(new FolderNodeRenderer());
        _tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
                // Clicks are ignored while disabled, off any row, or on a node that is not a
                // RootNode.
                if (isEnabled() && path != null && path.getLastPathComponent() instanceof RootNode)
                    toggle((RootNode)path.getLastPathComponent());
            }
        });
        add(_tree, BorderLayout.CENTER);
    }
}
