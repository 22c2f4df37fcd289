package services.jobAccountingFromDisk;

import core.Element;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;

import logging.Severity;
import logging.log;

import util.ApplyMethodAdapter;

/**
 * The per-device step of turning job accounting from disk on or off: the map gives each device
 * id its new state (a boolean), kept in the device as _jobAccountingFromDisk and announced to
 * the device's observers as event "jobAccountingFromDisk".
 */
public class JobAccountingFromDiskActivationTaskMethod extends ApplyMethodAdapter
{
    private final MapElem _deviceIdMap;

    public Element evaluate(Element deviceId)
    {
        MapElem result = new MapElem();
        try {
            Element device = ObjectStore.getObject(deviceId.stringValue());
            // The stored value is the map's own element for this id.
            Element on = _deviceIdMap.getChild(deviceId.stringValue());
            // The state is stored before the notification, so observers that read the device see
            // the new value.
            device.addChild("_jobAccountingFromDisk", on);
            ObjectStore.callMethod(device, "notifyObservers", new core.ListElem().add("jobAccountingFromDisk").add(on));
            setSuccessful(deviceId);
            result.addChild("state", services.Service.RC_SUCCESS_ELEM);
        } catch (ObjectStoreException e) {
            // A store error is not retried; the device answers ERROR and the error is logged.
            setFailedNoRetries(deviceId);
            result.addChild("state", services.Service.RC_ERROR_ELEM);
            log.write("objectModel.services.jobAccountingFromDisk", Severity.WARNING, "Cannot change " + deviceId.stringValue(), e);
        }
        return result;
    }

    public JobAccountingFromDiskActivationTaskMethod(MapElem deviceIdMap)
    {
        _deviceIdMap = deviceIdMap;
    }
}
