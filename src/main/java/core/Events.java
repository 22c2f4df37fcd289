package core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import logging.Severity;
import logging.log;

/**
 * <p>Events provides a registry of observers for element events.  An observer registers a method to be 
 * called when the given event occurs on an element.
 */
public final class Events {
  
    /**
     * Reentrant count of the registry mutex held by _owner; zero means free.
     */
    private static int _acquired = 0;
    private static Thread _owner;
    private static Object _monitor = new Object();
    
    /**
     * Object name, then event name, then a Vector of MethodHolder observers, in registration
     * order.
     */
    private final static Hashtable _objects = new Hashtable();
    private static final String TRACE_KEY = "core.events";
    
    static void register(Element element, String event, String method) {
        register(element, event, method, NullElem.getInstance());
    }

    /**
     * <p>Registers the method to be called when the given event occurs on the element.  The method is
     * called with the element, the event name, the key and, if given, the user data.
     * <p>firstObserverAdded is called on the element when the first observer of the event is registered.
     */
    static void register(Element element, String event, String method, Element userData) {
        // Observers are keyed by the element's store name, not the element reference.
        String name = ObjectStore.getName(element);
        
        Hashtable ht = (Hashtable) _objects.get(name);
        if (ht == null) {
            ht = new Hashtable();
            _objects.put(name, ht);
        }
        
        Vector obspath = (Vector) ht.get(event);
        if (obspath == null) {
            obspath = new Vector();
            ht.put(event, obspath);
        }
        
        MethodHolder observer = new MethodHolder(method, userData);
        
        obspath.addElement(observer);
        // Only the first observer of an event triggers firstObserverAdded; later registrations do
        // not.
        if (obspath.size() == 1) {
            callFirstObserverAdded(element, name, event);
        }
    }

    /**
     * Unregisters the method/operation.
     */
    static void unregister(Element element, String event, String method) {
        String name = ObjectStore.getName(element);
        
        Hashtable ht = (Hashtable) _objects.get(name);
        if (ht != null) {
            Vector obspath = (Vector) ht.get(event);
            if (obspath != null) {
                // A placeholder holder is enough for removal because MethodHolder equality
                // compares only the method name; only the first matching entry is removed.
                MethodHolder observer = new MethodHolder(method, NullElem.getInstance());
                obspath.removeElement(observer);
                // Empty event entries are dropped so a later register sees size 1 again and fires
                // firstObserverAdded.
                if (obspath.isEmpty()) {
                    ht.remove(event);
                    callLastObserverRemoved(element, name, event);
                }
                
                if (ht.isEmpty()) {
                    _objects.remove(name);
                }
            }
        }
    }

    /**
     * Removes all observers of the element, calling lastObserverRemoved for each observed event.
     */
    static void unregisterAll(Element element) {
        String name = ObjectStore.getName(element);
        
        Hashtable ht = (Hashtable) _objects.get(name);
        if (ht != null) {
            // Iterates a copy because the callbacks may register or unregister on this table
            // during the loop.
            Hashtable clone = (Hashtable) ht.clone();
            Enumeration keys = clone.keys();
            while (keys.hasMoreElements()) {
                String eventName = (String) keys.nextElement();
                // Rechecked against the live table since a callback may already have removed the
                // event.
                if (ht.get(eventName) != null) {
                    callLastObserverRemoved(element, name, eventName);
                }
            }
            
            ht.clear();
            _objects.remove(name);
        }
    }

    /**
     * Dump out the event table for the given object name.
     */
    public static String getEventDump(String objName) {
        StringBuffer sb = new StringBuffer();
        sb.append(objName);
        Hashtable ht = (Hashtable) _objects.get(objName);
        if (ht != null) {
            Enumeration events = ht.keys();
            while (events.hasMoreElements()) {
                String eventName = (String) events.nextElement();
                // Output: object name, then each event indented three spaces and its observers six
                // spaces as "method, userData".
                sb.append("\n   " + eventName);
                Vector obspath = (Vector) ht.get(eventName);
                if (obspath != null) {
                    int size = obspath.size();
                    for (int i = 0; i < size; i++) {
                        MethodHolder observer = (MethodHolder) obspath.elementAt(i);
                        sb.append("\n      " + observer.getMethod() + ", " + observer.getUserData());
                    }
                }
            }
        }
        
        return sb.toString();
    }

    static void notify(Element obj, String eventName, Element key) {
        String name = ObjectStore.getName(obj);
        Hashtable ht = (Hashtable) _objects.get(name);
        if (ht == null) {
            return;
        }
        
        Vector observers = (Vector) ht.get(eventName);
        notify(observers, obj, eventName, key);
    }

