/*
 * Builds and keeps the process-wide set of Task objects offered to the user. On first construction
 * it reads every configured "Tasks" key, filters them by automatic access and by the current
 * user's and first group's privileges, and creates each one. It then subscribes to three
 * persistent-data paths: custom views, custom tables and application links. Data from those paths
 * arrives through event, which drops tasks whose ids have vanished, renames tasks whose title
 * changed, and posts creation of new ones. Every add, rename and removal is pushed to the
 * registered TaskListeners, and removing the last listener unsubscribes and clears the singleton.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.markvision.MarkVisionFrame;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.ImageIcon;

public class TaskEnumerator implements EventListener
{
  /**
   * Ten icons per kind, picked in event by the numeric suffix of a custom task id modulo 10;
   * loaded once when the class is initialised.
   */
  static ImageIcon[] _customViewIcon = new ImageIcon[10];
  static ImageIcon[] _customTableIcon = new ImageIcon[10];
  static ImageIcon[] _appLinkIcon = new ImageIcon[10];

  static
  {
    try
    {
      // Image names run from 1 to 10 while slots run from 0 to 9, so slot 2 holds CV3.gif, CT3.gif
      // and AL3.gif.
      for (int i=0; i<10; i++)
      {
	_customViewIcon[i] = new ImageIcon(ImageLoader.getImage("/graphics/tasks/CV" + (i+1) + ".gif"));
	_customTableIcon[i] = new ImageIcon(ImageLoader.getImage("/graphics/tasks/CT" + (i+1) + ".gif"));
	_appLinkIcon[i] = new ImageIcon(ImageLoader.getImage("/graphics/tasks/AL" + (i+1) + ".gif"));
      }
    } // end try
    catch (IOException e)
    {
      // A failed image stops the loop, so this slot and all later slots stay null and tasks
      // picking them get a null icon.
      System.err.println("Error loading DeviceTaskProvider images: " + e.getMessage());
    }
  } // end static

  /**
   * Used for rule and method calls, observer registration and deferred posting; set once in the
   * constructor.
   */
  OutputConduit _conduit;


  /**
   * Only tasks added, renamed or removed after registration are announced; existing tasks are not
   * replayed, so a new listener reads getTasks for the current set.
   */
  public synchronized void addListener (TaskListener p_listener)
  {
    _listeners.addElement(p_listener);
  }


  /**
   * Updates the custom view, custom table or application link tasks from the given data.
   */
  public void event (final String p_globalData, final String p_path, Element p_data)
  {
    // Any path other than the two named ones, including MarkVision.ApplicationLinks, maps to the
    // prefix "ApplicationLink".
    final String prefix = p_path.equals("MarkVision.CustomViews") ? "CustomView" : p_path.equals("MarkVision.CustomTables") ? "CustomTable" : "ApplicationLink";

    // remove old tasks
    Hashtable tasks = (Hashtable) _tasks.clone();
    // Enumerates a clone so that removing entries from _tasks inside the loop does not disturb the
    // enumeration.
    Enumeration eTasks = tasks.keys();
    while (eTasks.hasMoreElements())
    {
      String task = (String)eTasks.nextElement();
      // A task is dropped only when its id starts with this path's prefix and is absent from the
      // new data, and ids containing "ApplicationLinks" are exempt. For example, with prefix
      // "CustomView", a missing "CustomView3" is removed while "CustomTable1" stays; configured
      // tasks without such a prefix are never touched.
      if ((task.indexOf("ApplicationLinks") == -1) && (task.startsWith(prefix)) && !p_data.hasChild(task))
      {
	Task taskObj = (Task) _tasks.get(task);
	_tasks.remove(task);

	Enumeration eTaskListeners = _listeners.elements();
	while (eTaskListeners.hasMoreElements())
	  ((TaskListener)eTaskListeners.nextElement()).removeTask(taskObj);
      }
    } // end while

    // add new tasks
    Enumeration eTaskData = p_data.getChildNames();
    while (eTaskData.hasMoreElements())
    {
      final String id = (String)eTaskData.nextElement();
      // Each child must carry a "name" child, which becomes the task title.
      final String title = p_data.getChild(id).getChild("name").stringValue();

      // A known id only gets its title refreshed, and listeners hear updateTask only when the
      // title actually differs.
      if (_tasks.containsKey(id))
      {
	Task task = (Task) _tasks.get(id);
	if (!title.equals(task.getTitle()))
	{
	  task.setTitle(title);

	  Enumeration eTaskListeners = _listeners.elements();
	  while (eTaskListeners.hasMoreElements())
	    ((TaskListener)eTaskListeners.nextElement()).updateTask(task);
	} // end if
      } // end if
      else
      {
	final TaskEnumerator te = this;
	// New ids are handed to the conduit as a Runnable, so the privilege check and createTask run
	// when that Runnable executes rather than during event.
	_conduit.post(new Runnable()
        {
          public void run()
	  {
	    // The digits after the prefix pick the icon. For example, id "CustomView13" with prefix
	    // "CustomView" gives 13 % 10 = 3, which selects CV4.gif. A non-numeric suffix throws
	    // NumberFormatException inside run.
	    int index = Integer.parseInt(id.substring(prefix.length())) % 10;
	    ImageIcon icon = p_path.equals("MarkVision.CustomViews") ? _customViewIcon[index] : p_path.equals("MarkVision.CustomTables") ? _customTableIcon[index] : _appLinkIcon[index];
	    LinkedList list = new LinkedList();
	    list.add(id);

	    try {
	      // Checks a one-element list; the task is created as allowed only if the result still
	      // contains the id, and a MethodException means no task is created.
	      boolean canAccess = te.checkAccessibility(list).contains(id);
	      te.createTask(id, title, icon, canAccess);
	    } catch (MethodException e) {
	      // Nothing to be done.
	    }
          } // end run
        });
      } // end else
    } // end while
  } // end event


  public Task getTask (String p_id)
  {
    return (Task) _tasks.get(p_id);
  }


  /**
   * Returns a snapshot in hashtable order, so later changes to _tasks do not alter the returned
   * Vector.
   */
  public synchronized Vector getTasks()
  {
    Vector ret = new Vector(_tasks.size(), 1);
    Enumeration e = _tasks.elements();
    while (e.hasMoreElements())
    {
      ret.addElement(e.nextElement());
    }

    return ret;
  }


  public void removeListener (TaskListener p_listener)
  {
    // When the last listener leaves, all three observers are removed and the singleton reference
    // is cleared.
    _listeners.removeElement(p_listener);

    //If no one else is interested in events, I'm not interested in events any more.
    if (_listeners.size() == 0)
    {
      try
      {
	RemoveObserverAdapter roa = new RemoveObserverAdapter();
	// A NullPointerException from these calls is swallowed so that _instance is still cleared
	// below.
	_conduit.removeObserver(_globalData, "MarkVision.CustomViews", this, roa);
	_conduit.removeObserver(_globalData, "MarkVision.CustomTables", this, roa);
	_conduit.removeObserver(_globalData, "MarkVision.ApplicationLinks", this, roa);
      }
      catch (NullPointerException e) { } // end catch

      // With the instance cleared, the next getInstance call builds a new enumerator that re-reads
      // the configuration and re-subscribes.
      _instance = null;
    }
  }


  /**
   * Checks whether a task is allowed.
   * @param p_tasks the list of tasks to check.
   * @return the subset of p_tasks which is allowed.
   */
  protected LinkedList checkAccessibility (LinkedList p_tasks) throws MethodException
  {
    // With no current user, the input list itself is returned, so every task counts as allowed.
    if (_account == null)
      return p_tasks;

    // Automatic accessibility.
    LinkedList allow = new LinkedList();
    ListElem deny = new ListElem();
    for (Iterator i=p_tasks.iterator(); i.hasNext(); )
    {
      String task = (String)i.next();

      // Automatic access needs the key to exist and parse as true; a missing key or any other
      // value sends the task to deny for a server check.
      if (_mv.containsKey("Tasks." + task + ".automaticaccess") && new Boolean(_mv.getValue("Tasks." + task + ".automaticaccess")).booleanValue())
	allow.add(task);
      else
	deny.add(task);
    }

    // User Accessibility
    if (deny.getNumChildren() > 0)
    {
      // Each name the account grants is allowed and removed from deny, so the group is asked only
      // about what the account refused. For example, deny [A,B,C] with B granted leaves allow with
      // B and deny as [A,C].
      Element v = _conduit.callMethod(_account, "getPrivileges", deny);
      Enumeration e = v.getChildNames();

      while (e.hasMoreElements())
      {
	String name = (String)e.nextElement();

	allow.add(name);

	// Linear search for the first element equal to name; the loop breaks right after removeChild
	// so the iterator is not advanced over the changed list.
	ElementIterator iter = ((Element) deny).iterator();

	int index = 0;
	while (iter.hasNext())
	{
	  Element elem = iter.next();

	  if ( elem.stringValue().equals(name) )
	  {
	    deny.removeChild(index);
	    break;
	  }

	  index++;
	}
      }
    }

    // Group Accessibility
    if (deny.getNumChildren() > 0 && _group != null)
    {
      // The group is queried only when something is still denied and the user has a group; granted
      // names are appended to allow without trimming deny, which is not used afterwards.
      Element v = _conduit.callMethod(_group, "getPrivileges", deny);
      Enumeration e = v.getChildNames();
      while (e.hasMoreElements())
      {
	String name = (String)e.nextElement();
	allow.add(name);
      }
    }

    // Return only the accessible tasks.
    return allow;
  }


  /**
   * Create a new task.
   * @param p_id the id of the task.
   * @param p_title the title of the task.
   * @param p_icon the icon for the task..
   * @param p_allow true if allowed.
   */
  protected void createTask (String p_id, String p_title, ImageIcon p_icon, boolean p_allow)
  {
    // The task is built before the filters but is only stored and announced if it passes them.
    Task t = new Task(p_id, p_title, p_icon, p_allow);

    // These tasks are only offered on Windows 2000 and Windows XP.
    String osName = System.getProperty("os.name");
    // The two print-object tasks are skipped unless os.name is exactly "Windows 2000" or "Windows
    // XP".
    if ( (p_id.equals("CreatePrintObjects") || p_id.equals("RemovePrintObjects")) && (!osName.equals("Windows 2000") && !osName.equals("Windows XP")) )
    {
      return;
    } // end if

    // The password dialog task is left out when enableTask() reports true.
    if ( p_id.equals("ChangePasswordDialog") && enableTask() )
    {
      return;
    }

    // A repeated id replaces the stored task, and listeners still receive addTask for the new
    // object.
    _tasks.put(p_id, t);

    Enumeration e = _listeners.elements();
    while (e.hasMoreElements())
    {
      ((TaskListener)e.nextElement()).addTask(t);
    }
  }

  /**
   * Returns true, which makes createTask omit ChangePasswordDialog, when the accounts have no
   * users, or when LDAP status is true for a logged-in user. Returns false when users exist and
   * there is no current user. Any exception, including a failed LDAP call made before these
   * checks, also yields true.
   */
  protected boolean enableTask()
  {
    try
    {

      String   l_accounts = null; 
      String   l_admin = null;
      boolean  l_isnologin = false;
      boolean  l_nouserinfo = false;
      BooleanElem l_ldap = null;

      try
      {
         // Only whether this rule throws matters; the returned user is discarded.
         _conduit.callRule("GetCurrentUser");
      }
      catch(RuleException re)
      {
         l_isnologin = true;
      }
        
      // get accounts
      l_accounts = _conduit.callRule("GetAccounts").stringValue();
      l_admin = _conduit.callMethod(l_accounts , "getAdmin").stringValue();

      Element ll_users = _conduit.callMethod(l_accounts , "getUsers");

      if( ll_users.getNumChildren() > 0)
       l_nouserinfo = false;
      else
       l_nouserinfo = true;
      
      // check ldap details
        
       l_ldap = (BooleanElem)_conduit.callMethod(l_admin , "getLdapStatus", new ListElem());

      if( l_nouserinfo)
         return true;

       if( l_isnologin)
         return false;
      
      if( l_ldap.booleanValue())
         return true;

      return false;

    }
    catch( Exception e)
    {
      System.out.println("Caught exception ");
      return true;
    }
  } 
    
  private void callCreateTask (String p_task, LinkedList p_accessList)
  {
    try
    {
      // The title comes from the label resource keyed by task id, the icon path from
      // Tasks.<id>.icon, and the allowed flag from membership in p_accessList.
      createTask(p_task, _labels.getString(p_task), new ImageIcon(ImageLoader.getImage(_mv.getValue("Tasks." + p_task + ".icon"))), p_accessList.contains(p_task));
    } // end try
    catch (IOException e)
    {
      System.err.println("Missing icon for task: " + p_task);
      // A missing image still yields the task, with a null icon.
      createTask(p_task, _labels.getString(p_task), null, p_accessList.contains(p_task));
    } // end catch
  }

  /**
   * Get singleton instance of the TaskEnumerator
   */
  public synchronized static TaskEnumerator getInstance(OutputConduit conduit)
  {
    // Class-level synchronization makes concurrent first calls share one instance; once it exists,
    // the conduit argument is ignored.
    if (_instance == null) 
    {
      _instance = new TaskEnumerator(conduit); 
    }
    return _instance;
  }

  private TaskEnumerator(OutputConduit conduit)
  {
    _conduit = conduit;

    //for Applet Task creation
    boolean applet    = MarkVisionFrame.checkApplet();

    System.out.println( " Applet :: " + applet);

    // An OutputConduitException anywhere below aborts the rest of the setup silently, keeping
    // whatever tasks were already created.
    try
    {
      try
      {
	// get user
	_account = _conduit.callRule("GetCurrentUser").stringValue();
	try
	{
	  // get the first group of the user
	  _group = _conduit.callMethod(_account, "getGroups").getChild(0).stringValue();
	} 
	catch (NoSuchElementException e) 
	{
	  // user not in a group.
	}
      }
      catch (RuleException e)
      {
	// no current user, so tasks are not checked for access.
      }

      LinkedList accessList = new LinkedList();

      // Every key under Tasks becomes a candidate, and all candidates are checked in a single
      // checkAccessibility call.
      Enumeration tasks = _mv.getKeys("Tasks");

      while (tasks.hasMoreElements())
      {
	accessList.add(tasks.nextElement());
      }

      LinkedList allowed = checkAccessibility(accessList);

      for (Iterator i=accessList.iterator(); i.hasNext(); )
      {
	String task = (String)i.next();

	// In applet mode, tasks whose applicationonly flag is true are skipped; a missing flag raises
	// MissingResourceException, and the task is then created anyway.
	if( applet )
        {
          try
           {
	      if (!(new Boolean(_mv.getValue("Tasks." + task + ".applicationonly")).booleanValue()))
                  callCreateTask(task, allowed);
              else
              {
                 System.out.println("" + " ORVILLE >>>>>>>>>>>>> >>>>>>>>>>>>>>>>" + _mv.getValue("Tasks." + task + ".applicationonly")); 
              }
         }  
         catch(MissingResourceException ex)
         {
           callCreateTask(task, allowed);
         }
        }
        else
	  callCreateTask(task, allowed);
      }

      // Handle to the "global" persistent data, used for all three observed paths.
      _globalData = _conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();

      // custom views
      _conduit.addObserver(_globalData, "MarkVision.CustomViews", this);
      try
      {
	// The initial load goes through event, so stored entries become tasks exactly as later updates
	// do; if getData fails, the configured default views are written instead.
	event(_globalData, "MarkVision.CustomViews", _conduit.callMethod(_globalData, "getData", new ListElem().add("MarkVision").add("CustomViews")));
      }
      catch (MethodException e)
      {
	// no custom views stored yet, so store the configured default views
	try
	{
	  Enumeration views = _mv.getKeys("DefaultCustomViews");
	  // Default views are numbered from 1, so two configured views are stored as CustomView1 and
	  // CustomView2, and NextCustomViewIndex is set to 3.
	  int index = 1;
	  while (views.hasMoreElements())
	  {
	    String view = (String)views.nextElement();
	    MapElem viewData = new MapElem();
	    viewData.addChild("name", new StringElem(_labels.getString(view)));

	    ListElem viewTasks = new ListElem();
	    Enumeration entries = _mv.getKeys("DefaultCustomViews." + view);
	    while (entries.hasMoreElements())
	    {
	      String entry = (String)entries.nextElement();
	      String base = "DefaultCustomViews." + view + "." + entry;
	      MapElem taskData = new MapElem();
	      taskData.addChild("task", new StringElem(_mv.getValue(base + ".task")));
	      // x, y, width and height must be integer strings; a malformed value throws
	      // NumberFormatException, which is not caught here.
	      taskData.addChild("x", new IntegerElem(Integer.parseInt(_mv.getValue(base + ".x"))));
	      taskData.addChild("y", new IntegerElem(Integer.parseInt(_mv.getValue(base + ".y"))));
	      taskData.addChild("width", new IntegerElem(Integer.parseInt(_mv.getValue(base + ".width"))));
	      taskData.addChild("height", new IntegerElem(Integer.parseInt(_mv.getValue(base + ".height"))));
	      viewTasks.add(taskData);
	    }
	    viewData.addChild("tasks", viewTasks);

	    ((ServerConduit)_conduit).callMethod(_globalData, "putData", new ListElem().add("MarkVision").add("CustomViews.CustomView" + index).add(viewData), new MethodAdapter());
	    index++;
	  }

	  ((ServerConduit)_conduit).callMethod(_globalData, "putData", new ListElem().add("MarkVision").add("NextCustomViewIndex").add(index), new MethodAdapter());
	}
	catch (MissingResourceException ex)
	{
	  // no default views configured.
	}
      }

      // custom tables
      _conduit.addObserver(_globalData, "MarkVision.CustomTables", this);
      try
      {
	// Custom tables and application links have no defaults; a failed load leaves them empty until
	// an observer event arrives.
	event(_globalData, "MarkVision.CustomTables", _conduit.callMethod(_globalData, "getData", new ListElem().add("MarkVision").add("CustomTables")));
      }
      catch (MethodException e) { }

      // application links
      _conduit.addObserver(_globalData, "MarkVision.ApplicationLinks", this);
      try
      {
	event(_globalData, "MarkVision.ApplicationLinks", _conduit.callMethod(_globalData, "getData", new ListElem().add("MarkVision").add("ApplicationLinks")));
      }
      catch (MethodException e) { }
    }
    catch (OutputConduitException e) { }
  }

  String _globalData;

   static TaskEnumerator _instance = null;

  /**
   * Shared configuration source for the Tasks.* and DefaultCustomViews.* keys.
   */
  static ConfigResource _mv = ConfigResourceManager.getConfigResource("MarkVision");

  static LabelResource _labels = LabelResourceManager.getLabelResource("Label");

  /**
   * Null when no user is logged in, which makes checkAccessibility allow everything.
   */
  String _account;
  String _group;

  Vector _listeners = new Vector(5,5);
  /**
   * Tasks keyed by id; written during construction and from the Runnables posted by event.
   */
  Hashtable _tasks = new Hashtable(50);

  private String _administrator;


}
