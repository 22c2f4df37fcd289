/*
 * Builds the main MarkVision window content: a menu bar, a toolbar and a central device/folder
 * container, wired together through numbered events. A task id that arrives as an ID 1 event
 * reaches launchTask. launchTask either instantiates the TaskProvider named in the MarkVision
 * config, which opens its own component, or, when no provider key exists, has the nested
 * DeviceMVSDIContainer rebuild its page for that task. The container tracks a device target, a
 * folder target and a filter, picks the page class and parameters for each task from the config,
 * and loads custom-view capability strings in the background from an observed persistent-data
 * object. initialize subscribes to plugin changes, which are shown as dialogs, and shutDown
 * removes the observers and shuts down all three parts.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVSDIContainer;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskLaunchManager;
import com.dranotia.markvision.taskprovision.TaskLauncher;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.markvision.taskprovision.TaskProvider;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Serves as the TaskListener, TaskLauncher and EventListener for its own menu, toolbar and
 * container. Its own state is the last window opened by a provider and the last task shown in the
 * container.
 */
public class MarkVisionPanel extends MVPanel implements TaskListener, TaskLauncher, EventListener {
    //----------------------------------------------------------------------
    // Instance Variables
    //----------------------------------------------------------------------

    static ConfigResource  _mv    = ConfigResourceManager.getConfigResource("MarkVision");

    /**
     * Receives the menu bar and is passed to each TaskProvider's activateTask.
     */
    JFrame                 _frame;
    MarkVisionMenu         _menu;
    MarkVisionToolbar      _toolbar;
    DeviceMVSDIContainer   _mainPanel;

    TaskEnumerator         _enumerator;
    /**
     * Id of the last task shown inside _mainPanel rather than by a provider. It is null until the
     * first such launch, and launchTask reports it to listeners.
     */
    String                 _currentTask;
    /**
     * Component returned by the last provider launch, used as the parent of plugin dialogs. It is
     * cleared at each launch and, when it is a Window, when that window closes.
     */
    Component              _currentTaskWindow = null;

    //----------------------------------------------------------------------
    // MarkVisionPanel
    //----------------------------------------------------------------------

    public MarkVisionPanel(OutputConduit conduit, JFrame frame) {
        super(conduit);
        _frame = frame;

        // Registers this panel with TaskLaunchManager as the TaskLauncher.
        TaskLaunchManager.setTaskLauncher(this);

        setLayout(new BorderLayout());

        // The enumerator supplies the Task objects that launchTask looks up by id, and it
        // announces tasks to addTask.
        _enumerator = TaskEnumerator.getInstance(_conduit);

        _menu = new MarkVisionMenu(_conduit);
        // Two-way ID 1 wiring: the menu's ID 1 events reach eventOccurred as task launches, and
        // the menu in turn listens for the task change this panel passes on at the end of
        // launchTask.
        _menu.registerForEvent(1, this);
        registerForEvent(1, _menu);
        _frame.setJMenuBar(_menu);

        _toolbar = new MarkVisionToolbar(_conduit);
        _toolbar.registerForEvent(1, this);
        // The toolbar also feeds ID 0 events; once super accepts one, eventOccurred sets its value
        // as the container's target.
        _toolbar.registerForEvent(0, this);
        registerForEvent(1, _toolbar);
        add(_toolbar, BorderLayout.NORTH);

        _mainPanel = new DeviceMVSDIContainer(this, _conduit);
        // Container events 4 through 8, 11 and 12 come to this panel's eventOccurred, where they
        // fall through to super.
        for (int i = 4; i <= 8; i++) {
            _mainPanel.registerForEvent(i, this);
        }
        _mainPanel.registerForEvent(11, this);
        _mainPanel.registerForEvent(12, this);
        add(_mainPanel, BorderLayout.CENTER);

        // The listener is added before the existing tasks are replayed, so a HomeTask announced
        // later is also seen; addTask drops the listener once HomeTask appears.
        _enumerator.addListener(this);
        Enumeration tasks = _enumerator.getTasks().elements();
        while (tasks.hasMoreElements()) {
            addTask((Task)tasks.nextElement());
        }

    }

