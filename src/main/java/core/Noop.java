package core;

/**
 * An operation that does nothing when evaluated.
 * 
 */
public class Noop extends OperationElem {

	// Public methods

	/**
	 * Evaluates this <code>Noop</code> Element, effectively doing nothing.
	 * 
	 * @see Element
	 */
	public Element eval(Element context, ListElem matchArgs) {
		
		// Just return a null element.
    	return NullElem.getInstance();
		
	} // eval()

} // class Noop
