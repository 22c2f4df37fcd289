package core;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import util.Debug;

/**
 * A ListElem is a non-terminal Element that can have any number of children.  Children in
 * a ListElem are named 0, 1, 2, ..., etc.
 * 
 */
public class ListElem extends NonterminalElem {

	/**
	 * Serial version ID.
	 */
	static final long serialVersionUID = -8734025936526471195L;

	// Constants
	public static final ListElem EMPTY_LIST = new ListElem();
	private static final int DEFAULT_INITIAL_CAPACITY = 5;

	// Static variables

	/**
	 * The default initial capacity of each <code>ListElem</code>.
	 */
	private static int _initialCapacity = DEFAULT_INITIAL_CAPACITY;

	// Private instance variables

	/**
	 * The actual children of this <code>ListElem</code>.
	 */
	private Vector _children = new Vector(_initialCapacity);

	// Public methods

	/**
	 * @see Element
	 * @see NoSuchElementException
	 */
	Element getChildRaw(int index) throws NoSuchElementException {
		
		try {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside
			// 0..size-1, which the catch below turns into this class's NoSuchElementException.
			Element retElem = (Element)_children.elementAt(index);
			if (retElem == null)
				throw new NoSuchElementException(index);
			return retElem;
			
		} catch(IndexOutOfBoundsException e) {
			throw new NoSuchElementException(index);
		}
		
	} // getChildRaw()

	/**
	 * @see Element
	 * @see NoSuchElementException
	 * @see IndexOutOfBoundsException
	 * @see NumberFormatException
	 */
	Element getChildRaw(String childName) throws NoSuchElementException, NumberFormatException {
		// A name that is not a decimal integer, such as "a", propagates NumberFormatException
		// rather than NoSuchElementException.
		return getChildRaw(Integer.parseInt(childName));
	}

	/**
	 * @see Element
	 */
	public boolean hasChild(String childName) {

		try {
			// Non-numeric names simply report no child, so unlike getChildRaw(String) this never
			// throws NumberFormatException.
			return hasChild(Integer.parseInt(childName));
			
		} catch(NumberFormatException e) {
			return false;
		}
		
	} // hasChild()

	/**
	 * @see Element
	 */
	public boolean hasChild(int index) {
		// Only the upper bound is checked, so a negative index such as -1 reports true on any
		// non-empty list.
		return _children.size() > index;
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

		// The size is captured once, so the enumeration hands out names "0" to "size-1" as of this
		// call even if children are later added or removed.
		final int size = _children.size();
		
		return new Enumeration() {
			int index = 0;
			public boolean hasMoreElements() {
				return index < size;
			}
			public Object nextElement() {
				return String.valueOf(index++);
			}
		};
		
	} // getChildNames()

	/**
	 * @see Element
	 */
	public ElementIterator iterator(boolean snapshot) {
		
		// The iterator walks indexes 0..size-1 fixed at creation and reads each child live;
		// removing children afterwards makes later next() calls throw NoSuchElementException.
		final int size = _children.size();
		
		return new ElementIterator() {
			int index = 0;
			public boolean hasNext() {
				return index < size;
			}
			public Element next() throws NoSuchElementException {
				try {
                    return getChildRaw(nextIndex());
				} finally {
					// The index advances in finally so a child that fails to resolve is skipped
					// instead of being retried forever.
					index++;
				}
			}
			public Element next(ListElem matchArgs) throws NoSuchElementException {
				try {
                    return getChild(nextIndex(), matchArgs);
				} finally {
					index++;
				}
			}
			public String nextName() throws NoSuchElementException {
				return String.valueOf(nextIndex());
			}
			public int nextIndex() throws NoSuchElementException {
				if (index < size)
					return index;
				throw new NoSuchElementException();
			}
		};
		
	} // iterator()

	/**
	 * @see Element
	 * @see NonterminalElem
	 */
	public Element addChild(String childName, Element elem) throws NumberFormatException, IndexOutOfBoundsException {
		return addChild(elem, Integer.parseInt(childName));
	}

	/**
	 * @see Element
	 * @see NonterminalElem
	 */
	public Element addChild(int index, Element elem) throws IndexOutOfBoundsException {
		
		// The child learns its name before insertion; adjustChildNames then renames every later
		// child, so inserting at 2 in a list of 5 renames old children 2..4 to "3".."5".
		elem.added(String.valueOf(index), this);
		_children.insertElementAt(elem, index);
		adjustChildNames(index + 1);
		
		return null;
		
	} // addChild()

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
		
		// Source children are appended after the destination's current children, numbered from its
		// current count.
		int childNameIndex = destObj.getNumChildren();
		Enumeration children = _children.elements();
		
