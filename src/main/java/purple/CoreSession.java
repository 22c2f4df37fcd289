/*
 * Declares the remote operations of one object-store session, each able to fail with
 * RemoteException or ObjectStoreException; only the name-list form of getAttributes has a body,
 * and it is built entirely from callRule.
 */
package purple;

import core.Element;
import core.ListElem;
import core.ObjectStoreException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A client's session on the object store: rules and methods run as tasks of this session.
 */
public interface CoreSession extends Remote {
    Element callRule(String ruleName, ListElem arguments) throws RemoteException, ObjectStoreException;

    Element callMethod(String objectName, String methodName, ListElem arguments) throws RemoteException, ObjectStoreException;

    Element getAttribute(String objectName, String attributeName) throws RemoteException, ObjectStoreException;

    Element getAttributes(String objectName, ListElem attributeNames) throws RemoteException, ObjectStoreException;

    /** The session's attributes (rules called without arguments) of the given names, as a map. */
    default Element getAttributes(ListElem attributeNames) throws RemoteException, ObjectStoreException {
        // A new map is filled on each call, keyed by name, e.g. names ["a", "b"] give {a:
        // callRule("a", []), b: callRule("b", [])}.
        Element attributes = new core.MapElem();
        for (core.ElementIterator i = attributeNames.iterator(); i.hasNext();) {
            // Each listed name, duplicates included, triggers its own callRule.
            String name = i.next().stringValue();
            // An exception from callRule ends the loop and propagates, so the caller never
            // receives a partly filled map.
            attributes.addChild(name, callRule(name, new ListElem()));
        }
        return attributes;
    }

    void setAttribute(String objectName, String attributeName, Element value) throws RemoteException, ObjectStoreException;

    CoreObject getObject(String path) throws RemoteException, ObjectStoreException;

    void addObserver(String objectName, String eventName, CoreObserver observer) throws RemoteException, ObjectStoreException;

    void removeObserver(String objectName, String eventName, CoreObserver observer) throws RemoteException, ObjectStoreException;

    void instantiate(String className, String path, ListElem persistentArguments) throws RemoteException, ObjectStoreException;

    void releaseSession() throws RemoteException, ObjectStoreException;
}
