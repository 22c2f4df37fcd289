/*
 * Registers a CoreObserver for one event of a named store object on behalf of the current task's
 * session, and keeps static bookkeeping so that each observer is published just once in the
 * store's "_observers" element under a generated name. eval checks that the object exists, reads
 * the session from the current task and hands off to addSessionEntry. addSessionEntry files the
 * observer in a session → object name → event name → Vector nesting and calls the object's
 * addObserver method with the path "_observers.<name>". A per-observer reference count decides
 * when the published element is added and when it is removed. removeSessionEntry and removeSession
 * undo the entries and call removeObserver.
 */
package core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import purple.CoreObserver;
import purple.CoreSessionLocal;

public class AddObserver extends OperationElem {
	public Element eval(Element self, ListElem args) {
		// get the object to observe
		String objectName = args.getChild(0).stringValue();

		// get the event name
		String eventName = args.getChild(1).stringValue();

		// get the observer
		CoreObserver observer = (CoreObserver)args.getChild(2).objectValue();

		// The lookup is only an existence check. An unknown name ends the call with
		// NoSuchElementException before any session state is touched.
		try {
			ObjectStore.getObject(objectName);
		}
		catch (NoSuchElementException e) {
			throw e;
		}

		// get the session
		CoreSessionLocal session =
			(CoreSessionLocal)Task.getCurrentTask().getAttribute("session");

		// add the mapping of event signature to observer to the session
		addSessionEntry(session, objectName, eventName, observer);

		return NullElem.getInstance();
	}

	static class ObserverRef {
		/**
		 * The counter is shared by all observers, so generated names run "observer0", "observer1"
		 * and so on, and a name is never reused.
		 */
		private static long _count = 0;
		public final String name;
		int refCount = 0;

		public ObserverRef() {
			name = "observer" + _count++;
		}
	}

	/**
	 * The map entry is created lazily here. incObserverRefCount and decObserverRefCount
	 * dereference the entry without a null check, so callers fetch the name first.
	 */
	static String getObserverName(CoreObserver observer) {
		ObserverRef ref = (ObserverRef)_observers.get(observer);
		if (ref == null) {
			ref = new ObserverRef();
			_observers.put(observer, ref);
		}
		return ref.name;
	}

	static void removeObserverName(CoreObserver observer) {
		_observers.remove(observer);
	}

	/**
	 * Returns the count after the change. Callers test for 1 to publish the observer and for 0 to
	 * retire it.
	 */
	static int incObserverRefCount(CoreObserver observer) {
		return ++((ObserverRef)_observers.get(observer)).refCount;
	}

	static int decObserverRefCount(CoreObserver observer) {
		return --((ObserverRef)_observers.get(observer)).refCount;
	}

	// map of observers to their names and reference counts
	private static Hashtable _observers = new Hashtable();

	// map of sessions to objects being observed by this session
	private static Hashtable _sessions = new Hashtable();

	// adds observer to session for event signature eventName
	static void addSessionEntry(
		CoreSessionLocal session,
		String objectName,
		String eventName,
		CoreObserver observer
	) {

		Hashtable sessionTable = (Hashtable)_sessions.get(session);
		if (sessionTable == null) {
			sessionTable = new Hashtable();
			_sessions.put(session, sessionTable);
		}

		Hashtable objectTable = (Hashtable)sessionTable.get(objectName);
		if (objectTable == null) {
			objectTable = new Hashtable();
			sessionTable.put(objectName, objectTable);
		}

		Vector observers = (Vector)objectTable.get(eventName);
		if (observers == null) {
			observers = new Vector();
			objectTable.put(eventName, observers);
		}

		observers.addElement(observer);

		String observerName = getObserverName(observer);

		// The count goes up once per filed entry. If the same observer is added for two events,
		// the first add returns 1 and publishes an ObserverElem bound to the session, and the
		// second returns 2 and publishes nothing.
		if (incObserverRefCount(observer) == 1) {
			ObjectStore.getAttribute("_observers").addChild(observerName, new ObserverElem(observer, session));
		}

		// An ObjectStoreException from the object's addObserver method is ignored, so the session
		// entry and the count stay recorded either way.
		try {
			ObjectStore.callMethod(
				objectName,
				"addObserver",
				(new ListElem()).add(eventName).add("_observers." + observerName)
			);
		}
		catch (ObjectStoreException e) {
		}
	}

	// removes observer from session
	static void removeSessionEntry(
		CoreSessionLocal session,
		String objectName,
		String eventName,
		CoreObserver observer
	) {
		// Each level of the nesting is looked up in turn, and a missing level makes the call do
		// nothing.
		Hashtable sessionTable = (Hashtable)_sessions.get(session);
		if (sessionTable != null) {
			Hashtable objectTable = (Hashtable)sessionTable.get(objectName);
			if (objectTable != null) {
				Vector observers = (Vector)objectTable.get(eventName);
				if (observers != null) {
					observers.removeElement(observer);

					String observerName = getObserverName(observer);
					// At zero the published element and the name mapping are both dropped. A later
					// add of the same observer therefore gets a fresh name such as "observer5".
					if (decObserverRefCount(observer) == 0) {
						ObjectStore.getAttribute("_observers").removeChild(observerName);
						removeObserverName(observer);
					}

					try {
						ObjectStore.callMethod(
							objectName,
							"removeObserver",
							(new ListElem()).add(eventName).add("_observers." + observerName)
						);
					}
					catch (ObjectStoreException e) {
					}

					// Empty inner tables are pruned so that removeSession does not walk entries
					// that no longer hold any observers.
					if (observers.isEmpty())
						objectTable.remove(eventName);
				}
				if (objectTable.isEmpty())
					sessionTable.remove(objectName);
			}
		}
	}

	// removes all entries for session
	static void removeSession(CoreSessionLocal session) {
		// Every stored observer goes through the same decrement-and-notify steps as
		// removeSessionEntry, and the tables are cleared only after all of them are done.
		Hashtable sessionTable = (Hashtable)_sessions.get(session);
		if (sessionTable != null) {
			Enumeration objectNames = sessionTable.keys();
			while (objectNames.hasMoreElements()) {
				String objectName = (String)objectNames.nextElement();
				Hashtable objectTable = (Hashtable)sessionTable.get(objectName);
				if (objectTable != null) {
					Enumeration eventNames = objectTable.keys();
					while (eventNames.hasMoreElements()) {
						String eventName = (String)eventNames.nextElement();
						Vector observers = (Vector)objectTable.get(eventName);
						if (observers != null) {
							Enumeration e = observers.elements();
							while (e.hasMoreElements()) {
								CoreObserver observer = (CoreObserver)e.nextElement();
								String observerName = getObserverName(observer);
								if (decObserverRefCount(observer) == 0) {
									ObjectStore.getAttribute("_observers").removeChild(observerName);
									removeObserverName(observer);
								}
								try {
									ObjectStore.callMethod(
										objectName,
										"removeObserver",
										(new ListElem()).add(eventName).add("_observers." + observerName)
									);
								}
								catch (ObjectStoreException exception) {
								}
							}
							observers.removeAllElements();
						}
					}
					objectTable.clear();
				}
			}
			sessionTable.clear();
			_sessions.remove(session);
		}
	}
}
