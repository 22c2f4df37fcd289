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

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class GroupSetupPanel extends SetupPanel implements TaskListener {

  Enumeration _enumAllTask;
  ListElem _taskIds = new ListElem();  // Passed to the server's getPrivileges call in isSameItem()
  TaskEnumerator _enumerator;
  SortedSet _itTasks = new TreeSet();
  SortedSet _helpTasks = new TreeSet();
  SortedSet _allTasks = new TreeSet();

  // Folder assigned to newly created groups
  static final String ROOT_FOLDER = "rootFolder._folders.folders:0";

//--------------------- TaskListener methods --------------------------

    /**
     * Invoked when a Task is added to the system.
     * @param t The newly added Task.
     */
    public void addTask(Task t) {
    	String id = t.getId();
    	// A task id is added to both collections only once, so _taskIds never repeats an id that
    	// _allTasks already holds.
    	if ( !_allTasks.contains(id) ) {
    		_allTasks.add(id);
    		_taskIds.add(id);
    	}
    	
    	// Update the parameter for SetupPanel
    	updateParam();
    }

    /**
     * Invoked when a Task is updated; nothing to do here.
     * @param t The updated Task.
     */
    public void updateTask(Task t) {
    }

    /**
     * Invoked when a Task is removed from the system.
     * @param t The removed Task.
     */
    public void removeTask(Task t) {
    	String id = t.getId();
    	if ( _allTasks.contains(id) ) {
    		_allTasks.remove(id);
	    	// ListElem is rebuilt without the removed id instead of being edited in place; every
	    	// entry with that id is dropped.
	    	Enumeration e = _taskIds.getChildren();
	    	ListElem newList = new ListElem();
	    	while(e.hasMoreElements()) {
	    		StringElem taskId = (StringElem)(e.nextElement());
	    		if ( !taskId.stringValue().equals(id) ) 
	    			newList.add(taskId);
	    	}
    		
    		// The new list replaces the old one, so later getPrivileges calls in isSameItem send
    		// only the tasks still known.
    		_taskIds = newList; 
    	}
    	
    	// Update the parameter for SetupPanel
    	updateParam();
    }

//---------- Initialization -------------------------------
    public void initialize() {
    	_enumerator = TaskEnumerator.getInstance(_conduit);
    	// The listener is registered before the current tasks are read, so a task added during the
    	// loop still reaches addTask; the set check there stops a duplicate.
    	_enumerator.addListener(this); 
    	
        _enumAllTask =  _enumerator.getTasks().elements();
    	while ( _enumAllTask.hasMoreElements() ) {
        	Task t = (Task)(_enumAllTask.nextElement());
        _allTasks.add(t.getId());
    	_taskIds.add(t.getId());
        }
    	// The task sets are filled before super.initialize(), so privileges built from _allTasks
    	// already see every known task.
    	super.initialize();
    }
    
//---------- Abstract methods from SetupPanel class -------------------------------

  /**
   * Set the panel name.
   */
  public void setPanelName() {
    _panelName = "UserAccountsGroups.Groups";
  }

  /**
   * Stop listening for task changes and call the super method.
   */
  public void shutDown() {
	  // Unregistering stops a shut-down panel from rebuilding sample privileges on later task
	  // events.
	  _enumerator.removeListener(this);
	  super.shutDown();
  }
  
  /**
   *Create a single instance of this object.
   *When called, this method will set up the servers data on the object.
   *@param h A hashtable containing all data required to create a single object.
   *@param l A listener that will receive notifications on the progress.
   */
  protected void createObject(Hashtable h, SynchronizationListener l) {
    String sampleID = (String) h.get("sampleID");
    String displayName = VisualProxy._labels.getString(sampleID);
    String n = displayName;
    
    try {
      //make a list of the used names.
      Vector usedNames = new Vector(_serverData.getNumChildren(),1);
      ElementIterator i = _serverData.iterator();
      while(i.hasNext()) {
        String fName = i.next().stringValue();
        String serverName = _conduit.callMethod(fName, "getName").stringValue();
        usedNames.addElement(serverName);
        }

      //Come up with a non-conflicting name.
      int count = 2;
      // Numbering starts at 2, so with "Admin" and "Admin (2)" already taken the new group gets
      // "Admin (3)".
      while(usedNames.contains(n)) {
        n = displayName + " (" + count++ + ")";
        }

      // Progress messages use event type 7; the failure message in the catch uses type 5.
      eventOccurred(this, VisualProxy._labels.getString("ApplyingUserGroupChanges") + ":", MVEventListener.EVENT_STATUSMESSAGE);
      eventOccurred(this, VisualProxy._labels.getString("GroupName") + ": " + n, MVEventListener.EVENT_STATUSMESSAGE);

      //Create and configure group.
      String group = _conduit.callMethod(_globalData, "newGroup", new ListElem().add(n)).stringValue();
      MapElem p = (MapElem) h.get("samplePrivileges");
      _conduit.callMethod(group, "addPrivileges", new ListElem().add(p));
      String pf = (String) h.get("sampleFolders");
      _conduit.callMethod(group, "addFolder", new ListElem().add(pf));

      // The count rises only after the group, its privileges and its folder are all set; a
      // MethodException on any of these skips it.
      _createdItems++;
      eventOccurred(this, VisualProxy._labels.getString("FinishedApplyingUserGroupChanges") + ".", MVEventListener.EVENT_STATUSMESSAGE);
      }
    catch(MethodException e) {
      // On failure n already holds the chosen name, or the label text if the failure came while
      // reading server names.
      eventOccurred(this, VisualProxy._labels.getString("ErrorApplyingUserGroupChanges") + ": " + n, MVEventListener.EVENT_ERRORMESSAGE);
      }
    }

	/**
	 * Builds the sample data for one group: its id, the privileges of the known tasks
	 * and the root folder.  Every time a task is added or removed, "updateParam()"
	 * refreshes the privileges accordingly.
	 * 
	 * @param s The sample group id.
	 * @return The sample data for that group.
	 */
  protected Hashtable getSampleData(String s) {
    // The privileges are stored as a snapshot; updateParam replaces this entry when the task set
    // changes.
    Hashtable h = new Hashtable(3);
    h.put("sampleID", s);
    MapElem map = getPrivileges(s);
    h.put("samplePrivileges", map);
    h.put("sampleFolders", ROOT_FOLDER);
    return(h);
}

    protected MapElem getPrivileges(String id) {
      MapElem res = new MapElem();
      String keyString = _panelKey + ".choices." + id + ".privileges";
      Enumeration keys = VisualProxy._core.getKeys(VisualProxy._core.getValue(keyString));
      while(keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        // Only privileges whose key is a currently known task id are kept, so a configured
        // privilege for an absent task is dropped.
        if (_allTasks.contains(key)) res.addChild(key, new MapElem());
      }
      return res;
    }


  /**
   *Get a collection containing all of the groups on the server.
   *@return A collection with one element for each group on the server.
   *Those elements will contain the information needed to add groups.
   *@exception MethodException
   *@exception RuleException
   */
  protected Element getServerData() throws MethodException, RuleException {
    // _globalData is set here and used later by createObject and removeObject to add and remove
    // groups.
    _globalData = _conduit.callRule("GetAccounts").stringValue();

    return(_conduit.callMethod(_globalData, "getGroups"));
    }

  /**
   *Compares two sets of group folders to see if they contain the same elements.
   */
  protected boolean hasSameFolders(Object o1, Object o2) {
      boolean same;

      //Get collection information.
      Enumeration listItems1 = ((ListElem) o1).getChildren();
      Enumeration listItems2 = ((ListElem) o2).getChildren();
      Set list1 = new TreeSet();
      Set list2 = new TreeSet();

      while(listItems1.hasMoreElements()) {
        list1.add(((StringElem)listItems1.nextElement()).stringValue());
        }

      while(listItems2.hasMoreElements()) {
        list2.add(((StringElem)listItems2.nextElement()).stringValue());
        }

      // Checking both directions gives set equality; order and duplicates in the lists do not
      // count.
      same = list1.containsAll(list2);
      if (same) same = list2.containsAll(list1);

      return(same);
    }

  /**
   *Compares the first set of privileges to the second to see if
   *these two collection are the same.
   */
  protected boolean hasSamePrivileges(Object o1, Object o2) {

    boolean same;

    Enumeration childNames1 = ((MapElem) o1).getChildNames();
    Enumeration childNames2 = ((MapElem) o2).getChildNames();

    Set list1 = new TreeSet();
    Set list2 = new TreeSet();

    while(childNames1.hasMoreElements()) list1.add((String) childNames1.nextElement());
    while(childNames2.hasMoreElements()) list2.add((String) childNames2.nextElement());

    // Only the privilege names are compared; the values under each name are ignored.
    same = list1.containsAll(list2);
    if (same) same = list2.containsAll(list1);

    return(same);
    }

  /**
   *Compares an item from the server to an item from the installation.
   *If these represent the same item, the server group is recorded in the installation item.
   */
  protected boolean isSameItem(Hashtable installationItem, Element serverItem) {
    boolean res = false;

    String sampleName = (String) installationItem.get("sampleID");
    String name = VisualProxy._labels.getString(sampleName);
    MapElem p = (MapElem) installationItem.get("samplePrivileges");
    ListElem f = new ListElem().add((String) installationItem.get("sampleFolders"));

    String sn = "";
    MapElem sp = new MapElem();
    ListElem sf = new ListElem();
    ListElem su = new ListElem();
    // If any server call fails, the server group is treated as not matching.
    try {
      String sg = serverItem.stringValue();
      sn = _conduit.callMethod(sg, "getName").stringValue();
      sp = (MapElem) _conduit.callMethod(sg, "getPrivileges", _taskIds);
      sf = (ListElem) _conduit.callMethod(sg, "getFolders");
      su = (ListElem) _conduit.callMethod(sg, "getUsers");
      }
    catch(OutputConduitException e) {
      return(false);
      }

    // Each check runs only while all earlier ones matched; a group that has any users never
    // matches.
    res = isSameName(name, sn);
    if (res) res = hasSamePrivileges(p, sp);
    if (res) res = hasSameFolders(f, sf);
    if (res) res = su.getNumChildren() == 0;

    //Add additional attributes to keep track of the created server item.
    //These will be needed if the user needs to remove this item.
    if (res) {
      // These keys are read back by removeObject to find and delete the group.
      installationItem.put("createdGroup", serverItem.stringValue());
      installationItem.put("createdGroupName", sn);
    }

    return(res);
    }

  /**
   *Remove this item from the server.
   */
  protected void removeObject(Hashtable item, SynchronizationListener listener) {
    String displayName = "";

    try {
      String n1 = (String) item.get("createdGroupName");
      displayName = n1;
      eventOccurred(this, VisualProxy._labels.getString("RemovingUserGroup") + ":", MVEventListener.EVENT_STATUSMESSAGE);
      eventOccurred(this, VisualProxy._labels.getString("GroupName") + ": " + n1, MVEventListener.EVENT_STATUSMESSAGE);

      _conduit.callMethod(_globalData, "removeGroup", new ListElem().add((String) item.get("createdGroup")));

      String searchName = "";
      // The loop stops on the matching entry; if none matches, searchName holds the last name
      // visited, or stays empty when there is no data.
      ElementIterator i = _serverData.iterator();
      while(i.hasNext()) {
        searchName = i.nextName();
        if(i.next().stringValue().equals((String) item.get("createdGroup"))) {
          break;
          }
        }

      // The local copy of server data is kept in step so later name checks do not count the
      // removed group.
      _serverData.removeChild(searchName);
      _removedItems++;

      eventOccurred(this, VisualProxy._labels.getString("FinishedRemovingUserGroup") + ".", MVEventListener.EVENT_STATUSMESSAGE);
      }
    catch(MethodException e) {
      eventOccurred(this, VisualProxy._labels.getString("ErrorRemovingUserGroup") + ": " + displayName, MVEventListener.EVENT_ERRORMESSAGE);
      }
    }
    
    /**
     * Refresh the privileges of every sample parameter.
     */
    protected void updateParam() {
    	// Each sample keeps its id, and only its privileges are rebuilt from the current task set.
    	for (Enumeration e = _sampleParameters.elements(); e.hasMoreElements();) {
    		Hashtable sampleItem = (Hashtable)e.nextElement();
    		sampleItem.put("samplePrivileges", getPrivileges((String)(sampleItem.get("sampleID"))));
    	}
    	       
    }

  /**
   *Initialize this panel.
   */
  public GroupSetupPanel(OutputConduit c, Hashtable extraInfo) {
    super(c, extraInfo);
    }
}
