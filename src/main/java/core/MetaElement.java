package core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.StringTokenizer;

/**
 * I _is-a_ WrapperElem who wrap a CompositeElement.  My purpose is to
 * insert the evaluated version of that CompositeElement into its parent
 * immediately before evaluation.
 * 
 */
public class MetaElement extends WrapperElem {
	/**
	 * @see Element
	 */
	protected class MetaElement_clone extends OperationElem {
		// Private instance variables
		protected transient Element _wrapperOf = null;
		protected String _name = null;
		
		// Public methods

		public Element eval(Element context, ListElem matchArgs) {
			return new MetaElement(_wrapperOf, _name).eval(context, matchArgs);
		}

		/**
		 * @see Element
		 */
		public String getRepresentation() {
			// Assumes _wrapperOf is set; after deserialization it comes from the path lookup in
			// readObject.
			return "meta-clone: ( " + _wrapperOf.getRepresentation() + " ) of " + _wrapperOf.getFullName();
		}

		// Override for ObjectStorable

		/**
		 * @see ObjectStorable
		 */ 
		private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
			
			ois.defaultReadObject();
			
			// _wrapperOf is transient, so it is restored by looking up the full name written by
			// writeObject.
			Element theElem = getUnEvaluatedElement((String)ois.readObject());
			_wrapperOf = (theElem instanceof MetaElement) ? ((MetaElement)theElem).getElement() : theElem;
		}

		/**
		 * @see ObjectStorable
		 */
		private void writeObject(ObjectOutputStream oos) throws IOException {
			oos.defaultWriteObject();
			// Only the wrapped element's full name is stored, so it must still resolve from the
			// root when read back.
			oos.writeObject(_wrapperOf.getFullName());
		}

		// Private methods
		
		/**
		 * Get the <em>un-evaluated</em> version of the element with the given name,
		 * walking down from the root one dot-separated name part at a time.
		 */
		private Element getUnEvaluatedElement(String fullName) {

			Element theElem = null;
			Element nextElem = ObjectStore.getRoot();
			StringTokenizer st = new StringTokenizer(fullName, ".");
			
			while (nextElem != null && st.hasMoreElements()) {
				// Each dot-separated part is looked up on the previous element; for "a.b.c" the
				// root's "a", then its "b", then that one's "c".
				theElem = nextElem.getChildRaw(st.nextToken());
				if (st.hasMoreElements())
					nextElem = theElem;
			}
			
			return theElem;
			
		} // getUnEvaluatedElement()
		
		// Constructors/initializers

		/**
		 * Initializes a newly instantiated <code>MetaElement_clone</code> object.
		 */
		public MetaElement_clone(Element wrapperOf, String name) {
			// Set the instance variables
			_wrapperOf = wrapperOf;
			_name = name;
		}
		
	}
	
	// Constants
	static final long serialVersionUID = -1756873355006930857L;

	// Protected instance variables
	protected transient String _name = null;

	/**
	 * @see Element#eval()
	 */
	public Element eval(Element context, ListElem matchArgs) {
		
		// Each evaluation works on a fresh clone placed into the context under _name, so the
		// wrapped element itself is never changed.
		Element instantiated = (Element)_wrapperOf.clone();
		
		if (context != null)
			context.setChild(_name, instantiated);
		
		return instantiated.eval(context, matchArgs);
		
	} // eval()

	/**
	 * @see Element#externalize(Element)
	 */
	public Element externalize(Element caller) {
		return eval(caller, new ListElem()).externalize(caller);
	}

	/**
	 * @see Element#getRepresentation()
	 */
	public String getRepresentation() {
		return new StringBuffer("meta-").
			append(_wrapperOf.getRepresentation()).
			toString();
	}

	/**
	 * @see Element#clone()
	 */
	public Object clone() {
		return new MetaElement_clone(_wrapperOf, _name);
	}

	// Override for ObjectStorable
	
	/**
	 * @see ObjectStorable
	 */
	public void added(String name, Element parent) {
		// The wrapped element is only attached on its first placement; later placements leave its
		// name and parent unchanged.
		if (_wrapperOf.getParent() == null)
			_wrapperOf.added(name, parent);
	}

	/**
	 * @see ObjectStorable
	 */
	public void removed(Element parent) {
		// Removing this wrapper leaves the wrapped element's parent link as it is.
		return;
	}

	// Constructors/initializers
	/**
	 * Wraps the given Element under the given name.
	 */
	public MetaElement(Element wrapperOf, String name) {
		// Set the instance variables
		super(wrapperOf);
		_name = name;
	}
	
} // class MetaElement
