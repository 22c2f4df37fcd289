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
    // called with the event name when an event gets its first observer / loses its last one
    firstObserverAdded = core.Noop();
    lastObserverRemoved = core.Noop();
}

// ---------------------------------------------------------------------------------------------
// Rules of the remote API (purple.CoreSession)
// ---------------------------------------------------------------------------------------------
CallMethod = core.CallMethod();
Instantiate = core.Instantiate();
AddObserver = core.AddObserver();
AddObservers = core.AddObservers();
RemoveObserver = core.RemoveObserver();
RemoveAllObservers = core.RemoveAllObservers();
SetAttribute = core.SetAttribute();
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
    // a "session-based" discovery run (DiscoverDevices) binds its task to the calling session with this
    _observeDiscoveryTask = session.SessionImpl("observeDiscoveryTask");
    stopObservingDiscoveryTask = session.SessionImpl("stopObservingDiscoveryTask");
}
GetCurrentSession = session.SessionImpl("getSession");

// ---------------------------------------------------------------------------------------------
// Devices (the console's home is root.globals.deviceFactory.devices)
// ---------------------------------------------------------------------------------------------
DeviceFactory extends Object {
    // the keys of the devices that have an address of their own (not only through another device)
    getPrimaryDevices = device.GetPrimaryDevices();
}
deviceFactory = new DeviceFactory();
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
User extends Object {
    instantiate = accounts.User("instantiate");
    addGroup = accounts.User("addGroup");
    _addGroup = accounts.User("_addGroup");
    removeGroup = accounts.User("removeGroup");
    _removeGroup = accounts.User("_removeGroup");
    getGroups = accounts.User("getGroups");
    addFolder = accounts.User("addFolder");
    removeFolder = accounts.User("removeFolder");
    getFolders = accounts.User("getFolders");
    isFolderAccessible = accounts.User("isFolderAccessible");
    getDevices = accounts.User("getDevices");
    addPrivilege = accounts.User("addPrivilege");
    addPrivileges = accounts.User("addPrivileges");
    removePrivilege = accounts.User("removePrivilege");
    removePrivileges = accounts.User("removePrivileges");
    getPrivilege = accounts.User("getPrivilege");
    getPrivileges = accounts.User("getPrivileges");
    getName = accounts.User("getName");
    setName = accounts.User("setName");
    getPassword = accounts.User("getPassword");
    setPassword = accounts.User("setPassword");
    verifyPassword = accounts.User("verifyPassword");
    _registerGroups = accounts.User("_registerGroups");
    _unregisterGroups = accounts.User("_unregisterGroups");
    getLastLogin = accounts.User("getLastLogin");
    setLastLogin = accounts.User("setLastLogin");
}
Group extends Object {
    instantiate = accounts.Group("instantiate");
    addUser = accounts.Group("addUser");
    _addUser = accounts.Group("_addUser");
    removeUser = accounts.Group("removeUser");
    _removeUser = accounts.Group("_removeUser");
    getUsers = accounts.Group("getUsers");
    addFolder = accounts.Group("addFolder");
    removeFolder = accounts.Group("removeFolder");
    getFolders = accounts.Group("getFolders");
    addPrivilege = accounts.Group("addPrivilege");
    addPrivileges = accounts.Group("addPrivileges");
    removePrivilege = accounts.Group("removePrivilege");
    removePrivileges = accounts.Group("removePrivileges");
    getPrivilege = accounts.Group("getPrivilege");
    getPrivileges = accounts.Group("getPrivileges");
    getName = accounts.Group("getName");
    setName = accounts.Group("setName");
    _registerUsers = accounts.Group("_registerUsers");
    _unregisterUsers = accounts.Group("_unregisterUsers");
}

// ---------------------------------------------------------------------------------------------
// Setting manager: the settings of devices, one device or many (Settings.<type>.<group>.<setting>
// holds the information of each setting a device type has; empty until a device layer fills it)
// ---------------------------------------------------------------------------------------------
Settings = static [];
SettingManager extends Object {
    GetSettingInfo = settingmanager.SettingManager("GetSettingInfo");
    _GetPolicySettingInfoByType = settingmanager.SettingManager("GetPolicySettingInfoByType");
    StopSetSetting = settingmanager.SettingManager("StopSetSetting");
    GetSettingInfoByGroup = settingmanager.SettingManager("GetSettingInfoByGroup");
    GetSettingInfoByType = settingmanager.SettingManager("GetSettingInfoByType");
    ListGroups = settingmanager.SettingManager("ListGroups");
    ListSettingsByGroup = settingmanager.SettingManager("ListSettingsByGroup");
    ListSettings = settingmanager.SettingManager("ListSettings");
    ListTypes = settingmanager.SettingManager("ListTypes");
    ReloadSettingInformation = settingmanager.SettingManager("ReloadSettingInformation");
    SetSetting = settingmanager.SettingManager("SetSetting");
}
settingManager = new SettingManager();

// ---------------------------------------------------------------------------------------------
// Alert actions (package action): the Action.As rules of the messenger web app. The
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
    TestServerEmail = action.rules.AsTestServerEmail(),
    // observers (startup.rules: _StartUp): a device's status from its status ping runs the
    // monitored actions of the printer event its text names; devices that join or leave the
    // folder of a folder alert (its newDevices, devicesRemoved) run the folder alerts
    _NewDevice = action.rules.AsAction("_NewDevice"),
    _DeviceStatus = action.rules.AsAction("_DeviceStatus"),
    _FolderDevices = action.rules.AsAction("_FolderDevices")
] ];
// The accounts container the web apps sign in through (accounts.Accounts)
Accounts extends Object {
    getUsers = accounts.Accounts("getUsers");
    getUser = accounts.Accounts("getUser");
    newUser = accounts.Accounts("newUser");
    removeUser = accounts.Accounts("removeUser");
    renameUser = accounts.Accounts("renameUser");
    getGroups = accounts.Accounts("getGroups");
    newGroup = accounts.Accounts("newGroup");
    removeGroup = accounts.Accounts("removeGroup");
    renameGroup = accounts.Accounts("renameGroup");
    setAdmin = accounts.Accounts("setAdmin");
    getAdmin = accounts.Accounts("getAdmin");
    verifyUser = accounts.Accounts("verifyUser");
    verifyLdapUser = accounts.Accounts("verifyLdapUser");
    verifyAdmin = accounts.Accounts("verifyAdmin");
}
Admin { getLdapStatus = accounts.Accounts("getLdapStatus"); }
accounts = new Accounts();
// users, groups and the administrator are kept on disk (core.PersistentElem)
accounts._users = static persistent [];
accounts._groups = static persistent [];
// the administrator is kept in _adminAccount (read back before the alias is made); the class
// holds its defaults
Admin { _name = ""; _password = ""; _lastLogin = ""; }
accounts._adminAccount = static persistent [ admin = new Admin() ];
accounts._admin = aliases accounts._adminAccount.admin;
GetAccounts = accounts.Accounts("GetAccounts");
GetGroupName = accounts.Accounts("GetGroupName");
// end of alert actions

