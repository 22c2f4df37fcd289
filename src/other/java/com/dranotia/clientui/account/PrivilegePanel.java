/*
 * Lets a user choose which privileges an account or group holds by moving Task entries between the
 * available and selected lists of a ListPickPanel, then sends the changes through the output
 * conduit. The constructor reads the mode from the passed hashtable, builds the layout and gathers
 * every selectable privilege into _allPrivileges, keyed by id. initialize then fills both lists,
 * loading the current privileges in Edit mode. refresh moves privileges inherited from an
 * associated group, synchronize turns the selection into addPrivileges and removePrivileges calls
 * counted by a SynchronizationMonitor, and shutDown drops listeners and observers. List changes
 * are queued onto the Swing event thread.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.ListPickPanel;
import com.dranotia.util.ListPickPanelSelectionListener;
import com.dranotia.util.MVPLabel;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

/**
 * Authentication panel to set privileges for an account or group.
 **/
public class PrivilegePanel extends MVPanel
   implements EventListener, MVEventListener,
              TaskListener, ListPickPanelSelectionListener {
  //Configuration resources.
  static ConfigResource _mv = ConfigResourceManager.getConfigResource("MarkVision");

  // ************************************************************************
  // Instance Variables
  // ************************************************************************  
  private String _accountsOrGroups;
  /**
   * Holds the "operation" value from the nested hashtable; methods compare it to "Add" and "Edit",
   * and the constructor reads element ids only for "Edit".
   */
  private String _addOrEdit;
  /**
   * Element id of the account. The constructor sets it only in Edit mode, refresh can set it from
   * "targetAccount", and event compares incoming ids against it.
   */
  private String _accountElement;
  private String _groupElement;
  /**
   * The account or group element whose privilege changes synchronize observes and shutDown stops
   * observing; it is copied from _accountElement or _groupElement wherever those are set.
   */
  private String _targetElement;
  /**
   * Group currently associated with the account, or "None" for no group. It stays null until
   * refresh finds a "group" key, and the addGroup handler only switches it once it is non-null.
   */
  private String _groupAssociation;

  /**
   * Fixed once the constructor finishes; initialize compares it against the selected set to build
   * the left list.
   */
  private Vector _allTaskVector;   //Vector that holds all tasks possible to implement.
  private Vector _tasksLeft;
  /**
   * Privileges the account held when initialize ran in Edit mode, used by synchronize as the base
   * for its diff; it stays empty in Add mode, so refresh then moves every privilege of a new group
   * to the right.
   */
  private Vector _allAccountsTask = new Vector();
  private Vector _allSelectedTask; // Vector holding all accounts tasks currently when gone to ok.
  
  /**
   * Privileges inherited from the associated group as of the last refresh; synchronize keeps them
   * out of the account's own privileges.
   */
  private Vector _groupTasks;
  /**
   * Ids of every selectable privilege, passed as the argument of each getPrivileges call.
   */
  ListElem _taskIds;

  Enumeration _enumAllTask;  // Enumeration for all tasks.
  TaskEnumerator _enumerator;
  /**
   * Privileges the group held when initialize ran in Edit mode; only that path assigns it, and
   * synchronize's group Edit branch diffs against it.
   */
  private Vector _allGroupsTask;
  private Hashtable _hash;
  private Hashtable _accountsOrGroupsHash;
  private JPanel _description;
  private Vector _allTask = new Vector(80);
  /**
   * Maps privilege id to its Task, so ids returned by getPrivileges turn into the Task objects
   * stored here, and contains() checks on the vectors compare those objects.
   */
  private Hashtable _allPrivileges = new Hashtable(80);
  private ListPickPanel _choosePrivilege;
  /**
   * _paintStr and _paintStr2 hold the description built in valueChanged and are shown joined in
   * _textArea; PaintedLabel draws _paintIcon only while _paintStr and _paintIcon are both
   * non-null.
   */
  private String _paintStr;
  private String _paintStr2;
  private ImageIcon _paintIcon;
  private PaintedLabel _paintedLabel;
  /**
   * A value from 0 to 9 from a time-seeded Random, passed to _conduit.post by the event handlers.
   */
  int _threadId = new Random(System.currentTimeMillis()).nextInt(10);
  boolean _reInitialized = true;
  /**
   * Read-only, word-wrapped area of two rows by thirty columns that shows the privilege
   * description.
   */
  JTextArea _textArea = new JTextArea(2, 30);
  JPanel _textAndIconPanel;
  
  /**
   * Expects hash to hold a "type" string and, under "account" or "group", a nested hashtable with
   * an "operation" entry; any type other than "account" is handled as a group.
   */
  public PrivilegePanel (OutputConduit conduit, Hashtable hash) {
     super(conduit);
     _hash = hash;
     _accountsOrGroups = (String)_hash.get("type");
     //If its account we are editing.
     if ( _accountsOrGroups.equals("account")) {
        _accountsOrGroupsHash = (Hashtable) _hash.get("account");
        _addOrEdit = (String) _accountsOrGroupsHash.get("operation");
        // In Add mode the element id stays null here; refresh can later set it from
        // "targetAccount" or "targetGroup".
        if (_addOrEdit.equals("Edit")) {
           _accountElement = (String) _accountsOrGroupsHash.get("accountElement");
           _targetElement = _accountElement;
        }
     //If its the group we editing.
     } else {
        _accountsOrGroupsHash = (Hashtable) _hash.get("group");
        _addOrEdit = (String) _accountsOrGroupsHash.get("operation");
        if (_addOrEdit.equals("Edit")) {
          _groupElement = (String) _accountsOrGroupsHash.get("groupElement");
          _targetElement = _groupElement;
        }
     }
     
     //Set the layout.
     setLayout(new GridBagLayout());
     GridBagConstraints gc = new GridBagConstraints();
     gc.insets = new Insets(5,5,5,5);

     //this panel holds the label and the ListPickPanel.
     JPanel panel = new JPanel(new BorderLayout(0,5));
           
     MVPLabel label = new MVPLabel("ThisAccountWillHaveRightsToTheSelectedPrivileges");
     label.setFont(new Font("", Font.BOLD, 12));
     panel.add(label, BorderLayout.NORTH);
     
     //Place JList in a panel with titles.
     _choosePrivilege = new ListPickPanel("AvailablePrivileges", "SelectedPrivileges" );
     //Renderer class for Task objects.
     ListCellRenderer renderer = new DefaultListCellRenderer() {
        // Shows each Task with its own icon beside the default text; values that are not Task
        // objects get the default cell only.
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
           JLabel cell = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
           if (value instanceof Task) {
              cell.setIcon(((Task) value).getIcon());
           }
           return cell;
        }
     };
     // The same renderer serves both lists, so a task looks the same on either side after it is
     // moved.
     _choosePrivilege.getLeftList().setCellRenderer(renderer);
     _choosePrivilege.getRightList().setCellRenderer(renderer);
     
     //insert the pick panel into panel.
     panel.add(_choosePrivilege, BorderLayout.CENTER);
     
     //put constraints onto panel in layout.
     gc.anchor = GridBagConstraints.NORTHWEST;
     gc.gridx = 0;
     gc.gridy = 0;
     gc.fill = GridBagConstraints.BOTH;
     // These weights against weighty 1 for the description row give the pick lists most of the
     // spare height: with 50 extra pixels, about 40 go to the lists and 10 to the description.
     gc.weightx = 3.0;
     gc.weighty = 4.0;
     add(panel, gc);
     
     //this panel holds the image and description.
     //layout, image, description stuff.
     _description = new JPanel(new BorderLayout(0, 5));
     _textAndIconPanel = new JPanel(new BorderLayout(10, 0));
     _textAndIconPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
     _textAndIconPanel.setBackground(new Color(222,231,255));

     //label to paint image.
     _paintedLabel = new PaintedLabel(this);

     // The label reads the owner panel's paint fields while painting, which is why the panel
     // passes itself in.
     _paintedLabel.setPreferredSize(new Dimension(35, 75));
     _textAndIconPanel.add(_paintedLabel, BorderLayout.WEST);
     _textArea.setLineWrap(true);
     _textArea.setWrapStyleWord(true);
     _textArea.setEditable(false);
     _textArea.setBackground(new Color(222,231,255));
     _textAndIconPanel.add(_textArea, BorderLayout.CENTER);

     _description.add(new MVPLabel("PrivilegeDescription"), BorderLayout.NORTH);
     _description.add(_textAndIconPanel, BorderLayout.CENTER);
     gc.gridy++;
     gc.weighty = 1.0;
     gc.fill = GridBagConstraints.BOTH;
     add(_description, gc);
     
     // Selection changes on either list reach valueChanged(ListPickPanel, int,
     // ListSelectionEvent), which updates the description.
     _choosePrivilege.addSelectionListener(this);
     //get the list of all tasks.
     
    _enumerator = TaskEnumerator.getInstance( _conduit );
    // Every kept task goes into _taskIds, _allTaskVector and _allPrivileges together, keeping the
    // three in step.
    _enumAllTask = _enumerator.getTasks().elements();
    //_taskIds holds list of ids.
    _taskIds = new ListElem();
    //_allTaskVector holds list of all tasks.
    _allTaskVector = new Vector(80);
    while (_enumAllTask.hasMoreElements()) {
       // A task whose "Tasks.<id>.automaticaccess" value parses as true is skipped, so it appears
       // in neither list nor among the ids sent to getPrivileges; a missing key or any other value
       // keeps it.
       Task task = (Task) _enumAllTask.nextElement();
       //Skips tasks that are configured for automatic access.
       if (_mv.containsKey("Tasks."+task.getId()+".automaticaccess") && 
          (new Boolean(_mv.getValue("Tasks."+task.getId()+".automaticaccess")).booleanValue())) {
          continue;
       }
       _taskIds.add(task.getId());
       _allTaskVector.addElement(task);
       _allPrivileges.put(task.getId(), task);
    }

     // A MissingResourceException raised while reading the non-task privileges ends the loop;
     // entries added before it stay in the lists.
     try {
          // Each key under "NonTaskPrivileges" becomes a Task with a label from
          // VisualProxy._labels and an icon loaded from "NonTaskPrivileges.<id>.icon".
          Enumeration ids = _mv.getKeys( "NonTaskPrivileges" );
          while ( ids.hasMoreElements() )
          {
             String id = (String) ids.nextElement();
             try {
                Task task = new Task(id, VisualProxy._labels.getString(id), 
                                    (new ImageIcon(ImageLoader.getImage(
                                     _mv.getValue("NonTaskPrivileges."+id+".icon")))),true);
                   _taskIds.add(task.getId());
                _allTaskVector.addElement(task);
		_allPrivileges.put(task.getId(), task);
             } catch (IOException ex) {
                // An icon that fails to load skips only that privilege, and the loop goes on with
                // the next id.
                System.err.println("Error loading icon for " + id + " in PrivilegePanel");
             }
          }
     } catch ( MissingResourceException mre )
     {
    // Ignore
     }
 
     setPreferredSize( new Dimension( 675,350 ) );
  }
 
  /**
   * Builds the starting contents of both lists and must run after the constructor, which fills
   * _allTaskVector and _taskIds. In Edit mode the current privileges are fetched from the conduit
   * and become the selected set; in Add mode the selected set stays empty, and observers are added
   * only if refresh already set an element id. A conduit failure is swallowed, and the lists are
   * still filled from whatever was gathered.
   */
  public void initialize() {
    Vector rightListContents;
    _groupTasks = new Vector(5,1); // Vector of tasks acquired from the group.
    _allSelectedTask = new Vector();
    _tasksLeft = new Vector(80);
    rightListContents = _choosePrivilege.getRightListContents();
    try {
    //If we are adding and not editing.
    if (_addOrEdit.equals("Add")) {
       //If its the one for accounts.
       if (_accountElement != null) {
          //Add the observers.
          _conduit.addObserver(_accountElement, "addGroup", this);
          _conduit.addObserver(_accountElement, "removeGroup", this);
          _conduit.addObserver(_accountElement, "addPrivilege", this);
          _conduit.addObserver(_accountElement, "removePrivilege", this);
       //Else if its for that of the groups.
       } else if (_accountsOrGroups.equals("group") && _groupElement != null) {
          _conduit.addObserver(_groupElement, "addPrivilege", this);
          _conduit.addObserver(_groupElement, "removePrivilege", this);
       }
    //if editing for both accounts and groups.
    } else if (_addOrEdit.equals("Edit")) {
        Vector rightList = rightListContents;
        int counter=0;
        //If the account's tasks.
        if (_accountsOrGroups.equals("account")) {
           boolean add = true;
           //Must fill the _allAccountsTask vector as well as the rightTaskList Vector.
           MapElem accountPrivileges = 
               (MapElem) _conduit.callMethod(_accountElement, "getPrivileges", _taskIds);
           // Privileges come back as child names of a MapElem; each is an id looked up in
           // _allPrivileges to get the shared Task.
           for (Enumeration e = accountPrivileges.getChildNames(); e.hasMoreElements();) {
              _allAccountsTask.addElement((Task)_allPrivileges.get((String)e.nextElement()));
           }
           // Both names now refer to one Vector, so the right list and synchronize's diff base
           // start from the same contents.
           _allSelectedTask = _allAccountsTask;  
        //If the group's tasks
        } else if (_accountsOrGroups.equals("group")) {
           //Must fill the _allGroupsTask vector and the rightTaskList 
           //vector for rightListAccounts.
           _allGroupsTask = new Vector();
           MapElem groupPrivileges = 
               (MapElem) _conduit.callMethod(_groupElement, "getPrivileges", _taskIds);
           for (Enumeration e = groupPrivileges.getChildNames(); e.hasMoreElements();) {
              Task task = (Task)_allPrivileges.get((String)e.nextElement());
              _allGroupsTask.addElement(task);
           }
           _allSelectedTask = _allGroupsTask;
           //Now to add observers for the selected group.
           if (_groupElement != null) {
              _conduit.addObserver(_groupElement, "addPrivilege", this);
              _conduit.addObserver(_groupElement, "removePrivilege", this);
           }
       }
       
    }
    } catch (OutputConduitException oce) { 
      //do nothing for now.
    }
    //The _taskLeft vector.
    for (int i = 0; i < _allTaskVector.size(); i++) {
       // The left list gets every task not already selected, e.g. all tasks {A, B, C} with B
       // selected gives left {A, C}, so no task starts on both sides.
       if (!_allSelectedTask.contains(_allTaskVector.elementAt(i))) {
          _tasksLeft.addElement(_allTaskVector.elementAt(i));
       }
    }
    //Add a TaskListener to listen for additions and removals of tasks.
    _enumerator.addListener(this);
    //Fill in tasks for the left task list and the right task list.
    addTaskList(_tasksLeft, "Left");
    // Both fills are queued with invokeLater, so the lists change on the event thread after
    // initialize returns. The TaskListener registration above is undone in shutDown.
    addTaskList(_allSelectedTask, "Right");
    //Fill in _enumAllTask for the task listener.
    _enumAllTask = _enumerator.getTasks().elements();
  }
  
  /**
   * Applies a change of the account's group given by the "group" and "PreviousGroup" entries of
   * hash. The new group's privileges move to the selected list, and when the group has changed,
   * the previous group's privileges go back to the available list. It also takes new target ids
   * from "targetAccount" or "targetGroup".
   */
  public void refresh(Hashtable hash) {
  
     _hash = hash; //grabbing hashtable again to update old one.
     Vector groupRemoved; //If we are removing tasks associated with the group. 
     Vector groupAdded;
     String groupToBeRemoved = null;  //The group whose tasks must be removed.
     
     groupRemoved = new Vector();
     groupAdded = new Vector();
     try {
        if (_hash.containsKey("group")) {
           _groupAssociation = (String) _hash.get("group");
           // "None" means no group, so nothing is fetched. Otherwise removeGroup and then addGroup
           // are posted on the same _threadId: removeGroup drops the observers of
           // _groupAssociation, which already holds the new name, and sets it to "None", so
           // addGroup sees a different name and adds the observers again. Both act only when
           // _accountElement is non-null.
           if (!_groupAssociation.equals("None")) {
              Element accountPrivileges = 
               _conduit.callMethod(_groupAssociation, "getPrivileges", _taskIds);
              for (Enumeration e = accountPrivileges.getChildNames(); e.hasMoreElements();) {
                 groupAdded.addElement((Task)_allPrivileges.get((String)e.nextElement()));  
              }
              //Re-register the observers for the associated group.
              event(_accountElement, "removeGroup", new StringElem(_groupAssociation));
              event(_accountElement, "addGroup", new StringElem(_groupAssociation));
           }
          
        }
        if (_hash.containsKey("PreviousGroup")) {
           groupToBeRemoved = (String) _hash.get("PreviousGroup");
           if (!groupToBeRemoved.equals("None")) {
             Element groupPrivileges = 
                _conduit.callMethod(groupToBeRemoved, "getPrivileges", _taskIds);
             for (Enumeration e = groupPrivileges.getChildNames(); e.hasMoreElements();) {
                groupRemoved.addElement((Task)_allPrivileges.get((String)e.nextElement()));  
             }
           } 
        }
      } catch (MethodException me) {
        // A failed getPrivileges call leaves the vectors holding what was gathered before it, and
        // the list moves below still run.
        System.out.println(" Method Exception !! ");
      }
      
      //first time to run through refresh or just one group.
      if ((groupToBeRemoved == null) || (_groupAssociation == null)) {
        //remove tasks associated with the new group from the lists.
        for (int i=0; i< groupAdded.size(); i++) {
           // With no previous group or no current one, the new group's privileges are simply moved
           // right, e.g. a group with {X, Y} moves X and Y. Removing first and then adding queues
           // both on the event thread in that order, so a task that was on the left ends up only
           // on the right.
           removeTask((Task)groupAdded.elementAt(i));
        }
        //add tasks associated with next group.
        if (groupAdded.size() > 0) {
           addTaskList(groupAdded, "Right");
        }
        
      //Already a group that was selected before so going from one group to the next.
      } else if (!groupToBeRemoved.equals(_groupAssociation)) {
        for (int i=0; i< groupRemoved.size(); i++) {
           removeTask((Task)groupRemoved.elementAt(i));
        }
        if (groupRemoved.size() > 0) {
          addTaskList(groupRemoved, "Left");
        }
        if (groupAdded.size() > 0) {
           Vector addTasks = new Vector();
           for (int j=0; j<groupAdded.size(); j++) {
             if (_allAccountsTask != null) {
                 if ( !_allAccountsTask.contains( groupAdded.elementAt( j) ))
                          addTasks.addElement(groupAdded.elementAt(j));
             }
           }
           for (int i=0; i<addTasks.size(); i++) {
               removeTask((Task)addTasks.elementAt(i));
           }
           addTaskList(addTasks, "Right");
       }
     }       
      // synchronize reads this to keep inherited privileges out of the account's own set.
      _groupTasks = groupAdded; //reset _groupTasks to groupAdded.
    // When both entries are present, "targetAccount" wins over "targetGroup".
    if (_hash.containsKey("targetAccount")) {
       _accountElement = (String) _hash.get("targetAccount");
       _targetElement = _accountElement;
     } else if (_hash.containsKey("targetGroup")) {
       _groupElement = (String) _hash.get("targetGroup");
       _targetElement = _groupElement;
     }
  }
  
  /**
   * Sends the selection to the conduit as the difference from the privileges loaded by initialize.
   * Each conduit call is counted by the SynchronizationMonitor, which is given the listener.
   * Observers on _targetElement are added first, and the conduit calls run inside Runnables handed
   * to _conduit.post.
   */
  public void synchronize(final SynchronizationListener listener) {
    final SynchronizationMonitor monitor =
              new SynchronizationMonitor(this, listener);
    
    // The right list is read here on the calling thread and captured by the posted Runnables.
    final Vector currentRightList = _choosePrivilege.getRightListContents();
    try {
       _conduit.addObserver(_targetElement, "addPrivilege", this);
       _conduit.addObserver(_targetElement, "removePrivilege", this);
    } catch (AddObserverException aoe) { 
       //Do nothing for now.

    }
    if (_accountsOrGroups.equals("account")) {
      //selected privileges that do not come from the account's group
      final Vector currentAccountsTask = new Vector();
      
      // Privileges from the group are left out, e.g. right list {A, B, G} with _groupTasks {G}
      // gives {A, B}, so the account is sent only the privileges granted to it directly.
      for (int i=0; i<currentRightList.size(); i++) {
         if (!_groupTasks.contains(currentRightList.elementAt(i)))
            currentAccountsTask.addElement(currentRightList.elementAt(i));
      }
    
    _conduit.post(new Runnable() {                                                                       
       public void run() {
          try {
             _conduit.addObserver(_accountElement, "addGroup", PrivilegePanel.this);
             _conduit.addObserver(_accountElement, "removeGroup", PrivilegePanel.this);
          } catch (AddObserverException oce) {
             //do nothing
          }
          // In Add mode every direct privilege goes in one addPrivileges call, as a MapElem of ids
          // mapped to empty MapElems wrapped in a ListElem.
          if (_addOrEdit.equals("Add")) {
             MapElem addingPrivileges = new MapElem();
             for (int i=0; i<currentAccountsTask.size(); i++) {
                addingPrivileges.addChild(((Task)currentAccountsTask.elementAt(i)).getId(), new MapElem());
             }
             monitor.incrementCalls();
             _conduit.callMethod(_accountElement, "addPrivileges", (new ListElem()).add(addingPrivileges), monitor);
          } else {
             // In Edit mode the change is a diff: e.g. loaded {A, B} and current {B, C} remove A
             // and add C, and leave B alone. Both calls are made and counted even when one side of
             // the diff is empty.
             ListElem removePrivileges = new ListElem();
             for (int i=0; i<PrivilegePanel.this._allAccountsTask.size(); i++) {
                if (!currentAccountsTask.contains(_allAccountsTask.elementAt(i))) {
                   removePrivileges.add(((Task)_allAccountsTask.elementAt(i)).getId());
                }
             }
             monitor.incrementCalls();
             _conduit.callMethod(_accountElement, "removePrivileges", removePrivileges, monitor);
             MapElem addPrivileges = new MapElem();
             for (int i=0; i<currentAccountsTask.size(); i++) {
                if (!_allAccountsTask.contains(currentAccountsTask.elementAt(i)))
                    addPrivileges.addChild(((Task)currentAccountsTask.elementAt(i)).getId(), new MapElem());
             }
             monitor.incrementCalls();
             _conduit.callMethod(_accountElement, "addPrivileges", (new ListElem()).add(addPrivileges), monitor);
          }
          // Every call above has been counted, so the monitor is told no more calls are coming.
          monitor.finalCall();
       }
    });
  } else {
    // Groups have no inherited privileges, so the whole right list is used as it stands.
    _conduit.post(new Runnable() {                                                                       
       public void run() {
          if (_addOrEdit.equals("Add")) {
          //Adding privileges
             MapElem addingPrivileges = new MapElem();
             for (int i=0; i<currentRightList.size(); i++) {
                addingPrivileges.addChild(((Task)currentRightList.elementAt(i)).getId(), new MapElem());
             }
             monitor.incrementCalls();
             _conduit.callMethod(_groupElement, "addPrivileges", (new ListElem()).add(addingPrivileges), monitor);
          } else {
              //removing privileges
             ListElem removePrivileges = new ListElem();
             // Same diff as for accounts, taken against _allGroupsTask, which only Edit mode
             // fills.
             for (int i=0; i<PrivilegePanel.this._allGroupsTask.size(); i++) {
                if (!currentRightList.contains(PrivilegePanel.this._allGroupsTask.elementAt(i))) {
                   removePrivileges.add(((Task)_allGroupsTask.elementAt(i)).getId());
                }
             }
             monitor.incrementCalls();
             _conduit.callMethod(_groupElement, "removePrivileges", removePrivileges, monitor);
             MapElem addPrivileges = new MapElem();
             for (int i=0; i<currentRightList.size(); i++) {
                if (!_allGroupsTask.contains(currentRightList.elementAt(i)))
                   addPrivileges.addChild(((Task)currentRightList.elementAt(i)).getId(), new MapElem());
             }
             monitor.incrementCalls();
             _conduit.callMethod(_groupElement, "addPrivileges", (new ListElem()).add(addPrivileges), monitor);
             
          }
          // Every call above has been counted, so the monitor is told no more calls are coming.
          monitor.finalCall();
       }
    });
  }
    eventOccurred(this, new String(), 3);
  }
  /**
   * Undoes the registrations made by initialize, synchronize and the group handlers. The group
   * observers are removed inside a Runnable handed to _conduit.post, after the direct removals
   * below.
   */
  public void shutDown() {
     RemoveObserverAdapter adapter = new RemoveObserverAdapter();
    try {
      _enumerator.removeListener(this);
    } catch (NullPointerException npe) { 
      //do nothing... just try it.
    }
    // Target observers are removed only in Edit mode, where the constructor set _targetElement.
    if (_addOrEdit.equals("Edit")) {
       _conduit.removeObserver(_targetElement, "addPrivilege", this, adapter);
       _conduit.removeObserver(_targetElement, "removePrivilege", this, adapter);
      
    }
    if (_accountsOrGroups.equals("account")) {
      _conduit.post(new Runnable() {
         public void run() {
         if ((_groupAssociation != null) && (!_groupAssociation.equals("None"))) {
            _conduit.removeObserver(_groupAssociation, "addPrivilege", PrivilegePanel.this, adapter);
            _conduit.removeObserver(_groupAssociation, "removePrivilege", PrivilegePanel.this, adapter);
         }       
        }
       });
    }
    // The selection listener is removed before the superclass shutdown runs.
    _choosePrivilege.removeSelectionListener(this);
    super.shutDown();
  }

  /**
   * Updates the description for the list that changed: which == 1 means the left list, any other
   * value the right list. Exactly one selected task shows its description and icon, none clears
   * both, and several show a message that a description needs a single selection.
   */
  public void valueChanged( ListPickPanel pickPanel, int which, ListSelectionEvent e )
  {
     // Events fired while a selection is still changing are ignored, so the text is built once per
     // settled selection.
     if ( e.getValueIsAdjusting() )
        return;

     Object[] selected;

     if ( which == 1 )
        selected = pickPanel.getLeftList().getSelectedValues();
     else
        selected = pickPanel.getRightList().getSelectedValues();

     if ( selected.length == 1 )
     {
        Task task = (Task) selected[0];
        String id = task.getId();
        String letter = "";
  
        // Ids of these kinds carry a one-character suffix that is split off for the label lookup
        // and appended to the text: e.g. "CustomTableB" reads "TaskDescr.CustomTable" and shows
        // that text plus " B". An ApplicationLink id ending in "s" keeps its full id.
        if ( id.startsWith( "CustomTable" ) || 
             id.startsWith( "CustomView" ) || 
             (id.startsWith("ApplicationLink") && !id.endsWith("s")))
        {
           letter = id.substring( id.length() - 1 );
           id = id.substring( 0, id.length() - 1 );
        }
  
		if ( letter.length() > 0 )
		  _paintStr = VisualProxy._labels.getString ( "TaskDescr." + id ) + " " + letter;
		else
		  _paintStr = VisualProxy._labels.getString ( "TaskDescr." + id );
		_paintStr2 = "";
		_paintIcon = task.getIcon( );  
     }
     else if ( selected.length == 0 ) {
          _paintStr = "";
          _paintStr2 = "";
          _paintIcon = null;
     } else {
          _paintStr = VisualProxy._labels.getString("YouHaveHighlightedMoreThanOnePrivileges") +
                      VisualProxy._labels.getString(".") + " ";
          _paintStr2 = VisualProxy._labels.getString("PrivilegeDescriptionIsAvailableOnlyWhenOnePrivilegeIsHighlighted");
          _paintIcon = null;
     }
     // The label and text area are updated on the event thread from the fields set above; repaint
     // makes PaintedLabel draw the new icon.
     SwingUtilities.invokeLater(new Runnable() {
          public void run() {
             _paintedLabel.repaint();
             _textArea.setText(_paintStr + _paintStr2);
             _textAndIconPanel.revalidate();
          }
      });
  }

  /**
   * Plain ListSelectionEvents are not handled here; selection changes arrive through the
   * ListPickPanel variant above.
   */
  public void valueChanged( ListSelectionEvent evt ) {
  }

  /**
   * Handles notifications for the account only: an event from another element, or any event while
   * _accountElement is null, is ignored. The work is posted to the conduit with _threadId.
   */
  public void event( String elementId, String method, final Element data ) { 
      if ((elementId != null) && (elementId.equals(_accountElement))) {
         //To update the group associated to this account.
         if ( method.equals("addGroup") ) {
            _conduit.post( _threadId,
                          new Runnable() {
               public void run()
                {
                   // The group changes only when one is already known and the new name differs,
                   // and observers are added only for a real group, not "None".
                   if ((_groupAssociation != null) && (!_groupAssociation.equals(data.stringValue()))) {
                       _groupAssociation = data.stringValue();
                       if (!_groupAssociation.equals("None")) {
                          try {
                          _conduit.addObserver(_groupAssociation, "addPrivilege", PrivilegePanel.this);
                          _conduit.addObserver(_groupAssociation, "removePrivilege", PrivilegePanel.this);
                          } catch (OutputConduitException oce) {
                             //do nothing...this is a failure.                          
                          }
                      }
                   }
                }
             });
         } else if ( method.equals("removeGroup") ) {
             _conduit.post( _threadId,
                           new Runnable() {
                public void run()
                {
                   // Drops the observers on the current group and records "None", which lets a
                   // later addGroup register the next group.
                   if ((_groupAssociation != null) && (!_groupAssociation.equals("None"))) {
                     RemoveObserverAdapter adapter = new RemoveObserverAdapter();
                     _conduit.removeObserver(_groupAssociation, "addPrivilege", PrivilegePanel.this, adapter);
                     _conduit.removeObserver(_groupAssociation, "removePrivilege", PrivilegePanel.this, adapter);
                     _groupAssociation = "None";
                   }
                }
             });

         }
     }
  }
  /**
   * Appends the tasks to the named side on the event thread; a side other than "Left" or "Right"
   * adds nothing. The Vector is read when the Runnable runs, so changes made to it before then
   * show up in the list.
   */
  public void addTaskList(final Vector vectorTasks, String side) {
     if (side.equals("Left")) {
       SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            for (int i=0; i<vectorTasks.size(); i++) {
               _choosePrivilege.addItemToLeft(vectorTasks.elementAt(i)); 
            }
         }
       });
     } else if (side.equals("Right")) {
       SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            for (int i = 0; i<vectorTasks.size(); i++) {
               _choosePrivilege.addItemToRight(vectorTasks.elementAt(i));
            }
         }
       });
     }
  }
  
  /**
   * Makes a newly enumerated task selectable on the left. It is not added to _taskIds or
   * _allTaskVector.
   */
  public void addTask(Task task) {
     _allPrivileges.put(task.getId(), task);
     _choosePrivilege.addItemToLeft(task);
  }
  
  /**
   * Only replaces the stored Task for that id; the list entries keep the Task object they already
   * had.
   */
  public void updateTask(Task task) {
     _allPrivileges.put(task.getId(), task);
  }
  
  /**
   * Takes the task out of whichever list holds it, checking the right list first. The removal is
   * queued on the event thread so it keeps its order relative to addTaskList fills.
   */
  public void removeTask(final Task task) {
     if (_allPrivileges.containsKey(task)) 
        _allPrivileges.remove(task.getId());
     SwingUtilities.invokeLater(new Runnable() {
        public void run() {
           if (_choosePrivilege.rightListContains(task))
             _choosePrivilege.removeItemFromRight(task);
           else
             _choosePrivilege.removeItemFromLeft(task);
        }
     });
  }
  /**
   * Label that draws the owner's current privilege icon, scaled to 15 by 15 pixels at (10, 5),
   * only while the owner has both a description string and an icon.
   */
  static class PaintedLabel extends JLabel {
        private final PrivilegePanel owner;
        
        protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          if ((owner._paintStr!=null) && (owner._paintIcon!=null)) {
             g.drawImage(owner._paintIcon.getImage(), 10, 5,15,15, null );
          }
        }
        public PaintedLabel(PrivilegePanel own) {
          owner = own;
        }
   }
}
