package com.dranotia.clientui.setup;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AccountSetupPanel extends SetupPanel implements TaskListener {
    static final String ROOT_FOLDER         = "rootFolder._folders.folders:0";


    boolean             _adminSynchronized  = false;
    SortedSet           _allTasks           = new TreeSet();
    /** is setup page complete (overriding decorator)*/
    boolean             _bComplete;

    Enumeration         _enumAllTask;
    // Enumeration of tasks
    TaskEnumerator      _enumerator;
    SortedSet           _helpTasks          = new TreeSet();
    SortedSet           _itTasks            = new TreeSet();
    /** list of all task ids */
    ListElem            _taskIds            = new ListElem();
    /** administrator panel */
    protected VisualProxy   _adminProxy;
    protected JPanel        
                        _adminPanel;
    /** Whether administrator panel is currently displayed or not */
    protected boolean       
                        _visible            = false;

    private final Object _sync              = new Object();

    /**
     * Called when a new task has been added in the end line.
     * 
     * @param theNewTask
     *            The new task.
     */
    public void addTask(Task theNewTask) {
        String taskId = theNewTask.getId();

        // _allTasks is a set and guards _taskIds, a list, so one id is never listed twice even if
        // the enumerator reports it again.
        if (!_allTasks.contains(taskId)) {
            _allTasks.add(taskId);
            _taskIds.add(taskId);
        }
        // Each sample's privileges are rebuilt because getPrivileges keeps only keys present in
        // _allTasks.
        updateParam();
    }
    
    /**
     * Overloaded to bubble multi-line and completion events from proxy.
     */
    public boolean eventOccurred(Object source, Object data, int eventType) {
        // NOTE: check for source == this, because we also manufacture events in order to
        //       disable/enable next button
        if (source != this) {
            // Event 3 and event 2 from the admin proxy are turned into events 9 and 10 for this
            // panel, with the panel name as data, and _bComplete is kept in step. Events raised
            // with source == this pass straight through, so events built in addAdminPanel are not
            // mapped twice.
            if (eventType == MVEventListener.EVENT_CLEAN) {
                _bComplete = false;
                return super.eventOccurred(this, new String(this.getPanelName()), MVEventListener.EVENT_INCOMPLETE);
            } else if (eventType == MVEventListener.EVENT_DIRTY) {
                _bComplete = true;
                return super.eventOccurred(this, new String(this.getPanelName()), MVEventListener.EVENT_COMPLETE);
            }
        }
        return super.eventOccurred(source, data, eventType);
    }

    /**
     * Invoked when the panel is added into the JFrame using the setup wizard.
     */
    public void initialize() {
        _enumerator = TaskEnumerator.getInstance(_conduit);
        _enumerator.addListener(this);

        // Tasks already known are loaded before super.initialize(), so privilege filtering during
        // setup sees them. The listener is registered first, and a task reported during the loop
        // is not stored twice because addTask checks _allTasks.
        for (_enumAllTask = _enumerator.getTasks().elements(); _enumAllTask
                .hasMoreElements();) {
            Task curTask = (Task) _enumAllTask.nextElement();

            _allTasks.add(curTask.getId());
            _taskIds.add(curTask.getId());
        }
        // Now display the rest
        super.initialize();
        // Must follow super.initialize(), which is expected to set up _selectedChoices and
        // _mainPanel used there.
        addAdminPanel();
    }
    
    /**
     * Called when the user clicks on a check box next to a sample setting.
     */
    public void itemStateChanged(ItemEvent event) {
        super.itemStateChanged(event);
        addAdminPanel();
    }

    /**
     * Called when a task has been removed in the end line.
     * 
     * @param theRemovedTask
     *            The removed task.
     */
    public void removeTask(Task theRemovedTask) {
        String taskId = theRemovedTask.getId();

        if (_allTasks.contains(taskId)) {
            _allTasks.remove(taskId);
            // The list is copied without the removed id rather than edited while its children are
            // being enumerated.
            Enumeration idEnum = _taskIds.getChildren();
            ListElem newList = new ListElem();
            while (idEnum.hasMoreElements()) {
                StringElem child = (StringElem) idEnum.nextElement();
                if (!child.stringValue().equals(taskId)) {
                    newList.add(child);
                }
            }
            _taskIds = newList;
        }
        updateParam();
    }

    /**
     * Overloaded to propagate to _adminPanel
     */
    public void setEnabled( boolean bEnabled)    
    {
    	// Returns early when nothing changes, so _adminPanel is not touched again.
    	if ( isEnabled() == bEnabled)
    	{
			return;
    	}
        super.setEnabled(bEnabled);
        if (_adminPanel != null) {
            _adminPanel.setEnabled(bEnabled);
        }
    }

    /**
     * Sets the panel name of this panel.
     */
    public void setPanelName() {
        _panelName = "UserAccountsGroups.Accounts";
    }
    
    /**
     * Called when the setup wizard is shut down.
     */
    public void shutDown() {
    	// _enumerator is set in initialize(), so shutDown before initialize would fail here.
    	if (_adminProxy != null) _adminProxy.shutDown();
        _enumerator.removeListener(this);
        super.shutDown();
    }

    /**
     * Overloaded to call synchronize of admin panel visual proxy
     */
    public void synchronize(final SynchronizationListener listener)
    {
        if (!_viewed) {
            return;
        }
        // Cleared before every run so that a success left from an earlier sync cannot let the base
        // synchronize through.
        _adminSynchronized = false;
        boolean bAdminPanelRequired = false;
        if (_selectedChoices != null) {
            if (_adminProxy != null && _visible) {
                synchronized (_sync) {
	            	// Ensure that post-synchronize constraints are validated
	                _adminProxy.synchronize(new SynchronizationListener() {
	                    public void synchronizationFailed(VisualProxy proxy)
	                    {
		                    synchronized (_sync)
		                    {
		                        _sync.notifyAll();
		                    }
		                }
	                    public void synchronizationSucceeded(VisualProxy proxy)
	                    {
		                	_adminSynchronized = true;
		                    synchronized (_sync)
		                    {
		                        _sync.notifyAll();
		                    }
	                    }
	                });
	                try {
	                    // Blocks until the admin proxy calls either callback below. Both callbacks
	                    // notify on _sync, so they must run on another thread that can take the
	                    // lock; if one ran on this thread while the lock is held, notifyAll would
	                    // fire before wait and this call would never return. An interrupt ends the
	                    // wait with _adminSynchronized still false.
	                    _sync.wait();
	                } catch (InterruptedException ex) {}
				}
            } else {
                bAdminPanelRequired = true;
            }
        } 
        // The base synchronize runs only when the admin proxy reported success, or when choices
        // exist but no admin panel is shown. With no selected choices, or after a failed or
        // interrupted admin sync, nothing is applied and the listener is never called.
        if (_adminSynchronized || bAdminPanelRequired) {
            super.synchronize(listener);
        }
    }

    /**
     * Called when a task has been updated in the end line. Nothing to do here.
     * 
     * @param theUpdatedTask
     *            The updated task.
     */
    public void updateTask(Task theUpdatedTask) {
    }

    /**
     * Adds administrator panel if needed
     */
    protected void addAdminPanel() {
        try {
            // No sample chosen: the admin panel is taken off on the Swing thread and the page is
            // marked complete with event 10.
            if (_selectedChoices.isEmpty()) {
                if (_adminProxy != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _mainPanel.remove(_adminPanel);
                            AccountSetupPanel.this.invalidate();
                            AccountSetupPanel.this.revalidate();
                            AccountSetupPanel.this.repaint();
                            _visible = false;
                        }});
                }
                eventOccurred(this, new String(getPanelName()), MVEventListener.EVENT_COMPLETE);
                eventOccurred(this, new String(""), MVEventListener.EVENT_CLEAN);
            } else {
                if (_serverData == null) {
                    _serverData = getServerData();
                }
                // the administrator panel is only offered while no user
                // accounts exist yet
                if (_serverData.getNumChildren() == 0) {
                    if (_adminProxy == null) {
                        // Built only once. Later calls only add the existing panel back when it is
                        // hidden, so the proxy is never registered twice.
                        _adminProxy = 
                        	_conduit.requestVisualProxy("clientui.account.AdministratorPanel");
                        _adminProxy.registerForEvent(MVEventListener.EVENT_CLEAN, this);
                        _adminProxy.registerForEvent(MVEventListener.EVENT_DIRTY, this);
                        ((JComponent)_adminProxy).setBorder(BorderFactory.createEmptyBorder(-10, -10, 0, 0));
                        
                        JPanel p = new JPanel();
                        // The height is fixed at 215 while the width may range from 500 to 600 in
                        // the SOUTH slot.
                        p.setMinimumSize(new Dimension(500, 215));
                        p.setPreferredSize(new Dimension(600, 215));
                        p.setMaximumSize(new Dimension(600, 215));
                        p.add((JComponent)_adminProxy);
                        _adminPanel = p;
                        _mainPanel.add(_adminPanel, BorderLayout.SOUTH);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                AccountSetupPanel.this.invalidate();
                                AccountSetupPanel.this.revalidate();
                                AccountSetupPanel.this.repaint();
                                // _visible and _bComplete are set inside the queued runnable, so
                                // they stay false until the Swing thread runs it. A call in
                                // between sees !_visible and may add the panel again.
                                _visible = true;
                                _bComplete = true;
                            }});
                        eventOccurred(this, new String(getPanelName()), MVEventListener.EVENT_COMPLETE);
                        eventOccurred(this, new String("hasAdminPanel"), MVEventListener.EVENT_CLEAN);
                    } else if (!_visible) {
                        _mainPanel.add(_adminPanel, BorderLayout.SOUTH);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                AccountSetupPanel.this.invalidate();
                                AccountSetupPanel.this.revalidate();
                                AccountSetupPanel.this.repaint();
                                _visible = true;
                            }});
                        // The panel is reshown, so the page counts as incomplete (event 9) unless
                        // the admin proxy already reported completion.
                        if (!_bComplete) {
                            eventOccurred(this, new String(getPanelName()), MVEventListener.EVENT_INCOMPLETE);
                        }
                        eventOccurred(this, new String("hasAdminPanel"), MVEventListener.EVENT_CLEAN);
                    }
                }
            }
        } catch (OutputConduitException ex) {
            // Any conduit failure replaces the whole panel with an error label.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeAll();
                    add(new JLabel(_labels.getString("Error")), BorderLayout.NORTH);
                    revalidate();
                    repaint();
                }});
        }
    }

    /**
     * Creates a new account for a given sample item. If there is another 
     * account with the same username, then an appropriate suffix is appended 
     * to its username.
     *
     * @param sample - Sample item
     */
    protected void createObject(Hashtable sample, SynchronizationListener listener)
    {
        String sampleId = _labels.getString((String) sample.get("sampleID"));
        String userName = sampleId;

        try {
            Vector usernames = 
                new Vector(_serverData.getNumChildren(), 1);
            
            // Populate list of usernames in C500
            String tmp;
            // Assumes _serverData was loaded by addAdminPanel; it is not fetched here.
            for (ElementIterator iter = _serverData.iterator();
                    iter.hasNext();) 
            {
            	Element u = iter.next();
                tmp = u.stringValue();
                tmp = _conduit.callMethod(tmp, "getName").stringValue();
                usernames.addElement(tmp);
            }
            
            // Add 'admin' username to list
            tmp = _conduit.callMethod(_globalData, "getAdmin").stringValue();
            tmp = _conduit.callMethod(tmp, "getName").stringValue();
            usernames.addElement(tmp);

            // Construct a unique username
            int suffixNumber = 2;

            // Existing user names and the admin name are checked. A clash turns "X" into "X (2)",
            // then "X (3)", and so on until the name is free.
            while (usernames.contains(userName)) 
            {
                userName = sampleId + " (" + suffixNumber + ")";
                ++suffixNumber;
            }

            // Create new user
            eventOccurred(this, _labels.getString("ApplyingUserAccountChanges") + ":",
                MVEventListener.EVENT_STATUSMESSAGE);
            eventOccurred(this, _labels.getString("UserName") + ": " + userName,
                MVEventListener.EVENT_STATUSMESSAGE);
            eventOccurred(this, _labels.getString("Password") + ": " +
                _labels.getString("NONE"), MVEventListener.EVENT_STATUSMESSAGE);

            ListElem params = new ListElem().add(userName);
            // The new user is created first. If a later step fails, the account stays without a
            // password, privileges or folder, and only an error event (type 5) reports it.
            String user = _conduit.callMethod(_globalData, "newUser", params).stringValue();
            
            // Set password to an empty string
            params = new ListElem().add(new String(""));
            _conduit.callMethod(user, "setPassword", params);

            // Add privileges
            MapElem prvStringElem = (MapElem) sample.get("samplePrivileges");
            params = new ListElem().add(prvStringElem);
            _conduit.callMethod(user, "addPrivileges", params);

            // Add root folder
            String rootFolder = (String)sample.get("sampleFolders");
            params = new ListElem().add(rootFolder);
            _conduit.callMethod(user, "addFolder", params);
            
            ++_createdItems;
            eventOccurred(this, _labels.getString("FinishedApplyingUserAccountChanges") +
                ".", MVEventListener.EVENT_STATUSMESSAGE);
        } catch (MethodException ex) {
            eventOccurred(this, _labels.getString("ErrorApplyingUserAccountChanges") +
                ": " + userName, MVEventListener.EVENT_ERRORMESSAGE);
        } 
    }
    
    /**
     * Returns the sample data. All accounts have same privileges, root folder,
     * and no user groups
     *
     * @return A hashtable representing data for a sample item.
     */
    protected Hashtable getSampleData(String sampleId) 
    {
        Hashtable sampleData = new Hashtable(3);

        sampleData.put("sampleID", sampleId);
        sampleData.put("samplePrivileges", getPrivileges(sampleId));
        sampleData.put("sampleFolders", ROOT_FOLDER);

        return sampleData;
    }

    /**
     * Returns a Map of privileges based on what the administrator has defined 
     * in the resource bundle file.
     *
     * @return a Map of privileges based on what the administrator has defined 
     *  in the resource bundle file
     */
    protected MapElem getPrivileges(String sampleId)
    {
        MapElem privileges = new MapElem();
        // For example, panel key "P" and sample "s" give "P.choices.s.privileges".
        String fullPrivilegesKey = _panelKey + ".choices." + sampleId + 
            ".privileges";

        // Grab all keys
        for (Enumeration iter = 
                _core.getKeys(_core.getValue(fullPrivilegesKey)); 
                iter.hasMoreElements();) 
        {
            String key = (String) iter.nextElement();
            
            // Only privilege keys that match a currently known task id are kept, so the resource
            // file may list tasks the device lacks.
            if (_allTasks.contains(key)) {
                privileges.addChild(key, new MapElem());
            }
        }
        return privileges;
    }
    
    /**
     * Gets current user accounts on the C500. Only the "users" of the
     * accounts object are returned.
     *
     */
    protected Element getServerData() 
        throws MethodException, RuleException
    {
        _globalData = _conduit.callRule("GetAccounts").stringValue();
        return _conduit.callMethod(_globalData, "getUsers");
    }
    
    /**
     * Checks if two users have the same folders.
     *
     */
    protected boolean hasSameFolders(Object object1, Object object2) 
    {
        boolean bIsSame = true;

        Enumeration enum1 = ((ListElem) object1).getChildren();
        Enumeration enum2 = ((ListElem) object2).getChildren();
        Set sent = new TreeSet();
        Set received = new TreeSet();

        while (enum1.hasMoreElements()) {
            sent.add(((StringElem) enum1.nextElement()).stringValue());
        }
        while (enum2.hasMoreElements()) {
            received.add(((StringElem) enum2.nextElement()).stringValue());
        }
        // Checking containment both ways compares the sets while ignoring order and duplicates.
        bIsSame = sent.containsAll(received);

        if (bIsSame) {
            bIsSame = received.containsAll(sent);
        }
        return bIsSame;
    }

    /**
     * Checks if two users have the same privileges.
     *
     * @return true if yes, false otherwise
     */
    protected boolean hasSamePrivileges(Object object1, Object object2) 
    {
        boolean bIsSame = true;

        // Only privilege names are compared; the values under each name are ignored.
        Enumeration enum1 = ((MapElem) object1).getChildNames();
        Enumeration enum2 = ((MapElem) object2).getChildNames();
        Set sent = new TreeSet();
        Set received = new TreeSet();

        while (enum1.hasMoreElements()) {
            sent.add((String) enum1.nextElement());
        }
        while (enum2.hasMoreElements()) {
            received.add((String) enum2.nextElement());
        }

        bIsSame = sent.containsAll(received);

        if (bIsSame) {
            bIsSame = received.containsAll(sent);
        }
        return bIsSame;
    }

    /**
     * Checks if 2 accounts have the same username, privileges, root folder,
     * and no user groups.
     *
     * @param sample - A sample item.
     */
    protected boolean isSameItem(Hashtable sample, Element serverItem) 
    {
        boolean bIsSame = true;
        String sampleId = (String) sample.get("sampleID");
        String sampleName = _labels.getString(sampleId);
        MapElem samplePrivileges = 
            (MapElem) sample.get("samplePrivileges");
        ListElem sampleFolders = 
            new ListElem().add((String) sample.get("sampleFolders"));
        String serverName = "";
        MapElem serverPrivileges = new MapElem();
        ListElem serverFolders = new ListElem();
        ListElem serverGroups = new ListElem();

        // Find out if a sample matches a server item (account) in every way
        Element serverItemId = serverItem;
        // If any call fails, the server item is treated as different.
        try {
            serverName = _conduit.callMethod(serverItemId.stringValue(), "getName").stringValue();
            // Privileges are requested for _taskIds only, so the server's map is limited to the
            // same tasks as the sample's.
            serverPrivileges = (MapElem)_conduit.callMethod(serverItemId.stringValue(), 
                "getPrivileges", _taskIds);
            serverFolders = (ListElem) 
                _conduit.callMethod(serverItemId.stringValue(), "getFolders");
            serverGroups = (ListElem) 
                _conduit.callMethod(serverItemId.stringValue(), "getGroups");
        } catch (OutputConduitException ex) {
            return false;
        }
        bIsSame = isSameName(sampleName, serverName);

        if (bIsSame) {
            bIsSame = hasSamePrivileges(samplePrivileges, serverPrivileges);
        
            if (bIsSame) {
                bIsSame = hasSameFolders(sampleFolders, serverFolders);

                if (bIsSame) {
                    bIsSame = (serverGroups.getNumChildren() == 0);
                }
            }
        }
        if (bIsSame) {
            // On a match, the server id and name are stored in the sample for removeObject to use
            // later.
            sample.put("createdUser", serverItemId.stringValue());
            sample.put("createdUserName", serverName);
        }
        return bIsSame;
    }
    
    /**
     * Removes the specified account.
     *
     * @param sample - Sample item
     */
    protected void removeObject(Hashtable sample, SynchronizationListener listener)
    {
        String userName = "";
        userName = (String) sample.get("createdUserName");

        eventOccurred(this, _labels.getString("RemovingUserAccount") +
            ":", MVEventListener.EVENT_STATUSMESSAGE);
        eventOccurred(this, _labels.getString("UserName") + ": " +
            userName, MVEventListener.EVENT_STATUSMESSAGE);

        try {
            ListElem params = new ListElem().add((String) sample.get("createdUser"));
            _conduit.callMethod(_globalData, "removeUser", params);
            String userId = "";
            // Searches for the entry name of the removed user so the local cache stays in line
            // with the server. If no entry matches, the last name visited is removed.
            ElementIterator iter = _serverData.iterator();
            while (iter.hasNext()) {
                userId = iter.nextName();
            
                Element u = iter.next();
                if (u.stringValue()
                    .equals((String) sample.get("createdUser")))
                {
                    break;
                }
            }
            _serverData.removeChild(userId);
            ++_removedItems;
            eventOccurred(this, _labels.getString(
                "FinishedRemovingUserAccount") + ".", MVEventListener.EVENT_STATUSMESSAGE);
        } catch (MethodException ex) {
            eventOccurred(this, _labels.getString("ErrorRemovingUserAccount") + ": " +
                userName, MVEventListener.EVENT_ERRORMESSAGE);
        } 
    }

    /**
     * Updates the _sampleParameter vector so that each sample item will
     * magically contain all the permissible privileges.
     */
    protected void updateParam()
    {
        // _sampleParameters is assumed to have been filled by the base class before any task event
        // arrives.
        Iterator iter = _sampleParameters.iterator();

        while (iter.hasNext()) {
            Hashtable param = (Hashtable) iter.next();
            param.put("samplePrivileges", getPrivileges((String) 
                    param.get("sampleID")));
        }
    }

    /**
     * Constructor
     *
     * @param conduit
     *            The output conduit
     * @param parameters
     *            The parameters.
     */
    public AccountSetupPanel(OutputConduit conduit, Hashtable parameters) {
        super(conduit, parameters);
    }

}