// ---------------------------------------------------------------------------------------------
// Web console (web app beans): the server's parameters, logging and trace settings
// ---------------------------------------------------------------------------------------------
Parameter = web.rules.ParameterRule();
Logging = web.rules.LoggingRule();
Trace = web.rules.TraceRule();
// the client's server connection settings (status ping interval and polling rate in seconds,
// alert re-registration interval in hours), kept as server parameters
StatusPingInterval = web.rules.SettingRule("client.statusPingInterval");
ChangeStatusPingInterval = web.rules.SettingRule("client.statusPingInterval");
PollingRate = web.rules.SettingRule("client.pollingRate");
ChangePollingRate = web.rules.SettingRule("client.pollingRate");
AlertReregistrationInterval = web.rules.SettingRule("client.alertReregistrationInterval");
ChangeAlertReregistrationInterval = web.rules.SettingRule("client.alertReregistrationInterval");
// end of web console

// ---------------------------------------------------------------------------------------------
// Scheduled services (services.*): serviceManager.GetService(name) is the service object
// that serviceManager._services names; each service has the methods of class Service (Control,
// Status, GetUniqueId, ...) and its own run, start, ... A task's progress objects sit in the
// service's _observedIds, its configuration in _serviceData (kept on disk). Services whose
// classes are not in the build yet are not declared here.
// ---------------------------------------------------------------------------------------------
Service extends Object {
    Control = services.Service("Control");
    Status = services.Service("Status");
    GetUniqueId = services.Service("GetUniqueId");
    _tasks = services.Service("_tasks");
    _runTask = services.Service("_runTask");
    _runTaskImmediatelyOutsideService = services.Service("_runTaskImmediatelyOutsideService");
    _taskComplete = services.Service("_taskComplete");
    _taskStopped = services.Service("_taskStopped");
}
ServiceManager extends Object {
    GetService = services.ServiceManager("GetService");
    GetServiceReference = services.ServiceManager("GetServiceReference");
    GetServiceData = services.ServiceManager("GetServiceData");
    // schedule of the client's schedule pages (services.ServiceSchedule)
    ListSchedule = services.ServiceSchedule("ListSchedule");
    ScheduleService = services.ServiceSchedule("ScheduleService");
    RescheduleService = services.ServiceSchedule("RescheduleService");
    UnscheduleService = services.ServiceSchedule("UnscheduleService");
}
serviceManager = new ServiceManager();
// the scheduled entries by scheduleId, kept on disk
serviceManager._schedule = static persistent [];
serviceManager._services = static [
    Discovery = "discoveryService",
    StatusPing = "statusPingService",
    FileDownload = "fileDownloadService",
    Flash = "flashService",
    DevicePolicy = "devicePolicyService",
    ServerDiscovery = "serverDiscoveryService",
    SupplyInventory = "supplyInventoryService",
    PrinterInventory = "printerInventoryService",
    JobAccountingFromDisk = "jobAccountingFromDiskService",
    Statistics = "statisticsService",
    VariableChange = "variableChangeService",
    DeviceStatus = "deviceStatusService",
    JobAccounting = "jobAccountingService"
];
// Rules: CallService(name, method, {args}); StatusPing(device path: true when it answered, or
// "StatusPing" for all: the feedback);
// GetPersistentData(name): the path of the object keeping that persistent data
CallService = services.ServiceManager("CallService");
GetPersistentData = services.ServiceManager("GetPersistentData");
StatusPing = services.ServiceManager("StatusPing");

StatusPingService extends Service {
    startup = services.statusPing.Service("startup");
    start = services.statusPing.Service("start");
    stop = services.statusPing.Service("stop");
    shutdown = services.statusPing.Service("shutdown");
    reset = services.statusPing.Service("reset");
    persist = services.statusPing.Service("persist");
    run = services.statusPing.Service("run");
}
statusPingService = new StatusPingService();
statusPingService._observedIds = static [];

FileDownloadService extends Service {
    startup = services.fileDownload.Service("startup");
    start = services.fileDownload.Service("start");
    stop = services.fileDownload.Service("stop");
    shutdown = services.fileDownload.Service("shutdown");
    reset = services.fileDownload.Service("reset");
    persist = services.fileDownload.Service("persist");
    run = services.fileDownload.Service("run");
}
fileDownloadService = new FileDownloadService();
fileDownloadService._observedIds = static [];

DevicePolicyService extends Service {
    Configure = services.devicePolicy.Configure();
    run = services.Service("Run");
    ApplyPolicy = services.devicePolicy.Application();
}
devicePolicyService = new DevicePolicyService();
devicePolicyService._observedIds = static [];
devicePolicyService._serviceData = static persistent [];

// Discovery (device.discovery does the work; "discover" at the console). The service data of
// discovery holds its saved configuration.
DiscoveryService extends Service {
    startup = services.discovery.Service("startup");
    start = services.discovery.Service("start");
    stop = services.discovery.Service("stop");
    shutdown = services.discovery.Service("shutdown");
    reset = services.discovery.Service("reset");
    persist = services.discovery.Service("persist");
    run = services.discovery.Service("run");
    supportedProtocols = services.discovery.Service("supportedProtocols");
    _querySupportedProtocols = services.discovery.Service("supportedProtocols");
    announceServer = services.discovery.Service("announceServer");
    ipxSupport = services.discovery.Service("ipxSupport");
    queryThrottle = services.discovery.Service("queryThrottle");
    Configure = services.discovery.Configure();
    // the service's own runs (console, profiles, saved addresses at start) bind the devices they
    // find to it, as a session's runs bind them to the session; persist (at server stop) saves
    // their addresses (addresses.fileName), which startup discovers again
    _observeDiscoveryTask = session.SessionImpl("observeDiscoveryTask");
    _observe = session.SessionImpl("observe");
}
discoveryService = new DiscoveryService();
discoveryService._observedIds = static [];
discoveryService._serviceData = static persistent [];
discoveryService.feedback = [
    getAvailableEvents = services.discovery.Feedback("getAvailableEvents"),
    getFeedback = services.discovery.Feedback("getFeedback")
];

