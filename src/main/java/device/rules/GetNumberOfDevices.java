/*
 * Counts the managed devices by fetching the folder stored under a fixed object-store attribute
 * and returning its number of children as an integer element.
 */
package device.rules;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.ObjectStore;
import core.OperationElem;

/**
 * Returns the number of devices currently managed.
 *
 */
public final class GetNumberOfDevices extends OperationElem
{

    private static final String DEVICE_LIST_LOCATION = "deviceFactory.devices";

    @Override
    public Element eval(Element root, ListElem args)
    {
        Element devicesFolder = ObjectStore.getAttribute(DEVICE_LIST_LOCATION);

        // Each direct child counts as one device, so an empty folder yields 0.
        return new IntegerElem(devicesFolder.getNumChildren());
    }
}
