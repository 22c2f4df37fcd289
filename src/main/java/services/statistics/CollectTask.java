/*
 * Collects statistics from a set of printer devices, chosen in the constructor from the config's
 * printerSelection ("all", "folderList" or "deviceIdList"). runServiceTask builds an ObjectStore
 * placeholder and a pass-through observer so progress reaches the task's context. It then runs
 * CollectTaskMethod over the device list through ApplyMethod, synchronously and with a concurrency
 * limit. Afterwards it removes both entries, publishes a fresh statistics view as "archiveChanged"
 * and reports stopped or complete. stopServiceTask sets the stop flag and cancels the ApplyMethod
 * run by task id.
 */
package services.statistics;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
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
import util.ApplyMethodAdapter;
import util.Parameter;

public class CollectTask extends ServiceTask {

    private static final String MaxConcurrentTasks = "services.statistics.maxConcurrentPrinters";

    private static final String ObserverContainer = "_observers";
	private static final String LoggingId = "objectModel.services.statistics";

	private static final String MsgStartPending = "CollectTask start pending";
	private static final String MsgExecuting = "CollectTask executing";
	private static final String MsgStopPending = "CollectTask ending execution";
	private static final String MsgStopped = "CollectTask ended execution";
	private static final String MsgProgress = "CollectTask progress notification";

    /**
     * Read in runServiceTask's finally block to choose between _taskStopped and _taskComplete.
     */
    private boolean _stopped = false;
    private int _maxTasks;
    private ApplyMethod _applyMethod;
    private ApplyMethodAdapter _method;
    private Element _deviceIdList;

    // Set in the constructor (relative to self in Object Store)
    private String _observedContainer;

    public void runServiceTask() {
        log.write(LoggingId, Severity.INFORMATION, MsgExecuting);

        // For a context named "svc" and task id "t1", observedId is "svc._observedIds.t1" and
        // observerId is "_observers.t1"; both are removed again in the finally block.
        String observedId = _observedContainer + "." + getId();
        String observerId = ObserverContainer + "." + getId();

		try {
            // Register a pass-through observer that forwards progress to the context
			ObjectStore.setAttribute(ObserverContainer, getId(), new ServiceProgressPassThrough(_context));

            // Add placeholder Object for monitoring progress
            ObjectStore.setAttribute(_observedContainer, getId(), ObjectStore.instantiate("Object", null));
            // Links "progress" events on the placeholder to the pass-through observer. ApplyMethod
            // receives observedId as its progress target, so its progress reaches _context.
            ObjectStore.callMethod(observedId, "addObserver", new ListElem().add("progress").add(observerId));

			StringElem methodName = new StringElem(getId());
            Element callback = NullElem.getInstance();
            _applyMethod = new ApplyMethod(methodName, _method, _deviceIdList, callback, new StringElem(observedId));
            _applyMethod.setConcurrentTaskLimit(_maxTasks);
            // Blocks until every device has been evaluated or the run is stopped.
            _taskResults = _applyMethod.startSynchronousExecution();
        } finally {

            // Runs even if setup or execution throws, so the ObjectStore entries are cleared and
            // the context is always told the task ended.
            ObjectStore.callMethod(observedId, "removeObserver", new ListElem().add("progress").add(observerId));
            ObjectStore.getObject(_observedContainer).removeChild(getId());
			ObjectStore.getObject(ObserverContainer).removeChild(getId());

			/* Indicate a change that the list of archives is now different. */
			Element statisticsView = ObjectStore.callMethod("statisticsService", "Configure", new ListElem().add("View").add(new MapElem()));
			// Collection may have added records, so listeners get the current statistics view, the
			// same one Configure's View returns.
			ObjectStore.callMethod(_context, "notifyObservers", new ListElem().add("archiveChanged").add(statisticsView));

            if (_stopped) {
                ObjectStore.callMethod(_context, "_taskStopped", new ListElem().add(getId()));
            } else {
                ObjectStore.callMethod(_context, "_taskComplete", new ListElem().add(getId()));
            }
        }
        log.write(LoggingId, Severity.INFORMATION, MsgStopped);
    }

