package services.supplyInventory;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.util.Hashtable;

import logging.Severity;
import logging.log;

import services.ServiceProgressPassThrough;
import services.ServiceTask;

import util.ApplyMethod;
import util.Parameter;

public class SupplyInventoryTask extends ServiceTask {
    /**
     * Object name substituted for the generic "_DatabaseWriter" writer name.
     */
    private static final String DatabaseWriter = "_SupplyInventoryWritePrinterToDb";
    
    /**
     * Parameter holding the concurrency limit; it defaults to "2", so two printers are handled at
     * a time.
     */
    private static final String MaxConcurrentTasks =
        "services.supplyInventory.maxConcurrentPrinters";

    private static final String ObserverContainer = "_observers";
    
    private static final String LoggingId =
        "objectModel.services.supplyInventory";
    private static final String MsgStartPending =
        "SupplyInventoryTask start pending";
    private static final String MsgExecuting =
        "SupplyInventoryTask executing";
    private static final String MsgStopPending =
    	"SupplyInventoryTask ending execution";
    private static final String MsgStopped =
    	"SupplyInventoryTask ended execution";
    private static final String MsgProgress =
    	"SupplyInventoryTask progress notification";
    
    /**
     * Set by stopServiceTask; it decides whether the context hears _taskStopped or _taskComplete.
     */
    private boolean _stopped = false;
    
    private int _maxTasks;
    
    private ApplyMethod _applyMethod;

    private String _observedContainer;
    
