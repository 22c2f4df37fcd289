package services.printerInventory;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import logging.Severity;
import logging.log;

import services.ServiceTask;

import util.PersistentQueue;

/**
 * The printer inventory service (the verb is the first constructor parameter): startup and start
 * answer TRUE; stop, shutdown and persist have nothing to do; reset drops the queued rows
 * ("PrinterInventory" queue); run ({printerSelection, taskId, writerData}, where a missing
 * writerData is the one Configure keeps and a missing taskId a new one) writes the inventory of
 * the selected printers through the writer and answers the feedback of the run.
 */
public class Service extends OperationElem
{
    private static final String LoggingId = "objectModel.services.printerInventory";

    private final String _verb;

    public Element eval(Element oid, ListElem args) throws ObjectStoreException
    {
        String verb = _verb.toLowerCase();
        if (verb.equals("startup") || verb.equals("start"))
            return BooleanElem.TRUE;
        if (verb.equals("reset"))
            PersistentQueue.delete("PrinterInventory");
        if (!verb.equals("run"))
            return NullElem.getInstance();
        try {
            Element data = args.getChild(0);
            if (!data.hasChild("writerData"))
                data.addChild("writerData", ObjectStore.callMethod(oid, "Configure",
                        new ListElem().add("Get").add(new MapElem().add("name", "writerData"))));
            Element taskId = data.hasChild("taskId") ? data.getChild("taskId") : ObjectStore.callMethod(oid, "GetUniqueId", new ListElem());
            ServiceTask task = new PrinterInventoryTask(oid, taskId, data);
            if (!ObjectStore.callMethod(oid, "_runTask", new ListElem().add(new ObjectElem(task))).booleanValue())
                return (Element) services.Service.RC_APPLICATION_FAILURE.clone();
            return services.Service.generateServiceFeedback(task.getResults());
        } catch (ObjectStoreException e) {
            log.write(LoggingId, Severity.ERROR, "Problem running printer inventory task.", e);
            return (Element) services.Service.RC_APPLICATION_FAILURE.clone();
        }
    }

    public Service(ListElem params)
    {
        _verb = params.getChild(0).stringValue();
    }
}
