/*
 * Panel for choosing which folders an account or group may access, showing a folder tree whose
 * checkboxes reflect picked folders and folders inherited from an associated group. The
 * constructor reads the target element and the Add or Edit mode from the supplied hash, then wraps
 * the tree's cell renderer. In Edit mode, initialize registers for the target's folder and group
 * events and replays the target's current folders and group through event. event posts each change
 * onto the conduit under one id, updates _access, _selected and _groupAccess, and repaints the
 * tree on the Swing thread. synchronize sends the difference between picked and current folders
 * back as addFolder and removeFolder calls.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.folder.accountstree.Tree;
import com.dranotia.clientui.folder.accountstree.TreeListener;
import com.dranotia.clientui.folder.selectiontree.RootNode;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellRenderer;

public class AccessFolders extends MVPanel implements EventListener, MVEventListener, TreeListener
{
    /**
     * Folders currently ticked in the tree; the renderer checks these, and synchronize adds any
     * that are not yet in _access.
     */
    LinkedList _selected = new LinkedList();
    /**
     * Folders the target element has according to its addFolder and removeFolder events;
     * synchronize removes any of these that are no longer in _selected.
     */
    LinkedList _access = new LinkedList();
    /**
     * Folders inherited from the associated group, filled by that group's folder events; the
     * renderer checks these and any folder beneath one of them.
     */
    LinkedList _groupAccess = new LinkedList();
    OutputConduit _conduit;
    VisualProxy _tree;
    boolean _initialized;
    /**
     * A value from 0 to 9, fixed per panel and passed as the id to every post, so the event
     * handlers and the shutdown cleanup all go through the same id.
     */
    int _threadId = new Random(System.currentTimeMillis()).nextInt(10);
    Vector _accessFoldersListeners = new Vector();
    private Hashtable _hash;
    /**
     * Snapshot of the associated group's folders, taken when addGroup is handled; synchronize
     * skips adding any picked folder found here. It stays null until a group is associated.
     */
    ListElem _listGroupFolders;
    private String _accountsOrGroups;
    private Hashtable _accountsOrGroupsHash;
    private String _addOrEdit;
    private String _accountElement;
    private String _groupElement;
    /**
     * Element whose folders are edited: NewAccount or NewGroup in Add mode, otherwise the element
     * name from the hash; refresh may later replace it.
     */
    String _targetElement;
    /**
     * Null until set, "None" when no group is associated, otherwise the associated group's element
     * name; event only acts on an addGroup while this is non-null.
     */
    String _groupAssociation;
    String _existingGroup;

    public void initialize()
    {
        try
        {
            // _initialized limits the observer registration to the first call, while the replay
            // below runs on every call.
            if (!_initialized)
            {
                if ((_addOrEdit != null) && (_addOrEdit.equals("Edit")))
                {
                    _conduit.addObserver(_targetElement, "addFolder", this);
                    _conduit.addObserver(_targetElement, "removeFolder", this);
                    _conduit.addObserver(_targetElement, "addGroup", this);
                    _conduit.addObserver(_targetElement, "removeGroup", this);
                }
                _initialized = true;
            }
            if ((_addOrEdit != null) && (_addOrEdit.equals("Edit")))
            {
                // Replaying each current folder as an addFolder event fills _access and _selected
                // through the same posted handler that live updates use.
                Element _elem = _conduit.callMethod(_targetElement, "getFolders");
                for (ElementIterator iter = _elem.iterator(); iter.hasNext(); )
                {
                    Element elem = iter.next();
                    event(_targetElement, "addFolder", elem);
                }
                if ((_groupAssociation != null) && (!(_groupAssociation.equals("None"))))
                {
                    try
                    {
                        // Only the first group returned is replayed, so the panel tracks one
                        // associated group at a time.
                        event(_targetElement, "addGroup", 
                        	_conduit.callMethod(_targetElement, "getGroups").getChild(0));
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            else if ((_groupAssociation != null) && (!(_groupAssociation.equals("None"))))		
            {
            }
        }catch (OutputConduitException oce) {}
    }

    public void refresh(Hashtable hash)
    {
        _hash = hash;
        // The keys are checked in this order, so a hash that holds "group" never changes the
        // target.
        if (_hash.containsKey("group"))
        {
            String group = ((String)_hash.get("group"));
            // The addGroup handler ignores the event while _groupAssociation is null, so it is
            // seeded with "None" first.
            if (_groupAssociation == null)
            {
                _groupAssociation = "None";
            }
            // removeGroup unregisters from the old group and clears _groupAccess before addGroup
            // registers with the new one; both use _accountElement as the object name, so the
            // handler acts on them only when the account is the current target.
            event(_accountElement, "removeGroup", new StringElem(group));
            event(_accountElement, "addGroup", new StringElem(group));
        }
        else if (_hash.containsKey("targetAccount"))
        {
            _accountElement = ((String)_hash.get("targetAccount"));
            _targetElement = _accountElement;
        }
        else if (_hash.containsKey("targetGroup"))
        {
            _groupElement = ((String)_hash.get("targetGroup"));
            _targetElement = _groupElement;
        }
    }

    public void synchronize(SynchronizationListener listener) {
        SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
        try {
            for (Iterator i = _selected.iterator(); i.hasNext(); ) {
                boolean alreadyAssociatedWithGroup = false;
                String next = (String)i.next();

                // In Add mode every picked folder is sent; in Edit mode only those not already in
                // _access are. For example, with _selected [A, B, C] and _access [A, D] in Edit
                // mode, B and C are added here and D is removed below.
                if ((_addOrEdit.equals("Add")) || 
                        (!_access.contains(next)))
                {
                    // A folder the associated group already grants, according to
                    // _listGroupFolders, is not added to the target itself.
                    if (_listGroupFolders != null)
                    {
                        Element _elem = _listGroupFolders;
                        for (ElementIterator iter = _elem.iterator(); iter.hasNext(); )
                        {
                            StringElem elem = (StringElem)iter.next();
                            if (elem.stringValue().equals(next))
                            {
                                alreadyAssociatedWithGroup = true;
                            }
                        }
                    }
                    if (!alreadyAssociatedWithGroup)
                    {
                        // Each call is counted on the monitor before it is issued, and finalCall
                        // below follows once all of them are issued.
                        monitor.incrementCalls();
                        _conduit.callMethod(_targetElement, "addFolder", 
                                new ListElem().add(next), monitor);
                    }
                }
            }
            
            for (Iterator i = _access.iterator(); i.hasNext(); ) {
                String next = (String)i.next();
                if (_addOrEdit.equals("Edit")) {
                    if (!_selected.contains(next)) {
                        monitor.incrementCalls();
                        _conduit.callMethod(_targetElement, "removeFolder", 
                                new ListElem().add(next), monitor);
                    }
                }
            }
        } catch (NullPointerException ex) {
              // Do Nothing on this.
        } catch (Exception ex) {
            
        }
        // Marks the panel clean for its listeners once the changes have been sent.
        eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
        monitor.finalCall();
        // In Add mode the target's observers are registered here, after the changes are sent,
        // whereas Edit mode registers them in initialize.
        if (_addOrEdit.equals("Add"))
        {
            AddObserverAdapter adapter = new AddObserverAdapter();
            _conduit.addObserver(_targetElement, "addFolder", this, adapter);
            _conduit.addObserver(_targetElement, "removeFolder", this, adapter);
            _conduit.addObserver(_targetElement, "addGroup", this, adapter);
            _conduit.addObserver(_targetElement, "removeGroup", this, adapter);
        }
    }

    public void event(final String objName, final String event, final Element data)
    {
        // All state changes run inside a runnable posted under _threadId rather than on the
        // caller's thread.
        _conduit.post(_threadId, new Runnable()
        {
            public void run()
            {
                boolean update = false;
                // Events for the target itself update _access, _selected and the group
                // association; events for any other object are taken as the associated group's
                // folder changes.
                if ((objName != null) && (_targetElement.equals(objName)))
                {
                    if (event.equals("addFolder"))
                    {
                        String folder = data.stringValue();
                        // The folder is added to _access even if it is already present, while
                        // _selected gets it only once.
                        _access.add(folder);
                        if (!(_selected.contains(data.stringValue())))
                        {
                            _selected.add(folder);
                        }
                        update = true;
                    }
                    else if (event.equals("removeFolder"))
                    {
                        String folder = data.stringValue();
                        _access.remove(folder);
                        if (_selected.contains(folder))
                        {
                            _selected.remove(folder);
                        }
                        update = true;
                    }
                    else if (event.equals("addGroup"))
                    {
                        // Nothing happens if the same group is already associated; observers of a
                        // previous group are not removed here, and refresh posts removeGroup
                        // before addGroup for that.
                        if ((_groupAssociation != null) && (!(_groupAssociation.equals(data.stringValue()))))
                        {
                            _groupAssociation = data.stringValue();
                            if (!_groupAssociation.equals("None"))
                            {
                                try
                                {
                                    _conduit.addObserver(_groupAssociation, "addFolder", AccessFolders.this);
                                    _conduit.addObserver(_groupAssociation, "removeFolder", AccessFolders.this);
                                    // The first fetch is kept for synchronize; the second is
                                    // replayed as addFolder events under the group's name, which
                                    // land in the branch that fills _groupAccess and trigger the
                                    // repaint.
                                    _listGroupFolders = (ListElem)_conduit.callMethod(_groupAssociation, "getFolders");

                                    Element _elem = _conduit.callMethod(_groupAssociation, "getFolders");
                                    for (ElementIterator iter = _elem.iterator(); iter.hasNext(); )
                                    {
                                        Element elem = iter.next();
                                        event(_groupAssociation, "addFolder", elem);
                                    }
                                }
                                catch (OutputConduitException oce)
                                {
                                    // The error dialog is shown on the Swing event thread, since
                                    // this code runs in the posted runnable.
                                    SwingUtilities.invokeLater(new Runnable()
                                    {
                                        public void run()
                                        {
                                            JOptionPane.showMessageDialog(AccessFolders.this,
                                            		_labels.getString("CanNotAssociateGroup.label"), _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
                                        }
                                    }
                                    );
                                }
                            }
                        }
                    }
                    else if (event.equals("removeGroup"))
                    {
                        if ((_groupAssociation != null) && (!_groupAssociation.equals("None")))
                        {
                            RemoveObserverAdapter adapter = new RemoveObserverAdapter();
                            _conduit.removeObserver(_groupAssociation, "addFolder", AccessFolders.this, adapter);
                            _conduit.removeObserver(_groupAssociation, "removeFolder", AccessFolders.this, adapter);
                            // Resetting to "None" lets a following addGroup for any group name
                            // register afresh.
                            _groupAssociation = "None";
                            _groupAccess.clear();
                            update = true;
                        }
                    }
                }
                else if (event.equals("addFolder"))
                {
                    _groupAccess.add(data.stringValue());
                    update = true;
                }
                else
                {
                    _groupAccess.remove(data.stringValue());
                    update = true;
                }
                if (update)
                {
                    // The repaint is handed to the Swing event thread, so the renderer reads the
                    // updated lists there.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            ((JTree)_tree).repaint();
                        }
                    }
                    );
                }
            }
        }
        );
    }

    public void addAccessFoldersListener(AccessFoldersListener listener)
    {
        _accessFoldersListeners.addElement(listener);
    }

    public void removeAccessFoldersListener(AccessFoldersListener listener)
    {
        _accessFoldersListeners.removeElement(listener);
    }

    public void findDevices(String device)
    {
        // Forwards the device string to this panel's listeners as a selection event.
        eventOccurred(this, new String(device), MVEventListener.EVENT_SELECTION);
    }

    /**
     * Ticks each of the ";"-separated folders that is not checked and unticks each that is; the
     * other checked folders stay. Empty tokens are dropped.
     */
    public void selectedFolders(String selectedFolders)
    {
        StringTokenizer st = new StringTokenizer(selectedFolders, ";");
        while (st.hasMoreTokens())
        {
            String folder = st.nextToken();
            // remove returns false when the folder was not ticked, and that is what triggers the
            // add.
            if (!_selected.remove(folder))
                _selected.add(folder);
        }
        ((JTree)_tree).repaint();
    }

    public void shutDown()
    {
        super.shutDown();
        ((Tree)_tree).removeTreeListener(this);
        _tree.shutDown();

        // One adapter serves all removals, including those in the posted runnable, so it is final.
        final RemoveObserverAdapter adapter = new RemoveObserverAdapter();
        // Only Edit mode is unregistered here, matching the mode in which initialize registers.
        if ((_addOrEdit != null) && (_addOrEdit.equals("Edit")))
        {
            _conduit.removeObserver(_targetElement, "addFolder", this, adapter);
            _conduit.removeObserver(_targetElement, "removeFolder", this, adapter);
            _conduit.removeObserver(_targetElement, "addGroup", this, adapter);
            _conduit.removeObserver(_targetElement, "removeGroup", this, adapter);
        }
        // Group observers are removed inside a runnable posted under the same id as event, since
        // _groupAssociation is read and written in those runnables.
        _conduit.post(_threadId, new Runnable()
        {
            public void run()
            {
                if ((_groupAssociation != null) && (!_groupAssociation.equals("None")))
                {
                    _conduit.removeObserver(_groupAssociation, "addFolder", AccessFolders.this, adapter);
                    _conduit.removeObserver(_groupAssociation, "removeFolder", AccessFolders.this, adapter);
                }
            }
        }
        );
    }

    public AccessFolders(OutputConduit conduit, Hashtable hash)
    {
        super(conduit);
        _conduit = conduit;
        _hash = hash;
        // The hash must hold "type"; any value other than account or group leaves the mode and the
        // target null.
        _accountsOrGroups = (String)_hash.get("type");
        if (_accountsOrGroups.equals("account"))
        {
            _accountsOrGroupsHash = ((Hashtable)_hash.get("account"));
            _addOrEdit = ((String)_accountsOrGroupsHash.get("operation"));
            // Add mode edits the placeholder element NewAccount; Edit mode targets the named
            // account.
            _targetElement = (_accountElement = "NewAccount");
            if ((_addOrEdit != null) && (_addOrEdit.equals("Edit")))
            {
                _accountElement = ((String)_accountsOrGroupsHash.get("accountElement"));
                _targetElement = _accountElement;
            }

            // The group name from the hash is stored only in _existingGroup; _groupAssociation
            // stays null here.
            if (_accountsOrGroupsHash.containsKey("groupAssociation"))
            {
                _existingGroup = ((String)_accountsOrGroupsHash.get("groupAssociation"));
            }
        }
        else if (_accountsOrGroups.equals("group"))
        {
            _accountsOrGroupsHash = ((Hashtable)_hash.get("group"));
            _addOrEdit = ((String)_accountsOrGroupsHash.get("operation"));
            _targetElement = (_groupElement = "NewGroup");
            if ((_addOrEdit != null) && (_addOrEdit.equals("Edit")))
            {
                _groupElement = ((String)_accountsOrGroupsHash.get("groupElement"));
                _targetElement = _groupElement;
            }

        }
        
        // Initialize the tree
        setLayout(new BorderLayout());
        setBackground(Color.white);
        // The tree proxy is used as a JTree, a Tree and a JComponent below, so the proxy returned
        // must be all three.
        _tree = _conduit.requestVisualProxy("clientui.folder.accountstree.Tree");
        // The panel receives the tree's dirty and selection events.
        _tree.registerForEvent(MVEventListener.EVENT_DIRTY, this);
        _tree.registerForEvent(MVEventListener.EVENT_SELECTION, this);
        ((Tree)_tree).addTreeListener(this);
        // The original renderer is wrapped so picked and group-inherited folders are drawn as
        // checked. This assumes each RootNode component is a JPanel with its checkbox first.
        final TreeCellRenderer renderer = ((JTree)_tree).getCellRenderer();
        ((JTree)_tree).setCellRenderer(new TreeCellRenderer()
        {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                // The wrapped renderer builds the cell first; this wrapper only ever ticks the
                // checkbox and never clears it.
                Component component = renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

                if (value instanceof RootNode)
                {
                    String folder = ((RootNode)value).getFolder();
                    JCheckBox checkbox = (JCheckBox)((JPanel)component).getComponent(0);
                    // A folder is checked if it is picked or granted by the group, or if its path
                    // starts with any group folder; for example, a group granting "/a" checks
                    // "/a/b".
                    if (!_groupAccess.contains(folder) && !_selected.contains(folder))
                    {
                        for (Iterator i = _groupAccess.iterator(); i.hasNext(); )
                        {
                            String v = (String)i.next();
                            if (folder.startsWith(v))
                            {
                                checkbox.setSelected(true);
                            }
                        }
                    }
                    else
                    {
                        checkbox.setSelected(true);
                    }
                }
                return component;
            }
        }
        );
        // The tree fills the panel inside a scroll pane.
        add(new JScrollPane((JComponent)_tree), "Center");
    }

    /**
     * Package-level access to the group folder snapshot, which is null until a group has been
     * associated.
     */
    static ListElem getListGroupFolders(AccessFolders folders)
    {
        return folders._listGroupFolders;
    }
}