FlashService extends Service {
    startup = services.flash.Service("startup");
    start = services.flash.Service("start");
    stop = services.flash.Service("stop");
    shutdown = services.flash.Service("shutdown");
    reset = services.flash.Service("reset");
    persist = services.flash.Service("persist");
    run = services.flash.Service("run");
}
flashService = new FlashService();
flashService._observedIds = static [];
// Rules of file download and flash: the files go to the device's adapter by TFTP (or FTP)
FileDownloadRequest = ixraVik.PerformFileDownloadUpdate();
UpdateGFDStatus = ixraVik.UpdateGFDStatus();
UpdateFlashStatus = ixraVik.UpdateGFDStatus("FlashStatus");
WaitForAdapterReset = services.flash.WaitForAdapterReset();

// Server discovery: answers clients looking for this server on the LAN
ServerDiscoveryService extends Service {
    startup = services.serverDiscovery.Service("startup");
    start = services.serverDiscovery.Service("start");
    stop = services.serverDiscovery.Service("stop");
    shutdown = services.serverDiscovery.Service("shutdown");
    run = services.serverDiscovery.Service("run");
}
serverDiscoveryService = new ServerDiscoveryService();

// Services that write to a database: their Configure keeps writerData ({writerName =
// "_DatabaseWriter", writerParams = {type = CSV | Access | Oracle | SqlServer, directory | url
// ...}}, the console's "database setup"); the rule _DatabaseWriter queues the rows, one queue
// writer thread per service writes them. databaseMapper.<service> says which device data is
// taken (selectiveExternalize) and into which tables and columns it goes (_DatabaseWriter:
// exact/pattern names of the device data -> "<level>.<table>.<column> <type>"; exact names
// start with a dot: ".configuration.summary.modelName").
SupplyInventoryService extends Service {
    startup = services.supplyInventory.Service("startup");
    start = services.supplyInventory.Service("start");
    stop = services.supplyInventory.Service("stop");
    shutdown = services.supplyInventory.Service("shutdown");
    reset = services.supplyInventory.Service("reset");
    persist = services.supplyInventory.Service("persist");
    run = services.supplyInventory.Service("run");
    Configure = services.supplyInventory.Configure();
}
supplyInventoryService = new SupplyInventoryService();
supplyInventoryService._observedIds = static [];
supplyInventoryService._serviceData = static persistent [];
_SupplyInventoryWritePrinterToDb = services.supplyInventory.SupplyInventoryWritePrinterToDb();
// printer inventory: configured (writerData) as supply inventory is
PrinterInventoryService extends Service {
    startup = services.printerInventory.Service("startup");
    start = services.printerInventory.Service("start");
    stop = services.printerInventory.Service("stop");
    shutdown = services.printerInventory.Service("shutdown");
    reset = services.printerInventory.Service("reset");
    persist = services.printerInventory.Service("persist");
    run = services.printerInventory.Service("run");
    Configure = services.supplyInventory.Configure();
}
printerInventoryService = new PrinterInventoryService();
printerInventoryService._observedIds = static [];
printerInventoryService._serviceData = static persistent [];
_PrinterInventoryWritePrinterToDb = services.printerInventory.PrinterInventoryWritePrinterToDb();

StatisticsService extends Service {
    startup = services.statistics.Service("startup");
    start = services.statistics.Service("start");
    stop = services.statistics.Service("stop");
    shutdown = services.statistics.Service("shutdown");
    reset = services.statistics.Service("reset");
    persist = services.statistics.Service("persist");
    run = services.statistics.Service("run");
    Configure = services.statistics.Configure();
}
statisticsService = new StatisticsService();
statisticsService._observedIds = static [];
statisticsService._serviceData = static persistent [];
_StatisticsWriteToFileSystem = services.statistics.StatisticsWriteToFileSystem();

// Alert-based services: Configure Set printerSelection turns a device's alert event on or off
VariableChangeService extends Service {
    startup = services.variableChange.Service("startup");
    start = services.variableChange.Service("start");
    stop = services.variableChange.Service("stop");
    shutdown = services.variableChange.Service("shutdown");
    reset = services.variableChange.Service("reset");
    persist = services.variableChange.Service("persist");
    _alert = services.variableChange.Service("_alert");
    Configure = services.variableChange.Configure();
}
variableChangeService = new VariableChangeService();
DeviceStatusService extends Service {
    startup = services.alertBasedServices.Service("startup", "DeviceStatus");
    reset = services.alertBasedServices.Service("reset", "DeviceStatus");
    _alert = services.alertBasedServices.Service("_alert", "DeviceStatus");
    Configure = services.alertBasedServices.Configure("DeviceStatus");
}
deviceStatusService = new DeviceStatusService();
deviceStatusService._serviceData = static persistent [];
JobAccountingService extends Service {
    startup = services.alertBasedServices.Service("startup", "JobAccounting");
    reset = services.alertBasedServices.Service("reset", "JobAccounting");
    _alert = services.alertBasedServices.Service("_alert", "JobAccounting");
    Configure = services.alertBasedServices.Configure("JobAccounting");
}
jobAccountingService = new JobAccountingService();
jobAccountingService._serviceData = static persistent [];
// job accounting from disk: the job records a printer keeps on its disk, read and written on a
// run; Configure Set printerSelection turns it on or off for printers (_jobAccountingFromDisk)
JobAccountingFromDiskService extends Service {
    startup = services.jobAccountingFromDisk.Service("startup");
    start = services.jobAccountingFromDisk.Service("start");
    stop = services.jobAccountingFromDisk.Service("stop");
    shutdown = services.jobAccountingFromDisk.Service("shutdown");
    reset = services.jobAccountingFromDisk.Service("reset");
    persist = services.jobAccountingFromDisk.Service("persist");
    run = services.jobAccountingFromDisk.Service("run");
    Configure = services.jobAccountingFromDisk.Configure();
}
jobAccountingFromDiskService = new JobAccountingFromDiskService();
jobAccountingFromDiskService._observedIds = static [];
jobAccountingFromDiskService._serviceData = static persistent [];
_JobAccountingFromDiskWriteDataToDb = services.jobAccountingFromDisk.JobAccountingFromDiskWriteDataToDb();

databaseWriter = new Object();
// the error codes of SQLExceptions (SQLException.getErrorCode) the JDBC writers handle: a missing
// table or column (created, then the row again), a table that is there already, errors ignored,
// prepared statements lost (made again)
databaseWriter.sqlExceptionMessages = static [ noSuchTable = static {}, noSuchColumn = static {}, tableAlreadyExists = static {},
    ignoreExceptions = static {}, lostPreparedStatements = static {} ];
