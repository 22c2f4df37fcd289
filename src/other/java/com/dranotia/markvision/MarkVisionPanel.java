package com.dranotia.markvision;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVSDIContainer;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.messages.Throbber;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskLaunchManager;
import com.dranotia.markvision.taskprovision.TaskLauncher;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.markvision.taskprovision.TaskProvider;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPClassLoader;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
* MarkVision panel.
*/
public class MarkVisionPanel extends MVPanel implements TaskListener, TaskLauncher, EventListener
{
	static ConfigResource _mv = ConfigResourceManager.getConfigResource("MarkVision");

	JFrame                _frame;
	MarkVisionMenu        _menu;
	MarkVisionToolbar     _toolbar;
	DeviceMVSDIContainer  _mainPanel;
	TaskEnumerator        _enumerator;
	String                _currentTask;
	Component             _currentTaskWindow = null;

   /**
   * Creates a MarkVisionPanel instance.
   */
   public MarkVisionPanel (OutputConduit conduit, JFrame frame)
   {
      super(conduit);

      _frame = frame;

      TaskLaunchManager.setTaskLauncher(this);

      setLayout (new BorderLayout());


      // Get a task enumerator to get information about the tasks available as well as
      // to get information as they are added, removed, or updated
      _enumerator = TaskEnumerator.getInstance(_conduit);

      _menu = new MarkVisionMenu(_conduit);
      _menu.registerForEvent(1, this);                         // listen for task selected events from the menu
      _menu.registerForEvent(14, this);                        // listen for event 14 (re-launch current task) from the menu

      registerForEvent(1, _menu);                              // let the menu know about task selected events
      _frame.setJMenuBar(_menu);                               // add the menu to the frame

      _toolbar = new MarkVisionToolbar(_conduit);
      _toolbar.registerForEvent(1, this);                      // listen for task selected events from a toolbar
      _toolbar.registerForEvent(0, this);                      // listen for target selected events from the toolbar
      _toolbar.registerForEvent(14, this);                     // listen for event 14 (re-launch current task) from the toolbar
      _toolbar.registerForEvent(13, this);                     // listen for event 13 from the toolbar

      registerForEvent(14, this);                              // listen for our own event 14

      registerForEvent(1, _toolbar);                           // register for task selected events so we can display the current task
      add(_toolbar, BorderLayout.NORTH);                       // add the toolbar into the main panel

      _mainPanel = new DeviceMVSDIContainer(this, _conduit);   // the main display panel
      for (int i = 4; i <= 8; i++)
         _mainPanel.registerForEvent(i, this);                 // register for device target events 4 to 8 from the mainPanel
      _mainPanel.registerForEvent(11, this);                   // register for event 11 from the mainPanel
      _mainPanel.registerForEvent(12, this);                   // register for event 12 from the mainPanel

      _mainPanel.registerForEvent(0, _toolbar);                // register the toolbar for MV target changed events
      _toolbar.registerForEvent(13, _mainPanel);               // register the mainPanel for event 13 from the toolbar

      add(_mainPanel, BorderLayout.CENTER);                    // add the mainPanel to the main display panel

      _enumerator.addListener(this);                           // listen for task provider changes (i.e. add/remove)

      // Add all the currently active tasks
      Enumeration taskList = _enumerator.getTasks().elements();
      while(taskList.hasMoreElements()){
         addTask((Task) taskList.nextElement());
      }
   }

   public void initialize ()
   {
      // listen for plugin changes
      try {
         _conduit.addObserver("pluginManager", "pluginChanged", this);
      } catch (OutputConduitException oce){
      }
      setMarkVisionPanel(this);
   }

   public void addThrobber(Throbber t) {
      _toolbar.add(t);
   }

