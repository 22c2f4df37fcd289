package services.supplyInventory;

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
 * This ApplyMethod writes printer information through the configured writer.
 *
 */
public class SupplyInventoryTaskMethod extends ApplyMethodAdapter {
	private static final String LoggingId = "objectModel.services.supplyInventory";
    private static final String Success =
        "SupplyInventoryTaskMethod: Successful supply inventory- ";
    private static final String Failure =
        "SupplyInventoryTaskMethod: Failure supply inventory- ";
    private static final String GeneralError =
        "SupplyInventoryTaskMethod: General Exception- ";
    private static final String ObjectStoreError =
        "SupplyInventoryTaskMethod: Object Store Exception- ";

    private String  _writerName;
    private Element _writerParm;
    private Element _timeFields;
    
    public SupplyInventoryTaskMethod(String writerName, Element writerParm) {
        super();
        _writerName = writerName;
        _writerParm = writerParm;
        // Store this time stamp in the task for future reference.
        _timeFields = DatabaseWriter.getCurrentTimeFields();
        // The capture time is stored as the start time, so every device in this run shares one
        // START_TIME_UTC.
        _timeFields.addChild("START_TIME_UTC NUMBER(10)", _timeFields.removeChild("TIME_UTC NUMBER(10)"));
        int retries = Parameter.get("services.supplyInventory.NumberOfRetries", 2);
        setNumberOfRetries(retries);
    }

    /**
     * Writes one device and returns a map with "state" and, when the writer answered, "results".
     */
    public Element evaluate(Element device) {
        String deviceName = device.stringValue();
        Element result = new MapElem();
        Element state = services.Service.RC_ERROR_ELEM;
        // The device may have been removed since the task was started;
        // if so, we will get an ObjectStoreException.
        try {
            // Checks that the device still exists; its absence takes the no-retry path below.
            ObjectStore.getObject(deviceName);
            try {
            	ListElem args = new ListElem()
	                .add(deviceName)
	                .add(_writerParm)
	                .add(_timeFields);
	            Element rawData = ObjectStore.callMethod(_writerName, args);
	            // Results are recorded before success is checked, so failed writes still return
	            // their data.
	            result.addChild("results", rawData.getChild("data"));
	            boolean success = rawData.getChild("result").booleanValue();
		        // The return code is intended to reflect the status of this
	            // host rather than the status of the Service itself.
	            if (success) {
	            	setSuccessful(device);
	                state = services.Service.RC_SUCCESS_ELEM;
	                log.write(LoggingId, Severity.INFORMATION, Success + deviceName);
	            }
	            else {
	            	setFailed(device);
	                state = services.Service.RC_ERROR_ELEM;
	                log.write(LoggingId, Severity.INFORMATION, Failure + deviceName);
	            }
            } catch (ObjectStoreException ose) {
            	// Writing the device failed; it may be retried.
                setFailed(device);
                state = services.Service.RC_ERROR_ELEM;
                log.write(LoggingId, Severity.ERROR, ObjectStoreError, ose);
            } catch (Exception e) {
                // Something went wrong; do not retry this entry.
                setFailedNoRetries(device);
                state = services.Service.RC_ERROR_ELEM;
                log.write(LoggingId, Severity.ERROR, GeneralError, e);
            }
        } catch (ObjectStoreException ose) {
        	// The device is no longer part of the ObjectStore.
            setFailedNoRetries(device);
            state = services.Service.RC_ERROR_ELEM;
            log.write(LoggingId, Severity.WARNING, "The specified device, " + deviceName +
                    ", is no longer in the ObjectStore.");
        }
        // The return code is intended to reflect the status of this
        // host rather than the status of the Service itself.
        result.addChild("state", state);
        return result;
    }
}