    /**
     * Builds a per-task container and observer, runs the method over every device synchronously,
     * and always cleans both up.
     */
    public void runServiceTask() {
        // Write to the log that we are now executing.
        log.write(LoggingId, Severity.INFORMATION, MsgExecuting);
        // Since multiple methods will be running against the container
        // at the same time, we need each one to have its own container,
        // in which to store a list of the elements that have been
        // added.
        String  taskContainer = _observedContainer + "." + getId();
        // The oid of the progress observer for this task.
        String  observerName = ObserverContainer + "." + getId();
        try {
            // Attach a progress observer that passes notifications
            // on to the service.
            ObjectStore.setAttribute("_observers", getId(),
                new ServiceProgressPassThrough(_context));
            // Create the observed container for this task.
            ObjectStore.setAttribute(_observedContainer, getId(),
                ObjectStore.instantiate("Object", null));
            // Observe the new container for progress notifications.
            ListElem aargs = new ListElem()
                .add("progress")                // The notifications to observe.
                .add(observerName);             // The oid of the observer.
            // The observer must be in place before ApplyMethod starts, or early progress
            // notifications would be lost.
            ObjectStore.callMethod(taskContainer, "addObserver", aargs);
            // Now, set up the information for the taskMethod that is to be
            // used.
            StringElem param1 = new StringElem(getId());
            // No progress object
            Element param2 = NullElem.getInstance();
            SupplyInventoryTaskMethod param3 = new SupplyInventoryTaskMethod(_writerName,_writerParm);
            Element param4 = _deviceIdList;
            // The container to observe
            StringElem param5 = new StringElem(taskContainer);
            _applyMethod = new ApplyMethod(param1, param3, param4, param2, param5);
            // The limit must be set before execution starts for it to apply.
            _applyMethod.setConcurrentTaskLimit(_maxTasks);
            _taskResults = _applyMethod.startSynchronousExecution();
        }
        finally {
            // Remove the observer on the container.
            ListElem aargs = new ListElem()
                .add("progress")                // The notifications to observe.
                .add(observerName);             // The oid of the observer.
            // The cleanup in finally runs even when setup failed partway, so these calls may
            // target objects that were never created.
            ObjectStore.callMethod(taskContainer, "removeObserver", aargs);
            // Now, let's remove the container we tried to create.
            ObjectStore.getObject(_observedContainer).removeChild(getId());
            // Now, let's remove the observer we tried to add.
            ObjectStore.getObject(ObserverContainer).removeChild(getId());
            //
            // We need to be sure to let the service know we stopped running!
            //
            if (_stopped) {
                // The context must always be told the task ended, or it would consider the task
                // still running.
                ObjectStore.callMethod(_context, "_taskStopped", new ListElem().add(getId()));
            }
            else {
                ObjectStore.callMethod(_context, "_taskComplete", new ListElem().add(getId()));
            }
        }
        // Write to the log that we are now complete.
        log.write(LoggingId, Severity.INFORMATION, MsgStopped);
    }
    // Stops the task by stopping all of the tasks started by the
    // ApplyMethod helper.
    public void stopServiceTask() {
        // Write to the log that we are now ending.
        log.write(LoggingId, Severity.INFORMATION, MsgStopPending);
        // The flag is set before stopping the helper so that the finally block in runServiceTask
        // reports a stop, not a completion.
        _stopped = true;
        try {
            // Use the ApplyMethod helper to stop all of its tasks.
            ApplyMethod.stopTask(getId());
        }
        catch (ObjectStoreException ose) {
            log.write(LoggingId, Severity.WARNING, "Problem stopping SupplyInventory task: " + getId());
        }
    }
    /*
     * Returns a list of all currently configured printer entity ids
     * in the ObjectStore.
     */
    private Element getAllDevices() {
        ListElem   idList = new ListElem();
        ElementIterator devIter =
            ObjectStore.getElement("globals.deviceFactory.devices").iterator();
        while (devIter.hasNext()) {
            // Ids are built without the "globals." prefix that the iterated path carries.
            String devName = "deviceFactory.devices." + devIter.nextName();
            Element   device = devIter.next();
            // Every device must have a "category" child, or the whole lookup fails.
            String category = device.getChild("category").stringValue();
            // Only printers are inventoried.
            if (category.equals("Printer")) {
                // Add this device to the list.
                idList.add(devName);
            }
        }
        return idList;
    }
    /*
     * Given a list of folder entity ids, find all
     * the printers in these folders, and add the device
     * object ids to the device list.
     */
    private Element getFolderDevices(Element folderList) {
        // return all printer oids in all the folders.
        Hashtable idHash = new Hashtable();
        ListElem   idList = new ListElem();
        ElementIterator iter = folderList.iterator();
        while (iter.hasNext()) {
            String oid = iter.next().stringValue();
            Element owners = ObjectStore.callMethod(oid, "getDevices", new ListElem());
            ElementIterator oIter = owners.iterator();
            // Make sure we do not put duplicates in the list.
            while (oIter.hasNext()) {
                String idref = oIter.next().stringValue();                    
                // Is the object referenced a printer?
        		try {
                    Element obj = ObjectStore.getObject(idref);
                    String category = obj.getChild("category").stringValue();
                    // The hash removes duplicates when a printer belongs to several folders; the
                    // first occurrence keeps its order.
                    if (category.equals("Printer") &&
                               !idHash.containsKey(idref)) {
                        // Put a reference in the hash table
                        // to clear duplicates.
                        idHash.put(idref,NullElem.getInstance());
                        // Insert this device in the list.
                        idList.add(idref);
                    }
                } catch (ObjectStoreException ose){
	                // Device does not exist in the Object Store.
	                log.write(LoggingId, Severity.ERROR, "Problem starting supply inventory for device: " + idref);
                }
            }
        }
        return idList;
    }
    private String _writerName;
    private Element _writerParm;
    private Element _deviceIdList;
    /*
     * Constructs the SupplyInventory task.  The format of the parameter is:
     * { "printerSelection" : {
     *           ("typeName" : "all",
     *            "typeData" : {} } |
     *           ("typeName" : "folderList",
     *            "typeData" : [ <printerFolder ID>, <id>, ... ] } |
     *           ("typeName" : "deviceIdList",
     *            "typeData" : [ <device ID>, <id>, ... ] } }
     * , "writerData" : {
     *          "writerName" : "_DatabaseWriter",
     *          "writerParams" : { <database information> } }
     * }
     *
     */
    public SupplyInventoryTask(Element context, Element id,Element data) throws ObjectStoreException {
        // The context and id are set first, since _context is used below to name the observed
        // container.
        super(context, id.stringValue());
        // Now, we need to merge our data with the task method.
        Element wd = data.getChild("writerData");
        // Get the device selection to be used.
        Element psSel = data.getChild("printerSelection");
        String name = psSel.getChild("typeName").stringValue();
        // Selection data and writer parameters are cloned so that changes to the request do not
        // reach the task.
        Element psData = (Element)psSel.getChild("typeData").clone();
        // Get the writer to be used, and its parameters.
        _writerName = wd.getChild("writerName").stringValue();
        _writerParm = (Element)wd.getChild("writerParams").clone();
        // The maximum number of printers processed concurrently.
        _maxTasks = Integer.parseInt(Parameter.get(MaxConcurrentTasks, "2"));        
        // The name of the container we will use to group
        // the printers for observation by the task executor.
        _observedContainer = (ObjectStore.getName(_context)
             + "._observedIds");

        if (_writerName.equals("_DatabaseWriter")) {
            _writerName = DatabaseWriter;
        }
        // If the entire store is to be collected.
        if (name.equals("all")) {
            _deviceIdList = getAllDevices();
        }
        // If a set of folders is to be collected.
        else if (name.equals("folderList")) {
            _deviceIdList = getFolderDevices(psData);
        }
        // If a list of device ids is supplied.
        else if (name.equals("deviceIdList")) {
            // A given id list is used as is, with no printer or duplicate check.
            _deviceIdList = psData;
        }
        else {
            // Any other typeName makes construction fail, so the task is never run.
            throw new ObjectStoreException();
        }
        // Write to the log that we are now pending.
        log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
    }
}
