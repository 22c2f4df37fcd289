package core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import logging.Severity;
import logging.log;

/**
 * <B>Composite Element class</B>
 * <P>
 * The composite element extends MapElem with enclosure information.  When a child
 * is looked up on a CompositeElem that does not have that child, the lookup is sent
 * to its enclosure, if CompositeElem has one.
 *
 */
public class CompositeElem extends MapElem {
	static final long serialVersionUID = -4309839674326710563L;

	/**
	 *  Sets the enclosure.
	 *  If Element doesn't have an enclosure that's okay - this is its default state.
	 *
	 *  @param  newEnclosure    the enclosure
	 *  @return the previous enclosure, if any; null otherwise
	 */

	public Element setEnclosure(Element newEnclosure) {
		Element prev = _enclosure;
		_enclosure = newEnclosure;
		return prev;
	}

	/**
	 * Returns the enclosure.
	 *
	 * @return  The enclosure if there is one; null otherwise
	 */
	public Element getEnclosure() {
		return _enclosure;
	}

	Element getChildRaw(String name) throws NoSuchElementException {
		Element result;
		try {
			result = super.getChildRaw(name);
		}
		catch (NoSuchElementException e) {
		    // Lookup falls back through the enclosure chain; with no enclosure the miss is
		    // reported under the same name.
		    if (_enclosure == null) {
		        throw new NoSuchElementException(name);
		    }
			try {
				result = _enclosure.getChildRaw(name);
			}
			catch (NotSupportedException e2) {
			    throw new NoSuchElementException(name);
			}
		}
		return result;
	}

	/**
	 * checks for the existance of a child.  This will go up enclosure chain.
	 */
	public boolean hasChild(String name) {
		if (super.hasChild(name))
			return true;

		if (_enclosure != null)
			return _enclosure.hasChild(name);

		return false;
	}

	public ElementIterator iterator(boolean mutable) {
		// Only mutable iteration merges enclosure children; the immutable iterator shows this
		// element's own children alone.
		if (mutable)
			return new ElementIteratorImpl(super.iterator(mutable));
		else
			return super.iterator(mutable);
	}

	/**
	 * ElementIterator implementation for CompositeElem that supports inheritance through the use
	 * of an enclosure.  It returns the children of this element first, then those of the
	 * enclosure, skipping names that have already been visited.
	 */
	class ElementIteratorImpl implements ElementIterator {
	    /**
	     * Constructor for ElementIteratorImpl.
	     *
	     * @param iterator iterator of the super class
	     */
	    ElementIteratorImpl(ElementIterator iterator) {
	        init(CompositeElem.this, iterator);
	    }

	    /**
	     * marks the next name as visited and returns the next child
	     */
	    public Element next() throws NoSuchElementException {
	        // Recording the name marks it as seen, so an enclosure child with the same name is
	        // skipped and the local child hides it.
	        visitedChildren.put(nextName(), NullElem.getInstance());
	        _nextName = null;

	        return iterator.next();
	    }

	    /**
	     * marks the next name as visited and returns the next child, passing the arguments on
	     */
	    public Element next(ListElem arguments) throws NoSuchElementException {
	        visitedChildren.put(nextName(), NullElem.getInstance());
	        _nextName = null;

	        return iterator.next(arguments);
	    }

	    public boolean hasNext() {
	        try {
	            nextName();
	            return true;
	        }
	        catch (NoSuchElementException e) {
	            return false;
	        }
	    }

	    public String nextName() throws NoSuchElementException {
	        // The cached name lets repeated hasNext/nextName calls not advance the underlying
	        // iterator.
	        if (_nextName != null) {
	            return _nextName;
	        }

	        while (true) {
	            try {
	                String candidateName = iterator.nextName();
	                if (visitedChildren.get(candidateName) == null) {
	                    _nextName = candidateName;
	                    return _nextName;
	                }
	                // An already-seen name is consumed and skipped rather than returned.
	                iterator.next();
	            }
	            catch (NoSuchElementException e) {
	                if (!nextIterator()) {
	                    throw e;
	                }
	            }
	        }
	    }

	    public int nextIndex() throws NoSuchElementException {
	        // Children have to have numeric names; anything else throws NumberFormatException.
	        return Integer.parseInt(nextName());
	    }

	    /**
	     * switches to the enclosure's iterator, if there is one not yet used
	     */
	    private boolean nextIterator() {
	        if (enclosure == null) {
	            return false;
	        }

	        // Switches once to the enclosure's own iterator; deeper enclosures are reached through
	        // that iterator, not here.
	        iterator = enclosure.iterator();
	        enclosure = null;
	        return true;
	    }