   public void event(String objectID, String prop, Element elem)
   {
      if (prop.equals ("pluginChanged"))
      {
         // display message alerting the user of the plugin change
         String msgString = null;
         Element msg = null;
         boolean showedPluginChanged = false; // set only when a plugin was installed
         try {
            // check which one happened (added or removed)
            msg = (MapElem)elem.getChild ("pluginInstalled");
            msgString = MessageFormat.format (VisualProxy._labels.getString ("PluginInstalled"),
               new Object[]{"\"" + msg.getChild ("displayName").stringValue () + "\"",
               msg.getChild ("userId").stringValue (),
               msg.getChild ("date").stringValue ()});
            showedPluginChanged = true;   
         } catch (core.NoSuchElementException e) {}
            
         try {
            // check which one happened (added or removed)
            msg = (MapElem)elem.getChild ("pluginRemoved");
            msgString = MessageFormat.format (VisualProxy._labels.getString ("PluginRemoved"),
               new Object[]{"\"" + msg.getChild ("displayName").stringValue () + "\"",
               msg.getChild ("userId").stringValue (),
               msg.getChild ("date").stringValue ()});
         } catch (core.NoSuchElementException e) {}
                  
         if (msgString != null) {
            boolean serverRestartNeeded = false;
            boolean clientRestartNeeded = false;
            try {
               clientRestartNeeded = msg.getChild ("clientRestartNeeded").booleanValue ();
            } catch (core.NoSuchElementException e) {}
            try {
               serverRestartNeeded = msg.getChild ("serverRestartNeeded").booleanValue ();
            } catch (core.NoSuchElementException e) {}

            // avoid asking user twice about restart
            if (serverRestartNeeded) {
               msgString += "\n" + VisualProxy._labels.getString ("PluginServerRestartRequired");
            } else if (clientRestartNeeded) {
               msgString += "\n" + VisualProxy._labels.getString ("PluginClientRestartRequired");
            }
            
            final String msgStr = msgString;
            _conduit.post (new Runnable () {
               public void run () {
               JOptionPane.showMessageDialog (_currentTaskWindow != null ? _currentTaskWindow : MarkVisionPanel.this,
               // show a message whether client restart is required
                  msgStr,
                  VisualProxy._labels.getString("Warning"), JOptionPane.ERROR_MESSAGE,
                  UIManager.getIcon("OptionPane.informationIcon"));
               }});

            // load new resources if a plugin was installed and no restart is pending
            if (!serverRestartNeeded && !clientRestartNeeded && showedPluginChanged) {
               final String referenceID = msg.getChild ("referenceID").stringValue ();
               _conduit.post (new Runnable () {
                  public void run () {
                     loadClientResources (referenceID);
                  }
               });
            }
         }

      }
   }      

   public void loadClientResources (String referenceID)
   {
      boolean clientRestartNeeded = false;
      URL urls[] = ((URLClassLoader) getClass ().getClassLoader()).getURLs ();
      Vector classPath = new Vector (Arrays.asList (urls));
      Vector jarCache = new Vector ();
      try {
         // add the client part to the classpath
         URL jarURL = new URL ("http://" + ((ServerConduit)_conduit).getConduitHost () +
            ":9180/~plugins/" + referenceID + "/mvp_client.jar");
         jarURL = new URL ("jar:" + jarURL.toString () + "!/");
         classPath.add (0, jarURL);
         
         // check if there are properties contained in the jar
         JarURLConnection cn = (JarURLConnection)jarURL.openConnection ();
         JarFile jarFile = cn.getJarFile ();
         Enumeration entries = jarFile.entries ();
         while (entries.hasMoreElements ()) {
            String name = ((JarEntry)entries.nextElement ()).getName ();
            if (name.startsWith ("prop/") && !name.equals ("prop/")) {
               jarCache.add (name.substring (name.indexOf ("/") + 1));
            }
         }
      } catch (Exception e) { e.printStackTrace (); }
      MVPClassLoader ldr = new MVPClassLoader ((URL[])classPath.toArray (new URL[0]), null);
      // iterate through the jar entries and load  properties
      for (Enumeration e = jarCache.elements (); e.hasMoreElements ();) {
         String file = (String)e.nextElement ();
         // get url without path
         file = file.substring (file.lastIndexOf ("/") + 1);
         try {
            if (file.startsWith ("Core")) {
               VisualProxy._core.addResource (file, ldr);
               clientRestartNeeded = true;
            } else if (file.startsWith ("Charac") || file.startsWith ("Product")) {
               VisualProxy._charac.addResource (file, ldr);
               clientRestartNeeded = true;
            } else if (file.startsWith ("MarkVision")) {
               _mv.addResource (file, ldr);
               clientRestartNeeded = true;
            } else if (file.startsWith ("Label") && file.indexOf ("_") == -1) {
               LabelResourceManager.addResource (file, ldr);
               clientRestartNeeded = true;
            }
         } catch (IOException ioe) {
            System.out.println ("Exception loading plugin resource: " + ioe.toString ());
         }
      }
      // if resources were loaded then the client needs to refresh itself
      if (clientRestartNeeded) {
         _menu.eventOccurred(this, new String(""), 14);
         _mainPanel.eventOccurred(this, new String(""), 14);
      }
   }

