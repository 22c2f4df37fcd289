package core;

/**
 * Rule SetAttribute: sets an attribute of an object (object name, attribute name, value).
 */
public class SetAttribute extends OperationElem {
	public Element eval(Element self, ListElem args) {
		// Expects at least three children: object name, attribute name, value.
		ObjectStore.setAttribute(args.getChild(0).stringValue(), args.getChild(1).stringValue(), args.getChild(2));

		return NullElem.getInstance();
	}
}