		while (children.hasMoreElements())
			destObj.addChild((Element)children.nextElement(), childNameIndex++);
		
	} // addChildrenTo()

	/**
	 * @see Element
	 */
	public Element setChild(String name, Element val) throws NumberFormatException, IndexOutOfBoundsException {
		return setChild(val, Integer.parseInt(name));
	}

	/**
	 * @see Element
	 */
	public Element setChild(int index, Element val) throws IndexOutOfBoundsException {

		// elementAt runs first so an out-of-range index throws before anything is replaced or
		// notified.
		Element oldChild = (Element)_children.elementAt(index);
		
		_children.setElementAt(val, index);
		oldChild.removed(this);
		val.added(String.valueOf(index), this);
		
		return oldChild;
		
	} // setChild()

	/**
	 * @see Element
	 */
	public Element removeChild(String name) throws NoSuchElementException, NumberFormatException {
		return removeChild(Integer.parseInt(name));
	}

	/**
	 * @see Element
	 */
	public Element removeChild(int index) throws NoSuchElementException {

		try {
			Element oldChild = (Element)_children.elementAt(index);
			
			// Removal shifts later children down one place; adjustChildNames(index) renames them
			// to match their new positions.
			_children.removeElementAt(index);
			oldChild.removed(this);
			adjustChildNames(index);
			
			return oldChild;
			
		} catch(IndexOutOfBoundsException e) {
			throw new NoSuchElementException(index);
		}
		
	} // removeChild()

	/**
	 * @see Element
	 */
	public void removeChildren(NonterminalElem sourceObj) {
		
		ElementIterator childrenNames = sourceObj.iterator();
		Vector indexes = new Vector();
		
		while (childrenNames.hasNext()) {
			try {
				// Each entry of the source holds an index value; entries that are not integers or
				// not present are skipped by the catch.
				indexes.addElement(Integer.valueOf(childrenNames.next().intValue()));
				
			} catch (ObjectStoreException e) {
				continue;
			}
		}
		
		// Highest indexes go first so earlier removals do not shift the ones still pending.
		Collections.sort(indexes, Collections.reverseOrder());
		for (int i = 0; i < indexes.size(); ++i) {
			try {
				removeChild(((Integer)indexes.elementAt(i)).intValue());
			} catch (NoSuchElementException e) {
				continue;
			}
		}
		
	} // removeChildren()

	/**
	 * @see Element
	 */
	public void removeChildren() {

		// Every child is told it was removed before the vector is emptied, so none keeps this list
		// as its parent.
		Enumeration c = _children.elements();
		
		while (c.hasMoreElements())
			((Element)c.nextElement()).removed(this);
		
		_children.removeAllElements();
		
	} // removeChildren()

	/**
	 * Adds the given boolean as a child to me.
	 * 
	 * @param b The boolean value.
	 * @return A reference to me so the caller can "chain" calls to this method.
	 */
	public ListElem add(boolean b) {

		// Unlike addChild, the add methods append without calling added(), so the new child's name
		// and parent are left unset.
		_children.addElement(b ? BooleanElem.TRUE : BooleanElem.FALSE);
		
		return this;
		
	} // add()

	/**
	 * Adds the given int as a child to me.
	 * 
	 * @param i The int value.
	 * @return A reference to me so the caller can "chain" calls to this method.
	 */
	public ListElem add(int i) {
		
		_children.addElement(new IntegerElem(i));
		
		return this;
	}

	/**
	 * Adds the given Object as a child to me.
	 * 
	 * @param o The Object value.
	 * @return A reference to me so the caller can "chain" calls to this method.
	 */
	public ListElem add(Object o) {
		
		if (o == null)
			_children.addElement(NullElem.getInstance());
		else if (o instanceof Element)
			_children.addElement((Element)o);
		else if (o instanceof Number)
			_children.addElement(new NumberElem((Number)o));
		else if (o instanceof String)
			_children.addElement(new StringElem((String)o));
		else
			_children.addElement(new ObjectElem(o));
		
		return this;
		
	} // add()

	/**
	 * Returns a string representation of my children.
	 */
	public String childrenToString() {
		return (super.toString() + _children);
	}

	/**
	 * @see Element
	 */
	public int getNumChildren() {
		return _children.size();
	}

	/**
	 * @see Element
	 */
	public Object clone() {
		
		ListElem theClone = (ListElem)super.clone();
		
		// The clone needs its own vector; the shallow copy from super.clone would share children
		// with this list.
		theClone._children = new Vector();
		try {
			for (int i = 0, size = getNumChildren(); i < size; ++i)
				theClone.addChild((Element)getChildRaw(i).clone(), i);
		} catch(NoSuchElementException e) {
			// A failure part way through leaves a partial clone that is still returned.
			Debug.TRACE("log", "Error cloning ListElem: " + getFullName());
			Debug.DUMP("log", e);
		}
		
		return theClone;
	}

	/**
	 * @see Element
	 */
	public String getRepresentation() {
		return "list";
	}

	/**
	 * @see Element
	 * @see NotSupportedException
	 */
	public Element externalize(final Element caller) {
		
		Element externalized = new ListElem();
		int i = 0;
		
		// Children that cannot be externalized are dropped and later ones close the gap, since i
		// only advances on success.
		for (ElementIterator iter = iterator(); iter.hasNext(); /* nothing */) {
			Element child = iter.next();
			
			try {
				externalized.addChild(child.externalize(this), i++);
				
			} catch (NotSupportedException | NoSuchElementException e) {
				// nothing
				continue;
			}
			
		}
		
		return externalized;
		
	} // externalize()

	// Private methods

	/**
	 * Adjusts the names of the children starting with <code>startAt</code> so they
	 * all have the name of their position in the list.
	 * 
	 * @param startAt The name of the child at which the adjustment should start.
	 */
	private void adjustChildNames(int startAt) {
		// Names are rebuilt from position, so after this child i is named String.valueOf(i) for
		// every i from startAt on.
		for (int i = startAt; i < _children.size(); ++i)
			((Element)_children.elementAt(i)).changeName(String.valueOf(i));
	}

} // class ListElem
