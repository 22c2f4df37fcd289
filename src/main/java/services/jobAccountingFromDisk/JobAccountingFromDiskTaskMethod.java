package services.jobAccountingFromDisk;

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
 * The per-device step of a job accounting from disk task: the writer (an operation taking the
 * device, the writer parameters and the task's time fields, answering {result, data}) reads the
 * job records from the printer's disk and writes them out.
 */
public class JobAccountingFromDiskTaskMethod extends ApplyMethodAdapter
{
    private static final String LoggingId = "objectModel.services.jobAccountingFromDisk";

    private final String _writerName;
    private final Element _writerParm;
    private final Element _timeFields;

    public Element evaluate(Element device)
    {
        String deviceName = device.stringValue();
        MapElem result = new MapElem();
        // ERROR by default, so the exception path answers ERROR.
        Element state = services.Service.RC_ERROR_ELEM;
        try {
            // The result is unused. The lookup is there so a device the store cannot get ends in
            // the no-retry branch before the writer runs.
            ObjectStore.getObject(deviceName);
            Element written = ObjectStore.callMethod(_writerName, new ListElem().add(deviceName).add(_writerParm).add(_timeFields));
            // The writer's data is kept even when it reports failure.
            result.addChild("results", written.getChild("data"));
            // A FALSE result goes through setFailed, which allows retries
            // (services.jobAccountingFromDisk.NumberOfRetries, default 2). Exceptions allow none.
            if (written.getChild("result").booleanValue()) {
                setSuccessful(device);
                state = services.Service.RC_SUCCESS_ELEM;
            } else
                setFailed(device);
        } catch (ObjectStoreException e) {
            setFailedNoRetries(device);
            log.write(LoggingId, Severity.WARNING, "Job accounting from disk of " + deviceName + " failed", e);
        }
        result.addChild("state", state);
        return result;
    }

    public JobAccountingFromDiskTaskMethod(String writerName, Element writerParm, Element taskId)
    {
        _writerName = writerName;
        _writerParm = writerParm;
        // Taken once, so every device of the task writes the same time fields.
        _timeFields = DatabaseWriter.getCurrentTimeFields();
        setNumberOfRetries(Parameter.get("services.jobAccountingFromDisk.NumberOfRetries", 2));
    }
}