    public void stopServiceTask() {
        log.write(LoggingId, Severity.INFORMATION, MsgStopPending);
        // Set before stopTask so the running task's finally block sees it. If stopping fails, the
        // flag stays set and the task is still reported as stopped.
        _stopped = true;
        try {
            ApplyMethod.stopTask(getId());
        } catch (ObjectStoreException e) {
            log.write(LoggingId, Severity.WARNING, "Problem stopping Statistics task: " + getId());
        }
    }

    /**************
     * Private Methods
     **************/

    private Element getAllDevices() {
        // Keeps only devices whose category is "Printer", returned as full ids. For example,
        // device "p1" becomes "deviceFactory.devices.p1".
        ListElem devices = new ListElem();
        ElementIterator deviceIterator = ObjectStore.getElement("globals.deviceFactory.devices").iterator();
        while (deviceIterator.hasNext()) {
            String deviceName = "deviceFactory.devices." + deviceIterator.nextName();
            Element device = deviceIterator.next();
            if (device.getChild("category").stringValue().equals("Printer")) {
                devices.add(deviceName);
            }
        }
        return devices;
    }

    private Element getFolderDevices(Element e) {
        // Used as a set: only keys matter, so NullElem is a placeholder value. Folders A{d1,d2}
        // and B{d2,d3} give d1, d2, d3, in first-seen order.
        Hashtable uniqueDevices = new Hashtable();
        ListElem devices = new ListElem();
        ElementIterator folders = e.iterator();
        while (folders.hasNext()) {
            Element folder = folders.next();
            String folderId = folder.stringValue();
            ElementIterator folderDevices = ObjectStore.callMethod(folderId, "getDevices", new ListElem()).iterator();
            while (folderDevices.hasNext()) {
                Element dev = folderDevices.next();
                String devId = dev.stringValue();
                /* Only  if this is a printer, and the device has not been added */
                try {
                    Element deviceElem = ObjectStore.getObject(devId);
                    if (deviceElem.getChild("category").stringValue().equals("Printer") && !uniqueDevices.containsKey(devId)) {
                        uniqueDevices.put(devId, NullElem.getInstance());
                        devices.add(devId);
                    }
                } catch (ObjectStoreException ose) {
                    // A device that cannot be read is logged and skipped, and collection goes on
                    // for the rest. A failing getDevices call on a folder is not caught here.
                    log.write(LoggingId, Severity.ERROR, "Problem starting statistics for device: " + devId);
                }
            }
        }
        return devices;
    }

    public CollectTask(Element serviceData, Element name,Element serviceConfig) throws ObjectStoreException {
        super(serviceData,name.stringValue());
        Element printerSelection = serviceConfig.getChild("printerSelection");
        String typeName = printerSelection.getChild("typeName").stringValue();
        // The list is taken from a clone of typeData, not from the config element itself.
        Element dataElement = (Element)printerSelection.getChild("typeData").clone();
        _method = new CollectTaskMethod();
        // Defaults to two concurrent devices. A non-numeric parameter throws NumberFormatException
        // and stops construction.
        _maxTasks = Integer.parseInt(Parameter.get(MaxConcurrentTasks,"2"));
        _observedContainer = ObjectStore.getName(_context) + "._observedIds";

        // Any other typeName throws, so no task is built for an unrecognised selection.
        if (typeName.equals("all")) {
            _deviceIdList = getAllDevices();
        } else if (typeName.equals("folderList")) {
            _deviceIdList = getFolderDevices(dataElement);
        } else if (typeName.equals("deviceIdList")) {
            _deviceIdList = dataElement;
        } else {
            /* If none of the above types are correct, then don't continue */
            throw new ObjectStoreException();
        }

        log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
    }



}
