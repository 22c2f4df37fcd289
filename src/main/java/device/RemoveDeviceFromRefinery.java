package device;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.OperationElem;

/** Operation "removeDevice" of the device refinery: drops the device under the key addDevice gave. */
public class RemoveDeviceFromRefinery extends OperationElem {
    public Element eval(Element refinery, ListElem args) {
        // The refinery argument is not read; the devices map comes from the global deviceRefinery
        // attribute.
        Element devices = ObjectStore.getAttribute(ObjectStore.getAttribute("deviceRefinery"), "devices");
        // The first argument is the key; whatever removeChild returns for it is passed back to the
        // caller.
        return devices.removeChild(args.getChild(0).stringValue());
    }
}