// the JDBC connection pool (util.DbConnectionManager) of the writers' setup test
DbConnectionManager extends Object {
    getConnection = database.DbConnectionManagerMethod("getConnection");
    freeConnection = database.DbConnectionManagerMethod("freeConnection");
}
dbConnectionManager = new DbConnectionManager();
_DatabaseWriter = services.alertBasedServices.DatabaseWriter();
// the database types the client's database pages offer (dbDriverManager ListDbDrivers: name shown,
// writer, and the fields of its writerParams with their defaults)
DatabaseSupport = static [
    CSV = static [ type = "CSV", displayableName = "CSV", writerName = "_DatabaseWriter", fields = static [ directory = static [ default = "" ] ] ],
    Access = static [ type = "Access", dbDriverClassName = "sun.jdbc.odbc.JdbcOdbcDriver", displayableName = "Access", writerName = "_DatabaseWriter", fields = static [ url = static [ default = "jdbc:odbc:GraniteAccess" ], userId = static [], userPassword = static [] ] ],
    Oracle = static [ type = "Oracle", dbDriverClassName = "oracle.jdbc.driver.OracleDriver", displayableName = "Oracle", writerName = "_DatabaseWriter", fields = static [ url = static [], userId = static [], userPassword = static [] ] ],
    SqlServer = static [ type = "SqlServer", dbDriverClassName = "com.microsoft.jdbc.sqlserver.SQLServerDriver", displayableName = "SQL Server", writerName = "_DatabaseWriter", fields = static [ url = static [], userId = static [], userPassword = static [] ] ]
];
DbDriverManager extends Object {
    ListDbDrivers = database.DbDriverManager("ListDbDrivers");
    RegisterDbDriver = database.DbDriverManager("RegisterDbDriver");
    UnregisterDbDriver = database.DbDriverManager("UnregisterDbDriver");
}
dbDriverManager = new DbDriverManager();
databaseMapper = static [
    SupplyInventory = static [
        selectiveExternalize = static [
            configuration = static [ summary = static [ modelName = null, serialNumber = null ], supplies = null ],
            status = static [ supplyStatus = null ]
        ],
        _DatabaseWriter = static [
            exact = static [],
            pattern = static [
                configuration = static [
                    summary = static [
                        modelName = "0.RAWSUPPLYINV.MODEL VARCHAR2(255)",
                        serialNumber = "0.RAWSUPPLYINV.SERIAL_NUMBER VARCHAR2(255)"
                    ],
                    supplies = static [ id = static [ "*" = static [ name = "1.RAWSISUPPLY.%parentName(1).NAME VARCHAR2(255)" ] ] ]
                ],
                status = static [ supplyStatus = static [ "*" = static [ percentFull = "1.RAWSISUPPLY.%parentName(1).PERCENT_FULL NUMBER(4)" ] ] ]
            ],
            dbTreeStaticData = static [
                "0" = static [ RAWSUPPLYINV = static [ _primaryKey = "DEVICE_ID VARCHAR2(255),START_TIME_UTC NUMBER(10)",
                    "DEVICE_ID VARCHAR2(255)" = "", "START_TIME_UTC NUMBER(10)" = 0 ] ],
                "1" = static [ RAWSISUPPLY = static [ _foreignKey = "DEVICE_ID VARCHAR2(255),START_TIME_UTC NUMBER(10)", _foreignTable = "RAWSUPPLYINV",
                    "DEVICE_ID VARCHAR2(255)" = "", "START_TIME_UTC NUMBER(10)" = 0 ] ]
            ]
        ]
    ],
    // a row per printer (RAWPRNINV) and one per installed option of the printer (RAWPIOPTIONS)
    PrinterInventory = static [
        selectiveExternalize = static [
            configuration = static [ summary = static [ modelName = null, serialNumber = null ], options = null ],
            statistics = null
        ],
        selectiveExternalizePrintServer = static [ configuration = static [ summary = static [ modelName = null ] ] ],
        _DatabaseWriter = static [
            exact = static [],
            pattern = static [
                configuration = static [
                    summary = static [
                        modelName = "0.RAWPRNINV.MODEL VARCHAR2(255)",
                        serialNumber = "0.RAWPRNINV.SERIAL_NUMBER VARCHAR2(255)"
                    ],
                    options = static [ id = static [ "*" = static [
                        name = "1.RAWPIOPTIONS.%parentName(1).NAME VARCHAR2(64)",
                        size = "1.RAWPIOPTIONS.%parentName(1).SIZE NUMBER(9)"
                    ] ] ]
                ],
                statistics = static [ pageCount = "0.RAWPRNINV.PAGE_COUNT NUMBER(9)" ]
            ],
            dbTreeStaticData = static [
                "0" = static [ RAWPRNINV = static [ _primaryKey = "DEVICE_ID VARCHAR2(255),START_TIME_UTC NUMBER(10)",
                    "DEVICE_ID VARCHAR2(255)" = "", "START_TIME_UTC NUMBER(10)" = 0 ] ],
                "1" = static [ RAWPIOPTIONS = static [ _foreignKey = "DEVICE_ID VARCHAR2(255),START_TIME_UTC NUMBER(10)", _foreignTable = "RAWPRNINV",
                    "DEVICE_ID VARCHAR2(255)" = "", "START_TIME_UTC NUMBER(10)" = 0 ] ]
            ]
        ],
        _DatabaseWriterPrintServer = static [
            exact = static [ ".configuration.summary.modelName" = "0.RAWPRNINV.PRINT_SERVER_MODEL VARCHAR2(255)" ],
            pattern = static [],
            dbTreeStaticData = static []
        ]
    ],
    // a row per job, from a job-end alert ({jobId, jobName, userName, pages}) or read from a
    // printer's disk (the same fields)
    JobAccounting = static [
        _DatabaseWriter = static [
            exact = static [ ".jobId" = "0.RAWJAPRINTJOB.JOB_ID NUMBER(5)", ".jobName" = "0.RAWJAPRINTJOB.JOB_NAME VARCHAR2(255)",
                ".userName" = "0.RAWJAPRINTJOB.USER_NAME VARCHAR2(255)", ".pages" = "0.RAWJAPRINTJOB.PAGES NUMBER(9)" ],
            pattern = static [],
            dbTreeStaticData = static [
                "0" = static [ RAWJAPRINTJOB = static [ "DEVICE_ID VARCHAR2(255)" = "", "TIME_UTC NUMBER(10)" = 0 ] ]
            ]
        ]
    ],
    JobAccountingFromDisk = static [
        _DatabaseWriter = static [
            exact = static [ ".jobId" = "0.RAWJAPRINTJOB.JOB_ID NUMBER(5)", ".jobName" = "0.RAWJAPRINTJOB.JOB_NAME VARCHAR2(255)",
                ".userName" = "0.RAWJAPRINTJOB.USER_NAME VARCHAR2(255)", ".pages" = "0.RAWJAPRINTJOB.PAGES NUMBER(9)" ],
            pattern = static [],
            dbTreeStaticData = static [
                "0" = static [ RAWJAPRINTJOB = static [ "DEVICE_ID VARCHAR2(255)" = "", "TIME_UTC NUMBER(10)" = 0 ] ]
            ]
        ]
    ],
    // a row per variable change alert ({name, value} of the changed variable)
    VariableChange = static [
        _DatabaseWriter = static [
            exact = static [ ".name" = "0.RAWVARIABLECHANGE.NAME VARCHAR2(255)", ".value" = "0.RAWVARIABLECHANGE.VALUE VARCHAR2(255)" ],
            pattern = static [],
            dbTreeStaticData = static [
                "0" = static [ RAWVARIABLECHANGE = static [ "DEVICE_ID VARCHAR2(255)" = "", "TIME_UTC NUMBER(10)" = 0 ] ]
            ]
        ]
    ],
    // a row per printer (RAWPRNSTATS) and one per statistic of the printer (RAWSTATS)
    Statistics = static [
        selectiveExternalize = static [
            configuration = static [ summary = static [ modelName = null, serialNumber = null ] ],
            statistics = null
        ],
        selectiveExternalizePrintServer = static [ configuration = static [ summary = static [ modelName = null ] ] ],
        _DatabaseWriter = static [
            exact = static [],
            pattern = static [
                configuration = static [ summary = static [
                    modelName = "0.RAWPRNSTATS.MODEL VARCHAR2(255)",
                    serialNumber = "0.RAWPRNSTATS.SERIAL_NUMBER VARCHAR2(255)"
                ] ],
                statistics = static [ "*" = "1.RAWSTATS.%parentName(0).VALUE VARCHAR2(255)" ]
            ],
            dbTreeStaticData = static [
                "0" = static [ RAWPRNSTATS = static [ _primaryKey = "DEVICE_ID VARCHAR2(255),START_TIME_UTC NUMBER(10)",
                    "DEVICE_ID VARCHAR2(255)" = "", "START_TIME_UTC NUMBER(10)" = 0 ] ],
                "1" = static [ RAWSTATS = static [ _foreignKey = "DEVICE_ID VARCHAR2(255),START_TIME_UTC NUMBER(10)", _foreignTable = "RAWPRNSTATS",
                    "DEVICE_ID VARCHAR2(255)" = "", "START_TIME_UTC NUMBER(10)" = 0 ] ]
            ]
        ],
        _DatabaseWriterPrintServer = static [
            exact = static [ ".configuration.summary.modelName" = "0.RAWPRNSTATS.PRINT_SERVER_MODEL VARCHAR2(255)" ],
            pattern = static [],
            dbTreeStaticData = static []
        ]
    ]
];
// (startup.rules starts the services: services.ServiceManager("StartServices"))
// end of scheduled services

