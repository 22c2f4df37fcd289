/*
 * Shows a two-list picker of tasks for one account or group and, on synchronize, sends the conduit
 * the privileges that target should gain and lose. The constructor reads the target from the hash
 * it is given and builds the layout. initialize fills defaultSelectedTasks with the task ids to
 * preselect (the group's privileges for a new account, the target's own for an existing one) and
 * registers with the task enumerator. addTask then places each accessible task in the left or
 * right list on the Swing thread. refresh stores a changed group and runs initialize again with
 * _reInitialized set, which is the path that replays every task through addTask; synchronize posts
 * jobs to the conduit's queue that diff the right list against defaultSelectedTasks, and shutDown
 * takes back the listener and observers registered along the way.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ListPickPanel;
import com.dranotia.util.ListPickPanelListener;

import core.Element;
import core.ListElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Privilege picker for one account or group; the "type" entry of the constructor hash selects
 * which branch every method takes. The target's privileges become the selected ones on synchronize.
 */
public class PrivilegePanel extends MVPanel implements EventListener,
                                                       TaskListener, ListPickPanelListener
{
    public int index = 2;


    TaskEnumerator _enumerator;
    /**
     * _dirty is set once an item is added to a list; _newTarget is true for a target named with a
     * New prefix (or CopyOf for an account) and decides whether observers are registered in
     * initialize or only after the first save.
     */
    boolean _dirty, _newTarget;
    private String _accountsObject;
    String _accountElement, _groupElement;
    /**
     * _hash is the constructor's hash; _accountsOrGroupsHash is its "account" or "group" entry,
     * which the posted jobs read again for the element name.
     */
    private Hashtable _hash, _accountsOrGroupsHash;
    private String accountsOrGroups, _addOrEdit;

    ListPickPanel choosePrivilege;
    private String _groupAssociation;

    /**
     * Ids of the tasks shown as selected, and the baseline that savePrivileges diffs the right
     * list against; after each save it is replaced by the saved selection.
     */
    private Vector defaultSelectedTasks = new Vector(4, 2);

    /**
     * Task objects last put in the right list by addTask; synchronize empties it.
     */
    Vector tasksRight;
    /**
     * Set by refresh and setInitialize; initialize replays all tasks into the lists only when it
     * is true.
     */
    boolean _reInitialized;

    /*
     * Populates the panel from the conduit; called again after a
     * re-initialization.
     */
    public void initialize()
    {
        // A copied account is handled under the name after the CopyOf prefix, e.g. CopyOfSales
        // becomes Sales, so the lookups below use that name while _newTarget stays true.
        if(_accountElement.startsWith("CopyOf"))
        {
            _accountElement = _accountElement.substring("CopyOf".length());
        }

        try
        {
            if(accountsOrGroups.equals("account"))
            {
                if(_accountElement.equals("NewAccount"))
                {
                    // A new account starts with no defaults, plus the privileges of its group when
                    // a group other than None is associated.
                    defaultSelectedTasks.removeAllElements();
                    if((_groupAssociation != null) &&
                       !_groupAssociation.equals("None"))
                    {
                        // getPrivileges is asked about every known task id, and the child names of
                        // its result are taken as the ids the group holds.
                        ListElem params = new ListElem();

                        Enumeration taskEnumeration = _enumerator.getTasks().elements();

                        while(taskEnumeration.hasMoreElements())
                        {
                            params.add(((Task)taskEnumeration.nextElement()).getId());
                        }

                        Element privs = _conduit.callMethod(_groupAssociation,
                                                            "getPrivileges", params);

                        Enumeration childNames = privs.getChildNames();
                        while(childNames.hasMoreElements())
                        {
                            Object val = childNames.nextElement();

                            defaultSelectedTasks.add(val.toString());
                        }
                    }
                }

                // An existing account gets its observers now; a new one gets them in synchronize,
                // once the account element is read back from the hash.
                if(!_newTarget)
                {
                    _conduit.addObserver(_accountElement, "addGroup", this);
                    _conduit.addObserver(_accountElement, "removeGroup", this);

                    // get name of associated group
                    Element account = _conduit.callMethod(_accountElement,
                                                          "getGroups");

                    // Only the first group returned is handed to event, in the same form as an
                    // addGroup event.
                    if(account.getNumChildren() > 0)
                    {
                        event(_accountElement, "addGroup", account.getChild(0));
                    }

                    // tell me if the user gains or loses privileges
                    _conduit.addObserver(_accountElement, "addPrivilege", this);
                    _conduit.addObserver(_accountElement, "removePrivilege", this);
                }
            }
            // Runs for accounts and groups alike; the isEmpty check keeps a baseline that is
            // already loaded, so a later initialize from refresh does not add the same ids again.
            if(!_newTarget && defaultSelectedTasks.isEmpty())
            {
                // an existing account or group starts with its own privileges selected
                ListElem params = new ListElem();
                Enumeration taskEnumeration = TaskEnumerator.getInstance(_conduit).getTasks().elements();
                while(taskEnumeration.hasMoreElements())
                    params.add(((Task)taskEnumeration.nextElement()).getId());
                Enumeration childNames = _conduit.callMethod(_accountElement, "getPrivileges", params).getChildNames();
                while(childNames.hasMoreElements())
                    defaultSelectedTasks.add(childNames.nextElement().toString());
            }
        }
        catch (OutputConduitException e)
        {

        }

        // The enumerator comes from TaskEnumerator.getInstance for this conduit; a failed conduit
        // call above still reaches this registration, because the catch block ends only the
        // loading.
        _enumerator = TaskEnumerator.getInstance(_conduit);
        _enumerator.addListener(this);

        // when re-initialized, add all tasks again so the selected ones end
        // up in the right list
        Enumeration enu = _enumerator.getTasks().elements();
        // Only a re-initialization pushes every task through addTask; addTask skips tasks already
        // listed, so repeating this leaves each task in one place.
        if(_reInitialized)
        {
            while(enu.hasMoreElements())
            {
                addTask((Task)enu.nextElement());
            }

            return;
        }

    }

    /*
     * Picks up the associated group from the hash and re-initializes the panel.
     */
    public void refresh(Hashtable ht)
    {
        Hashtable aHash = ht;
        // The group is read from the passed hash; a group panel has no associated group.
        if(accountsOrGroups.equals("account"))
        {
            // The "group" entry of the refresh hash becomes the associated group; null or "None"
            // means the account has no group.
            String group = (String)aHash.get("group");
            // A new account whose group changed gets its lists filled again from the new group.
            if(_accountElement.equals("NewAccount") && (_groupAssociation != null) && !_groupAssociation.equals(group))
                SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                choosePrivilege.setLeftList(new Vector());
                                choosePrivilege.setRightList(new Vector());
                            }
                        });
            _groupAssociation = group;
        }

        // The flag has to be set before initialize runs, or the tasks would not be replayed into
        // the emptied lists.
        _reInitialized = true;
        initialize();
    }

    /**
     * Posts the jobs that add the selected privileges to the account and
     * register the observers for a new account.
     */
    public void synchronize(SynchronizationListener listener)
    {
        // savePrivileges counts its conduit calls on this monitor, and each posted save job calls
        // finalCall on it once it is done.
        final SynchronizationMonitor monitor = new SynchronizationMonitor(this,
                                                                          listener);

        if(accountsOrGroups.equals("account"))
        {
            // For a new account the element name is read back from the hash only here, in a job
            // posted ahead of the save job that registers the privilege observers on it.
            if(_newTarget)
            {
                _conduit.post(new Runnable()
                        {
                            public void run()
                            {
                                // the account the name page made
                                _accountElement = (String)_accountsOrGroupsHash.get("accountElement");

                                // observe group changes of the account
                                try
                                {
                                    _conduit.addObserver(_accountElement, "addGroup",
                                                         PrivilegePanel.this);
                                    _conduit.addObserver(_accountElement, "removeGroup",
                                                         PrivilegePanel.this);
                                }
                                catch (AddObserverException e)
                                {
                                    SwingUtilities.invokeLater(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    // A failed registration disables the panel;
                                                    // setEnabled goes through invokeLater because this
                                                    // job runs on the conduit's queue.
                                                    setEnabled(false);
                                                }
                                            });
                                }
                            }
                        });
            }

            _conduit.post(new Runnable()
                    {
                        public void run()
                        {
                            savePrivileges(monitor);

                            // _newTarget is still true while savePrivileges runs, so a new
                            // account's whole selection is sent as added; clearing it afterwards
                            // makes later saves diff against the saved selection.
                            if(_newTarget)
                            {
                                _newTarget = false;

                                // observe privilege changes of the account
                                try
                                {
                                    _conduit.addObserver(_accountElement, "addPrivilege", PrivilegePanel.this);
                                    _conduit.addObserver(_accountElement, "removePrivilege", PrivilegePanel.this);
                                }
                                catch (AddObserverException e)
                                {
                                    SwingUtilities.invokeLater(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    setEnabled(false);
                                                }
                                            });
                                }
                            }

                            monitor.finalCall();
                        }
                    });
        }
        else if(accountsOrGroups.equals("group"))
        {
            _conduit.post(new Runnable()
                    {
                        public void run()
                        {
                            savePrivileges(monitor);
                            monitor.finalCall();
                        }
                    });
        }

        if(tasksRight != null)
        {
            tasksRight.removeAllElements();
        }

        // Reached right after the jobs are posted, not after they finish; completion reaches the
        // caller through the monitor.
        eventOccurred(this, new String(), 3);
    }

    /**
     * On the conduit's queue: the account or group the name page named (a new one is made there
     * first) gains the selected privileges it lacks and loses the ones taken off the selection; a
     * new account gains all the selected ones (those of its group too).
     */
    void savePrivileges(SynchronizationMonitor monitor)
    {
        // The key is the type plus Element, so accountElement or groupElement; for a new account
        // the first synchronize job has already read the same entry.
        String target = (String)_accountsOrGroupsHash.get(accountsOrGroups + "Element");
        // A new target has no privileges to keep, so its baseline is empty and every selected id
        // counts as added.
        Vector before = _newTarget ? new Vector() : defaultSelectedTasks;
        Vector selected = new Vector();
        for(Enumeration e = choosePrivilege.getRightListContents().elements(); e.hasMoreElements();)
            selected.add(((Task)e.nextElement()).getId());
        MapElem added = new MapElem();
        ListElem removed = new ListElem();
        // Example: before [a, b] and selected [b, c] give added {c} and removed [a]; b is sent in
        // neither call.
        for(int i = 0; i < selected.size(); i++)
            if(!before.contains(selected.get(i)))
                added.addChild((String)selected.get(i), new MapElem());
        for(int i = 0; i < before.size(); i++)
            if(!selected.contains(before.get(i)))
                removed.add(before.get(i));
        // Both calls below are counted on the monitor before either is issued.
        monitor.incrementCalls(2);
        // addPrivileges takes a list holding one map whose child names are the added ids;
        // removePrivileges takes the removed ids as a plain list.
        _conduit.callMethod(target, "addPrivileges", new ListElem().add(added), monitor);
        _conduit.callMethod(target, "removePrivileges", removed, monitor);
        // The saved selection becomes the baseline for the next save and for the right list that
        // addTask rebuilds.
        defaultSelectedTasks = selected;
    }

    public boolean eventOccurred(Object source, Object data, int eventType)
    {
        return super.eventOccurred(source, data, eventType);
    }

    public void shutDown()
    {
        super.shutDown();
        // One adapter serves every removeObserver call below, including those made later in the
        // posted job.
        final RemoveObserverAdapter adapter = new RemoveObserverAdapter();
        // The enumerator is still null if initialize never ran; the NullPointerException is
        // swallowed so the rest of the shutdown still runs.
        try
        {
            _enumerator.removeListener(this);
        }
        catch (NullPointerException e)
        {
        }

        // Privilege observers sit on the account element only when the target was not new, or
        // after a save has cleared _newTarget.
        if(!_newTarget)
        {
            _conduit.removeObserver(_accountElement, "addPrivilege", this, adapter);
            _conduit.removeObserver(_accountElement, "removePrivilege", this, adapter);
        }

        // remove the group observers on the conduit's queue
        _conduit.post(new Runnable()
                {
                    public void run()
                    {
                        // The group name is read when the job runs on the conduit's queue, after
                        // any jobs posted before it.
                        if((_groupAssociation != null) && !_groupAssociation.equals("None"))
                        {
                            _conduit.removeObserver(_groupAssociation,
                                                    "addPrivilege", PrivilegePanel.this, adapter);
                            _conduit.removeObserver(_groupAssociation,
                                                    "removePrivilege", PrivilegePanel.this, adapter);
                        }
                    }
                });

        // For a group panel _accountElement holds the group element, so its addGroup and
        // removeGroup observers are removed here as well.
        if(!_accountElement.equals("NewAccount"))
        {
            _conduit.removeObserver(_accountElement, "addGroup", this, adapter);
            _conduit.removeObserver(_accountElement, "removeGroup", this, adapter);
        }
    }

    /**
     * Receives the observed conduit events and the first group found in initialize; the body
     * ignores them.
     */
    public void event(String sourceElement, String eventName, Element value)
    {
    }

    public void addTask(final Task task)
    {
        // Inaccessible tasks never reach either list; the list changes run on the Swing thread.
        if(task.isAccessible())
            SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // a task listed before (the page is shown again) stays where it is
                            if(choosePrivilege.leftListContains(task) || choosePrivilege.rightListContains(task))
                                return;

                            // The pick panel is detached while this code changes it and attached
                            // again at the end, so notifications for this filling do not reach
                            // itemAdded.
                            choosePrivilege.removeListener(PrivilegePanel.this);

                            // A default task does not go in alone: the whole right list is rebuilt
                            // from defaultSelectedTasks. With defaults [a, b], addTask(a) sets the
                            // right list to [a, b], and addTask(b) then finds b already listed and
                            // returns early.
                            if(defaultSelectedTasks.contains(task.getId()))
                            {

                                // rebuild the right list from the default tasks
                                tasksRight = new Vector(defaultSelectedTasks.size(), 1);

                                Enumeration selectedTasks = defaultSelectedTasks.elements();

                                while(selectedTasks.hasMoreElements())
                                {
                                    // Ids that the enumerator does not resolve, and inaccessible
                                    // tasks, are left out of the right list.
                                    Task taskR = _enumerator.getTask((String)selectedTasks.nextElement());

                                    if((taskR != null) && taskR.isAccessible())
                                        tasksRight.addElement(taskR);
                                }

                                choosePrivilege.setRightList(tasksRight);
                            }
                            else
                                choosePrivilege.addItemToLeft(task);

                            choosePrivilege.addListener(PrivilegePanel.this);
                        }
                    });
    }

    public void itemAdded(ListPickPanel holder, Object item)
    {
        // Any item added to either list marks the panel dirty and reports a change through
        // eventOccurred with type 2.
        _dirty = true;
        eventOccurred(this, new String(), 2);
    }

    public void itemRemoved(ListPickPanel holder, Object item)
    {

    }

    public void updateTask(Task task)
    {

    }

    public void removeTask(Task task)
    {

    }

    /*
     * sets the boolean which indicates whether the panel has been re-initialized
     */
    public void setInitialize(boolean bool)
    {
        _reInitialized = bool;
    }

    /*
     * returns the boolean which indicates whether the panel has been re-initialized
     */
    public boolean getInitialized()
    {
        return _reInitialized;
    }

    public void copy(String srcName, String destName){	}

    /**
     * The hash must hold "type" and, under "account" or "group", a hash with the element name; a
     * missing element name ends in a NullPointerException in the startsWith tests below.
     */
    public PrivilegePanel(OutputConduit conduit, Hashtable hashtable)
    {
        super(conduit);
        _hash = hashtable;

        accountsOrGroups = (String)_hash.get("type");

        if(accountsOrGroups.equals("account"))
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("account");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
            _accountElement = (String)_accountsOrGroupsHash.get("accountElement");
            // An account named with a New or CopyOf prefix is a new target; a group is new only
            // with the New prefix.
            _newTarget = (_accountElement.startsWith("New") ||
                          _accountElement.startsWith("CopyOf"));
        }
        else
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("group");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
            // The account members below serve the group too (observer clean-up in shutDown)
            _accountElement = _groupElement = (String)_accountsOrGroupsHash.get("groupElement");
            _newTarget = _groupElement.startsWith("New");
        }

        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);

        Container panel = new JPanel(new BorderLayout(0, 5));
        panel.add(new JLabel(VisualProxy._labels.getString("ThisAccountWillHaveRightsToTheSelectedPrivileges")),
                  BorderLayout.NORTH);
        choosePrivilege = new ListPickPanel(VisualProxy._labels.getString("AvailablePrivileges"),
                                            VisualProxy._labels.getString("SelectedPrivileges"));
        // The renderer keeps the default text and adds the task's icon, so both lists can hold
        // only Task objects or null.
        final DefaultListCellRenderer renderer = new DefaultListCellRenderer()
                {
                    public Component getListCellRendererComponent(JList list, Object value,
                                                                  int index, boolean isSelected, boolean cellHasFocus)
                    {
                        JLabel renderComponent = (JLabel)super.getListCellRendererComponent(list, value,
                                                                                            index, isSelected, cellHasFocus);

                        if(value != null)
                            renderComponent.setIcon(((Task)value).getIcon());

                        return renderComponent;
                    }
                };

        choosePrivilege.getLeftList().setCellRenderer(renderer);
        choosePrivilege.getRightList().setCellRenderer(renderer);

        panel.add(choosePrivilege, BorderLayout.CENTER);

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        // Weights 3 here and 1 for the lower panel give the picker three quarters of any extra
        // height.
        constraints.weightx = 3;
        constraints.weighty = 3;
        add(panel, constraints);

        //LowerPanel
        final Container privilegeDescPanel = new JPanel(new BorderLayout(0, 5));
        final JPanel Panel1 = new JPanel(new GridLayout(3, 1, 0, 10));
        Panel1.setBorder(BorderFactory.createLineBorder(Color.gray));
        Panel1.setBackground(new Color(222, 231, 255));
        Panel1.add(new JLabel(" Presently Blank "));

        privilegeDescPanel.add(new JLabel(VisualProxy._labels.getString("PrivilegeDescription")),
                               BorderLayout.NORTH);
        privilegeDescPanel.add(Panel1, BorderLayout.CENTER);

        // The description panel goes in the row below, keeping the same weightx and fill.
        constraints.gridy++;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        add(privilegeDescPanel, constraints);
    }
}
