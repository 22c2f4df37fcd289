package com.dranotia.clientui.folder.selectiontree;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;

import core.ElementIterator;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A folder of the server and, as children, its subfolders (read with the folder's getFolders).
 * The node's string is the folder's object name; its display name comes from getName (the root
 * folder's is All Devices).
 */
public class RootNode extends DefaultMutableTreeNode
{
    DefaultTreeModel _model;
    String           _name;
    boolean          _selected;
    boolean          _enabled = true;

    /**
     * Builds the whole subtree at once, with one getName and one getFolders call per folder. An
     * OutputConduitException from any subfolder abandons the entire tree.
     */
    public RootNode(DefaultTreeModel model, String folder, OutputConduit conduit)
        throws OutputConduitException
    {
        super(folder, true);
        _model = model;
        _name = conduit.callMethod(folder, "getName").stringValue();
        // the root folder has no name of its own
        if (_name.length() == 0)
            _name = VisualProxy._labels.getString("AllDevices");
        for (ElementIterator i = conduit.callMethod(folder, "getFolders").iterator(); i.hasNext(); )
            add(new RootNode(model, i.next().stringValue(), conduit));
    }

    public String getFolder()
    {
        return (String)getUserObject();
    }

    public String getName()
    {
        return _name;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    /**
     * Selects the folders named in the ';'-separated list and deselects the others.
     */
    public void selectFolders(String folders)
    {
        Vector names = new Vector();
        // A null list counts as empty, so every folder is deselected. StringTokenizer skips empty
        // tokens, so ";;" or a trailing ';' adds no name.
        for (StringTokenizer t = new StringTokenizer(folders == null ? "" : folders, ";"); t.hasMoreTokens(); )
            names.add(t.nextToken());
        for (Enumeration e = preorderEnumeration(); e.hasMoreElements(); )
        {
            // The cast holds because every node under this one was made by the constructor.
            RootNode node = (RootNode)e.nextElement();
            node._selected = names.contains(node.getFolder());
            _model.nodeChanged(node);
        }
    }

    public void setEnabled(boolean enabled)
    {
        // Nodes are not reported changed here; the owning Tree repaints afterwards.
        for (Enumeration e = preorderEnumeration(); e.hasMoreElements(); )
            ((RootNode)e.nextElement())._enabled = enabled;
    }

    public void shutDown()
    {
        removeAllChildren();
    }
}
