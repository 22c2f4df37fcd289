/*
 * Applies the AddObserver rule once to each object in the first argument, passing the whole events
 * argument and the observer unchanged.
 */
package core;

public class AddObservers extends OperationElem {
	public Element eval(Element self, ListElem args) {
		Element objects = args.getChild(0);
		Element events = args.getChild(1);
		Element observer = args.getChild(2);

		ObjectStoreException ex = null;

		// A failure on one object does not stop the loop. Only the last ObjectStoreException is
		// rethrown, once every object has been tried.
		for (ElementIterator i = objects.iterator(); i.hasNext(); ) {
			try {
				String object = i.next().stringValue();
				ObjectStore.callRule(
					"AddObserver",
					(new ListElem()).add(object).add(events).add(observer)
				);
			}
			catch (ObjectStoreException e) {
				ex = e;
			}
		}

		if (ex != null)
			throw ex;

		return NullElem.getInstance();
	}
}
