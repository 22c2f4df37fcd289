package services.jobAccountingFromDisk;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;

/**
 * Configure of the job accounting from disk service: Get, Set and Test of its data (writerData)
 * as supply inventory's Configure does them, and two more. Set {name "printerSelection", data
 * {typeName all | none | addDeviceIdList | removeDeviceIdList | absoluteDeviceIdList, typeData
 * device ids}} turns the service on or off for printers (all: every printer whose disk keeps job
 * records; none: off for all; absolute: on for exactly the listed ones) with a
 * JobAccountingFromDiskActivationTask and answers TRUE when every change was made. "Is Active"
 * {name allDevices | deviceIdList, data device ids} answers each device's state.
 */
public class Configure extends services.supplyInventory.Configure
{
    public Element eval(Element service, ListElem args) throws ObjectStoreException
    {
        String method = args.getChild(0).stringValue();
        Element e = args.getNumChildren() > 1 ? args.getChild(1) : new MapElem();
        if (method.equals("Is Active")) {
            Element ids = e.getChild("name").stringValue().equals("allDevices") ? devices(false) : e.getChild("data");
            MapElem result = new MapElem();
            for (ElementIterator i = ids.iterator(); i.hasNext();) {
                String id = i.next().stringValue();
                result.add(id, isOn(id));
            }
            return result;
        }
        if (!method.equals("Set") || !e.getChild("name").stringValue().equals("printerSelection"))
            return super.eval(service, args);
        String type = e.getChild("data").getChild("typeName").stringValue();
        Element listed = e.getChild("data").getChild("typeData");
        MapElem change = new MapElem();
        if (type.equals("none") || type.equals("absoluteDeviceIdList"))
            for (ElementIterator i = devices(true).iterator(); i.hasNext();)
                change.add(i.next().stringValue(), false);
        if (type.equals("all"))
            listed = devices(false);
        for (ElementIterator i = type.equals("none") ? new ListElem().iterator() : listed.iterator(); i.hasNext();)
            change.add(i.next().stringValue(), !type.equals("removeDeviceIdList"));
        JobAccountingFromDiskActivationTask task = new JobAccountingFromDiskActivationTask(service, change,
                ObjectStore.callMethod(service, "GetUniqueId", new ListElem()));
        if (!ObjectStore.callMethod(service, "_runTask", new ListElem().add(new ObjectElem(task))).booleanValue())
            return BooleanElem.FALSE;
        Element state = services.Service.generateServiceFeedback(task.getResults()).getChild("state");
        return state.stringValue().equals(services.Service.RC_SUCCESS_ELEM.stringValue()) ? BooleanElem.TRUE : BooleanElem.FALSE;
    }

    private static boolean isOn(String id)
    {
        Element device = ObjectStore.getObject(id);
        return device.hasChild("_jobAccountingFromDisk") && device.getChild("_jobAccountingFromDisk").booleanValue();
    }

    /** The printers whose disk keeps job records (only those that are on, when on). */
    private static Element devices(boolean on)
    {
        ListElem ids = new ListElem();
        ElementIterator i = ObjectStore.getElement("globals.deviceFactory.devices").iterator();
        while (i.hasNext()) {
            String id = "deviceFactory.devices." + i.nextName();
            Element device = i.next();
            if (device.getChild("category").stringValue().equals("Printer") && JobAccountingFromDiskTask.verifyCapability(device)
                    && (!on || isOn(id)))
                ids.add(id);
        }
        return ids;
    }
}
