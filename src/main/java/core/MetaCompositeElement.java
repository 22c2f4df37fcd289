package core;

// I _is-a_ MetaElement who wraps an actual object.  My purpose is to
// instantiate that thing first and then call eval() on it.
//
public class MetaCompositeElement extends MetaElement {

	// Inner classes
	protected class MetaCompositeElement_clone extends MetaElement.MetaElement_clone {
		
		private ListElem _arguments = null;
		
		public Element eval(Element context, ListElem matchArgs) {
			// Each evaluation wraps the stored element in a fresh MetaCompositeElement, so it is
			// instantiated again rather than reusing an earlier result.
			return new MetaCompositeElement(_wrapperOf, _name, _arguments).eval(context, matchArgs);
		}
		
		public MetaCompositeElement_clone(Element wraps, String name, ListElem arguments) {
			super(wraps, name);
			_arguments = arguments;
		}
	}

	// Constants
	static final long serialVersionUID = -1756873355006930857L;
	
	// Private instance variables
	private ListElem _arguments = null;
	
	// Public methods
	public Element eval(Element context, ListElem argValues) {
		
		boolean isWrapper = _wrapperOf instanceof WrapperElem;
		// A WrapperElem is cloned as-is; any other element is wrapped in a new CompositeElem.
		Element instantiated = isWrapper ? (Element)_wrapperOf.clone() : new CompositeElem(_wrapperOf);
		
		if (context != null) {
			// instantiate is only called when the new element has been placed into a context; a
			// missing instantiate method is ignored.
			context.setChild(_name, instantiated);
			try { ObjectStore.callMethod(instantiated, "instantiate", _arguments); } catch(NoSuchElementException e) { }
		}
		
		return instantiated.eval(context, argValues);
		
	} // eval()
	
	/**
	 * @see Element#clone()
	 */
	public Object clone() {
		return new MetaCompositeElement_clone(_wrapperOf, _name, _arguments);
	}

	// Constructors/initializers
	public MetaCompositeElement(Element wrapperOf, String name, ListElem arguments) {
		super(wrapperOf, name);
		_arguments = arguments;
	}
	
} // class MetaCompositeElement
