package device;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

/**
 * Operation "getPrimaryDevices" of the deviceFactory: the keys in deviceFactory.devices of the
 * primary devices, those with an address of their own (an address whose primaryDeviceReference
 * names the device), not only addresses through another device (a printer behind a print server).
 */
public class GetPrimaryDevices extends OperationElem {
    /**
     * Each device is listed at most once, in the iteration order of deviceFactory.devices; a
     * device with no address naming it is left out.
     */
    public Element eval(Element deviceFactory, ListElem args) {
        ListElem result = new ListElem();
        for (ElementIterator i = deviceFactory.getChild("devices").iterator(); i.hasNext();) {
            String key = i.nextName();
            Element device = i.next();
            // The match is made on the object-store name, not on the devices key, so the two may
            // differ.
            String name = ObjectStore.getName(device);
            for (ElementIterator a = device.getChild("addresses").iterator(); a.hasNext();) {
                Element address = a.next();
                if (address.hasChild("primaryDeviceReference")
                        && address.getChild("primaryDeviceReference").stringValue().equals(name)) {
                    // The result holds the devices key, which the caller can use to look the
                    // device up in deviceFactory.devices again.
                    result.add(new StringElem(key));
                    // One matching address is enough, and stopping here keeps a device with
                    // several own addresses from being added twice.
                    break;
                }
            }
        }
        return result;
    }
}
