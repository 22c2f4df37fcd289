package core;

/**
 * An internal routine used for converting calls to an object's methods.
 *
 */

public class CallMethod extends OperationElem {
	public Element eval(Element self, ListElem arguments) {
		// Both removals take index 0 because the first shifts the list; what is left becomes the
		// method's arguments.
		String objectName = arguments.removeChild(0).stringValue();
		String methodName = arguments.removeChild(0).stringValue();
		return ObjectStore.callMethod(objectName, methodName, arguments);
	}
}
