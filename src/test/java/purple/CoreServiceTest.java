/*
 * Publishes the CoreServiceImpl singleton in an RMI registry on a free port and reaches it through
 * CoreServiceFactory, as a remote client would. It checks a rule call, the adding and removing of
 * an observer with event delivery, and that a released session refuses calls. Both tests set the
 * rmi.registry.port property before asking the factory for the service. The second test points
 * that property at a port with no registry and expects RemoteException.
 */
package purple;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.ObjectStoreException;

import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A client reaches the server's CoreService through the RMI registry, as the web apps do. */
public class CoreServiceTest {

    /**
     * The socket closes on return, so the port is free again but not held for the caller.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void sessionCallsRuleAndObservesEvent() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port = freePort();
        System.setProperty("rmi.registry.port", String.valueOf(port));
        LocateRegistry.createRegistry(port).rebind("CoreService", CoreServiceImpl.getInstance());

        CoreSession session = CoreServiceFactory.getInstance().getCoreService("127.0.0.1").requestSession("");
        assertEquals("2.7", session.callRule("version", new ListElem()).getChild("objectModel").stringValue());

        // With capacity 1, add throws IllegalStateException if a second event arrives before the
        // first is polled.
        final BlockingQueue<String> events = new ArrayBlockingQueue<String>(1);
        CoreObserverImpl observer = new CoreObserverImpl() {
            public void event(String objectName, String eventName, Element data) {
                events.add(objectName + " " + eventName + " " + data.stringValue());
            }
        };
        session.addObserver("deviceFactory", "ping", observer);
        session.callMethod("deviceFactory", "notifyObservers", new ListElem().add("ping").add("hello"));
        // Delivery may happen on another thread, so poll waits up to 10 seconds for the one
        // expected event.
        assertEquals("deviceFactory ping hello", events.poll(10, TimeUnit.SECONDS));
        session.removeObserver("deviceFactory", "ping", observer);
        session.callMethod("deviceFactory", "notifyObservers", new ListElem().add("ping").add("again"));
        // After removeObserver the second notification must not arrive within one second.
        assertNull(events.poll(1, TimeUnit.SECONDS));

        session.releaseSession();
        try {
            session.callRule("version", new ListElem());
            fail("a released session refuses calls");
        } catch (ObjectStoreException expected) {
            // The refusal is checked by its exact message, "Session released".
            assertEquals("Session released", expected.getMessage());
        }
    }

    @Test(expected = RemoteException.class)
    public void noServerOnThePort() throws Exception {
        System.setProperty("rmi.registry.port", String.valueOf(freePort()));
        CoreServiceFactory.getInstance().getCoreService("127.0.0.1");
    }
}