	    /**
	     * Constructor initializer
	     *
	     * @param composite
	     * @param iterator
	     */
	    private final void init(CompositeElem composite, ElementIterator iterator) {
	        enclosure = getEnclosure();
	        this.iterator = iterator;
	        visitedChildren = new Hashtable(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
	    }

	    private String _nextName = null;
	    private Element enclosure;
	    private Hashtable visitedChildren;
	    private ElementIterator iterator;
	}

	/**
	 * adds the enclosure's children, then this element's own children
	 */
	protected void addChildrenTo(NonterminalElem result) throws NotSupportedException {
		// Enclosure children go in first so this element's own children, added after, override
		// same-named ones.
		if (_enclosure != null)
			_enclosure.addChildrenTo(result);
		super.addChildrenTo(result);
	}

	/**
	 * sets a child on a CompositeElem - if there is a method called _set_<child> then
	 * it will first check to see if it is okay to set the child before actually doing so.
	 */
	public Element setChild(String name, Element eley) throws NoSuchElementException {
		Element method;
		try {
			// A _set_<name> child, found through the enclosure too, acts as a guard; with none the
			// set goes ahead.
			method = getChildRaw("_set_" + name);
		}
		catch (NoSuchElementException e1) {
			return super.setChild(name, eley);
		}

		try {
			// The guard gets the new value and must return true; false leaves the child unchanged
			// and returns NullElem.
			if (method.eval(this, (new ListElem()).add(eley)).booleanValue())
				return super.setChild(name, eley);
		}
		catch (NoSuchElementException e2) {
			log.write("core", Severity.ERROR, "CompositElem.setChild(): exception thrown", e2);
		}

		return NullElem.getInstance();
	}

	public Object clone() {
		return (CompositeElem)super.clone();
	}

	public String getRepresentation() {
		return "composite " + (_enclosure == null ? "" : "extends " + _enclosure.getName());
	}

    /**
     * Convenience routine.
     *
     * @return - a string representation of the element in the form
     * <PRE>
     * &lt;enclosure's path>
     * </PRE>
     */
	public String toString() {
		return super.toString() + " <" + (_enclosure == null ? null : _enclosure.getFullName()) + ">";
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The enclosure is stored by full name (empty when none) before the default fields and is
		// looked up again in the ObjectStore on read.
		String sEnc = (String)in.readObject();
		if (sEnc.length() > 0) {
			try {
				_enclosure = ObjectStore.getElement(sEnc);
			}
			catch (NoSuchElementException e) {
				// A missing enclosure is only logged; the element is restored with no enclosure.
				log.write("core", Severity.ERROR, "CompositElem.readObject(): enclosure not found in ObjectStore: " + sEnc);
			}
		}
		in.defaultReadObject();
		// The _restored hook names the object, so it waits until the object is in the tree again.
		if (hasChild("_restored"))
			_read.addElement(this);
	}

	/** Calls the _restored hook of the objects read back since the last call (PersistentElem, once it placed them). */
	static void restored() {
		while (!_read.isEmpty()) {
			CompositeElem restored = (CompositeElem)_read.remove(0);
			try {
				// Looking up _restored gives the object a hook after loading; its absence is normal.
				restored.getChild("_restored");
			}
			catch (NoSuchElementException e) {
				// Ignore. Object has no restored method.
			}
			catch (Exception x) {
				log.dump("persist", Severity.ERROR, "Exception calling _restored on " + restored.getName(), x);
			}
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			getChild("_persist");
		}
		catch (NoSuchElementException e) {
			// Ignore. Object has no persist method.
		}

		out.defaultWriteObject();
		// Written after the default fields, but readObject reads it before them; the two orders
		// differ.
		out.writeObject(_enclosure != null ? _enclosure.getFullName() : "");
	}

    /**
     * Constructs a new Composite Element with a reference to another Element which serves as an enclosure.
     *
     */
	public CompositeElem(Element enclosure) {
		_enclosure = enclosure;
	}

	/**
	 * Constructs a new Composite <code>Element</code> with an enclosure represented by a <code>String</code>.  The
	 * <code>String</code> must point to an existing <code>Element</code>, otherwise a
	 * <code>NoSuchElementException</code> is thrown.
	 *
	 * @throws NoSuchElementException if the <code>Element</code> described by the <code>String</code> name
	 * is not found
	 *
	 * @see     ObjectStoreException
	 */

	public CompositeElem(String enclosure) throws ObjectStoreException {
		this(ObjectStore.getElement(enclosure));
	}

	private transient Element _enclosure;

	/** The objects read back whose _restored hook is still to be called. */
	private static final Vector _read = new Vector();

	/**
	 * Thirty-one buckets for the visited-name table used by each merged iteration.
	 */
	private static final int DEFAULT_INITIAL_CAPACITY    = 0x1F;
	private static final float DEFAULT_LOAD_FACTOR        = 0.75f;
}
