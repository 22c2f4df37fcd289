/*
 * Dispatches a case-sensitive command name, the first list argument, to one of five operations.
 * Get and Set read and write named children of the service's data. Test, Purge and View work on
 * the "PrinterStatistics" persistent queue. After a purge, observers of the context receive the
 * refreshed View result as "archiveChanged".
 */
package services.statistics;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.NumberElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import logging.Severity;
import logging.log;

import util.PersistentQueue;

/**
 * Gets and sets statistics service data, and tests, views or purges the
 * collected statistics queue.
 */
public class Configure extends OperationElem {

    private static final String LoggingId = "objectModel.services.statistics";

    private static final String MsgMethod = "Statistics: invoking- ";
    private static final String MsgGet = "Statistics Configure: get()- ";
    private static final String MsgSet = "Statistics Configure: set()- ";
    private static final String MsgTest = "Statistics Configure: test()- ";
    private static final String MsgPurge = "Statistics Configure: purge()- ";
    private static final String MsgView = "Statistics Configure: view()- ";

    public Element eval(Element context, ListElem arg) throws ObjectStoreException {
        // Removing the command from the caller's list shifts the optional parameter to index 0.
        // This changes argList for the caller.
        String method = arg.removeChild(0).stringValue();

        Element param;
        try{
            param = arg.getChild(0);
        } catch (NoSuchElementException e){
            // parameters are optional for evaluation
            param = null;
        }

        // Unlike Service, names are matched exactly: "get" falls through to NullElem.
        if (method.equals("Get")) {
            return get(context, param);
        }
        else if (method.equals("Set")) {
            return set(context, param);
        }
        else if (method.equals("Test")) {
            return test(context, param);
        }
        else if (method.equals("Purge")) {
            return purge(context, param);
        }
        else if (method.equals("View")) {
            return view(context, param);
        }
        else {
            return NullElem.getInstance();
        }
    }

    private Element get(Element context, Element param) {
        String name = param.getChild("name").stringValue();

        log.write(LoggingId, Severity.INFORMATION, MsgGet + name);

        Element archiving = services.Service.getServiceData(context);

        return archiving.getChild(name);
    }

    private Element set(Element context, Element param) {

        String name = param.getChild("name").stringValue();
        Element data = param.getChild("data");
        // The check skips building the message when INFORMATION logging is off for this id.
        if(log.isLoggingEnabled(Severity.INFORMATION, LoggingId)){
            log.write(LoggingId, Severity.INFORMATION, MsgSet + name);

        }
        Element archiving = services.Service.getServiceData(context);
        archiving.addChild(name, data);

        return NullElem.getInstance();
    }

    private Element test(Element context, Element param) {
        log.write(LoggingId, Severity.INFORMATION, MsgTest);
        try {
            PersistentQueue pq = PersistentQueue.getInstance("PrinterStatistics");
            // Returns TRUE or FALSE by record count. Any failure returns NullElem instead, so
            // callers can tell "empty" from "unavailable".
            boolean hasRecords = pq.count() > 0;
            return new BooleanElem(hasRecords);
        } catch (Exception e) {
            return NullElem.getInstance();
        }
    }

    private Element purge(Element context, Element param) {
        log.write(LoggingId, Severity.INFORMATION, MsgPurge);
        // Delete file
        String fileName = "PrinterStatistics";
        try {
            PersistentQueue.getInstance(fileName);
            // Delete errors are only logged. The finally block still republishes the view, so
            // observers see the queue's state either way.
            PersistentQueue.delete(fileName);
        } catch (Exception e) {
            log.write(LoggingId, Severity.INFORMATION, "Unable to access file, queue(" + fileName + ") removing ");
        } finally {
            Element statisticsView = ObjectStore.callMethod("statisticsService", "Configure", new ListElem().add("View").add(new MapElem()));
            ObjectStore.callMethod(context, "notifyObservers", new ListElem().add("archiveChanged").add(statisticsView));
        }
        return NullElem.getInstance();
    }

    private Element view(Element context, Element param) {
        log.write(LoggingId, Severity.INFORMATION, MsgView);
        Element viewResult = new MapElem();
        try {
            PersistentQueue pq = PersistentQueue.getInstance("PrinterStatistics");
            viewResult.addChild("numberOfRecords", new IntegerElem(pq.count()));
            // Reports the record count and the queue's size in bytes as a number. If the queue
            // cannot be opened, the caller gets NullElem instead of a map.
            viewResult.addChild("compressedSize", new NumberElem(new Long(pq.size())));
             return viewResult;
        } catch (Exception e) {
             return NullElem.getInstance();
        }
    }
}
