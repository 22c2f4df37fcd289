package core;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import util.Debug;

/**
 * A MapElem is a non-terminal Element that contains a map of named children.
 *
 */
public class MapElem extends NonterminalElem {
	// Constants
	static final long serialVersionUID = -1978248536859838712L;

	/**
	 * The default initial capacity of each <code>MapElem</code>.
	 */
	private static final int DEFAULT_INITIAL_CAPACITY = 17;

	/**
	 * The default load factor of each <code>MapElem</code>.
	 */
	private static final float DEFAULT_LOAD_FACTOR = 0.75F;

	/**
	 * The default initial capacity of each <code>MapElem</code>.
	 */
	private static int _initialCapacity = DEFAULT_INITIAL_CAPACITY;

	/**
	 * The default load factor of each <code>MapElem</code>.
	 */
	private static float _loadFactor = DEFAULT_LOAD_FACTOR;

	/**
	 * The actual children of this <code>MapElem</code>.
	 */
	private Hashtable _children;

	// Public methods

	/**
	 * @see Element
	 */
	Element getChildRaw(String childName) throws NoSuchElementException {
		
		// Hashtable.get throws NullPointerException for a null name, so callers must pass a
		// non-null name.
		Element retElem = (Element)_children.get(childName);
		
		if (retElem == null)
			throw new NoSuchElementException(childName);
		
		return retElem;
		
	} // getChildRaw()

	/**
	 * @see Element
	 * @see NoSuchElementException
	 */
	Element getChildRaw(int index) throws NoSuchElementException {
		// Integer indexes are just decimal names here, so index 3 looks up the key "3".
		return getChildRaw(String.valueOf(index));
	}

	/**
	 * @see Element
	 */
	public boolean hasChild(String childName) {
		return _children.containsKey(childName);
	}

	/**
	 * @see Element
	 */
	public boolean hasChild(int index) {
		return hasChild(String.valueOf(index));
	}

	/**
	 * @see Element
	 */
	public Enumeration getChildren() {
		return _children.elements();
	}

	/**
	 * @see Element
	 */
	public Enumeration getChildNames() {
		return _children.keys();
	}

	/**
	 * @see Element
	 */
	public ElementIterator iterator(boolean copy) {

		// Gets the enumeration of children names from a copy of the map.
						  
		final Enumeration childNames = ((Hashtable)_children.clone()).keys();
		
		// The iterator keeps the name of the next child in currentName,
		// which is null once all names have been handed out.
		
		class ElementIteratorImpl implements ElementIterator {
			/**
			 * Holds the name next() will return; null means the iterator is exhausted.
			 */
			String currentName;
			
			public boolean hasNext() {
				return currentName != null;
			}
			
			public Element next() throws NoSuchElementException {
				
				try {
					// The name is read before the finally advances, so nextName() and the
					// following next() refer to the same child.
					return MapElem.this.getChildRaw(nextName());
				} finally {
					try {
						currentName = (String)childNames.nextElement();
						
					} catch(java.util.NoSuchElementException e) {
						currentName = null;
					}
				}
			}
			
			public Element next(ListElem matchArgs) throws NoSuchElementException {
				
				try {
					return MapElem.this.getChild(nextName(), matchArgs);
				} finally {
					try {
						currentName = (String)childNames.nextElement();
						
					} catch(java.util.NoSuchElementException e) {
						currentName = null;
					}
				}
			}
			
			public String nextName() throws NoSuchElementException {
				
				if (currentName == null)
					throw new NoSuchElementException();
				
				return currentName;
			}
			
			public int nextIndex() throws NoSuchElementException {
				// Throws NumberFormatException when the current name is not a decimal integer.
				return Integer.parseInt(nextName());
			}
			
			{
				// Instance initializer primes currentName so hasNext() is correct before the first
				// next().
				try {
					currentName = (String)childNames.nextElement();
					
				} catch(java.util.NoSuchElementException e) {
					currentName = null;
				}
			}
		}
		
		return new ElementIteratorImpl();
		
	} // iterator()

	/**
	 * @see Element
	 */
	public Element addChild(String childName, Element elem) {
		
		Element oldChild;
		
		elem.added(childName, this);
		// put replaces an existing child under the same name and returns it, but the replaced
		// child is not told it was removed.
		oldChild = (Element)_children.put(childName, elem);
		
		return oldChild;
	}

	/**
	 * @see Element
	 */
	public Element addChild(int index, Element elem) {
		return addChild(elem, String.valueOf(index));
	}

	/**
	 * Adds a child with the given name and value (as an int)
	 * to me.
	 * 
	 * @param childName The name of the child to add.
	 * @param value The int value to associate with the child.
	 * @return A reference to me so the caller can "chain" calls to this method.
	 * @see MapElem
	 */
	public MapElem add(String childName, int value) {

		addChild(childName, new IntegerElem(value));
		
		return this;
		
	} // add()

	/**
	 * Adds a child with the given name and value (as a boolean)
	 * to me.
	 * 
	 * @param elementName The name of the child to add.
	 * @param value The boolean value to associate with the child.
	 * @return A reference to me so the caller can "chain" calls to this method.
	 * @see MapElem
	 */
	public MapElem add(String elementName, boolean value) {
		
		addChild(elementName, (value ? BooleanElem.TRUE : BooleanElem.FALSE) );
		
		return this;
		
	} // add()