// ---------------------------------------------------------------------------------------------
// Device model (device.*, commands.*): discovery's rules, the device refinery, the
// device classes, and the "commands" object the device classes talk to devices through.
// A device found by SNMP (printer MIB) is a SnmpDevice; it is named after its serial number or
// address, shows its model name (getName), and has the current PCL font as a setting read and
// written over NPA (font.current: fontSource, fontName, symbolSet, pitch).
// ---------------------------------------------------------------------------------------------
NewDevice = device.discovery.rules.NewDevice();
NewTunneledDevice = device.discovery.rules.NewTunneledDevice();
RemoveDevice = device.discovery.rules.RemoveDevice("RemoveSingle");
RemoveDevicesByProfile = device.discovery.rules.RemoveDevice("RemoveByProfile");
RemoveAddresses = device.discovery.rules.RemoveAddresses();
GetDevices = device.rules.GetDevices();
GetNumberOfDevices = device.rules.GetNumberOfDevices();
AvailableDiscoveryProtocols = device.discovery.rules.AvailableDiscoveryProtocols();
// DiscoverDevices({IP: ...}): a discovery run that answers when done, with the devices it found
// (NotebookApplet); _DiscoverDevicesCallback collects them from discoveryService's events
DiscoverDevices = device.discovery.rules.SyncDiscover();
_DiscoverDevicesCallback = device.discovery.rules.SyncDiscoverCallback();
GetGraphics = graphics.GetGraphics();

DeviceRefinery extends Object {
    addDevice = device.AddDeviceToRefinery();
    removeDevice = device.RemoveDeviceFromRefinery();
}
deviceRefinery = new DeviceRefinery();
deviceRefinery.devices = static [];

Commands extends Object {
    newCommand = commands.NewCommand();
    sendCommand = commands.SendCommand();
    sendCommandWithRetries = commands.SendCommand("withRetries");
    // registers this server for a kind of alert with a device; its alerts go to a handler rule
    registerAlert = commands.RegisterAlert();
}
commands = new Commands();

Address extends Object { tunneledDevice = ""; }
TcpipTransportAddress extends Object { getDisplayString = device.GetDisplayString(); }
IpxTransportAddress extends Object { getDisplayString = device.GetDisplayString(); }

Device extends Object {
    transportAddresses = [];
    addresses = {};
    ports = [];
    connectedDevices = [];
    _snmpCache = [];
    bidiStatus = "bidiInactive";
    getName = device.GetName();
    getAddress = device.GetAddress();
    getAddresses = device.GetAddresses();
    _setBidiStatus = device.SetBidiStatus();
    refreshName = core.Noop();
    discoverAttachments = core.Noop();
    // a device found again is merged into the known one (NewDevice) with these
    addTransportAddress = device.AddAddress("transport");
    addAddress = device.AddAddress("address");
    // a session's discovery run ties the devices it finds to that session (session.SessionImpl)
    bindToSession = services.discovery.SessionBasedDiscovery("bindToSession");
    getVariableInfo = device.GetVariableInfo();
    getSetting = device.Settings("GetSetting");
    getSettingInfo = device.Settings("GetSettingInfo");
    setSetting = device.Settings("SetSetting");
    // the client's Reset Devices page: sends the device the reset, waits until a status ping
    // answers (TRUE) or ten pings failed (FALSE); a device it is connected to hears of it first
    reset = device.DeviceReset();
    _connectedDeviceReset = core.Noop();
}

