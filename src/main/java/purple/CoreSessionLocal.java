/*
 * A client session whose operations run as rule tasks tagged with the session. Each instance gets
 * a sequential ID and the name "session:<n>", and instantiates a matching Session object in the
 * store. Sessions opened from a remote RMI caller are counted class-wide and capped by
 * core.maxClientConnections. Observer events go out asynchronously on the session's own scheduler,
 * with retries. doRelease is the single teardown path; it is reached from releaseSession,
 * finalize, unreferenced and failed event delivery. After release, getObject, callRule and
 * sendEvent throw.
 */
package purple;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NotSupportedException;
import core.ObjectStoreException;
import core.StringElem;
import core.Task;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.ServerRuntimeException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.Unreferenced;

import logging.Severity;
import logging.log;

import util.Parameter;
import util.RunnableScheduler;

public class CoreSessionLocal extends CoreSessionImpl implements Unreferenced {

    /**
     * Class-wide counters, changed only while holding the class lock; _lastId hands out session
     * IDs starting at 0.
     */
    private static long _lastId = 0L;
    /**
     * Number of open remote-caller sessions; the constructor checks it against the configured
     * maximum.
     */
    private static int _numNonLocalSessions = 0;
    private boolean _released = false;
    // true once this session has been counted in _numNonLocalSessions
    private boolean _nonLocal = false;
    private final long _uniqueId;
    private final String _sessionName;
    /**
     * Runs event deliveries for this session; it is shut down on release.
     */
    RunnableScheduler _scheduler;
    /**
     * Extra delivery attempts after a failure; clamped to at least 0, so each event is tried at
     * least once.
     */
    private int _eventRetries;

    @Override
    public void releaseSession() throws RemoteException, ObjectStoreException {
        doRelease();
    }

    /**
     * Synchronized and guarded by _released, so repeated triggers such as unreferenced followed by
     * finalize decrement the count and tear down only once.
     */
    synchronized public void doRelease() {
        if (_released) {
            return;
        }

        if (_nonLocal) {
            // Uses the same class lock as the constructor, so the decrement cannot race a
            // concurrent limit check.
            synchronized (getClass()) {
                _numNonLocalSessions--;
            }
        }

        // _sessions.<sessionName>._released
        Task task = new Task("_sessions." + _sessionName + "._released", new ListElem().add("release"));
        task.start();
        // Blocks until the release task yields a result, before the session is marked released and
        // its scheduler stopped.
        task.getResult();

        _released = true;
        _scheduler.shutdown();
        // Observer removal is started as a task but not waited on.
        new Task("RemoveAllObservers", new ListElem().add(this)).start();

    }

    @Override
    public CoreObject getObject(String path) throws RemoteException, ObjectStoreException {
        if (_released) {
            throw new ObjectStoreException("Session released");
        }
        return new CoreObject(path, this);
    }

    @Override
    public Element callRule(String ruleName, ListElem arguments) throws RemoteException, ObjectStoreException {
        if (_released) {
            throw new ObjectStoreException("Session released");
        }
        // Every rule call carries this session and its name as task attributes.
        Task task = new Task(ruleName, arguments);
        task.addAttribute("session", this);
        task.addAttribute("sessionId", _sessionName);
        task.start();
        return task.getResult();
    }

    @Override
    public Element callMethod(String objectName, String methodName, ListElem arguments) throws RemoteException, ObjectStoreException {
        // Prepends the object and method names, so ("obj", "m", [x]) becomes CallMethod(["obj",
        // "m", x]); the caller's list is modified in place.
        arguments.addChild(new StringElem(objectName), 0);
        arguments.addChild(new StringElem(methodName), 1);
        return callRule("CallMethod", arguments);
    }

    @Override
    public Element getAttribute(String objectName, String attributeName) throws RemoteException, ObjectStoreException {
        // Reading an attribute is a zero-argument method call named after it.
        return callMethod(objectName, attributeName, new ListElem());
    }

    @Override
    public Element getAttributes(String objectName, ListElem attributeNames) throws RemoteException, ObjectStoreException {
        Element object = new MapElem();

        // Attributes that fail with ObjectStoreException are logged and left out of the map; a
        // RemoteException still propagates.
        for (ElementIterator i = attributeNames.iterator(); i.hasNext();) {
            String attributeName = i.next().stringValue();
            try {
                object.addChild(attributeName, getAttribute(objectName, attributeName));
            } catch (ObjectStoreException ex) {
                log.write("purple.session", Severity.INFORMATION, "Unable to get the " + attributeName + " attribute.", ex);
            }
        }
        return object;
    }

    @Override
    public void setAttribute(String objectName, String attributeName, Element value) throws RemoteException, ObjectStoreException {
        callRule("SetAttribute", new ListElem()
                .add(new StringElem(objectName))
                .add(new StringElem(attributeName))
                .add(value));
    }

    /**
     * A session-level attribute is read by calling the rule of the same name with no arguments.
     */
    public Element getAttribute(String attributeName) throws RemoteException, ObjectStoreException {
        return callRule(attributeName, new ListElem());
    }