	/**
	 * Adds a child with the given name and value (as an Object)
	 * to me.
	 * 
	 * @param elementName The name of the child to add.
	 * @param o The Object value to associate with the child.
	 * @return A reference to me so the caller can "chain" calls to this method.
	 * @see MapElem
	 */
	public MapElem add(String elementName, Object o) {
		
		if (o == null)
			addChild(elementName, NullElem.getInstance());
		else if (o instanceof Element)
			addChild(elementName, (Element)o);
		else if (o instanceof Number)
			addChild(elementName, new NumberElem((Number)o));
		else if (o instanceof String)
			addChild(elementName, new StringElem((String)o));
		else
			addChild(elementName, new ObjectElem(o));
		
		return this;
		
	} // add()

	/**
	 * @see Element
	 */
	public void addChildren(NonterminalElem sourceObj) throws NotSupportedException {
		sourceObj.addChildrenTo(this);
	}

	/**
	 * @see Element
	 */
	void addChildrenTo(NonterminalElem destObj) throws NotSupportedException {
		
		String childName;
		
		for (Enumeration children = _children.keys(); children.hasMoreElements(); /* nothing */) {
			childName = (String)children.nextElement();
			destObj.addChild((Element)_children.get(childName), childName);
		}
		
	} // addChildrenTo()

	/**
	 * @see Element
	 */
	public Element setChild(String name, Element val) throws NoSuchElementException {
		
		// Fails with NoSuchElementException when the name is absent, so setChild never creates a
		// new child.
		Element oldChild = getChildRaw(name);
		Element retChild = null;
		
		retChild = (Element)_children.put(name, val);
		// Hashtable.put returns the displaced value; only that one is told it was removed before
		// val is attached.
		if (retChild != null)
			retChild.removed(this);
		val.added(name, this);
		
		return oldChild;
		
	} // setChild()

	/**
	 * @see Element
	 */
	public Element setChild(int index, Element val) throws NoSuchElementException {
		return setChild(val, String.valueOf(index));
	}

	/**
	 * @see Element
	 */
	public Element removeChild(String name) throws NoSuchElementException {

		Element oldChild = (Element)_children.remove(name);
		
		if (oldChild == null) {
			throw new NoSuchElementException(name);
		} else {
			oldChild.removed(this);
		}
		
		return oldChild;
	}

	/**
	 * @see Element
	 */
	public Element removeChild(int index) throws NoSuchElementException {
		return removeChild(String.valueOf(index));
	}

	/**
	 * @see Element
	 */
	public void removeChildren(NonterminalElem sourceObj) {
		
		ElementIterator childrenNames = sourceObj.iterator();
		
		while (childrenNames.hasNext()) {
			try {
				// Each source child's string value is taken as a name; elements without one are
				// skipped by the catch.
				removeChild(childrenNames.next().stringValue());
				
			} catch (ObjectStoreException e) {
				continue;
			}
		}
		
	} // removeChildren()

	/**
	 * @see Element
	 */
	public void removeChildren() {

		Enumeration c = _children.elements();
		
		while (c.hasMoreElements())
			((Element)c.nextElement()).removed(this);
		
		_children.clear();
		
	} // removeChildren()

	/**
	 * @see Element
	 */
	public int getNumChildren() {
		return _children.size();
	}

	/**
	 * Returns a string representation of my children.
	 */
	public String childrenToString() {
		return (super.toString() + _children);
	}

	/**
	 * @see Element
	 */
	public Object clone() {
		
		MapElem theClone = (MapElem)super.clone();
		
		theClone._children = new Hashtable();
		try {
			for (Enumeration childNames = getChildNames(); childNames.hasMoreElements(); /* nothing */) {
				String childName = (String)childNames.nextElement();
				
				theClone.addChild((Element)getChildRaw(childName).clone(), childName);
			}
		} catch(NoSuchElementException e) {
			Debug.TRACE("log", "Error cloning MapElem: " + getFullName());
			Debug.DUMP("log", e);
		}
		
		return theClone;
	}

	/**
	 * @see Element
	 */
	public Element externalize(final Element caller) {
		
		MapElem externalized = new MapElem();
		
		// nextName must come before next, because next advances to the following name.
		for (ElementIterator iter = iterator(); iter.hasNext(); /* nothing */) {
			String childName = iter.nextName();
			Element child = iter.next();
			
			// Names starting with an underscore are left out of the externalized form.
			if (childName.startsWith("_"))
				continue;
			if (externalized.hasChild(childName))
				continue;
			
			try {
				externalized.addChild(child.externalize(this), childName);
				
			} catch (NotSupportedException | NoSuchElementException e) {
				// nothing
				continue;
			}
		}
		
		return externalized;
		
	} // externalize()

	/**
	 * @see Element
	 */
	public String getRepresentation() {
		return "<Map>";
	}

	/**
	 * Writes the children but those in a TransientElem, which are not persisted.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		Hashtable kept = (Hashtable)_children.clone();
		kept.values().removeIf(child -> child instanceof TransientElem);
		out.putFields().put("_children", kept);
		out.writeFields();
	}

	// Constructors/initializers

	/**
	 * Initializes a newly instantiated <code>MapElem</code>.
	 */
	public MapElem() {
		
		super();
		try {
			// Hashtable rejects a negative capacity or a non-positive or NaN load factor; in that
			// case both static settings are reset to the defaults for every later map.
			_children = new Hashtable(_initialCapacity, _loadFactor);
		} catch(IllegalArgumentException e) {
			// The initial value settings were invalid.  Just call them both the default.
			_initialCapacity = DEFAULT_INITIAL_CAPACITY;
			_loadFactor = DEFAULT_LOAD_FACTOR;
			_children = new Hashtable(_initialCapacity, _loadFactor);
		}
		
	} // MapElem()

} // class MapElem