// OIDs of the SNMP names the device classes read (commands.SendCommand, "Snmp.Request.Read")
SnmpMib = [
    sysDescr = "1.3.6.1.2.1.1.1",
    sysObjectID = "1.3.6.1.2.1.1.2",
    hrDeviceDescr = "1.3.6.1.2.1.25.3.2.1.3",
    hrPrinterStatus = "1.3.6.1.2.1.25.3.5.1.1",
    prtGeneralSerialNumber = "1.3.6.1.2.1.43.5.1.1.17",
    prtConsoleDisplayBufferText = "1.3.6.1.2.1.43.16.5.1.2",
    prtMediaPathMaxSpeedPrintUnit = "1.3.6.1.2.1.43.13.4.1.2",
    prtMediaPathMaxSpeed = "1.3.6.1.2.1.43.13.4.1.4",
    prtMediaPathType = "1.3.6.1.2.1.43.13.4.1.9",
    prtMarkerMarkTech = "1.3.6.1.2.1.43.10.2.1.2",
    prtMarkerProcessColorants = "1.3.6.1.2.1.43.10.2.1.6",
    prtMarkerSpotColorants = "1.3.6.1.2.1.43.10.2.1.7",
    prtLocalizationLanguage = "1.3.6.1.2.1.43.7.1.1.2",
    prtLocalizationCharacterSet = "1.3.6.1.2.1.43.7.1.1.4"
];
// Family ids of printers found by SNMP (device.snmpPrinter.LookUpFamilyId): the manufacturer's id
// << 16 | the model's id, each from the first pattern its name matches; the client picks a
// printer's operator panel by it (Core Oppanel.<familyId>). The house make has id 0, so its
// families are 0..65535 like those of its NPA printers.
SnmpFamilyId = [
    _manufacturers = static { static [ pattern = "Dranotia", familyId = 0 ] },
    _models = static { static [ pattern = "Stand-in Laser .*", familyId = 10 ] }
];

SnmpDevice extends Device {
    refine = device.snmpPrinter.Refine();
    family = "SnmpPrinter";
    familyId = device.snmpPrinter.LookUpFamilyId();
    // a printer whose sysObjectID is under its make's enterprise number is refined to that make's class
    _refineData = static { static [ snmpRequestName = "sysObjectID.0", location = static [], method = "startsWith", tokens = static { "1.3.6.1.4.1.641." }, className = "SnmpPrinterDranotia" ] };
    _parseData = [
        modelName = [ snmpRequestName = "hrDeviceDescr.1", snmpResponseName = "hrDeviceDescr.1", isGetNext = false, location = [] ],
        serialNumber = [ snmpRequestName = "prtGeneralSerialNumber.1", snmpResponseName = "prtGeneralSerialNumber.1", isGetNext = false, location = [] ]
    ];
    _defaultModelName = "SNMP printer";
    configuration = [ summary = [
        modelName = device.snmpPrinter.ConfigSummary(),
        serialNumber = device.snmpPrinter.ConfigSummary()
    ] ];
    capabilities = [ menuedOpPanel = true ];
    _settingAdapter = [
        adapters = [ font = device.settings.impl.FontAdapter() ],
        destinationProxies = [ font = device.mfp.destinationImpl.FontProxy() ],
        // the font setting's information (getSettingInfo): its fields, each with the NPA size it
        // is sent in (point in hundredths)
        font = [ fonts = [ current = [ variableInformation = static [
            commandType = "Composite",
            fields = static {
                static [ title = "fontSource", type = "integer", min = 0, max = 255, variableInformation = static [ commandType = "Byte" ] ],
                static [ title = "fontName", type = "integer", min = 0, max = 65535, variableInformation = static [ commandType = "Word" ] ],
                static [ title = "symbolSet", type = "integer", min = 0, max = 65535, variableInformation = static [ commandType = "Word" ] ],
                static [ title = "point", type = "number", min = 1, max = 1008, variableInformation = static [ commandType = "Word" ] ]
            }
        ] ] ] ]
    ];
    _settings = [ font = [ current = [
        _dataInterface = "settingAdapter",
        _adapterName = "font",
        _destinationProxyName = "font",
        variableName = "font.fonts.current"
    ] ] ];
}
// Printer makes whose SNMP agents need their own handling (device.snmpPrinter.ConfigSummary)
SnmpPrinterMinolta extends SnmpDevice { }
SnmpPrinterQms extends SnmpDevice { }
SnmpPrinterMinoltaQms extends SnmpDevice { }
SnmpPrinterRicoh extends SnmpDevice { }
// the house make, refined by its sysObjectID: the manufacturer its family id is looked up by
SnmpPrinterDranotia extends SnmpDevice { _refineData = {}; manufacturer = "Dranotia"; }
// end of device model

// ---------------------------------------------------------------------------------------------
// Scheduled services, continued: what status ping, supply inventory and statistics
// read from a printer found by SNMP (printer MIB supplies table; status kept by _statusPing).
// ---------------------------------------------------------------------------------------------
SnmpMib.prtMarkerSuppliesDescription = "1.3.6.1.2.1.43.11.1.1.6";
SnmpMib.prtMarkerSuppliesMaxCapacity = "1.3.6.1.2.1.43.11.1.1.8";
SnmpMib.prtMarkerSuppliesLevel = "1.3.6.1.2.1.43.11.1.1.9";
SnmpMib.prtMarkerLifeCount = "1.3.6.1.2.1.43.10.2.1.4";
SnmpDevice {
    category = "Printer";
    _printServerWeAreTalkingThrough = services.OwnPrintServer();
    _statusPing = services.statusPing.SnmpStatusPing();
    statistics = services.statistics.SnmpStatistics();
    configuration.supplies = services.supplyInventory.SnmpSupplies();
    status = [ supplyStatus = services.supplyInventory.SnmpSupplies() ];
}
Device { getTransportAddress = device.GetTransportAddress(); }
// A printer found by SNMP is its own print server: _printServerWeAreTalkingThrough links it to
// itself in connectedDevices through "internal", whose directory file download writes to.
SnmpDevice {
    _connectionToRemoteDestination = [ internal = "/dev/prt" ];
    _defaultGFDConnection = "internal";
}
// Alerts of the alert-based services: the first observer of a printer's event "jobAccounting"
// or "variableChange" (the service's _alert) registers this server for that alert with the
// printer (commands.registerAlert; for variable change also the NVRAM variables of
// VariableChangeNVRAM.ids, by id); DeviceAlertHandler turns each alert into the event.
VariableChangeNVRAM = [ ids = [ "1" = "copies", "2" = "paperSize", "3" = "orientation" ] ];
DeviceAlertHandler = device.DeviceAlertHandler();
SnmpDevice {
    firstObserverAdded = device.FirstObserverAdded();
    _registeredEvents = [];
    _eventHandling = [ eventMap = [
        jobAccounting = [ registrationName = "jobAccounting", doAlertReregister = false ],
        variableChange = [ registrationName = "variableChange", doAlertReregister = false ]
    ] ];
}
// end of scheduled services, continued