    public Element getAttributes(ListElem attributeNames) throws RemoteException, ObjectStoreException {
        Element object = new MapElem();

        for (ElementIterator i = attributeNames.iterator(); i.hasNext();) {
            String attributeName = i.next().stringValue();
            try {
                object.addChild(attributeName, getAttribute(attributeName));
            } catch (ObjectStoreException ex) {
                log.write("purple.session", Severity.INFORMATION, "Unable to get the " + attributeName + " attribute.", ex);
            }
        }
        return object;
    }

    public void setAttribute(String attributeName, Element value) throws RemoteException, ObjectStoreException {
        throw new NotSupportedException("setAttribute not supported");
    }

    @Override
    public void addObserver(String objectName, String eventName, CoreObserver observer) throws RemoteException, ObjectStoreException {
        callRule("AddObserver", new ListElem().add(objectName).add(eventName).add(observer));
    }

    @Override
    public void removeObserver(String objectName, String eventName, CoreObserver observer) throws RemoteException, ObjectStoreException {
        callRule("RemoveObserver", new ListElem().add(objectName).add(eventName).add(observer));
    }

    @Override
    public void instantiate(String className, String path, ListElem persistentArguments) throws RemoteException, ObjectStoreException {
        // Same in-place insertion as callMethod: className and path become the first two
        // arguments.
        persistentArguments.addChild(new StringElem(className), 0);
        persistentArguments.addChild(new StringElem(path), 1);
        callRule("Instantiate", persistentArguments);
    }

    @Override
    protected void finalize() throws Throwable {
        doRelease();
    }

    @Override
    public void unreferenced() {
        doRelease();
    }

    public void sendEvent(final CoreObserver observer, final String objectName, final String eventName, final Element data) throws ObjectStoreException {
        if (_released) {
            throw new ObjectStoreException("Session released");
        }
        // sendEvent returns once the delivery is queued; the observer is called later on the
        // scheduler.
        _scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Makes up to _eventRetries + 1 attempts; for example, retries 2 gives attempts 0,
                // 1 and 2.
                for (int cnt = 0; cnt <= _eventRetries; ++cnt) {
                    try {
                        observer.event(objectName, eventName, data);
                        return;
                    } catch (ServerException ex) {
                        log.dump("purple.session", Severity.WARNING,
                                "Exception sending event to " + observer + "\nobject=" + objectName + "\nevent=" + eventName + data.print("\ndata"), ex);
                        return;
                    } catch (ServerRuntimeException ex) {
                        log.dump("purple.session", Severity.WARNING,
                                "Exception sending event to " + observer + "\nobject=" + objectName + "\nevent=" + eventName + data.print("\ndata"), ex);
                        return;
                    } catch (RemoteException ex) {
                        log.dump("purple.session", Severity.ERROR,
                                "Error sending event (" + cnt + ") to " + observer + "\nobject=" + objectName + "\nevent=" + eventName + data.print("\ndata"), ex);
                        if (cnt == _eventRetries) {
                            log.write("purple.session", Severity.ERROR, "Releasing session");
                            doRelease();
                        } else {
                            try {
                                Thread.currentThread().sleep(100);
                            } catch (InterruptedException exIgnore) {
                            }
                            continue;
                        }
                    }
                    // Reached only after the final failed attempt released the session, ending the
                    // loop.
                    break;
                }
            }
        });
    }

    public CoreSessionLocal() throws RemoteException, ObjectStoreException {

        super();

        synchronized (getClass()) {
            _uniqueId = _lastId++;
        }
        _sessionName = "session:" + _uniqueId;
        _scheduler = new RunnableScheduler(
                new RunnableScheduler.Options().setName("CoreSession" + _uniqueId + "EventThread"));
        // A negative configured value is clamped to zero.
        _eventRetries = Parameter.get("coreSession.event.retries", 0);
        if (_eventRetries < 0) {
            _eventRetries = 0;
        }

        String clientHost;
        try {
            // Throws ServerNotActiveException when not inside an RMI call, so local sessions skip
            // the counting below.
            clientHost = RemoteServer.getClientHost();

            int max = Parameter.get("core.maxClientConnections", 0);
            synchronized (getClass()) {
                // A max of 0 or less means no limit. The check and the increment share one lock,
                // so concurrent constructors cannot overshoot. When the limit is reached, the
                // exception leaves the constructor before any Session is instantiated.
                if (max > 0 && _numNonLocalSessions >= max) {
                    log.write("purple.session", Severity.WARNING, "Maximum number of non-local sessions reached: " + max);
                    throw new ObjectStoreException("Maximum number of non-local sessions reached: " + max);
                }
                _numNonLocalSessions++;
                _nonLocal = true;
            }

        } catch (ServerNotActiveException ex) {
            // Local sessions are never counted, so _nonLocal stays false.
            clientHost = "<local>";
        }

        // Session _sessions.<sessionName> <clientHost> <sessionName>
        new Task("Instantiate", new ListElem().add("Session").add("_sessions." + _sessionName).add(clientHost).add(_sessionName)).start();

    }
}