    //----------------------------------------------------------------------
    // addTask
    //----------------------------------------------------------------------

    public void addTask(Task task) {
        // Only the HomeTask announcement is acted on. It triggers the first launch and clears the
        // device target, after which the panel stops listening, so any later tasks are ignored
        // here.
        if (task.getId().equals("HomeTask")) {
            // Deferred to the Swing event thread, so when reached from the constructor it runs
            // only after construction returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Going through eventOccurred with ID 1 applies the alreadyHandled check and
                    // then calls launchTask with HomeTask.
                    MarkVisionPanel.this.eventOccurred(
                            MarkVisionPanel.this, "HomeTask", 1);
                    // NoTarget is handled by the container as a device target: _deviceTarget stays
                    // NoTarget, and setTarget raises an ID 0 event to the container's parent.
                    _mainPanel.eventOccurred(MarkVisionPanel.this, "NoTarget", 1);
                }
            });
            _enumerator.removeListener(this);
        }
    }

    //----------------------------------------------------------------------
    //  initialize
    //----------------------------------------------------------------------

    public void initialize() {
        try {
            // Plugin notices arrive in event(). An OutputConduitException is swallowed and
            // initialize returns normally.
            _conduit.addObserver("pluginManager", "pluginChanged", this);
        }
        catch (OutputConduitException e) {}
    }

    //----------------------------------------------------------------------
    // event

    public void event(String source, String event, Element element) {
        // Builds one message from the pluginInstalled or pluginRemoved child. A
        // NoSuchElementException from any missing child leaves the message as it was.
        if (event.equals("pluginChanged")) {
            String message = null;
            Element info = null;
            try {
                info = (MapElem)element.getChild("pluginInstalled");
                // The quoted display name fills argument 0, the user id argument 1 and the date
                // argument 2 of the PluginInstalled label.
                message = MessageFormat.format(
                        VisualProxy._labels.getString("PluginInstalled"), new Object[] {
                                "\"" + info.getChild("displayName").stringValue() + "\"",
                                info.getChild("userId").stringValue(),
                                info.getChild("date").stringValue() });
            }
            catch (NoSuchElementException e) {}

            // Tried after the install case, so if both children exist, the removal text replaces
            // the install text.
            try {
                info = (MapElem)element.getChild("pluginRemoved");
                message = MessageFormat.format(
                        VisualProxy._labels.getString("PluginRemoved"), new Object[] {
                                "\"" + info.getChild("displayName").stringValue() + "\"",
                                info.getChild("userId").stringValue(),
                                info.getChild("date").stringValue() });
            }
            catch (NoSuchElementException e) {}

            // Restart flags are read from the info map fetched last. A missing flag leaves that
            // flag false.
            if (message != null) {
                boolean serverRestart = false;
                boolean clientRestart = false;
                try {
                    clientRestart = info.getChild("clientRestartNeeded").booleanValue();
                }
                catch (NoSuchElementException e) {}

                try {
                    serverRestart = info.getChild("serverRestartNeeded").booleanValue();
                }
                catch (NoSuchElementException e) {}

                // Server restart wins: the client notice is added only when no server restart is
                // needed, so at most one line is appended.
                if (serverRestart) {
                    message += "\n" + VisualProxy._labels.getString("PluginServerRestartRequired");
                }
                else if (clientRestart) {
                    message += "\n" + VisualProxy._labels.getString("PluginClientRestartRequired");
                }

                // Copied to a final local so the anonymous Runnable can capture it.
                final String msgString = message;
                _conduit.post(new Runnable() {
                    public void run() {

                        // The dialog is parented on the open provider window when there is one,
                        // otherwise on this panel.
                        JOptionPane.showMessageDialog(
                                _currentTaskWindow != null ? _currentTaskWindow
                                        : MarkVisionPanel.this, msgString,
                                VisualProxy._labels.getString("Warning"),
                                JOptionPane.ERROR_MESSAGE, UIManager
                                        .getIcon("OptionPane.informationIcon"));
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------
    // launchTask
    //----------------------------------------------------------------------

    public boolean launchTask(String id) {

        // Cleared first so that a failed launch, or one shown in the panel, leaves no stale dialog
        // parent.
        _currentTaskWindow = null;

        try {
            // The class name comes from the Tasks.<id>.provider key and is resolved inside the
            // taskprovision package. For example, a value of Foo loads
            // com.dranotia.markvision.taskprovision.Foo.
            Class providerClass = Class.forName("com.dranotia.markvision.taskprovision." +
                    _mv.getValue("Tasks." + id + ".provider"));
            // A new provider is created through its no-argument constructor on every launch; no
            // provider instance is kept.
            TaskProvider provider = (TaskProvider)providerClass.newInstance();

            // The provider receives the Task looked up by id, the host frame and this panel as
            // launcher, and returns the component it opened, or null.
            _currentTaskWindow = provider.activateTask(_conduit, _enumerator.getTask(id), _frame,
                    this);

            // Only a Window reports closing; any other component stays in _currentTaskWindow until
            // the next launch.
            if (_currentTaskWindow != null && _currentTaskWindow instanceof Window) {
                ((Window)_currentTaskWindow).addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        _currentTaskWindow = null;
                    }
                });
            }
        }
        catch (MissingResourceException e) {
            // A MissingResourceException from the provider lookup is taken to mean the task has no
            // provider and is shown in the main container. Only this path updates _currentTask.
            _currentTask = id;
            // The container rebuilds its page from this task's config keys.
            _mainPanel.refresh(id);
        }
        catch (Exception e) {
            // Any other failure, such as a missing class, a failed instantiation or a provider
            // error, is only printed, and the method still goes on to report _currentTask below.
            System.err.println("Error loading TaskProvider for: " + id + "\n"
                    + e.getClass().getName() + " - " + e.getMessage());
        }

        // This is passed on through super so listeners such as the menu and toolbar see the task
        // change. It uses _currentTask, not id, so a provider-launched task reports the last
        // in-panel task. If no in-panel task has run yet, _currentTask is null and nothing is
        // passed on; the launch still counts as handled.
        if (_currentTask == null) {
            return true;
        }
        return super.eventOccurred(this, new String(_currentTask), 1);
    }

    //----------------------------------------------------------------------
    // eventOccurred

    public boolean eventOccurred(Object source, Object value, int eventID) {
        // ID 1 values are task ids. Each one not already handled becomes a launch whose result is
        // returned, and super is not called for it.
        if (eventID == 1 && !alreadyHandled(value, eventID)) {
            return launchTask((String)value);
        }
        else if (super.eventOccurred(source, value, eventID)) {
            if (eventID == 0) {
                _mainPanel.setTarget((String)value);
            }
            return true;
        }
        return false;
    }

    //----------------------------------------------------------------------
    // updateTask
    //----------------------------------------------------------------------

    public void updateTask(Task task) {
    }

    //----------------------------------------------------------------------
    // removeTask
    //----------------------------------------------------------------------

    public void removeTask(Task task) {
    }

    //----------------------------------------------------------------------
    // shutDown
    //----------------------------------------------------------------------

    public void shutDown() {
        // Plugin observer removal follows the base shutdown. A NullPointerException there is
        // caught so the container, menu and toolbar are still shut down.
        super.shutDown();
        try {
            RemoveObserverAdapter adapter = new RemoveObserverAdapter();
            _conduit.removeObserver("pluginManager", "pluginChanged", this, adapter);
        }
        catch (NullPointerException e) {}
        _mainPanel.shutDown();
        _menu.shutDown();
        _toolbar.shutDown();
    }

    /**
     * Central container that chooses the page for the current task and target. It tracks device
     * and folder targets separately, and per task uses one of them as the page parameter. It also
     * keeps capability strings for custom views, loaded in the background.
     */
    static class DeviceMVSDIContainer extends MVSDIContainer implements EventListener {
        /**
         * The single HomeTask proxy, created once and reused by createChild.
         */
        VisualProxy _homeTask;
        /**
         * Set by refresh from the task's foldertarget key. It is false when that key is missing.
         */
        boolean     _useFolderTarget;
        String      _folderTarget;
        /**
         * Filter text that followed ';' in the last folder target.
         */
        String      _filteredFolder;
        String      _deviceTarget;
        /**
         * Maps each view name to its capability string. event() rebuilds it and refresh reads it
         * for CustomView tasks.
         */
        HashMap     _customViewCapabilities;
        /**
         * Name of the object whose MarkVision.CustomViews data is observed. It stays null if the
         * background fetch fails before assignment.
         */
        String      _persistentData;
        /**
         * Value from 0 to 9 passed to post for the background load.
         */
        int         _threadId;
        /**
         * Task the container is showing, set on every refresh.
         */
        String      _currentTask;

        //----------------------------------------------------------------------
        // DeviceMVSDIContainer
        //----------------------------------------------------------------------

        protected DeviceMVSDIContainer(MarkVisionPanel mvPanel, OutputConduit conduit) {
            super(conduit, "clientui.device.find.TargetSelectionPanel", "markvision.tasks.home.HomeTask");

            // The starting targets are the NoFolder and NoTarget markers, which createChild treats
            // as nothing selected.
            _useFolderTarget = false;
            _folderTarget = "NoFolder";
            _filteredFolder = "";
            _deviceTarget = "NoTarget";
            _customViewCapabilities = new HashMap(10);
            _persistentData = null;
            _threadId = new Random(System.currentTimeMillis()).nextInt(10);
            _currentTask = "";

            _homeTask = _conduit.requestVisualProxy("markvision.tasks.home.HomeTask");
            // The home task's ID 1 events go straight to the outer panel, so a task chosen there
            // is launched through launchTask. Its other listed events come to this container.
            _homeTask.registerForEvent(1, mvPanel);
            for (int i = 4; i <= 8; i++) {
                _homeTask.registerForEvent(i, this);
            }
            _homeTask.registerForEvent(11, this);
            _homeTask.registerForEvent(12, this);

            // The custom-view load is handed to post with _threadId instead of running inside the
            // constructor.
            _conduit.post(_threadId, new Runnable() {
                public void run() {
                    try {
                        // Order matters: the object name is needed before observing it, and
                        // observing starts before the first read so that later changes also reach
                        // event().
                        _persistentData = _conduit.callRule("GetPersistentData",
                                new ListElem().add("global")).stringValue();
                        _conduit.addObserver(_persistentData, "MarkVision.CustomViews",
                                DeviceMVSDIContainer.this);
                        try {
                            // The current CustomViews data is fed to event() directly, as if a
                            // change had been observed. A MethodException skips this first fill.
                            event(_persistentData, "MarkVision.CustomViews", _conduit
                                    .callMethod(_persistentData, "getData", new ListElem()
                                            .add("MarkVision").add("CustomViews")));
                        }
                        catch (MethodException e) {}
                    }
                    catch (OutputConduitException e) {
                        // If the persistent data can't be reached, the whole container is
                        // disabled, on the event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setEnabled(false);
                            }
                        });
                    }
                }
            });
        }

        //----------------------------------------------------------------------
        // event
        //----------------------------------------------------------------------

        public void event(String source, String event, Element element) {
            // Rebuilt from scratch on every notice, so a view absent from the new data loses its
            // capability entry.
            _customViewCapabilities.clear();

            Enumeration e = element.getChildNames();
            while (e.hasMoreElements()) {
                String name = (String)e.nextElement();
                String capability = "";
                // Each view child holds a tasks list whose items name a task, and each named
                // task's capability key is read from the config.
                ElementIterator i = element.getChild(name).getChild("tasks").iterator();
                int index = 0;
                while (i.hasNext()) {
                    String id = i.next().getChild("task").stringValue();
                    String restriction = _mv.getValue("Tasks." + id + ".capability");
                    // Semicolons become line breaks, and OR follows every task after the first.
                    // Tasks with x;y and z give x\ny\n, then x\ny\nz\nOR\n; a third task w adds
                    // w\nOR\n.
                    String newLine = capability + restriction.replace(';', '\n');
                    // Each task's lines end with a newline before OR or the next task is appended.
                    newLine += (newLine.endsWith("\n") ? "" : "\n");
                    capability = newLine + (index > 0 ? "OR\n" : "");
                    index++;
                }
                _customViewCapabilities.put(name, capability);

                // If the changed view is the one on show, its page is rebuilt on the event thread
                // with the new capability.
                if (_currentTask.equals(name)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            refresh(_currentTask);
                        }
                    });
                }
            }
        }

        //----------------------------------------------------------------------
        // eventOccurred
        //----------------------------------------------------------------------

        public boolean eventOccurred(Object source, Object value, int eventID) {

            // Only ID 0 and ID 1 events from another source that aren't already handled are
            // treated as targets here. Everything else, including this container's own events,
            // goes to the base class.
            if (!(eventID == 1 || eventID == 0)
                    || source == this || alreadyHandled(value, eventID)) {
                return super.eventOccurred(source, value, eventID);
            }

            String target = (String)value;

            // Folder targets start with rootFolder or are the NoFolder marker; every other string
            // is a device target.
            if (target.startsWith("rootFolder") || target.equals("NoFolder")) {

                String oldFolder = _folderTarget;

                setTarget(target);

                // In folder mode, a different folder rebuilds the page, while the same folder with
                // a new filter only refreshes the first child with FilteredFolder. Outside folder
                // mode the folder is just stored.
                if (_useFolderTarget) {
                    if (!oldFolder.equals(_folderTarget)) {
                        this.refresh(_currentTask);
                    }
                    else if (_children.size() > 0) {
                        Hashtable h = new Hashtable(1);
                        h.put("FilteredFolder", _filteredFolder);
                        ((VisualProxy)_children.firstElement()).refresh(h);
                    }
                }
            }
            else {

                // setTarget stores the device target and raises an ID 0 event to the parent.
                setTarget(target);

                // In folder mode the device choice goes to the folder page's first child;
                // otherwise the base container handles it.
                if (_useFolderTarget) {
                    if (_children.size() > 0) {
                        ((VisualProxy)_children.firstElement()).eventOccurred(source, value,
                                eventID);
                    }
                }
                else {
                    super.eventOccurred(source, value, eventID);
                }
            }
            // Every event taken as a target returns true, even when no page was changed.
            return true;
        }

        //----------------------------------------------------------------------
        // refresh
        //----------------------------------------------------------------------

        public void refresh(Object param) {

            // Builds the page description: Child names the page class, ParentParams carries this
            // container's Capability, and ChildParams holds what each child proxy receives. The
            // result goes to the base refresh.
            _currentTask = (String)param;

            Hashtable childParams = new Hashtable(4);
            try {
                // The foldertarget key, parsed as a boolean, decides between folder and device
                // targeting. A missing key means device mode.
                _useFolderTarget = new Boolean(_mv.getValue("Tasks." + _currentTask
                        + ".foldertarget")).booleanValue();
            }
            catch (MissingResourceException e) {
                _useFolderTarget = false;
            }

            if (_useFolderTarget) {
                // Folder mode pages on _folderTarget, with a capability of true\n, meaning no
                // restriction.
                _param = _folderTarget;

                Hashtable p = new Hashtable(2);
                p.put("Capability", "true\n");
                childParams.put("ParentParams", p);

                // A type of Single picks the single-proxy folder page; any other value picks the
                // multi-proxy page.
                childParams
                        .put(
                                "Child",
                                _mv.getValue("Tasks." + _currentTask + ".type").equals("Single") ? "clientui.folder.MultiFolderSingleProxyPage"
                                        : "clientui.folder.MultiFolderMultiProxyPage");

                p = new Hashtable(2);

                Hashtable params = new Hashtable(2);

                p.put("Proxy", _mv.getValue("Tasks." + _currentTask + ".proxy"));
                // NoTarget is sent as an empty DeviceTarget.
                params.put("DeviceTarget", _deviceTarget.equals("NoTarget") ? "" : _deviceTarget);
                params.put("FilteredFolder", _filteredFolder);
                p.put("Params", params);

                childParams.put("ChildParams", p);
            }
            else {
                // Device mode pages on the device target. The task id's prefix chooses among
                // custom views, custom tables, application links, the home task and config-defined
                // tasks.
                _param = _deviceTarget;

                if (_currentTask.startsWith("CustomView")) {

                    childParams.put("Child", "clientui.device.MultiDeviceMultiProxyPage");
                    Hashtable p = new Hashtable(2);
                    // A view with no entry yet, either because its data isn't loaded or because
                    // the view is unknown, falls back to true\n.
                    p.put("Capability", _customViewCapabilities.containsKey(_currentTask) ? _customViewCapabilities
                            .get(_currentTask)
                            : "true\n");
                    childParams.put("ParentParams", p);

                    p = new Hashtable(4);

                    Hashtable params = new Hashtable(3);
                    params.put("View", _currentTask);
                    params.put("PropertyFile", "MarkVision");

                    p.put("Params", params);
                    p
                            .put("Proxy",
                                    "markvision.tasks.customview.CustomView");
                    p.put("Capability", "true\n");
                    p.put("ObserveBidi", new Boolean(false));
                    childParams.put("ChildParams", p);
                }
                else if (_currentTask.startsWith("CustomTable")) {

                    childParams.put("Child", "clientui.device.MultiDeviceSingleProxyPage");
                    Hashtable p = new Hashtable(2);
                    p.put("Capability", "true\n");
                    childParams.put("ParentParams", p);

                    p = new Hashtable(4);

                    Hashtable params = new Hashtable(3);
                    params.put("Table", _currentTask);
                    params.put("PropertyFile", "MarkVision");

                    p.put("Params", params);
                    p.put("Proxy",
                            "markvision.tasks.customtable.CustomTable");
                    p.put("Capability", "true\n");
                    p.put("ObserveBidi", new Boolean(false));
                    childParams.put("ChildParams", p);

                }
                else if (_currentTask.startsWith("ApplicationLink")) {

                    childParams.put("Child", "clientui.device.MultiDeviceSingleProxyPage");
                    Hashtable p = new Hashtable(2);
                    p.put("Capability", "true\n");
                    childParams.put("ParentParams", p);

                    p = new Hashtable(3);

                    Hashtable params = new Hashtable(3);
                    params.put("Link", _currentTask);

                    p.put("Params", params);
                    p.put("Proxy",
                            "markvision.tasks.applicationlink.LaunchPanel");
                    p.put("Capability", "true\n");
                    childParams.put("ChildParams", p);
                }
                else {
                    // HomeTask gets no ChildParams, because createChild attaches the shared
                    // _homeTask proxy.
                    if (_currentTask.equals("HomeTask")) {
                        Hashtable p = new Hashtable(2);
                        p.put("Capability", "true\n");
                        childParams.put("ParentParams", p);
                        childParams.put("Child", "markvision.tasks.home.HomeTask");
                    }
                    else {
                        Hashtable p = new Hashtable(2);
                        String restrictions = _mv.getValue("Tasks." + _currentTask + ".capability");
                        // For example, a;b becomes a\nb\n. The same string restricts both the
                        // container and the child proxy.
                        String newLine = restrictions.replace(';', '\n');
                        newLine += (newLine.endsWith("\n") ? "" : "\n");
                        p.put("Capability", newLine);
                        childParams.put("ParentParams", p);

                        childParams
                                .put(
                                        "Child",
                                        _mv.getValue("Tasks." + _currentTask + ".type").equals(
                                                "Single") ? "clientui.device.MultiDeviceSingleProxyPage"
                                                : "clientui.device.MultiDeviceMultiProxyPage");

                        p = new Hashtable(2);

                        String proxyName = _mv.getValue("Tasks." + _currentTask + ".proxy");
                        p.put("Proxy", proxyName);

                        p.put("DeviceType", _mv.getValue("Tasks." + _currentTask + ".devicetype"));

                        p.put("Capability", newLine);

                        // observeBidi is optional: a MissingResourceException just leaves
                        // ObserveBidi out.
                        try {
                            p.put("ObserveBidi", 
                                    new Boolean(_mv
                                    .getValue("Tasks." + _currentTask + ".observeBidi")));
                        } 
                        catch (MissingResourceException mre) {}

                        // Only the two settings page proxies also receive a Settings parameter,
                        // taken from the task's settings key.
                        if (proxyName.equals("clientui.device.settings.SettingsPage")
                                || proxyName
                                        .equals("clientui.device.settings.TabbedPage")) {
                            Hashtable taskParams = new Hashtable(1);
                            taskParams
                                    .put("Settings", _mv.getValue("Tasks." + _currentTask
                                            + ".settings"));
                            p.put("Params", taskParams);
                        }
                        childParams.put("ChildParams", p);
                    }
                }
            }
            super.refresh(childParams);
        }

        //----------------------------------------------------------------------
        // setTarget
        //----------------------------------------------------------------------

        protected void setTarget(String target) {

            if (target.startsWith("rootFolder") || target.equals("NoFolder")) {

                // A folder target may carry a filter after the ';'
                if (target.indexOf(';') != -1) {
                    // For example, rootFolder1;ready splits at the first ';' into folder
                    // rootFolder1 and filter ready. A target without ';' clears the filter.
                    _folderTarget = target.substring(0, target.indexOf(';'));
                    _filteredFolder = target.substring(target.indexOf(';') + 1, target.length());
                }
                else {
                    _folderTarget = target;
                    _filteredFolder = "";
                }
            }
            else {
                // An empty device target is stored as NoTarget, but the parent is sent the raw
                // value.
                _deviceTarget = (target.length() > 0 ? target : "NoTarget");
                _parent.eventOccurred(this, target, 0);
            }
        }

        //----------------------------------------------------------------------
        // getNoSelectionPanel
        //----------------------------------------------------------------------

        protected JComponent getNoSelectionPanel() {
            // Reuses the base placeholder panel, left-aligned with padding, and adds a boxed white
            // label. The label asks for a folder or for devices, depending on folder mode.
            JPanel noPanel = (JPanel)super.getNoSelectionPanel();
            noPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            noPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            JComponent label = new JLabel(VisualProxy._labels.getString(_useFolderTarget ?
                    "SelectAFolderOrFindDevices" : "SelectOneOrMoreDevices"));
            label.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                    .createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10,
                    10)));
            label.setOpaque(true);
            label.setBackground(Color.white);

            noPanel.add(label);
            return noPanel;
        }

        //----------------------------------------------------------------------
        // createChild
        //----------------------------------------------------------------------

        protected void createChild(String param) {

            // HomeTask reuses the shared proxy and attaches it only when it isn't already the
            // split's right component, so repeated refreshes don't attach it again.
            if (_childProxyName.equals("markvision.tasks.home.HomeTask")) {
                if (_split.getRightComponent() != _homeTask) {
                    onChildCreated(_homeTask);
                }
            }
            else if (!param.equals("NoTarget") && !param.equals("NoFolder")) {
                // In folder mode the container then listens for ID 0 events from the first child;
                // those come back through eventOccurred as device targets.
                super.createChild(param);
                if (_useFolderTarget) {
                    ((VisualProxy)_children.firstElement()).registerForEvent(
                            0, this);
                }
            }
            else {
                // NoTarget and NoFolder mean nothing is selected, so the current child is removed.
                onChildRemoved(null);
            }
        }

        //----------------------------------------------------------------------
        // shutDown
        //----------------------------------------------------------------------

        public void shutDown() {
            super.shutDown();
            // _homeTask was created by this container and is shut down here. The CustomViews
            // observer is then removed, with a NullPointerException caught.
            _homeTask.shutDown();
            try {
                RemoveObserverAdapter adapter = new RemoveObserverAdapter();
                _conduit.removeObserver(_persistentData, "MarkVision.CustomViews", this, adapter);
            }
            catch (NullPointerException e) {}
        }
    }
}