// ---------------------------------------------------------------------------------------------
// Client login and main window. SetCurrentUser/GetCurrentUser: scripts/*.cs. The client
// keeps its settings in the persistent data objects GetPersistentData("global") and ("user")
// (getData/putData, events "<section>.<key>"). Folders: GetFolders is the clients' folder, made
// under rootFolder at the first call; it holds every device of deviceFactory (filter { true })
// and sends deviceCount, newDevices, devicesRemoved to its observers.
// ---------------------------------------------------------------------------------------------
PersistentData extends Object {
    getData = session.PersistentData("getData");
    putData = session.PersistentData("putData");
}
serviceManager._persistentData = static persistent [ global = new PersistentData(), user = new PersistentData() ];

Filter {
    instantiate = folder.Filter("instantiate");
    getFilterCriteria = folder.Filter("getFilterCriteria");
    apply = folder.Filter("apply");
}
Folder extends Object {
    instantiate = folder.Folder("Instantiate");
    addFolder = folder.Folder("AddFolder");
    getFolders = folder.Folder("GetFolders");
    getParentFolder = folder.Folder("GetParentFolder");
    removeFolder = folder.Folder("RemoveFolderByNameAttribute");
    _removeFolderByReference = folder.Folder("RemoveFolderByReference");
    removeAllFolders = folder.Folder("RemoveAllFolders");
    getDevices = folder.Folder("GetDevices");
    getDeviceCount = folder.Folder("GetDeviceCount");
    getFilter = folder.Folder("GetFilter");
    setFilter = folder.Folder("SetFilter");
    getName = folder.Folder("GetName");
    setName = folder.Folder("SetName");
    snapshot = folder.Folder("Snapshot");
    _addDevices = folder.Folder("AddDevices");
    _removeDevices = folder.Folder("RemoveDevices");
    _conditionalRemoveDevices = folder.Folder("RemoveDevicesConditionally");
    _filterDevices = folder.Folder("FilterDevices");
    _filterAndAddDevices = folder.Folder("FilterAndAddDevices");
    _getParentsDevices = folder.Folder("GetParentsDevices");
    _addParentsDevices = folder.Folder("AddParentsDevices");
    _readdParentsDevices = folder.Folder("ReaddParentsDevices");
    _parentGotDevices = folder.Folder("ParentGotDevices");
    _parentLostDevices = folder.Folder("ParentLostDevices");
    _observe = folder.Folder("Observe");
    _startObserving = folder.Folder("StartObserving");
    _stopObserving = folder.Folder("StopObserving");
    _restartObservingAll = folder.Folder("RestartObservingAll");
    _stopObservingAll = folder.Folder("StopObservingAll");
    _restored = folder.Folder("Restored");
    _rehydrate = folder.Folder("Rehydrate");
    _name = "";
    _folders = [];
    _devices = [];
    _devicesRefCount = [];
    _observees = [];
    _activeFilterRelatedEvents = [];
    _delayProcessingAlerts = { 0 };
    _delayedAlerts = {};
    _checkConnectedDevices = false;
    _filter = null;
    // device events a filter is re-applied on: event = the criterion that needs it
    _filterRelatedEvents = static [ bidiStatus = "bidiStatus" ];
}
// the root folder holds the devices of deviceFactory and passes new and removed ones down
RootFolder extends Folder {
    getDevices = folder.Folder("GetRootFolderDevices");
    _observe = folder.Folder("RootFolderObserve");
}
rootFolder = new RootFolder();
// the folders, the clients' folder and the folder number are kept on disk (core.PersistentElem)
rootFolder._uniqueNumber = static persistent {};
rootFolder._rootFolderForClientsRef = static persistent {};
rootFolder._folders = static persistent [];
rootFolder._userFolders = static [];
GetFolders = folder.Folder("GetFoldersRule");
// temporary folders (rootFolder._userFolders): the devices of one folder, or of the folders a
// user may see, that pass a filter (the find pages); gone with the calling session
TempFolder extends Folder {
    _getParentsDevices = folder.Folder("GetTempFolderParentsDevices");
    _observe = folder.Folder("TempFolderObserve");
    _folderRef = "";
}
TempUserFolder extends Folder {
    _getParentsDevices = folder.Folder("GetTempUserFolderParentsDevices");
    _observe = folder.Folder("TempUserFolderObserve");
    _userRef = "";
}
CreateTempFolder = folder.Folder("CreateTempFolderRule");
DestroyTempFolder = folder.Folder("DestroyTempFolderRule");
GetFilteredDevices = folder.Folder("GetFilteredDevicesRule");
// end of client login and main window

// ---------------------------------------------------------------------------------------------
// Device pages of the client: what Printer Status and Operator Panel read from a
// printer found by SNMP (printer MIB console and alert table; device.snmpPrinter.PrinterConsole).
// Buttons are pushed over NPA (FrontPanelPushButton) by the id _buttonIdMap gives each name; the
// installed options (Storage Devices) are read over NPA (DeviceCharacteristics.Options).
// ---------------------------------------------------------------------------------------------
SnmpMib.prtConsoleNumberOfDisplayLines = "1.3.6.1.2.1.43.5.1.1.11";
SnmpMib.prtConsoleNumberOfDisplayChars = "1.3.6.1.2.1.43.5.1.1.12";
SnmpMib.prtConsoleDisable = "1.3.6.1.2.1.43.5.1.1.13";
SnmpMib.prtAlertSeverityLevel = "1.3.6.1.2.1.43.18.1.1.2";
SnmpMib.prtAlertDescription = "1.3.6.1.2.1.43.18.1.1.8";
SnmpMib.prtConsoleOnTime = "1.3.6.1.2.1.43.17.6.1.2";
SnmpMib.prtConsoleOffTime = "1.3.6.1.2.1.43.17.6.1.3";
SnmpMib.prtConsoleColor = "1.3.6.1.2.1.43.17.6.1.4";
SnmpMib.prtConsoleDescription = "1.3.6.1.2.1.43.17.6.1.5";
SnmpDevice {
    OppanelLEDs = device.snmpPrinter.PrinterConsole();
    configuration.options = device.lexNpaPrinter.ConfigOptions();
    status.deviceStatus = device.snmpPrinter.PrinterConsole();
    capabilities.panelVersion = 1;
    _buttonIdMap = [ Go = 1, Stop = 2, MenuRight = 3, Select = 4, Return = 5, MenuLeft = 6 ];
    remoteOpPanel = [
        panelData = device.snmpPrinter.PrinterConsole(),
        isLocked = device.snmpPrinter.PrinterConsole(),
        pushButton = device.lexNpaPrinter.RopPushButton()
    ];
    // the first observer of "panelData" registers for the printer's PanelChange alerts, each of
    // which sends the panel's data anew to the observers (DeviceAlertHandler)
    _eventHandling.eventMap.panelData = [ registrationName = "panelData", doAlertReregister = false ];
}
// end of device pages