   /**
    * Called by the task enumerator when a task has been added.
    */
   public void addTask(Task task)
   {
      // Set Home Task as the initial task shown to the user if task is actually HomeTask
      if(task.getId().equals("HomeTask"))
      {
         SwingUtilities.invokeLater( new Runnable() { public void run()  {
            launchTask("HomeTask");
            _mainPanel.eventOccurred(MarkVisionPanel.this, "NoTarget", 1);
         }});
         // Once the home task is set, we no longer need to listen for task add
         // events as they will not effect anything at this point.
         _enumerator.removeListener(MarkVisionPanel.this);
      }
   }


   /**
   * Called by the task enumerator when a task has been removed.
   */
   public void removeTask(Task task)
   {
   }

   /**
   * Called by the task enumerator when a task's attributes have been modified.
   */
   public void updateTask(Task task)
   {
   }

   public boolean launchTask(String taskName)
   {
      // Get the task instance from the task enumeration
      Task task = _enumerator.getTask(taskName);

      // reset window
      _currentTaskWindow = null;

      try
      {
         // Create an instance of the Task Provider class
         _currentTaskWindow = ((TaskProvider)Class.forName("com.dranotia.markvision.taskprovision." + _mv.getValue("Tasks." + taskName + ".provider")).newInstance()).activateTask(_conduit, _enumerator.getTask(taskName), _frame, MarkVisionPanel.this);
         if (_currentTaskWindow != null && _currentTaskWindow instanceof Window) {
            _providerTaskList.put(task.getId(), _currentTaskWindow);

            Window window = (Window)_currentTaskWindow;
            window.addWindowListener(new WindowAdapter() {
               public void windowClosed(WindowEvent e) {
                  _currentTaskWindow = null;
                  if (e.getWindow () instanceof TaskProvider) {
                     // remove from list
                     _providerTaskList.remove(((TaskProvider)e.getWindow ()).getTask().getId());
                  } else {
                     String tempString = e.getSource ().getClass ().toString ();
                     _providerTaskList.remove (tempString.substring (tempString.lastIndexOf (".") + 1));
                  }
               }
            });
         }
      }
      catch(MissingResourceException x)
      {
         // No task provider configured, so show the task in the main panel
         _currentTask = taskName;
         _mainPanel.refresh(taskName);
      }
      catch(Exception x)
      {
         System.err.println("Error loading TaskProvider for: " + taskName + "\n" + x.getClass().getName() + " - " + x.getMessage());
      }


      // Notify listeners of the current task; there is none before an in-panel task has run
      if(_currentTask == null)
         return true;
      return super.eventOccurred(this, new String(_currentTask), 1);
   }

   /**
   *
   * @param src Object generating the event
   * @param target Target of the event, can be an IP address, etc
   * @param eventID int - event ID
   */
   public boolean eventOccurred(Object src, Object target, int eventID)
   {
      if(eventID == 14)
         return launchTask(_currentTask);
      else if(eventID == 1 && !alreadyHandled(target, eventID) && src != this)
         return launchTask((String) target);
      else if(super.eventOccurred(src, target, eventID))
      {
         if(eventID == 0)
            _mainPanel.setTarget((String) target);
         return true;
      }

      return false;
   }



   public void shutDown()
   {
      super.shutDown();
      try {
         RemoveObserverAdapter roa = new RemoveObserverAdapter  ();
         _conduit.removeObserver("pluginManager", "pluginChanged", this, roa);
      } catch (NullPointerException npe){
      }
      _mainPanel.shutDown();
      _menu.shutDown();
      _toolbar.shutDown();
   }
   static MarkVisionPanel _markVisionPanel;
   public static void setMarkVisionPanel(MarkVisionPanel p) {
      _markVisionPanel = p;
   }

   /*
    * Keeps all open task provider windows
    */
   static Hashtable _providerTaskList = new Hashtable();

   public static MarkVisionPanel getMarkVisionPanel() {
      return _markVisionPanel;
   }

   public static void killAllProviderTasks() {
      if(_providerTaskList != null) {
         Enumeration windows = _providerTaskList.elements();
         while(windows.hasMoreElements()) {
            ((Window)windows.nextElement()).dispose();
         }
      }
   }

