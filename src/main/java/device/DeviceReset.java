package device;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.OperationElem;
import core.Task;

public class DeviceReset
    extends OperationElem
{
    public DeviceReset()
    {}

    /**
     * The first parameter sets the number of status pings; values below 1 become 1, and a missing
     * or unreadable value keeps the default of 10.
     */
    public DeviceReset(ListElem params)
    {
        try {
            _retries = params.getChild(0).intValue();
            if (_retries < 1) {
                _retries = 1;
            }
        }
        catch (Exception ex) {
            // use the default
        }
    }

    /**
     * Operation "reset" of a device: tells connected devices about the reset, sends the device
     * the reset (NPA PrinterConfigurationControl.Reset), marks bidi inactive, then pings until
     * status succeeds or the retries run out, returning the last ping result.
     */
    public Element eval(Element derivative, ListElem params)
    {
        Element device = derivative;
        String deviceName = ObjectStore.getName(device);
        // notify
        for (ElementIterator i = device.getChild("connectedDevices").iterator(); i.hasNext(); ) {
            Element connectedDevice = i.next();
            // tell the connected device that this device is resetting
            ObjectStore.callMethod(connectedDevice.getChild("name").stringValue(), "_connectedDeviceReset", new ListElem().add(deviceName));
        }
        // reset
        ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(
            ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Npa.Request.PrinterConfigurationControl.Reset"))));
        String objectName = ObjectStore.getName(device);
        device.getChild("_setBidiStatus", new ListElem().add("bidiInactive"));

        // Optionally wait before checking the device status.
	try {
            // A true first parameter adds a 10 second wait before the first ping; the same index
            // also sets the retry count at construction.
            if (params.getChild(0).booleanValue())	  	
		Task.getCurrentTask().sleep(10*1000);
    	} catch (NoSuchElementException nse) {
		// no parameter given, proceed without the sleep.
    	}

        Element result = BooleanElem.FALSE;
        for (int retries=0; retries<_retries; retries++) { 
            // Waits 10 seconds between pings but not before the first, so 10 retries wait at most
            // 90 seconds here.
            if (retries > 0)
                Task.getCurrentTask().sleep(10*1000);

            result = ObjectStore.callRule("StatusPing", new ListElem().add(objectName));
            if (result.booleanValue())
                break;
        }

        return result;
    }
    
    private int _retries = 10;
}
