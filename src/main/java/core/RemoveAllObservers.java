package core;

import purple.CoreSessionLocal;

/**
 * Rule RemoveAllObservers: drops every subscription of the released session given as argument.
 */
public class RemoveAllObservers extends OperationElem {
	public Element eval(Element self, ListElem args) {
		AddObserver.removeSession((CoreSessionLocal)args.getChild(0).objectValue());

		return NullElem.getInstance();
	}
}
