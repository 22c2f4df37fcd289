/*
 * Tracks which sessions keep a discovered device alive, using the same name-to-class dispatch as
 * Service: the constructor picks a nested operation by its lowercased first argument, and eval
 * forwards to it. Bindings live on the device as a '_sessionBindings' child that wraps a Java Set
 * of session names. BindToSession creates that set on first use and adds a name, and
 * DefaultBindingTrigger binds a device under the '_init' session. UnbindFromSession removes a name
 * and removes the device once no session is left.
 */
package services.discovery;

import core.Element;
import core.Evaluatable;
import core.ExceptionElem;
import core.ListElem;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SessionBasedDiscovery extends OperationElem {
    /**
     * Session name used for bindings made by DefaultBindingTrigger.
     */
    private static final String DEFAULT_SESSION = "_init";
    static final String SESSION_BINDINGS = "_sessionBindings";

    private final Evaluatable delegate;

    public Element eval(Element session, ListElem args) {
        return delegate.eval(session, args);
    }

    /**
     * Expects the binding child to exist; in this file, only BindToSession creates it.
     */
    private static Set getSessionBindings(Element device) {
        return (Set) device.getChild(SESSION_BINDINGS).objectValue();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static final Map availableOps = new HashMap();

    private static Class bindToSessionClass;

    private static Class unbindFromSessionClass;

    private static Class defaultBindingTriggerClass;

    static {
        availableOps.put("bindtosession", bindToSessionClass != null ? bindToSessionClass
                : (bindToSessionClass = loadClass("services.discovery.SessionBasedDiscovery$BindToSession")));
        availableOps.put("unbindfromsession", unbindFromSessionClass != null ? unbindFromSessionClass
                : (unbindFromSessionClass = loadClass("services.discovery.SessionBasedDiscovery$UnbindFromSession")));
        availableOps.put("defaultbindingtrigger", defaultBindingTriggerClass != null ? defaultBindingTriggerClass
                : (defaultBindingTriggerClass = loadClass("services.discovery.SessionBasedDiscovery$DefaultBindingTrigger")));
    }

    public SessionBasedDiscovery(ListElem args) {
        String arg = args.getChild(0).stringValue().toLowerCase();
        Class operationClass = (Class) availableOps.get(arg);
        try {
            delegate = operationClass != null ? (Evaluatable) operationClass.newInstance() : new ExceptionElem(new ListElem()
                    .add(new StringBuffer().append("Unknown operation: ").append(arg).toString()));
        } catch (Exception e) {
            throw new ObjectStoreException("Exception instantiating the discoveryService");
        }
    }

    private static final class BindToSession implements Evaluatable {
        public Element eval(Element device, ListElem args) {
            String sessionName = args.getChild(0).stringValue();
            // Binding the same session twice has no further effect, because the bindings are a
            // Set.
            getSessionBindings(device).add(sessionName);
            return NullElem.getInstance();
        }

        private Set getSessionBindings(Element device) {
            if (!device.hasChild(SESSION_BINDINGS)) {
                createSessionBindings(device);
            }
            return SessionBasedDiscovery.getSessionBindings(device);
        }

        private void createSessionBindings(Element device) {
            Set sessionBindings = new HashSet();
            device.addChild(SESSION_BINDINGS, new ObjectElem(sessionBindings));
        }

        BindToSession() {}
    }

    private static final class UnbindFromSession implements Evaluatable {
        public Element eval(Element device, ListElem args) {
            String sessionName = args.getChild(0).stringValue();
            Set sessionBindings = SessionBasedDiscovery.getSessionBindings(device);
            sessionBindings.remove(sessionName);
            // For example, with bindings {'_init', 's1'}, unbinding 's1' keeps the device;
            // unbinding '_init' next empties the set, and the RemoveDevice rule is called with the
            // device's name.
            if (sessionBindings.size() == 0) {
                ObjectStore.callRule("RemoveDevice", new ListElem().add(device.getName()));
            }
            return NullElem.getInstance();
        }

        UnbindFromSession() {}
    }

    private static final class DefaultBindingTrigger implements Evaluatable {
        public Element eval(Element device, ListElem args) {
            // Calls bindToSession on the element given as the first argument, not on the element
            // eval received.
            ObjectStore.callMethod(args.getChild(0), "bindToSession", new ListElem().add(DEFAULT_SESSION));
            return NullElem.getInstance();
        }

        DefaultBindingTrigger() {}
    }
}