   /***************************************
    *
    * DeviceMVSDIContainer
    *
    ***************************************/
   static class DeviceMVSDIContainer extends MVSDIContainer implements EventListener
   {
      VisualProxy _homeTask;

      // DeviceMVSDIContainer infrastructure
      boolean _useFolderTarget;
      String _folderTarget;
      String _filteredFolder;
      String _deviceTarget;
      HashMap _customViewCapabilities;
      String _persistentData;
      int _threadId;
      String _currentTask;
      private final MarkVisionPanel _panel;

      public void event(String objid, String prop, Element elem)
      {
         _customViewCapabilities.clear();
         Enumeration names = elem.getChildNames();
         while(names.hasMoreElements())
         {
            String taskName = (String)names.nextElement();
            String caps = "";
            ElementIterator tasks;
            tasks = elem.getChild(taskName).getChild("tasks").iterator();
            int i = 0;
            // capabilities are combined in postfix form, e.g. "a\nb\nOR\n"
            while(tasks.hasNext())
            {
               String s = caps + _mv.getValue("Tasks." + tasks.next().getChild("task").stringValue() + ".capability").replace(';', '\n');
               s = s + (s.endsWith("\n") ? "" : "\n");
               caps = s + (i > 0 ? "OR\n" : "");
               i++;
            }

            _customViewCapabilities.put(taskName, caps);
            if(_currentTask.equals(taskName)){
               SwingUtilities.invokeLater(new Runnable(){ public void run() {refresh(_currentTask);}});
             }
         }

      }

      public boolean eventOccurred(Object src, Object target, int event)
      {
         if( (event != 1 && event != 0) ||
             src == this || alreadyHandled(target, event))
            return super.eventOccurred(src, target, event);

         String tgt = (String)target;

         /* If the target starts with "rootFolder" or "NoFolder" then it is a target from a
          folder level */
         if( (tgt.startsWith("rootFolder"))||(tgt.equals("NoFolder")) )
         {
            String prvFolderTarget = _folderTarget;
            setTarget(tgt);

            // If we are using the folder target then reference the first child
            if( _useFolderTarget)
            {
               if( prvFolderTarget.equals(_folderTarget))
               {
                  // Same folder: pass the new filtered folder on to the first child
                  if( _children.size() > 0 )
                  {
                     Hashtable setFilteredFolderParams = new Hashtable(1);
                     setFilteredFolderParams.put("FilteredFolder", _filteredFolder);
                     ((VisualProxy)_children.firstElement()).refresh(setFilteredFolderParams);
                  }
               }
               else
                  refresh(_currentTask);
            }

            return true;
         }

         // Device target
         setTarget(tgt);

         if( _useFolderTarget )
         {
            // Pass the target on to the first child page
            if( _children.size() > 0 )
               ((VisualProxy)_children.firstElement()).eventOccurred(src, target, event);
         }
         else
         {
            // Process normal devices target message
            super.eventOccurred(src, target, event);
         }

         return true;
      }

