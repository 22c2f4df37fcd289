/*
 * Maps an operation name, matched case-insensitively, to a nested Evaluatable that starts, stops
 * or ignores the server discovery handler. The constructor picks the delegate once from the static
 * name table, and eval forwards every call to it. Run attaches a new ServerDiscoveryHandler to the
 * server discovery network listener and keeps it under "slpHandler" in the service's data element.
 * Stop detaches that same handler and removes the entry, so start and stop must run against the
 * same element.
 */
package services.serverDiscovery;

import core.BooleanElem;
import core.Element;
import core.Evaluatable;
import core.ExceptionElem;
import core.ListElem;
import core.ObjectElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.util.HashMap;
import java.util.Map;

import net.evberex.AvailableListeners;
import net.evberex.NetworkListenerFactory;

import util.handler.Handler;

public class Service extends OperationElem {

    private static final String LoggingId = "services.serverDiscovery";

    private static final String MsgMethod = "ServerDiscovery: invoking- ";
    private static final String MsgError = "Server discovery could not be started because the SlpListener could not be created.";

    private final static String MulticastPort = "services.serverDiscovery.multicastPort";

    // Maps external operation names to the corresponding Evaluatable classes
    private static final Map availableOps = new HashMap();

    // Element names for tracking the ServerDiscovery state
    private static final String SD_HANDLER = "slpHandler";

    /**
     * Fixed at construction: a fresh instance of the mapped class, or an ExceptionElem naming the
     * unknown operation.
     */
    private final Evaluatable delegate;

    public Element eval(Element thisElem, ListElem argList)
            throws ObjectStoreException
    {
        return delegate.eval(thisElem, argList);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing nested class makes
     * Service's static initialisation fail instead of leaving a gap in the table.
     */
    static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

    /**
     * The first argument is lower-cased before lookup, so "Start", "START" and "start" all map to
     * Run. An unmapped name does not throw here; it yields an ExceptionElem holding "Unknown
     * operation: <name>".
     */
    public Service(ListElem argList) {
        String operation = argList.getChild(0).stringValue().toLowerCase();
        Class clazz = (Class) availableOps.get(operation);
        try {
            if (clazz != null) {
                delegate = (Evaluatable) clazz.newInstance();
            }
            else {
                ListElem result = new ListElem();
                result.add("Unknown operation: " + operation);
                delegate = new ExceptionElem(result);
            }
        } catch(Exception e) {
            // Reflection failures are rethrown without a checked throws clause, so
            // ObjectStoreException must be unchecked.
            throw new ObjectStoreException("Exception instantiating the discoveryService");
        }
    }

    // Static constants used in mapping external operation names to respective Evaluatable classes
    private static Class runClass = null;
    private static Class stopClass = null;
    private static Class noOpClass = null;

    /**
     * Runs after runClass, stopClass and noOpClass are set to null, because static initialisers
     * run in textual order. Each ternary loads a class only while its cache field is null.
     * "startup", "start" and "run" therefore share one Run class, and "stop" and "shutdown" share
     * one Stop class.
     */
    static
    {
        // associate command names with classes
        availableOps.put("startup", runClass != null ? runClass : (runClass = loadClass("services.serverDiscovery.Service$Run")));
        availableOps.put("start", runClass != null ? runClass : (runClass = loadClass("services.serverDiscovery.Service$Run")));
        availableOps.put("run", runClass != null ? runClass : (runClass = loadClass("services.serverDiscovery.Service$Run")));
        availableOps.put("stop", stopClass != null ? stopClass : (stopClass = loadClass("services.serverDiscovery.Service$Stop")));
        availableOps.put("shutdown", stopClass != null ? stopClass : (stopClass = loadClass("services.serverDiscovery.Service$Stop")));
        availableOps.put("reset", noOpClass != null ? noOpClass : (noOpClass = loadClass("services.serverDiscovery.Service$NoOp")));
        availableOps.put("persist", noOpClass != null ? noOpClass : (noOpClass = loadClass("services.serverDiscovery.Service$NoOp")));
    }

    private static class Run implements Evaluatable {

        public Element eval(Element element, ListElem argList) {

            // Repeated start calls register nothing new while a handler is stored, so the listener
            // never receives a second copy.
            if (!element.hasChild(SD_HANDLER)) {

                // Create this service's instance of the SlpHandler
                ServerDiscoveryHandler serverDiscoveryHandler = 
                    new ServerDiscoveryHandler("SERVER_DISCOVERY");

                // Add the handler to the network listener
                NetworkListenerFactory.getInstance().getListener(
                    AvailableListeners.SERVER_DISCOVERY).addHandler(serverDiscoveryHandler);
                
                // Add the handler to this service's data element
                element.addChild(SD_HANDLER, new ObjectElem(serverDiscoveryHandler));
            
            }

            return BooleanElem.TRUE;

        }

        Run() {}

    } // Run

    private static class Stop implements Evaluatable {

        public Element eval(Element element, ListElem argList) {

            // The handler removed from the listener is the exact object Run stored. Removing the
            // child afterwards lets a later start register a fresh handler. Both branches return
            // TRUE, even when nothing was running.
            if (element.hasChild(SD_HANDLER)) {

                // Retrieve this service's instance of the SlpHandler
                Handler serverDiscoveryHandler = (Handler)
                    element.getChild(SD_HANDLER).objectValue();

                // Remove the handler from the network listener
                NetworkListenerFactory.getInstance().getListener(
                    AvailableListeners.SERVER_DISCOVERY).removeHandler(serverDiscoveryHandler);

                // Remove the handler object from this service's data element
                element.removeChild(SD_HANDLER);

            }

            return BooleanElem.TRUE;

        }

        Stop() {}

    } // Stop

    /**
     * Used for "reset" and "persist", which need no work here but must still report success.
     */
    private static class NoOp implements Evaluatable {

        public Element eval(Element element, ListElem argList) {
            return BooleanElem.TRUE;
        }

        NoOp() {}

    } // NoOp

}
