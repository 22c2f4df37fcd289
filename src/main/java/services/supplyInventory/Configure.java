package services.supplyInventory;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

import services.alertBasedServices.DatabaseWriter;

/**
 * An operation that configures the SupplyInventory Service.  The first element
 * of the argument passed to eval is the verb ("Get", "Set" or
 * "Test") indicating the operation to be performed.  If
 * set is to be called, the second element of the argument
 * is the data to set.
 */
public class Configure extends OperationElem {
    private static final String LoggingId = "objectModel.services.supplyInventory";
    private static final String MsgGet = "SupplyInventoryService Configure: get()- ";
    private static final String MsgSet = "SupplyInventoryService Configure: set()- ";
    private static final String MsgTest = "SupplyInventoryService Configure: test()- ";
    private static final StringElem PASSWORD = new StringElem("******");
    
    /**
     * The verb is removed from args before the data is read, so args.getChild(0) afterwards is the
     * payload, not the verb. An unknown verb returns the null element rather than throwing.
     */
    public Element eval(Element oid, ListElem args) throws ObjectStoreException {
        Element rElem;
        // Remove the method name from the argument list.
        String method = args.removeChild(0).stringValue();
        // The first and only parameter represents the
        // data to be set (for an action of set).
        try {
            // Get may be sent without data; a missing payload leaves rElem null, and get, set and
            // test then fail on e.getChild.
            rElem = args.getChild(0);
        }
        catch (core.NoSuchElementException nsee) {
            rElem = null;
        }
        if (method.equals("Get")) {
            return get(oid, rElem);
        }
        else if (method.equals("Set")) {
            return set(oid, rElem);
        }
        else if (method.equals("Test")) {
            return test(oid, rElem);
        }
        else {
            return NullElem.getInstance();
        }
    }
    
    /**
     * Gets the parameters that determine how the SupplyInventory Service service will run.
     */
    private Element get(Element oid, Element e) {
        // The payload is a map whose "name" selects the entry in the service data, for example
        // "writerData".
        String name = e.getChild("name").stringValue();
        log.write(LoggingId, Severity.INFORMATION, MsgGet + name);
        return services.Service.getServiceData(oid).getChild(name);
    }
    
    /**
     * Sets the parameters that determine how the SupplyInventory Service service will run.
     */
    private Element set(Element oid, Element e) {
        // The payload must carry both "name" and "data"; data is stored as given, not copied.
        String name = e.getChild("name").stringValue();
        Element data = e.getChild("data");
        // If the most verbose logging is enabled, print the structure
        // of the data we are setting.
        if (log.isLoggingEnabled(Severity.INFORMATION, LoggingId)) {
            log.write(LoggingId, Severity.INFORMATION, MsgSet + name);
            if (name.equals("writerData")) {
                try {
                    // Make a copy of the structure so that the password can be anonymized without
                    // affecting the original.
                    Element out = (Element)(data.clone());
                    // Adding "userPassword" to the clone overwrites the value under that name in
                    // the logged copy.
                    out.getChild("writerParams").addChild("userPassword",PASSWORD);
                    log.write(LoggingId, Severity.INFORMATION, MsgSet + out.print("\n"+name));
                } catch (ObjectStoreException ignored) {
                }
            }
        }
        // Store the data under the given name.
        services.Service.getServiceData(oid).addChild(name, data);
        // We're like void, but better.
        return NullElem.getInstance();
    }
    /**
     * Returns a map whose "state" tells whether the named
     * data could be used successfully.
     */
    private Element test(Element oid, Element e) {
        // Test checks supplied writer parameters first and falls back to the stored ones, so a
        // configuration can be tried before it is set.
        Element result = null;
        // Get the name of the data interest.
        String name = e.getChild("name").stringValue();
        log.write(LoggingId, Severity.INFORMATION, MsgTest + name);
        Element writerParms = null;
        try {
            // Without a "data" payload, the stored entry named by "name" is used, so that entry
            // must already exist.
            writerParms = e.getChild("data").getChild("writerParams");
        } catch (NoSuchElementException nsee) {
            // No problem, just use the currently stored database information.
            writerParms = get(oid, e).getChild("writerParams");
        }
        // This is the response.
        result = new MapElem();
        try {
            // Only the writer data is tested; accessing the database
            // throws an exception if it fails.
            if (name.equals("writerData")) {
                // Only "writerData" is actually checked; any other name reports success without
                // any access.
                DatabaseWriter.accessDatabase(writerParms);
            }
            result.addChild("state", services.Service.RC_SUCCESS_ELEM);
        } catch (ObjectStoreException ose) {
            // A failed database access is reported as state RC_ERROR_ELEM rather than thrown, so
            // the caller always gets a map back.
            result.addChild("state", services.Service.RC_ERROR_ELEM);
        }
        // Send back the test status.
        return result;
    }
}