      public void refresh(Object param)
      {
         _currentTask = (String) param;

         Hashtable p = new Hashtable(4);

         try
         {
            // is this a folder or a device target for the current task
            _useFolderTarget = new Boolean(_mv.getValue("Tasks." + _currentTask + ".foldertarget")).booleanValue ();
         }
         catch (java.util.MissingResourceException foe)
         {
            _useFolderTarget = false;
         }

         if( _useFolderTarget)
         {
            _param = _folderTarget;

            Hashtable sdiParentParams = new Hashtable(2);
            sdiParentParams.put("Capability", "true\n");
            p.put("ParentParams", sdiParentParams);

            String childProxy;
            if(_mv.getValue("Tasks." + _currentTask + ".type").equals("Single"))
               childProxy = "clientui.folder.MultiFolderSingleProxyPage";
            else
               childProxy = "clientui.folder.MultiFolderMultiProxyPage";
            p.put("Child", childProxy);

            Hashtable sdiChildParams = new Hashtable(2);

            // Set Child Page parameters
            Hashtable pageParams = new Hashtable(2);      // Parameters that will be passed into the page
            sdiChildParams.put("Proxy", _mv.getValue("Tasks." + _currentTask + ".proxy"));
            if( _deviceTarget.equals("NoTarget"))
               pageParams.put("DeviceTarget", "");
            else
               pageParams.put("DeviceTarget", _deviceTarget);
            pageParams.put("FilteredFolder", _filteredFolder);
            sdiChildParams.put("Params", pageParams);
            p.put("ChildParams", sdiChildParams);
         }
         else
         {
            _param = _deviceTarget;

            if(_currentTask.startsWith("CustomView"))
            {
               p.put("Child", "clientui.device.MultiDeviceMultiProxyPage");

               Hashtable sdiParentParams = new Hashtable(2);
               sdiParentParams.put("Capability", _customViewCapabilities.containsKey(_currentTask) ? _customViewCapabilities.get(_currentTask) : "true\n");
               p.put("ParentParams", sdiParentParams);

               Hashtable sdiChildParams = new Hashtable(4);
               Hashtable pageParams = new Hashtable(3);      // Parameters that will be passed into the page
               pageParams.put("View", _currentTask);
               pageParams.put("PropertyFile", "MarkVision");  // Designates the property file to look in

               sdiChildParams.put("Params", pageParams);
               sdiChildParams.put("Proxy", "markvision.tasks.customview.CustomView");
               sdiChildParams.put("Capability", "true\n");
               sdiChildParams.put("ObserveBidi", new Boolean(false));
               p.put("ChildParams", sdiChildParams);
            }
            else if(_currentTask.startsWith("CustomTable"))
            {
               p.put("Child", "clientui.device.MultiDeviceSingleProxyPage");

               Hashtable sdiParentParams = new Hashtable(2);
               sdiParentParams.put("Capability", "true\n");
               p.put("ParentParams", sdiParentParams);

               Hashtable sdiChildParams = new Hashtable(4);
               Hashtable pageParams = new Hashtable(3);      // Parameters that will be passed into the page
               pageParams.put("Table", _currentTask);
               pageParams.put("PropertyFile", "MarkVision");  // Designates the property file to look in

               sdiChildParams.put("Params", pageParams);
               sdiChildParams.put("Proxy", "markvision.tasks.customtable.CustomTable");
               sdiChildParams.put("Capability", "true\n");
               sdiChildParams.put("ObserveBidi", new Boolean(false));
               p.put("ChildParams", sdiChildParams);
            }
            else if(_currentTask.startsWith("ApplicationLink"))
            {
               p.put("Child", "clientui.device.MultiDeviceSingleProxyPage");

               Hashtable sdiParentParams = new Hashtable(2);
               sdiParentParams.put("Capability", "true\n");
               p.put("ParentParams", sdiParentParams);

               Hashtable sdiChildParams = new Hashtable(3);
               Hashtable pageParams = new Hashtable(3);      // Parameters that will be passed into the page
               pageParams.put("Link", _currentTask);

               sdiChildParams.put("Params", pageParams);
               sdiChildParams.put("Proxy", "markvision.tasks.applicationlink.LaunchPanel");
               sdiChildParams.put("Capability", "true\n");
               p.put("ChildParams", sdiChildParams);
            }

            // The home task itself is instantiated once in the constructor.
            else if(_currentTask.equals("HomeTask"))
            {
               Hashtable sdiParentParams = new Hashtable(2);
               sdiParentParams.put("Capability", "true\n");
               p.put("ParentParams", sdiParentParams);

               p.put("Child", "markvision.tasks.home.HomeTask");
            }
            else
            {
               Hashtable sdiParentParams = new Hashtable(2);
               String s = _mv.getValue("Tasks." + _currentTask +".capability").replace(';', '\n');
               String caps = s + (s.endsWith("\n")? "" : "\n");
               sdiParentParams.put("Capability", caps);
               p.put("ParentParams", sdiParentParams);

               String childProxy;
               if(_mv.getValue("Tasks." + _currentTask + ".type").equals("Single"))
                  childProxy = "clientui.device.MultiDeviceSingleProxyPage";
               else
                  childProxy = "clientui.device.MultiDeviceMultiProxyPage";
               p.put("Child", childProxy);

               Hashtable sdiChildParams = new Hashtable(2);

               // Set Child Proxy parameters
               String proxy = _mv.getValue("Tasks." + _currentTask + ".proxy");
               sdiChildParams.put("Proxy", proxy);
               sdiChildParams.put("DeviceType", _mv.getValue("Tasks." + _currentTask + ".devicetype"));
               sdiChildParams.put("Capability", caps);
               try
               {
                  sdiChildParams.put("ObserveBidi", new Boolean(_mv.getValue("Tasks." + _currentTask + ".observeBidi")));
               }
               catch(MissingResourceException x) // property does not need to be defined
               {

               }

               if (proxy.equals ("clientui.device.settings.SettingsPage") ||
                   proxy.equals ("clientui.device.settings.TabbedPage"))
               {
                   Hashtable params = new Hashtable (1);
                   params.put ("Settings", _mv.getValue ("Tasks." + _currentTask + ".settings"));
                   sdiChildParams.put ("Params", params);
               }

               p.put("ChildParams", sdiChildParams);
            }

         }
         super.refresh(p);
      }

