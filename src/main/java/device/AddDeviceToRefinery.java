/*
 * Stores the device given as the first argument in the refinery's "devices" map under a fresh
 * "refining:<n>" key and returns that key as a string element.
 */
package device;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

/**
 * A utility that adds the specified device to the devices table
 * of the refinery.
 */
public final class AddDeviceToRefinery 
    extends OperationElem
{
    public Element eval(Element derivative, ListElem args)
    {
        Element device = args.getChild(0);

        Element refinery = ObjectStore.getAttribute("deviceRefinery");
        Element devices = ObjectStore.getAttribute(refinery, "devices");
        String key = getNextAvailableDeviceKey(devices);

        devices.addChild(key, device);

        return new StringElem(key);
    }

    private String getNextAvailableDeviceKey(Element devices) {        
        StringBuffer bufKey = null;
        String strKey = null;
        do {
            bufKey = new StringBuffer("refining:");
            // Each attempt advances the shared static counter, and keys already present are
            // skipped. For example, with refining:0 and refining:1 taken and the counter at 0, the
            // loop returns refining:2.
            bufKey.append(_deviceKeyIndex++ % Short.MAX_VALUE);
            strKey = bufKey.toString();
        } while (devices.hasChild(strKey));

        return strKey;
    }

    static short _deviceKeyIndex = 0;
}
