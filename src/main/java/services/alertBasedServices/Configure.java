/*
 * Lets clients read, store and test an alert-based service's settings, and turns the service on or
 * off per device. Every verb works on the map services.Service.getServiceData returns, and
 * _activeDevices in that map records the active devices, keyed by device path. select keeps
 * _activeDevices in step with the addObserver and removeObserver calls that observe makes.
 */
package services.alertBasedServices;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import logging.Severity;
import logging.log;

/**
 * Configure of an alert-based service (its alerts are written to the database): verbs
 * Get {name}, Set {name, data}, Test {name [, data]} and "Is Active" {name = allDevices |
 * deviceIdList, data}. Setting "printerSelection" ({typeName = all | none | addDeviceIdList |
 * removeDeviceIdList | absoluteDeviceIdList, typeData = device ids}) turns the service on or off
 * for devices: an active device has the service's _alert method observing its alert event.
 */
public class Configure extends OperationElem
{
    private static final String LoggingId = "objectModel.services.alertBased";

    private String _serviceName;

    /** The service's name, e.g. "VariableChange"; its alert event is the same name, starting lower case. */
    protected String getServiceName()
    {
        return _serviceName;
    }

    public Element eval(Element service, ListElem args) throws ObjectStoreException
    {
        String method = args.getChild(0).stringValue();
        Element e = args.getNumChildren() > 1 ? args.getChild(1) : new MapElem();
        Element data = services.Service.getServiceData(service);
        if (method.equals("Get"))
            return data.getChild(e.getChild("name").stringValue());
        if (method.equals("Set")) {
            String name = e.getChild("name").stringValue();
            if (name.equals("printerSelection"))
                return select(service, e.getChild("data"));
            // Any setting other than printerSelection is stored under its name, where Get and Test
            // read it back.
            data.addChild(name, e.getChild("data"));
            return BooleanElem.TRUE;
        }
        if (method.equals("Test")) {
            MapElem result = new MapElem();
            try {
                // Writer data passed with the call is tested in preference to the stored setting;
                // only an ObjectStoreException from accessDatabase turns into an error state.
                Element writer = e.hasChild("data") ? e.getChild("data") : data.getChild(e.getChild("name").stringValue());
                DatabaseWriter.accessDatabase(writer.getChild("writerParams"));
                result.addChild("state", services.Service.RC_SUCCESS_ELEM);
            } catch (ObjectStoreException x) {
                result.addChild("state", services.Service.RC_ERROR_ELEM);
            }
            return result;
        }
        if (method.equals("Is Active")) {
            Element ids = e.getChild("name").stringValue().equals("allDevices") ? allDevices() : e.getChild("data");
            MapElem result = new MapElem();
            ElementIterator i = ids.iterator();
            while (i.hasNext()) {
                String id = i.next().stringValue();
                // active(data) adds an empty _activeDevices map when there is none, so this query
                // can change the service data.
                result.add(id, active(data).hasChild(id));
            }
            return result;
        }
        // Any other verb gets NullElem rather than an error.
        return NullElem.getInstance();
    }

    /**
     * First turns devices off (none or absoluteDeviceIdList: every active one; removeDeviceIdList:
     * the listed ones), then on (all: every factory device; addDeviceIdList or
     * absoluteDeviceIdList: the listed ones). So absoluteDeviceIdList [B] with {A} active turns A
     * off, then B on.
     */
    private Element select(Element service, Element selection)
    {
        String type = selection.getChild("typeName").stringValue();
        Element listed = selection.getChild("typeData");
        Element active = active(services.Service.getServiceData(service));
        boolean ok = true;
        if (type.equals("none") || type.equals("absoluteDeviceIdList") || type.equals("removeDeviceIdList")) {
            // The loop walks a clone because it removes keys from the real active map.
            ElementIterator i = (type.equals("removeDeviceIdList") ? listed : (Element) active.clone()).iterator();
            while (i.hasNext()) {
                // Active ids are keys, so the name is read and next() then moves on; a removal
                // list holds ids as values.
                String id = type.equals("removeDeviceIdList") ? i.next().stringValue() : i.nextName();
                if (!type.equals("removeDeviceIdList"))
                    i.next();
                // The id leaves the active map even if removeObserver failed; only the FALSE
                // result shows it.
                ok &= observe(service, id, false);
                if (active.hasChild(id))
                    active.removeChild(id);
            }
        }
        if (type.equals("all") || type.equals("addDeviceIdList") || type.equals("absoluteDeviceIdList")) {
            ElementIterator i = (type.equals("all") ? allDevices() : listed).iterator();
            while (i.hasNext()) {
                String id = i.next().stringValue();
                // An already active device counts as success; one whose addObserver fails stays
                // out and makes the result FALSE.
                if (!active.hasChild(id) && observe(service, id, true))
                    active.addChild(id, BooleanElem.TRUE);
                else
                    ok &= active.hasChild(id);
            }
        }
        return ok ? BooleanElem.TRUE : BooleanElem.FALSE;
    }

    private boolean observe(Element service, String device, boolean on)
    {
        // The event is the name with its first letter lower-cased: VariableChange observes
        // variableChange.
        String event = getServiceName().substring(0, 1).toLowerCase() + getServiceName().substring(1);
        try {
            ObjectStore.callMethod(device, on ? "addObserver" : "removeObserver",
                    new ListElem().add(event).add(ObjectStore.getName(service) + "._alert"));
            return true;
        } catch (ObjectStoreException x) {
            log.write(LoggingId, Severity.WARNING, getServiceName() + ": cannot turn " + (on ? "on " : "off ") + device, x);
            return false;
        }
    }

    private static Element active(Element serviceData)
    {
        if (!serviceData.hasChild("_activeDevices"))
            serviceData.addChild("_activeDevices", new MapElem());
        return serviceData.getChild("_activeDevices");
    }

    private static Element allDevices()
    {
        ListElem ids = new ListElem();
        ElementIterator i = ObjectStore.getElement("globals.deviceFactory.devices").iterator();
        while (i.hasNext()) {
            // Keys under globals.deviceFactory.devices become deviceFactory.devices.<key> paths.
            ids.add("deviceFactory.devices." + i.nextName());
            i.next();
        }
        return ids;
    }

    public Configure(ListElem params)
    {
        _serviceName = params.getChild(0).stringValue();
    }

    /**
     * Leaves _serviceName null, so getServiceName returns null unless a subclass overrides it.
     */
    public Configure()
    {
    }
}
