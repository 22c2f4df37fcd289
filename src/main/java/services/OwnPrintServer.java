package services;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.OperationElem;

import util.ObjectModel;

/**
 * _printServerWeAreTalkingThrough of a printer with a network adapter of its own (one found by
 * SNMP): the printer itself, so that services that also read the print server of a printer
 * (statistics, status ping, file download) read the printer. Its connectedDevices link it to
 * itself through its "internal" connection.
 */
public class OwnPrintServer extends OperationElem
{
    public Element eval(Element element, ListElem args)
    {
        Element device = ObjectModel.getDevice(element);
        Element links = device.getChild("connectedDevices");
        // Adds the self link only when missing, so evaluating this again keeps a single entry
        // under the device's name.
        if (!links.hasChild(device.getName()))
            links.addChild(device.getName(), new MapElem().add("connectedToPrintServerVia", "internal").add("name", ObjectStore.getName(device)));
        // Returns the device itself, so readers of the print server read the printer.
        return device;
    }
}
