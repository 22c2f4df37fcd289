package services.printerInventory;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;

import logging.Severity;
import logging.log;

import services.alertBasedServices.DatabaseWriter;

import util.ApplyMethodAdapter;
import util.Parameter;

/**
 * The per-printer step of a printer inventory run: the writer (an operation taking the device,
 * the writer parameters and the run's time fields, answering TRUE when the printer's rows were
 * queued) writes the printer's inventory; the answer is {state SUCCESS | ERROR}.
 */
public class PrinterInventoryTaskMethod extends ApplyMethodAdapter
{
    private static final String LoggingId = "objectModel.services.printerInventory";

    private final String _writerName;
    private final Element _writerParm;
    private final Element _timeFields;

    public Element evaluate(Element device)
    {
        String deviceName = device.stringValue();
        Element state = services.Service.RC_ERROR_ELEM;
        try {
            // The result is unused. A device the store cannot get ends in the no-retry branch
            // before the writer runs.
            ObjectStore.getObject(deviceName);
            // FALSE goes through setFailed, which allows retries
            // (services.printerInventory.NumberOfRetries, default 2). Exceptions allow none.
            if (ObjectStore.callMethod(_writerName, new ListElem().add(deviceName).add(_writerParm).add(_timeFields)).booleanValue()) {
                setSuccessful(device);
                state = services.Service.RC_SUCCESS_ELEM;
            } else
                setFailed(device);
        } catch (ObjectStoreException e) {
            setFailedNoRetries(device);
            log.write(LoggingId, Severity.WARNING, "Printer inventory of " + deviceName + " failed", e);
        }
        // Unlike job accounting, the answer carries only the state.
        return new MapElem().add("state", state);
    }

    public PrinterInventoryTaskMethod(String writerName, Element writerParm)
    {
        _writerName = writerName;
        _writerParm = writerParm;
        // one start time for every printer of the run
        _timeFields = DatabaseWriter.getCurrentTimeFields();
        // The run's time moves from the "TIME_UTC NUMBER(10)" key to "START_TIME_UTC NUMBER(10)",
        // so every printer's rows carry it under that column.
        _timeFields.addChild("START_TIME_UTC NUMBER(10)", _timeFields.removeChild("TIME_UTC NUMBER(10)"));
        setNumberOfRetries(Parameter.get("services.printerInventory.NumberOfRetries", 2));
    }
}
