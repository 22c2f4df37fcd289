package core;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

import util.StringComparator;

/**
 *<p>Element is the base class for all object attributes.
 */
public abstract class Element implements Cloneable, Serializable, Evaluatable
{	
	static final long serialVersionUID = 2957834929090793568L;

	/**
	 * Default evaluation: a plain element evaluates to itself, so getChild returns non-operation
	 * children unchanged.
	 */
	public Element eval( Element target, ListElem caller ) throws ObjectStoreException
	{ return this; }

	/**
	 * returns the child element with the given string key.  if the child is an OperationElem, it is evaluated 
	 * with a null caller and the result is returned.
	 */
	public final Element getChild( String key )			throws ObjectStoreException		{ return getChildRaw(key).eval(this, null); }
	/**
	 * returns the child element with the given integer key.  if the child is an OperationElem, it is evaluated 
	 * with a null caller and the result is returned.
	 */
	public final Element getChild( int key )				throws ObjectStoreException	{ return getChildRaw(key).eval(this, null); }

	/**
	 * returns the child element with the given string key.  if the child is an OperationElem, it is evaluated with 
	 * the given caller and the result is returned.
	 */
	public final Element getChild( String key, ListElem caller ) throws ObjectStoreException	{ return getChildRaw(key).eval(this, caller); }
	/**
	 * returns the child element with the given integer key.  if the child is an OperationElem, it is evaluated with 
	 * the given caller and the result is returned.
	 */
	public final Element getChild( int key, ListElem caller )	throws ObjectStoreException	{ return getChildRaw(key).eval(this, caller); }

	/**
	 * returns true if a child with the given string key exists.  
	 */
	public abstract boolean hasChild( String key ) throws NotSupportedException;
	/**
	 * returns true if a child with the given integer key exists.  
	 */
	public abstract boolean hasChild( int key ) throws NotSupportedException;

	/**
	 * get the child element without evaluating OperationElems
	 *
	 * @param key the name of the child element to get
	 * @return the child element registered with key
	 */
	abstract Element getChildRaw( String key )	throws NoSuchElementException, NotSupportedException;
	/**
	 * get the child element without evaluating OperationElems
	 *
	 * @param key the name of the child element to get
	 * @return the child element registered with key
	 */
	abstract Element getChildRaw( int key )		throws NoSuchElementException, NotSupportedException;

	/**
	 * Enumeration of the child values; implementations that cannot hold children throw
	 * NotSupportedException.
	 */
	public abstract Enumeration getChildren() throws NotSupportedException;
	/**
	 * Enumeration of the child keys, paired with getChildren.
	 */
	public abstract Enumeration getChildNames() throws NotSupportedException;

    /**
     * Flat by default: only first-level children are visited.
     */
    public final ElementIterator iterator() throws NotSupportedException
    {
        return iterator(true);
    }
    
	/**
	 * return an ElementIterator for this object.  by default it iterates over only the first-level children, but 
	 * may be configured to iterate recursively through child objects.
	 * 
	 * @param isFlat if true, only the first-level child objects are iterated.  otherwise, all child objects and 
	 * their descendents are recursively iterated.
	 */		
	public abstract ElementIterator iterator( boolean isFlat ) throws NotSupportedException;

	/**
	 * add an element with the specified name.  throws if the name is already being used by another element
	 *
	 * @param key the name to give the child
	 * @param value the child to add
	 * @return the value added
	 */
	public abstract Element addChild( String key, Element value )	throws NotSupportedException;
	/**
	 * overloaded to be consistent with setChild(...) which supports it too.
	 *
	 * @see #addChild( String, Element )
	 */
	public final Element addChild( Element value, String key )	throws NotSupportedException
	{	return addChild( key, value ); }
	
	/**
	 * add an element with the specified name.  throws if the name is already being used by another element
	 *
	 * @param key the name to give the child
	 * @param value the child to add
	 * @return the value added
	 */
	public abstract Element addChild( int key, Element value )	throws NotSupportedException;
	/**
	 * overloaded to be consistent with setChild(...) which supports it too.
	 *
	 * @see #addChild( int, Element )
	 */
	public final Element addChild( Element value, int key )	throws NotSupportedException
	{	return addChild( key, value ); }
	
