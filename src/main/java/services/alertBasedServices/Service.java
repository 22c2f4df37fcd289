package services.alertBasedServices;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

import util.DataManipulation;

/**
 * An alert-based service (the first constructor parameter is the verb, the second the service's
 * name when no subclass names it): startup (at the server's start: the devices saved as active,
 * see Configure, are not observed any more, so none is active), start, stop, shutdown, reset,
 * persist, and _alert,
 * the observer of the alert event of each active device (see Configure). _alert writes the
 * alert's data, mapped to tables and columns by databaseMapper.<service name>._DatabaseWriter,
 * with the device and the time, through the rule _DatabaseWriter into the database named by the
 * service's writerData.
 */
public class Service extends OperationElem
{
    private static final String LoggingId = "objectModel.services.alertBased";

    private final String _verb;
    private String _serviceName;

    protected String getServiceName()
    {
        return _serviceName;
    }

    public Element eval(Element service, ListElem args) throws ObjectStoreException
    {
        String verb = _verb.toLowerCase();
        // at the server's start no device is observed yet: none is active
        if (verb.equals("startup") && services.Service.getServiceData(service).hasChild("_activeDevices"))
            services.Service.getServiceData(service).removeChild("_activeDevices");
        if (verb.equals("startup") || verb.equals("start"))
            return BooleanElem.TRUE;
        if (verb.equals("reset")) {
            Element data = services.Service.getServiceData(service);
            Element activeDevices = data.hasChild("_activeDevices") ? data.getChild("_activeDevices") : null;
            data.removeChildren();
            // the devices stay observed, so their record of being active is kept
            if (activeDevices != null)
                data.addChild("_activeDevices", activeDevices);
        }
        if (verb.equals("_alert"))
            alert(service, args.getChild(0), args.getChild(2));
        return NullElem.getInstance();
    }

    private void alert(Element service, Element device, Element alert)
    {
        Element data = services.Service.getServiceData(service);
        if (!data.hasChild("writerData")) {
            log.write(LoggingId, Severity.WARNING, getServiceName() + ": no writerData set, alert not written");
            return;
        }
        Element mapping = ObjectStore.getAttribute("databaseMapper." + getServiceName() + "._DatabaseWriter");
        Element rows = DataManipulation.transformElementTree(alert, mapping, device);
        Element time = DatabaseWriter.getCurrentTimeFields();
        time.addChild("DEVICE_ID VARCHAR2(255)", new StringElem(device.getName()));
        ElementIterator tables = rows.getChild(0).iterator();
        while (tables.hasNext())
            DataManipulation.mergeTreeData(tables.next(), time, true, true);
        DataManipulation.mergeTreeData(rows, mapping.getChild("dbTreeStaticData"), false, false);
        DatabaseWriter.pushDataDownward(rows);
        ObjectStore.callRule("_DatabaseWriter", new ListElem().add(data.getChild("writerData").getChild("writerParams"))
                .add(rows).add(getServiceName()).add(ObjectStore.getName(device)));
    }

    public Service(ListElem params)
    {
        _verb = params.getChild(0).stringValue();
        if (params.getNumChildren() > 1)
            _serviceName = params.getChild(1).stringValue();
    }
}
