package services;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

/**
 * The object model's serviceManager: its _services map names each service (e.g. "StatusPing")
 * by the path of its service object. Verbs (first constructor parameter):
 * GetService name, GetServiceReference name (the path), GetServiceData name (see
 * Service.getServiceData), StartServices (at server start: each service's startup, when it has
 * one), StopServices (at server stop: each service's persist, then its shutdown, when it has
 * them), and the rules GetPersistentData (name: the path of the object keeping the persistent
 * data of that name, made when missing),
 * CallService (name, method, args) and StatusPing (device path: TRUE when the device answered,
 * or "StatusPing" for all devices: the service's feedback).
 * StartServices also arms the saved schedule (ServiceSchedule).
 */
public class ServiceManager extends OperationElem
{
    private final String _verb;

    /**
     * Order matters: each service persists before it shuts down.
     */
    private static final String[] STOP_METHODS = { "persist", "shutdown" };

    /** Data the services keep across their objects (serviceManager._persistentData). */
    public static Element getPersistentData()
    {
        Element manager = ObjectStore.getObject("serviceManager");
        if (!manager.hasChild("_persistentData"))
            manager.addChild("_persistentData", new MapElem());
        return manager.getChild("_persistentData");
    }

    /**
     * An unknown service name becomes an ObjectStoreException naming it.
     */
    private static String reference(String name)
    {
        try {
            return ObjectStore.getObject("serviceManager").getChild("_services").getChild(name).stringValue();
        } catch (NoSuchElementException e) {
            throw new ObjectStoreException("Unknown service: " + name);
        }
    }

    public Element eval(Element context, ListElem args) throws ObjectStoreException
    {
        if (_verb.equals("StartServices")) {
            ElementIterator i = ObjectStore.getObject("serviceManager").getChild("_services").iterator();
            while (i.hasNext()) {
                String service = i.next().stringValue();
                // A service without startup is skipped; any other failure is logged and the
                // remaining services still start.
                try {
                    ObjectStore.callMethod(service, "startup", new ListElem());
                } catch (NoSuchElementException e) {
                    // a service without a startup
                } catch (ObjectStoreException e) {
                    log.write("services", Severity.WARNING, "Service " + service + " not started", e);
                }
            }
            // Armed after the startups, so a run due in the current minute, which fires at once,
            // finds its service started.
            ServiceSchedule.start();
            return BooleanElem.TRUE;
        }
        if (_verb.equals("StopServices")) {
            ElementIterator i = ObjectStore.getObject("serviceManager").getChild("_services").iterator();
            while (i.hasNext()) {
                String service = i.next().stringValue();
                // A failed persist is logged and shutdown still runs; one service finishes both
                // before the next is handled.
                for (int m = 0; m < STOP_METHODS.length; m++) {
                    try {
                        ObjectStore.callMethod(service, STOP_METHODS[m], new ListElem());
                    } catch (NoSuchElementException e) {
                        // a service without it
                    } catch (ObjectStoreException e) {
                        log.write("services", Severity.WARNING, "Service " + service + ": " + STOP_METHODS[m] + " failed", e);
                    }
                }
            }
            return BooleanElem.TRUE;
        }
        if (_verb.equals("GetPersistentData")) {
            String name = args.getChild(0).stringValue();
            // Made when missing; the answer is the path, not the data, e.g. "x" gives
            // "serviceManager._persistentData.x".
            if (!getPersistentData().hasChild(name))
                getPersistentData().addChild(name, new MapElem());
            return new StringElem("serviceManager._persistentData." + name);
        }
        if (_verb.equals("GetService"))
            return ObjectStore.getObject(reference(args.getChild(0).stringValue()));
        if (_verb.equals("GetServiceReference"))
            return new StringElem(reference(args.getChild(0).stringValue()));
        if (_verb.equals("GetServiceData"))
            return Service.getServiceData(ObjectStore.getObject(reference(args.getChild(0).stringValue())));
        // Arguments are {name, method, args}; the third must be a ListElem.
        if (_verb.equals("CallService"))
            return ObjectStore.callMethod(reference(args.getChild(0).stringValue()), args.getChild(1).stringValue(),
                    (ListElem) args.getChild(2));
        if (_verb.equals("StatusPing")) {
            // The device path, or "StatusPing" for all devices, goes to the service's run as
            // firstParam.
            Element feedback = ObjectStore.callMethod(reference("StatusPing"), "run",
                    new ListElem().add(new MapElem().add("firstParam", args.getChild(0))));
            // For one device only SUCCESS maps to TRUE; WARNING and ERROR give FALSE.
            if (args.getChild(0).stringValue().equals("StatusPing"))
                return feedback;
            return feedback.getChild("state").stringValue().equals(Service.RC_SUCCESS_ELEM.stringValue())
                    ? BooleanElem.TRUE : BooleanElem.FALSE;
        }
        throw new ObjectStoreException("Unknown serviceManager method: " + _verb);
    }

    public ServiceManager(ListElem params)
    {
        _verb = params.getChild(0).stringValue();
    }
}
