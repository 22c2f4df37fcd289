/*
 * Checks the sign-in and main-window rules through one server session. The first test creates an
 * account, tries a wrong password, then the right one, then an empty name and password, and reads
 * the current user after each attempt; its finally block removes the account even when an
 * assertion fails. The second test watches the global persistent data and the root folder's device
 * count through an observer that feeds a blocking queue, then undoes what it added.
 */
package accounts;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import purple.CoreObserverImpl;
import purple.CoreServiceImpl;
import purple.CoreSession;

/** The rules the client's login and main window call, over a session of the server. */
public class LoginTest {

    @Test
    public void loginAcceptedAndRefused() throws Exception {
        CoreSession session = CoreServiceImpl.getInstance().requestSession("");
        session.callMethod("accounts", "newUser", new ListElem().add("carol").add("pw"));
        try {
            try {
                // A wrong password makes SetCurrentUser throw rather than return a false state.
                session.callRule("SetCurrentUser", new ListElem().add("carol").add("wrong"));
                fail("a wrong password is refused");
            } catch (ObjectStoreException expected) {
            }
            try {
                session.callRule("GetCurrentUser", new ListElem());
                fail("no current user yet");
            } catch (ObjectStoreException expected) {
            }
            // On success the rule answers a map whose state child is true, and GetCurrentUser then
            // gives the user's path rather than its name.
            assertTrue(session.callRule("SetCurrentUser", new ListElem().add("carol").add("pw")).getChild("state").booleanValue());
            String user = session.callRule("GetCurrentUser", new ListElem()).stringValue();
            assertEquals("carol", session.callMethod(user, "getName", new ListElem()).stringValue());
            // the administrator signs in with no current user
            assertTrue(session.callRule("SetCurrentUser", new ListElem().add("").add("")).getChild("state").booleanValue());
            try {
                session.callRule("GetCurrentUser", new ListElem());
                fail("the administrator is no current user");
            } catch (ObjectStoreException expected) {
            }
        } finally {
            // The account is removed from the store's user map by name, so the cleanup needs no
            // value created inside the try.
            ObjectStore.getObject("accounts._users").removeChild("carol");
            session.releaseSession();
        }
    }

    @Test
    public void mainWindowDataAndEvents() throws Exception {
        CoreSession session = CoreServiceImpl.getInstance().requestSession("");
        final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
        CoreObserverImpl observer = new CoreObserverImpl() {
            public void event(String objectName, String eventName, Element data) {
                // Map data is reported by its child count, so the putData below shows up as
                // "Test.Views 1 children".
                events.add(eventName + " " + (data instanceof MapElem ? data.getNumChildren() + " children" : data.stringValue()));
            }
        };
        String global = session.callRule("GetPersistentData", new ListElem().add("global")).stringValue();
        try {
            session.callMethod(global, "getData", new ListElem().add("Test").add("Views"));
            fail("no data kept yet");
        } catch (ObjectStoreException expected) {
        }
        // The observer listens on the dotted name Test.Views; storing Views.View1 under Test fires
        // it with the Views map, which then has one child.
        session.addObserver(global, "Test.Views", observer);
        session.callMethod(global, "putData", new ListElem().add("Test").add("Views.View1").add("one"));
        assertEquals("Test.Views 1 children", events.poll(10, TimeUnit.SECONDS));
        assertEquals("one", session.callMethod(global, "getData", new ListElem().add("Test").add("Views.View1")).stringValue());

        String root = session.callRule("GetFolders", new ListElem()).stringValue();
        int count = session.callMethod(root, "getDeviceCount", new ListElem()).intValue();
        session.addObserver(root, "deviceCount", observer);
        // The device is added to the store first so that the newDevice notification that follows
        // names an existing path; the event then reports count + 1, and deviceRemoved brings it
        // back to count.
        ObjectStore.getObject("deviceFactory.devices").addChild("testDevice", new MapElem());
        session.callMethod("deviceFactory", "notifyObservers", new ListElem().add("newDevice").add("deviceFactory.devices.testDevice"));
        assertEquals("deviceCount " + (count + 1), events.poll(10, TimeUnit.SECONDS));
        session.callMethod("deviceFactory", "notifyObservers", new ListElem().add("deviceRemoved").add("deviceFactory.devices.testDevice"));
        assertEquals("deviceCount " + count, events.poll(10, TimeUnit.SECONDS));
        ObjectStore.getObject("deviceFactory.devices").removeChild("testDevice");
        ObjectStore.getObject(global).removeChild("Test"); // the data is kept on disk
        session.releaseSession();
    }
}
