// Object model of the server, read by core.ObjectStore at start (SydaVel script language).
//   Name { member = value; ... }       defines class root.sys.class.Name ("extends Base" inherits)
//   name = value;  a.b = value;        sets root.globals.name, root.globals.a.b
//   x.y.C(args)                        an operation: an instance of the Java class x.y.C
//   [ k = v, ... ]   { v, ... }        a map, a list
//   new Name(args)                     an instance of class Name (its "instantiate" gets the args)
// A global or class that is not defined here is looked for in scripts/<Name>.cs when first used.

// ---------------------------------------------------------------------------------------------
// Versions
// ---------------------------------------------------------------------------------------------
version = [ granite = "10.1", objectModel = "2.7" ];
GetLastMigration = [ migratedFrom = "10.1", migratedTo = "10.1" ];

// ---------------------------------------------------------------------------------------------
// Base class: an object that others can observe (events go to each observer's method)
// ---------------------------------------------------------------------------------------------
Object {
    addObserver = core.ObjectAddObserver();
    removeObserver = core.ObjectRemoveObserver();
    removeAllObservers = core.ObjectRemoveAllObservers();
    notifyObservers = core.ObjectNotifyObservers();
}

// ---------------------------------------------------------------------------------------------
// Rules of the remote API (purple.CoreSession)
// ---------------------------------------------------------------------------------------------
CallMethod = core.CallMethod();
Instantiate = core.Instantiate();
AddObserver = core.AddObserver();
AddObservers = core.AddObservers();
Noop = core.Noop();

// ---------------------------------------------------------------------------------------------
// Sessions and remote observers: _sessions.<name> per session, _observers.<name> per observer
// ---------------------------------------------------------------------------------------------
_observers = static [];
_sessions = static [];
Session extends Object {
    instantiate = session.SessionImpl("instantiate");
    _released = session.SessionImpl("_released");
    _observe = session.SessionImpl("observe");
    observeDiscoveryTask = session.SessionImpl("observeDiscoveryTask");
    stopObservingDiscoveryTask = session.SessionImpl("stopObservingDiscoveryTask");
}
GetCurrentSession = session.SessionImpl("getSession");

// ---------------------------------------------------------------------------------------------
// Devices (the console's home is root.globals.deviceFactory.devices)
// ---------------------------------------------------------------------------------------------
deviceFactory = new Object();
deviceFactory.devices = static [];

// ---------------------------------------------------------------------------------------------
// Plug-in manager (plug-in files are named relative to directories.fileDir)
// ---------------------------------------------------------------------------------------------
PluginManager extends Object {
    install = pluginManager.Install();
    remove = pluginManager.Remove();
    getPluginInfo = pluginManager.GetPluginInfo(true);
    _getPluginInfo = pluginManager.GetPluginInfo(false);
    startup = pluginManager.Startup();
}
pluginManager = new PluginManager();
pluginManager._disallowedPlugins = static [];

// ---------------------------------------------------------------------------------------------
// Accounts
// ---------------------------------------------------------------------------------------------
Admin extends Object {
    instantiate = accounts.Admin("instantiate");
    getName = accounts.Admin("getName");
    setName = accounts.Admin("setName");
    getPassword = accounts.Admin("getPassword");
    setPassword = accounts.Admin("setPassword");
    verifyPassword = accounts.Admin("verifyPassword");
    getLastLogin = accounts.Admin("getLastLogin");
    setLastLogin = accounts.Admin("setLastLogin");
}

// ---------------------------------------------------------------------------------------------
// Alert actions (004_action, issue 11): the Action.As rules of the messenger web app. The
// actions themselves are kept by action.ActionService in <directories.dataDir>/actions.dat.
// ---------------------------------------------------------------------------------------------
Action = [ As = [
    ListActions = action.rules.AsAction("ListActions"),
    ListMonitoredActions = action.rules.AsAction("ListMonitoredActions"),
    CreateAction = action.rules.AsAction("CreateAction"),
    SelectAction = action.rules.AsAction("SelectAction"),
    ReleaseAction = action.rules.AsAction("ReleaseAction"),
    DeleteAction = action.rules.AsAction("DeleteAction"),
    StartMonitoring = action.rules.AsAction("StartMonitoring"),
    StopMonitoring = action.rules.AsAction("StopMonitoring"),
    GetActionInfo = action.rules.AsAction("GetActionInfo"),
    SetActionInfo = action.rules.AsAction("SetActionInfo"),
    GetActionEvents = action.rules.AsAction("GetActionEvents"),
    SetActionEvents = action.rules.AsAction("SetActionEvents"),
    GetActionSources = action.rules.AsAction("GetActionSources"),
    SetActionSources = action.rules.AsAction("SetActionSources"),
    GetActionCommand = action.rules.AsAction("GetActionCommand"),
    SetActionCommand = action.rules.AsAction("SetActionCommand"),
    GetActionInputFilter = action.rules.AsAction("GetActionInputFilter"),
    SetActionInputFilter = action.rules.AsAction("SetActionInputFilter"),
    GetSourceTypes = action.rules.AsAction("GetSourceTypes"),
    GetEventInfo = action.rules.AsAction("GetEventInfo"),
    GetAvailableSourcesEx = action.rules.AsAction("GetAvailableSourcesEx"),
    ExpandSourceDataKey = action.rules.AsAction("ExpandSourceDataKey"),
    FindFolder = action.rules.AsAction("FindFolder"),
    GetActionDataKeys = action.rules.AsAction("GetActionDataKeys"),
    GetSourceDataKeys = action.rules.AsAction("GetSourceDataKeys"),
    GetEventDataKeys = action.rules.AsAction("GetEventDataKeys"),
    GetUserData = action.rules.AsAction("GetUserData"),
    SetUserData = action.rules.AsAction("SetUserData"),
    SetSourceData = action.rules.AsAction("SetSourceData"),
    TestServerEmail = action.rules.AsTestServerEmail()
] ];
// Sign-in checks of the web apps (accounts.AccountChecks)
Admin { getLdapStatus = accounts.AccountChecks("getLdapStatus"); }
// end of alert actions