      public void shutDown()
      {
         super.shutDown();
         _homeTask.shutDown();

         try
         {
             RemoveObserverAdapter roa = new RemoveObserverAdapter();
             _conduit.removeObserver(_persistentData, "MarkVision.CustomViews", this, roa);
         }
         catch(NullPointerException npe)
         {
         }
      }

      protected void createChild(String tgtString)
      {
         if (_childProxyName.equals("markvision.tasks.home.HomeTask"))
         {
             if(_split.getRightComponent() != _homeTask)
                 onChildCreated(_homeTask);
         }
         else if(tgtString.equals("NoTarget") || tgtString.equals("NoFolder"))
         {
             onChildRemoved(null);
         }
         else
         {
             super.createChild(tgtString);

             // Listen for target changes from the folder page
             if(_useFolderTarget)
                 ((VisualProxy)_children.firstElement()).registerForEvent(0, this);
         }
      }

      protected JComponent getNoSelectionPanel()
      {
         JPanel base = (JPanel)super.getNoSelectionPanel();
         base.setLayout(new FlowLayout(FlowLayout.LEFT));
         base.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

         JComponent item = new JLabel(VisualProxy._labels.getString( _useFolderTarget ? "SelectAFolderOrFindDevices" : "SelectOneOrMoreDevices"));
         item.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10,10,10,10)));
         item.setOpaque(true);
         item.setBackground(Color.white);

         base.add(item);

         return base;
      }

      protected void setTarget(String tgtString)
      {
         if( (tgtString.startsWith("rootFolder"))||(tgtString.equals("NoFolder")) )
         {
            if( tgtString.indexOf(';') != -1 )
            {
               // This a filtered folder target
               _folderTarget = tgtString.substring(0, tgtString.indexOf(';'));
               _filteredFolder = tgtString.substring(tgtString.indexOf(';') + 1, tgtString.length());
            }
            else
            {
               // Just a normal folder target
               _folderTarget = tgtString;
               _filteredFolder = "";
            }
         }
         else
         {
            _deviceTarget = (tgtString.length() > 0 ) ? tgtString : "NoTarget";
            ((MVEventListener)_parent).eventOccurred(this, tgtString, 0);
         }
      }

      protected DeviceMVSDIContainer( MarkVisionPanel panel, OutputConduit conduit)
      {
         // Call superclass
         super(conduit, "clientui.device.find.TargetSelectionPanel", "markvision.tasks.home.HomeTask");
         _panel = panel;

         // Initialize instance variables
         _useFolderTarget = false;
         _folderTarget = "NoFolder";
         _filteredFolder = "";
         _deviceTarget = "NoTarget";
         _customViewCapabilities = new HashMap(10);
         _persistentData = null;
         _threadId = new Random(System.currentTimeMillis()).nextInt(10);
         _currentTask = "";


         // The HomeTask is created once here and reused each time it is shown.
         _homeTask = _conduit.requestVisualProxy("markvision.tasks.home.HomeTask");

         // Forward the home task's events
         ((MVEventSource)_homeTask).registerForEvent(1, _panel);
         for (int i = 4; i <= 8; i++)
            ((MVEventSource)_homeTask).registerForEvent(i, this);
         ((MVEventSource)_homeTask).registerForEvent(11, this);
         ((MVEventSource)_homeTask).registerForEvent(12, this);

         // Load the custom view capabilities in the background
         _conduit.post(_threadId, new Runnable(){ public void run()
         {
             try
             {
                 _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();
                 _conduit.addObserver(_persistentData, "MarkVision.CustomViews", DeviceMVSDIContainer.this);
                 try
                 {
                     event(_persistentData, "MarkVision.CustomViews", _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("CustomViews")));
                 }
                 catch(MethodException me) { }
             }
             catch(OutputConduitException oce)
             {
               SwingUtilities.invokeLater(new Runnable(){ public void run() { setEnabled(false);}});
             }
         }});
      }
   }
}
