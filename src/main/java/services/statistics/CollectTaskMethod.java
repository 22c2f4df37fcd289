/*
 * Evaluates one device in a collection run by asking "_StatisticsWriteToFileSystem" to write its
 * statistics. It records success or failure with ApplyMethodAdapter and returns a map whose
 * "state" is the service success or error code. All devices in one run share the time fields
 * captured when the method object was built.
 */
package services.statistics;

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

public class CollectTaskMethod extends ApplyMethodAdapter {

	private static final String LoggingId = "objectModel.services.statistics";
    private static final String Success = "CollectTaskMethod: Successful statistics- ";
    private static final String Failure = "CollectTaskMethod: Failure statistics- ";
    private static final String GeneralError = "CollectTaskMethod: General Exception- ";
    private static final String ObjectStoreError = "CollectTaskMethod: Object Store Exception- ";

    private Element _timeFields;

    public Element evaluate(Element deviceId) {
        String deviceName = deviceId.stringValue();
        ListElem args;
        Element results = new MapElem();

        // The outer try only checks that the device still exists. A missing device is marked with
        // setFailedNoRetries and logged as a warning.
        try {
            ObjectStore.getObject(deviceName);
            try {
                args = new ListElem();
                args.add(deviceName);
                args.add(_timeFields);
                // A false result and an ObjectStoreException both go through setFailed. Any other
                // exception goes through setFailedNoRetries instead.
                if (ObjectStore.callMethod("_StatisticsWriteToFileSystem", args).booleanValue()) {
                    setSuccessful(deviceId);
                    results.addChild("state", services.Service.RC_SUCCESS_ELEM);
					log.write(LoggingId, Severity.INFORMATION, Success + deviceName);
                } else {
                    setFailed(deviceId);
                    results.addChild("state", services.Service.RC_ERROR_ELEM);
                    log.write(LoggingId, Severity.INFORMATION, Failure + deviceName);

                }
            } catch (ObjectStoreException ose) {
                setFailed(deviceId);
                results.addChild("state", services.Service.RC_ERROR_ELEM);
                log.write(LoggingId, Severity.ERROR, ObjectStoreError, ose);
            } catch (Exception e) {
                setFailedNoRetries(deviceId);
                results.addChild("state", services.Service.RC_ERROR_ELEM);
                log.write(LoggingId, Severity.ERROR, GeneralError, e);
            }
        } catch (ObjectStoreException ose) {
            setFailedNoRetries(deviceId);
            results.addChild("state", services.Service.RC_ERROR_ELEM);
            log.write(LoggingId, Severity.WARNING, "The specified device, " + deviceName + ", is no longer in the ObjectStore.");
        }
        return results;
    }

    /**
     * Captures the time fields once, moving the value under "TIME_UTC NUMBER(10)" to the key
     * "START_TIME_UTC NUMBER(10)". It also sets the retry count from
     * services.statistics.NumberOfRetries, defaulting to 2.
     */
    public CollectTaskMethod() {
        /* Retrieve current time fields to add to collected data */
        _timeFields = DatabaseWriter.getCurrentTimeFields();
        /* Store the current time as the start time of the collection */
        _timeFields.addChild("START_TIME_UTC NUMBER(10)",_timeFields.removeChild("TIME_UTC NUMBER(10)"));
        int numRetries = Parameter.get("services.statistics.NumberOfRetries", 2);
        setNumberOfRetries(numRetries);
    }

}
