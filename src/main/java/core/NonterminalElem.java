package core;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class contains common elements for non-terminal Elements.
 * 
 */
public abstract class NonterminalElem extends Element {

	// Constants
	static final long serialVersionUID = -6457730440511623814L;

	// Private instance variables
	
	/**
	 * My name.
	 */
	private String _name = "";

	/**
	 * My parent.
	 */
	private Element _parent = null;

	// Public methods

	/**
	 * Attempts to convert this nonterminal Element to a Number object.  Since all nonterminal Elements
	 * are collections of other Elements, this will always result in a
	 * {@link NotSupportedException NotSupportedException}.
	 * 
	 * @return The equivalent double value.
	 */
	public Number numberValue() throws NotSupportedException, NumberFormatException {
		
		// Every scalar conversion on a collection element throws NotSupportedException naming the
		// element.
		throw new NotSupportedException("numberValue() not supported on " + getFullName());
		
	} // numberValue()

	/**
	 * Attempts to convert this nonterminal Element to a String object.  Since all nonterminal Elements
	 * are collections of other Elements, this will always result in a
	 * {@link NotSupportedException NotSupportedException}.
	 * 
	 * @return The String of data associated with this Element.
	 */
	public String stringValue() throws NotSupportedException {
		
		throw new NotSupportedException("stringValue() not supported on " + getFullName());
		
	} // stringValue()

	/**
	 * Attempts to convert this nonterminal Element to an <code>int</code>.  Since all nonterminal Elements
	 * are collections of other Elements, this will always result in a
	 * {@link NotSupportedException NotSupportedException}.
	 * 
	 * @return The equivalent <code>int</code> value.
	 */
	public int intValue() throws NotSupportedException, NumberFormatException {
		
		throw new NotSupportedException("intValue() not supported on " + getFullName());
		
	} // intValue()

	/**
	 * Attempts to convert this nonterminal Element to a java.lang.Object object.  Since all nonterminal Elements
	 * are collections of other Elements, this will always result in a
	 * {@link NotSupportedException NotSupportedException}.
	 * 
	 * @return The equivalent Object value.
	 */
	public Object objectValue() throws NotSupportedException {
		
		throw new NotSupportedException("objectValue() not supported on " + getFullName());
		
	} // objectValue()

	/**
	 * Attempts to convert this nonterminal Element to a <code>boolean</code>.  Since all nonterminal Elements
	 * are collections of other Elements, this will always result in a
	 * {@link NotSupportedException NotSupportedException}.
	 * 
	 * @return The equivalent boolean value.
	 */
	public boolean booleanValue() throws NotSupportedException {
		
		throw new NotSupportedException("booleanValue() not supported on " + getFullName());
		
	} // booleanValue()

	/**
	 * @see Element
	 */
	public Object clone() {
		
		NonterminalElem theClone = (NonterminalElem)super.clone();
		
		// Re-initialize some of the copied instance variables
		theClone._parent = null;
		theClone._name = "";
		
		return theClone;
		
	} // clone()

	/**
	 * @see Element
	 */
	void added(String name, Element parent) {
		
		// Keep the current name/parent if we already have a parent.
		
		if (_parent != null)
			return;
		
		_name = name;
		_parent = parent;
		
		// We do nothing with our children here, since if our name/parent combination
		// is valid, then our childrens' are too.
		
	} // added()

	/**
	 * @see Element
	 */
	void removed(Element parent) {
		
		// Only the current parent can detach this element; removal from any other parent is
		// ignored.
		if (_parent != parent)
			return;
		
		_name = "";
		_parent = null;
		
	} // removed()

	/**
	 * @see Element
	 * @see ObjectStorable
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @see Element
	 * @see ObjectStorable
	 */
	public void changeName(String newName) {
		// Changes the name only and leaves the parent as it is.
		_name = newName;
	}

	/**
	 * @see Element
	 * @see ObjectStorable
	 */
	public Element getParent() {
		return _parent;
	}

	/**
	 * @see Element
	 */
	public boolean isDataEqual(Element theOther) {
		
		if (!(theOther instanceof NonterminalElem))
			return false;
		
		Enumeration childNames = getChildNames();
		// The union of both sides' child names, so a child present on only one side is still
		// compared.
		Hashtable allKeys = new Hashtable();
		
		while (childNames.hasMoreElements())
			allKeys.put(childNames.nextElement(), new Object());
		
		childNames = theOther.getChildNames();
		while (childNames.hasMoreElements())
			allKeys.put(childNames.nextElement(), new Object());
		
		Enumeration allChildNames = allKeys.keys();
		
		while (allChildNames.hasMoreElements()) {
			String childName = (String)allChildNames.nextElement();
			boolean doesThisHaveDataAtName;
			boolean doesOtherHaveDataAtName;
			Element thisChild = null;
			Element otherChild = null;
			
			try {
				thisChild = getChild(childName);
				// Children that are neither data nor collections, or that fail to resolve, count
				// as absent, so they never affect equality.
				doesThisHaveDataAtName = (thisChild instanceof DataElem || thisChild instanceof NonterminalElem);
			} catch(Exception e) {
				doesThisHaveDataAtName = false;
			}
			
			try {
				otherChild = theOther.getChild(childName);
				doesOtherHaveDataAtName = (otherChild instanceof DataElem || otherChild instanceof NonterminalElem);
			} catch(Exception e) {
				doesOtherHaveDataAtName = false;
			}
			
			if (doesThisHaveDataAtName && doesOtherHaveDataAtName) {
				if (!thisChild.isDataEqual(otherChild))
					return false;
			} else if (doesThisHaveDataAtName || doesOtherHaveDataAtName) {
				// Data present on one side only means the two are unequal.
				return false;
			}
		}
		
		return true;
		
	} // isDataEqual()

} // class NonterminalElem