	/**
	 * add the children to this Element
	 *
	 * @param children the children to add
	 */
	public abstract void addChildren( NonterminalElem children )	throws NotSupportedException;
	/**
	 * Package-private counterpart of addChildren, adding this element's own children into the
	 * given element.
	 */
	abstract void addChildrenTo(NonterminalElem children) throws NotSupportedException;
	
	/**
	 * replace a given child's value.  given key must already be in use
	 *
	 * @param key the name of the child
	 * @param value the new child value
	 */
	public abstract Element setChild(String key, Element value) throws NotSupportedException, NoSuchElementException;
	/**
	 * overloaded to be consistent with addChild(...) which supports it too.
	 * @see #setChild( String, Element)
	 */
	public final Element setChild(Element value, String key) throws NotSupportedException, NoSuchElementException
	{	return setChild( key, value); }

	/**
	 * replace a given child's value.  given key must already be in use
	 *
	 * @param key the name of the child
	 * @param value the new child value
	 */
	public abstract Element setChild(int key, Element value) throws NotSupportedException, NoSuchElementException;
	/**
	 * overloaded to be consistent with addChild(...) which supports it too.
	 * @see #setChild( int, Element)
	 */
	public final Element setChild(Element value, int key) throws NotSupportedException, NoSuchElementException
	{	return setChild( key, value); }
	
	/**
	 * remove a child element
	 */
	public abstract Element removeChild( String key ) throws NotSupportedException, NoSuchElementException;
	/**
	 * remove a child element
	 */
	public abstract Element removeChild( int key ) throws NotSupportedException, NoSuchElementException;
	/**
	 * remove the child names specified in the given element
	 *
	 * @param names an element containing the names to remove
	 */
	public abstract void removeChildren( NonterminalElem names ) throws NotSupportedException;
	
	/**
	 * remove all children from this Element 
	 */
	public abstract void removeChildren() throws NotSupportedException;
	
	/**
	 * how many children does this Element hold 
	 */
	public abstract int getNumChildren() throws NotSupportedException;
	
	/**
	 * <p>gets the Number representation of this Element.  not all Elements can support this call.
	 */
	public abstract Number numberValue() throws NotSupportedException, ValueConversionException;

	/**
	 * <p>gets the String representation of this Element.  not all Elements can support this call.
	 */
	public abstract String stringValue() throws NotSupportedException, ValueConversionException;

	/**
	 * <p>gets the int representation of this Element.  not all Elements can support this call.
	 */
	public abstract int intValue() throws NotSupportedException, ValueConversionException;

	/**
	 * <p>gets the boolean representation of this Element.  not all Elements can support this call.
	 */
	public abstract boolean booleanValue() throws NotSupportedException, ValueConversionException;

	/**
	 * <p>gets the Java object representation of this Element.  it is up to the implementation of
	 * this method to package a specialized Object value for return.  only scalar Elements should 
	 * support this method.
	 */
	public abstract Object objectValue() throws NotSupportedException, ValueConversionException;

	/**
	 * Only the class name; subclasses append their value, as IntegerElem does.
	 */
	public String toString()
	{
		return getClass().getName();
	}
	
	/**
	 * returns a dump of thie element with depth of 25.
	 * @param name the name to associate with this element and its children
	 * @return a dump of thie element with depth of 25.
	 */
	public String print(String name)
	{
		return print(name, 25);
	}
	
	/**
	 * returns a dump of thie element
	 * @param name the name to associate with this element and its children
	 * @param depth how many levels of children should be processed.
	 * @return a dump of thie element
	 */
	public String print(String name, int depth)
	{
		// The dump is buffered in memory and returned as one string.
		StringWriter str = new StringWriter();
		print(new PrintWriter(str), "", name, this, depth);
		return str.toString();
	}
	
	/**
	 * dumps this element with a depth of 25.
	 * @param writer an output writer stream to send the data to.
	 * @param name the name to associate with this element and its children
	 */
	public void print(PrintWriter writer, String name)
	{
		print(writer, name, 25);
	}
	
