package core;

import purple.CoreObserver;
import purple.CoreSessionLocal;

/**
 * Rule RemoveObserver: the counterpart of AddObserver; drops the session's subscription of an
 * observer to an object's event.
 */
public class RemoveObserver extends OperationElem {
	public Element eval(Element self, ListElem args) {
		String objectName = args.getChild(0).stringValue();
		String eventName = args.getChild(1).stringValue();
		CoreObserver observer = (CoreObserver)args.getChild(2).objectValue();

		CoreSessionLocal session =
			(CoreSessionLocal)Task.getCurrentTask().getAttribute("session");

		AddObserver.removeSessionEntry(session, objectName, eventName, observer);

		return NullElem.getInstance();
	}
}