// ---------------------------------------------------------------------------------------------
// Storage Devices page: the files on a printer's disk and flash and the device
// operations, over NPA (device.lexNpaPrinter.StorageManagement; arguments: the storage device,
// then file and target device and file, or access and password). No job buffering; the disk
// keeps job records (read by job accounting from disk).
// ---------------------------------------------------------------------------------------------
SnmpDevice {
    capabilities.storageManagement = [
        Disk = [ disableLock = false, basicJobBuffering = false, jobAccounting = true ],
        Flash = [ disableLock = false, optimize = true ]
    ];
    storageManagement = [
        devices = [
            isPasswordSet = device.lexNpaPrinter.StorageManagement("PasswordStatus"),
            setPassword = device.lexNpaPrinter.StorageManagement("SetPassword"),
            lock = device.lexNpaPrinter.StorageManagement("Lock"),
            unlock = device.lexNpaPrinter.StorageManagement("Unlock"),
            format = device.lexNpaPrinter.StorageManagement("Format"),
            optimize = device.lexNpaPrinter.StorageManagement("Optimize"),
            // the page's Refresh drops the server's cache of the files first; there is none
            dropFspCache = core.Noop()
        ],
        files = [
            listing = device.lexNpaPrinter.StorageManagement("Listing"),
            copy = device.lexNpaPrinter.StorageManagement("CopyFile"),
            move = device.lexNpaPrinter.StorageManagement("MoveFile"),
            delete = device.lexNpaPrinter.StorageManagement("DeleteFile")
        ]
    ];
}
// end of storage devices

// ---------------------------------------------------------------------------------------------
// File store: the client's download and flash pages send files to the server with
// startPutTransaction / putNext (a block shorter than transferSize ends the file), list them
// with getDirList and remove them with deleteFile; names are relative to directories.fileDir.
// ---------------------------------------------------------------------------------------------
FileStore extends Object {
    startPutTransaction = fileStore.StartTransaction("Put");
    putNext = fileStore.PutNext();
    // the discovery status page reads the discovery log: startGetTransaction, then getNext until a short block
    startGetTransaction = fileStore.StartTransaction("Get");
    getNext = fileStore.GetNext();
    getDirList = fileStore.GetDirList();
    deleteFile = fileStore.DeleteFile();
    getUniqueId = services.Service("GetUniqueId");
    _observer = fileStore.PutNext("released");
}
fileStore = new FileStore();
fileStore._transactionData = static [];
// the flash page's files (directories.flashfiles, where its uploads go) and flash file ids
ResourceStore extends Object {
    getResource = services.flash.FlashFiles("getResource");
}
Resource = new ResourceStore();
GetSupportedFlashFileIds = services.flash.FlashFiles("GetSupportedFlashFileIds");
SnmpDevice { flashFileIds = services.flash.FlashFiles("flashFileIds"); }
// end of file store

// ---------------------------------------------------------------------------------------------
// Device policies: the settings a policy of a device type can hold
// (Settings.<type>.<group>.<setting>, read by settingmanager.SettingManager; a composite setting
// lists its fields), the setting manager, and the policy service's conformance check and policy
// generation (devicePolicyService.Control Run {CheckConformance|GeneratePolicy, data}).
// ---------------------------------------------------------------------------------------------
Settings = static [ Printer = static [ font = static [ current = static [ variableInformation = static [
    commandType = "Composite",
    _policyApplicable = true,
    fields = static {
        static [ title = "fontSource", type = "integer", min = 0, max = 255 ],
        static [ title = "fontName", type = "integer", min = 0, max = 65535 ],
        static [ title = "symbolSet", type = "integer", min = 0, max = 65535 ],
        static [ title = "point", type = "number", min = 1, max = 1008 ]
    }
] ] ] ] ];
SettingManager extends Object {
    ListTypes = settingmanager.SettingManager("ListTypes");
    GetSettingInfoByType = settingmanager.SettingManager("GetSettingInfoByType");
    _GetPolicySettingInfoByType = settingmanager.SettingManager("GetPolicySettingInfoByType");
    SetSetting = settingmanager.SettingManager("SetSetting");
    _stopSetSetting = settingmanager.SettingManager("StopSetSetting");
}
settingManager = new SettingManager();
DevicePolicyService {
    CheckConformance = services.devicePolicy.CheckConformance();
    GeneratePolicy = services.devicePolicy.GeneratePolicy();
}
// end of device policies

// ---------------------------------------------------------------------------------------------
// NetWare settings page: configuration.netwareSettings is read from the print
// server's adapter.netware* variables (device.lexPrintServer.NetwareSettings), and a value the
// page sets is written back to its variable. getVariable / setVariable read and write a device's
// named variables over NPA (ReadWriteVariables). A printer found by SNMP is its own print server.
// ---------------------------------------------------------------------------------------------
SnmpDevice {
    getVariable = device.DeviceVariable("get");
    setVariable = device.DeviceVariable("set");
    // NVRAM variables (the Storage Devices page's billable job accounting, device.Settings'
    // "nvramVariable" settings): getNvramVariableInfo (language, names) answers each one's block of
    // _nvramVariables with its current value; setOfflineNvramVariable ("", then name, information,
    // value) answers the names the device took
    getNvramVariableInfo = device.DeviceVariable("nvramInfo");
    setOfflineNvramVariable = device.DeviceVariable("nvramSet");
    _nvramVariables = static [ "nvram.jobAccountingFromDisk" = static [ default = 2, variableInformation = static [ commandType = "Byte" ] ] ];
    configuration.networkType = "Ethernet";
    configuration.netwareSettings = device.lexPrintServer.NetwareSettings();
    _supportedNWNotifyLanguages = static { "English", "French", "German", "Italian", "Spanish",
        "Danish", "Norwegian", "Swedish", "Dutch", "Finnish", "Portugese", "Katakana", "Russian",
        "Polish", "Czech", "Hungarian", "Turkish" };
}
// end of NetWare settings