    /**
     * <p>Calls firstObserverAdded on the element with the eventName as the argument.
     *
     * @see #callMethodWithMutex
     */
    private static void callFirstObserverAdded(Element attributeID, String objName, String eventName) {
        callMethodWithMutex(attributeID, objName, eventName, "firstObserverAdded");
    }

    /**
     * <p>Calls lastObserverRemoved on the element with the eventName as the argument.
     */
    private static void callLastObserverRemoved(Element attributeID, String objName, String eventName) {
        callMethodWithMutex(attributeID, objName, eventName, "lastObserverRemoved");
    }

    /**
     * <p>Calls methodName on the element with the eventName as the argument while holding the 
     * registry mutex.  Failures are logged.
     */
    private static void callMethodWithMutex(Element element, String objName, String eventName, String methodName) {
        try {
            requestMutex(objName, eventName);
            ObjectStore.callMethod(element, methodName, new ListElem().add(eventName));
        } catch (ObjectStoreException e) {
            log.write(TRACE_KEY, Severity.WARNING, "Exception calling " + objName + "." + methodName + "(" + eventName + ")", e);
        } finally {
            releaseMutex(objName, eventName);
        }
    }

    /**
     * <p>Calls each observer's method with the object, the event name, the key and the observer's
     * user data, if any.
     */
    private static void notify(Vector observers, Element obj, String eventName, Element key) {
        if (observers != null) {
            // Observers are called on a snapshot, so changes made by an observer affect only later
            // notifications.
            Vector clone = (Vector) observers.clone();
            int size = clone.size();
            for (int i = 0; i < size; i++) {
                MethodHolder observer = (MethodHolder) clone.elementAt(i);
                ListElem args = new ListElem().add(obj).add(eventName).add(key);
                // NullElem user data is the "none" marker, so such observers get three arguments
                // instead of four.
                if (!observer.isUserDataNull()) {
                    args.add(observer.getUserData());
                }
                
                try {
                    ObjectStore.callMethod(observer.getMethod(), args);
                } catch (ObjectStoreException e) {
                    log.write(TRACE_KEY, Severity.ERROR, "Exception notifying observer: " + observer.getMethod(), e);
                }
            }
        }
    }

    /**
    * <p>Grabs the registry mutex.  If another thread holds it, the current task waits for its release
    * in a blocking invocation.
    */
    private static void requestMutex(final String objName, final String eventName) {
        // Reentrant fast path: the owning thread, or anyone when the mutex is free, takes it
        // without waiting. This check is made under _monitor.
        synchronized (_monitor) {
            if (_owner == Thread.currentThread() || _acquired <= 0) {
                _owner = Thread.currentThread();
                _acquired++;
                return;
            }
        }
        
        // Waiting runs through the task's blocking invocation rather than directly on the current
        // thread.
        Task.getCurrentTask().invokeBlocking(
                                             new Runnable() {
                public void run() {
                    synchronized (_monitor) {
                        while (_acquired > 0) {
                            try {
                                // Waits without timeout; a single notify from releaseMutex wakes
                                // one waiter.
                                _monitor.wait(0);
                            } catch (InterruptedException e) {
                            }
                        }
                        // Waiting repeats until the mutex is free, so it is always taken here.
                        if (_acquired == 0) {
                            _owner = Thread.currentThread();
                            _acquired++;
                        }
                    }
                }
            });
    }

    private static void releaseMutex(String objName, String eventName) {
        synchronized (_monitor) {
            // Ownership ends only when every nested acquire has been released.
            if (--_acquired == 0) {
                _owner = null;
                _monitor.notify();
            }
        }
    }
    
    static private final class MethodHolder {
        private final String method;
        private final Element userData;
        
        public boolean equals( Object obj )
        {            
            if( obj == this )  return true;
            if( obj instanceof MethodHolder )
            {
                // Equality ignores user data; hashCode is not overridden.
                return ((MethodHolder)obj).getMethod().equals(method);
            }
            else
            {
                return false;
            }
        }
        
        public String getMethod()
        {
            return method;
        }
        
        public Element getUserData()
        {
            return userData;
        }
        
        public boolean isUserDataNull()
        {
            // Compared by identity with the NullElem singleton.
            return userData == NullElem.getInstance();
        }
        
        public MethodHolder( String method, Element userData )
        {
            this.method = method;
            this.userData = userData;
        }
    }
}
