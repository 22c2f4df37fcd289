/*
 * Delegates every Element operation to a single wrapped Element, given either directly or looked
 * up by path through ObjectStore.getElement. Values, children, naming, parent, evaluation and
 * externalization all come from that target. equals and hashCode also use the target, so a wrapper
 * and the element it wraps compare as equal and hash alike. The target is fixed at construction,
 * and no method replaces it.
 */
package core;

import java.util.Enumeration;

public abstract class WrapperElem extends Element
{
    static final long serialVersionUID = 5068238388995038948L;

    /**
     * Being transient, the reference is skipped by default Java serialization. Every method here
     * dereferences it, so it must be non-null before any call.
     */
    protected transient Element _wrapperOf = null;

    /**
     * We just forward every call to our local representation.
     */

    public Element eval(Element source, ListElem params) throws ObjectStoreException
    {
        return _wrapperOf.eval(source, params);
    }

    Element getChildRaw(String name) throws NoSuchElementException, NotSupportedException
    {
        return _wrapperOf.getChildRaw(name);
    }

    Element getChildRaw(int index) throws NoSuchElementException, NotSupportedException
    {
        return _wrapperOf.getChildRaw(index);
    }

    public boolean hasChild(String name)
    {
        return _wrapperOf.hasChild(name);
    }

    public boolean hasChild(int index)
    {
        return _wrapperOf.hasChild(index);
    }

    public Enumeration getChildren() throws NotSupportedException
    {
        return _wrapperOf.getChildren();
    }

    public Enumeration getChildNames() throws NotSupportedException
    {
        return _wrapperOf.getChildNames();
    }

    public ElementIterator iterator(boolean keepState) throws NotSupportedException
    {
        return _wrapperOf.iterator(keepState);
    }

    public Element addChild(String name, Element child) throws NotSupportedException
    {
        // The wrapped element's addChild takes the child first and the name second, so the
        // arguments are swapped here. setChild below does the same.
        return _wrapperOf.addChild(child, name);
    }

    public Element addChild(int index, Element child) throws NotSupportedException
    {
        return _wrapperOf.addChild(child, index);
    }

    public void addChildren(NonterminalElem elem) throws NotSupportedException
    {
        _wrapperOf.addChildren(elem);
    }

    void addChildrenTo(NonterminalElem elem) throws NotSupportedException
    {
        _wrapperOf.addChildrenTo(elem);
    }

    public Element setChild(String name, Element child) throws NotSupportedException, NoSuchElementException
    {
        return _wrapperOf.setChild(child, name);
    }

    public Element setChild(int index, Element child) throws NotSupportedException, NoSuchElementException
    {
        return _wrapperOf.setChild(child, index);
    }

    public Element removeChild(String name) throws NotSupportedException, NoSuchElementException
    {
        return _wrapperOf.removeChild(name);
    }

    public Element removeChild(int index) throws NotSupportedException, NoSuchElementException
    {
        return _wrapperOf.removeChild(index);
    }

    /**
     * Declared final, so subclasses cannot change how a restricted removal is forwarded.
     */
    public final void removeChildren(NonterminalElem restrictor) throws NotSupportedException
    {
        _wrapperOf.removeChildren(restrictor);
    }

    public void removeChildren() throws NotSupportedException
    {
        _wrapperOf.removeChildren();
    }

    public int getNumChildren() throws NotSupportedException
    {
        return _wrapperOf.getNumChildren();
    }

    public Number numberValue() throws NotSupportedException, ValueConversionException
    {
        return _wrapperOf.numberValue();
    }

    public String stringValue() throws NotSupportedException, ValueConversionException
    {
        return _wrapperOf.stringValue();
    }

    public int intValue() throws NotSupportedException, ValueConversionException
    {
        return _wrapperOf.intValue();
    }

    public Object objectValue() throws NotSupportedException, ValueConversionException
    {
        return _wrapperOf.objectValue();
    }

    public boolean booleanValue() throws NotSupportedException, ValueConversionException
    {
        return _wrapperOf.booleanValue();
    }

    public String toString()
    {
        // Uses the target's full name, so the output shows which element is being wrapped.
        return super.toString() + ": " + _wrapperOf.getFullName();
    }

    public Element externalize(final Element reference)
    {
        return _wrapperOf.externalize(reference);
    }

    public String getRepresentation()
    {
        // Shows both the target's full name and the target's own representation inside a wrapper (
        // ... ) form.
        return "wrapper ( " + _wrapperOf.getFullName() + " : " + _wrapperOf.getRepresentation() + " )";
    }

    /**
     * Name and parent come from the target, so a wrapper appears at the target's place in the tree
     * rather than at its own.
     */
    public String getName()
    {
        return _wrapperOf.getName();
    }

    public Element getParent()
    {
        return _wrapperOf.getParent();
    }

    /**
     * Returns the wrapped element itself, for callers that need the target rather than the
     * forwarding layer.
     */
    public Element getElement()
    {
        return _wrapperOf;
    } // Bypass to our elem

    public Element getChildForGUI(String query)
    {
        return _wrapperOf.getChildForGUI(query);
    }

    /**
     * When both sides are wrappers, their targets are compared. Otherwise the target is compared
     * with obj directly, so comparing against the wrapped element itself gives true.
     */
    public boolean equals(final Object obj)
    {
        // Compare the objects that we actually wrap.
        if (obj instanceof WrapperElem)
            return _wrapperOf.equals(((WrapperElem) obj)._wrapperOf);

        return _wrapperOf.equals(obj);
    }

    public int hashCode()
    {
        // Hash the object that we actually wrap.
        return _wrapperOf.hashCode();
    }

    public WrapperElem(Element elem)
    {
        _wrapperOf = elem;
    }

    /**
     * The path is resolved once, here. Later changes at that path do not affect this wrapper, and
     * any ObjectStoreException from the lookup is passed to the caller.
     */
    public WrapperElem(String path) throws ObjectStoreException
    {
        _wrapperOf = ObjectStore.getElement(path);
    }
}
