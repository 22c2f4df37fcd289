/*
 * Drives the accounts object through one server session and checks each change twice: by the event
 * an observer receives and by reading the accounts back. The first test takes a group and a user
 * through creation, renaming and removal in that order, polling the event queue after every step.
 * The second checks that a folder granted to a user reaches its subfolders but not a sibling whose
 * path only starts with the same text.
 */
package accounts;

import static org.junit.Assert.*;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import purple.CoreObserverImpl;
import purple.CoreServiceImpl;
import purple.CoreSession;

/** The account operations the client's account and group pages call, over a session of the server. */
public class AccountsTest {

    @Test
    public void groupAndUserCreatedRenamedRemoved() throws Exception {
        CoreSession session = CoreServiceImpl.getInstance().requestSession("");
        final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
        CoreObserverImpl observer = new CoreObserverImpl() {
            public void event(String objectName, String eventName, Element data) {
                // List data carries the object's name as its second child and other data is a
                // plain value, so each entry reads like "renameGroup Office".
                events.add(eventName + " " + (data instanceof ListElem ? data.getChild(1).stringValue() : data.stringValue()));
            }
        };
        String accounts = session.callRule("GetAccounts", new ListElem()).stringValue();
        // Observers are registered before any change so that no event is missed; the queue holds
        // at most ten unread entries.
        for (String e : new String[] { "newGroup", "renameGroup", "removeGroup", "renameUser", "removeUser" })
            session.addObserver(accounts, e, observer);
        String group = session.callMethod(accounts, "newGroup", new ListElem().add("Sales (2)")).stringValue();
        // poll waits up to ten seconds and yields null on timeout, which fails the comparison
        // instead of hanging the test.
        assertEquals("newGroup " + group, events.poll(10, TimeUnit.SECONDS));
        assertTrue(has(session.callMethod(accounts, "getGroups", new ListElem()), group));
        String user = session.callMethod(accounts, "newUser", new ListElem().add("dave").add("pw")).stringValue();
        session.callMethod(group, "addUser", new ListElem().add(user));

        session.callMethod(accounts, "renameGroup", new ListElem().add(group).add("Office"));
        assertEquals("renameGroup Office", events.poll(10, TimeUnit.SECONDS));
        assertEquals("Office", session.callRule("GetGroupName", new ListElem().add(group)).stringValue());
        // a renamed user signs in under the new name only
        session.callMethod(accounts, "renameUser", new ListElem().add(user).add("david"));
        assertEquals("renameUser david", events.poll(10, TimeUnit.SECONDS));
        // Looking up the new name returns the same user path, so renaming keeps the object and
        // changes only its name.
        assertEquals(user, session.callMethod(accounts, "getUser", new ListElem().add("david")).stringValue());
        assertFalse(session.callMethod(accounts, "verifyUser", new ListElem().add("dave").add("pw")).getChild("state").booleanValue());

        session.callMethod(accounts, "removeGroup", new ListElem().add(group));
        assertEquals("removeGroup " + group, events.poll(10, TimeUnit.SECONDS));
        assertFalse(has(session.callMethod(accounts, "getGroups", new ListElem()), group));
        // Removing the group also empties the user's own group list, not just the accounts' list.
        assertEquals(0, session.callMethod(user, "getGroups", new ListElem()).getNumChildren());
        session.callMethod(accounts, "removeUser", new ListElem().add(user));
        assertEquals("removeUser " + user, events.poll(10, TimeUnit.SECONDS));
        assertFalse(has(session.callMethod(accounts, "getUsers", new ListElem()), user));
        session.releaseSession();
    }

    @Test
    public void aFolderGrantsItsSubfoldersButNotASiblingWhoseNameItBegins() throws Exception {
        CoreSession session = CoreServiceImpl.getInstance().requestSession("");
        String accounts = session.callRule("GetAccounts", new ListElem()).stringValue();
        String user = session.callMethod(accounts, "newUser", new ListElem().add("erin").add("pw")).stringValue();
        String lab = "rootFolder._folders.folders:0._folders.Lab:2";
        session.callMethod(user, "addFolder", new ListElem().add(lab));
        assertTrue(session.callMethod(user, "isFolderAccessible", new ListElem().add(lab + "._folders.Bench:4")).booleanValue());
        // Appending "b:3" to the granted path gives a string that begins with it yet names a
        // different folder, so access must not follow a plain text prefix.
        assertFalse(session.callMethod(user, "isFolderAccessible", new ListElem().add(lab + "b:3")).booleanValue());
        session.callMethod(accounts, "removeUser", new ListElem().add(user));
        session.releaseSession();
    }

    private static boolean has(Element list, String name) {
        // Compares each entry by its string value in a linear scan; an empty list returns false.
        for (ElementIterator it = list.iterator(); it.hasNext();)
            if (it.next().stringValue().equals(name))
                return true;
        return false;
    }
}
