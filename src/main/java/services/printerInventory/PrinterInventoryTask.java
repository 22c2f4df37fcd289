/*
 * Turns a selection into a list of device ids and a writer, then runs that list against the
 * writer. The constructor resolves the list, the writer name and the concurrency limit.
 * runServiceTask registers a per-run progress object in the service's _observedIds container and
 * an observer of it in _observers, both keyed by task id, then runs the apply synchronously.
 * Afterwards it removes both entries and reports the end to the service. stopServiceTask can run
 * while the apply is in progress, and its flag decides which report the service gets.
 */
package services.printerInventory;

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

/**
 * One printer inventory run: applies PrinterInventoryTaskMethod to the selected printers
 * ({printerSelection: {typeName all | folderList | deviceIdList, typeData}, writerData:
 * {writerName, writerParams}}), services.printerInventory.maxConcurrentPrinters (2) at a time,
 * passing their progress on to the service.
 */
public class PrinterInventoryTask extends ServiceTask
{
    /**
     * A writer name of "_DatabaseWriter" in writerData is swapped for this rule in the
     * constructor.
     */
    private static final String DatabaseWriter = "_PrinterInventoryWritePrinterToDb";
    private static final String ObserverContainer = "_observers";
    private static final String LoggingId = "objectModel.services.printerInventory";

    /**
     * Written by stopServiceTask and read in the finally block of runServiceTask, where it picks
     * _taskStopped over _taskComplete.
     */
    private boolean _stopped = false;
    private final int _maxTasks;
    /**
     * Holds the service's name plus "._observedIds", built in the constructor from _context.
     */
    private final String _observedContainer;
    private String _writerName;
    private final Element _writerParm;
    private final Element _deviceIdList;

    public void runServiceTask()
    {
        log.write(LoggingId, Severity.INFORMATION, "PrinterInventoryTask executing");
        // Both paths end in the task id, so runs with different ids keep separate entries; for id
        // "7" the observer is "_observers.7".
        String observedPath = _observedContainer + "." + getId();
        String observerPath = ObserverContainer + "." + getId();
        try {
            // The observer and the observed object must both exist before addObserver can name
            // them by path.
            ObjectStore.setAttribute(ObserverContainer, getId(), new ServiceProgressPassThrough(_context));
            ObjectStore.setAttribute(_observedContainer, getId(), ObjectStore.instantiate("Object", null));
            ObjectStore.callMethod(observedPath, "addObserver", new ListElem().add("progress").add(observerPath));
            // ApplyMethod reports progress on the observed object, and the pass-through observer
            // relays it to _context.
            ApplyMethod applyMethod = new ApplyMethod(new StringElem(getId()), new PrinterInventoryTaskMethod(_writerName, _writerParm),
                    _deviceIdList, NullElem.getInstance(), new StringElem(observedPath));
            applyMethod.setConcurrentTaskLimit(_maxTasks);
            // This blocks until the apply returns, and its results become what getResults hands to
            // the service.
            _taskResults = applyMethod.startSynchronousExecution();
        } finally {
            // The cleanup and the report to the service also run when the apply throws, so no
            // entries stay behind in the two containers.
            ObjectStore.callMethod(observedPath, "removeObserver", new ListElem().add("progress").add(observerPath));
            ObjectStore.getObject(_observedContainer).removeChild(getId());
            ObjectStore.getObject(ObserverContainer).removeChild(getId());
            ObjectStore.callMethod(_context, _stopped ? "_taskStopped" : "_taskComplete", new ListElem().add(getId()));
        }
        log.write(LoggingId, Severity.INFORMATION, "PrinterInventoryTask ended execution");
    }

    public void stopServiceTask()
    {
        _stopped = true;
        try {
            // The apply is found by the task id given to ApplyMethod as its first argument.
            ApplyMethod.stopTask(getId());
        } catch (ObjectStoreException e) {
            log.write(LoggingId, Severity.WARNING, "Problem stopping PrinterInventory task: " + getId());
        }
    }

    /** Every device of category Printer. */
    private static Element allPrinters()
    {
        ListElem ids = new ListElem();
        ElementIterator i = ObjectStore.getElement("globals.deviceFactory.devices").iterator();
        while (i.hasNext()) {
            // Ids drop the "globals." prefix used for the lookup, so they have the same form as
            // the ids getDevices and deviceIdList supply.
            String id = "deviceFactory.devices." + i.nextName();
            if (i.next().getChild("category").stringValue().equals("Printer"))
                ids.add(id);
        }
        return ids;
    }

    /** The printers of the folders, each once. */
    private static Element folderPrinters(Element folders)
    {
        ListElem ids = new ListElem();
        // put answers null only on the first insertion of an id, so a printer shared by folders A
        // and B is added once.
        Hashtable listed = new Hashtable();
        for (ElementIterator f = folders.iterator(); f.hasNext();) {
            ElementIterator i = ObjectStore.callMethod(f.next().stringValue(), "getDevices", new ListElem()).iterator();
            while (i.hasNext()) {
                String id = i.next().stringValue();
                try {
                    // Because && short-circuits, only printers are recorded in the table.
                    if (ObjectStore.getObject(id).getChild("category").stringValue().equals("Printer") && listed.put(id, id) == null)
                        ids.add(id);
                } catch (ObjectStoreException e) {
                    log.write(LoggingId, Severity.ERROR, "Problem starting printer inventory for device: " + id);
                }
            }
        }
        return ids;
    }

    public PrinterInventoryTask(Element context, Element id, Element data) throws ObjectStoreException
    {
        super(context, id.stringValue());
        Element writerData = data.getChild("writerData");
        Element selection = data.getChild("printerSelection");
        String type = selection.getChild("typeName").stringValue();
        _writerName = writerData.getChild("writerName").stringValue();
        _writerParm = (Element) writerData.getChild("writerParams").clone();
        if (_writerName.equals("_DatabaseWriter"))
            _writerName = DatabaseWriter;
        // The default is a string, so a parameter that is not a number makes parseInt throw
        // NumberFormatException.
        _maxTasks = Integer.parseInt(Parameter.get("services.printerInventory.maxConcurrentPrinters", "2"));
        // This line relies on _context having been set by the super constructor above.
        _observedContainer = ObjectStore.getName(_context) + "._observedIds";
        if (type.equals("all"))
            _deviceIdList = allPrinters();
        else if (type.equals("folderList"))
            _deviceIdList = folderPrinters(selection.getChild("typeData"));
        else if (type.equals("deviceIdList"))
            _deviceIdList = (Element) selection.getChild("typeData").clone();
        else
            throw new ObjectStoreException("Unknown printer selection: " + type);
    }
}