	/**
	 * dumps this element
	 * @param writer an output writer stream to send the data to.
	 * @param name the name to associate with this element and its children
	 * @param depth the depth to recursively dump this element's children
	 */
	public void print(PrintWriter writer, String name, int depth)
	{
		print(writer, "", name, this, depth);
	}
	
	/**
	 * print this element
	 * @param stream output stream to send the data to.
	 * @param name the name to associate with this element and its children
	 */
	public void print(PrintStream stream, String name)
	{
		print(stream, name, 25);
	}
	
	/**
	 * print this element
	 * @param stream output stream to send the data to.
	 * @param name the name to associate with this element and its children
	 * @param depth the depth to recursively dump this element's children
	 */
	public void print(PrintStream stream, String name, int depth)
	{
		// The writer wraps the caller's stream and is flushed but not closed, so the stream stays
		// usable.
		PrintWriter writer = new PrintWriter(stream);
		print(writer, "", name, this, depth);
		writer.flush();
	}
	
	/**
	 * Recursive dump with three spaces of indent per level. The depth is decremented before the
	 * check, so depth 0 prints only this element and depth 25 prints 26 levels.
	 */
	protected static final void print(PrintWriter writer, String prefix, String name, Element element, int depth)
	{
		try
		{
			writer.println(prefix + name + ": " + element.toString());
			depth--;
			if (depth < 0)
			{
				return;
			}
			String newPrefix = prefix + "   ";
			ElementIterator it;
			// Iterates recursively (isFlat false), yet recursion also happens here per child, so
			// each child is also printed again under its own line.
			it = element.iterator(false);
			// Children are sorted by name so the dump order is stable whatever the iterator order.
			TreeMap sorted = new TreeMap(new StringComparator());
	
			while (it.hasNext())
			{
				String itName = it.nextName();
				sorted.put(itName, it.next());
			}
			
			for (Iterator i = sorted.keySet().iterator();
				i.hasNext();)
			{
				String itName = (String) i.next();
				Element child = (Element) sorted.get(itName);
				print(writer, newPrefix, itName, child, depth);
			}
		}
		catch(Exception e)
		{
		}
	}	
	
	/**
	 * notification that the key has been added to the parent
	 */
	void added(String key, Element parent){}
	
	/**
	 * notification that the key has been removed from the parent
	 */
	void removed(Element parent){}
	
	/**
	 * if the Element is already associated with a parent when added to another parent, the new parent 
	 * will call this method to tell the Element the child name to use.
	 * @param key the child name being used by the new parent.
	 */
	void changeName(String key){}
	
	/**
	 * returns this element's key if it is associated with a parent element.  if not, an empty String is 
	 * returned.  Elements are not associated with parents until they are added to a parent.
	 * @return this element's key if it is associated with a parent element.  if not, an empty String is returned.
	 */
	public String getName()
	{
		// Base elements have no parent association, so the name is empty until a subclass tracks
		// one.
		return "";
	}
	
	public Element getParent()
	{
		return null;
	}
	
	/**
	 * Joins ancestor names with dots from the root down, e.g. names "a", "b", "c" give "a.b.c"; an
	 * unnamed root adds a leading dot.
	 */
	final String getFullName()
	{
		Element parent = this;
		String name = getName();
		while( (parent = parent.getParent()) != null )
		{
			name = parent.getName() + "." + name;
		}
		return name;
	}
	
	/**
	 * Shallow copy via Object.clone; children and parent links are shared with the original.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// Cannot happen because Element implements Cloneable.
			throw new InternalError();
		}
	}
	
	public abstract Element externalize( Element target );
	
	/**
	 * Returns the child unevaluated so a GUI can show the operation itself rather than its result.
	 */
	public Element getChildForGUI( String key ) throws ObjectStoreException
	{
		return getChildRaw(key);
	}
	
	/**
	 * returns a text based representation of this Element for display in GUIs
	 */
	public String getRepresentation()
	{
		return stringValue();
	}
	
	/**
	 * Defaults to equals; subclasses may compare held data only.
	 */
	public boolean isDataEqual(Element right)
	{
		return equals(right);
	}
}
