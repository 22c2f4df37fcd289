package core;

/**
 * This Element is an abstract superclass for classes implementing executable
 * Operations attached to ElemObjects. Operations receive a source
 * reference (the ElemObject this Operation is attached to) and an additional
 * parameter list.
 */
public abstract class OperationElem extends TerminalElem
{
    /**
     * Name and parent stay empty until added() attaches this operation, and removed() and clone()
     * reset them to this state.
     */
    private String  _name   = "";
    private Element _parent = null;


    /**
     * Must be implemented by executable Operations. paramList may be <code>null</code>.
     * <p>
     * @param parent source Element reference (parent Object this Operation is
     *        attached to).
     * @param paramList Argument(s) for this Operation, this may be <code>null</code>.
     * @return result Either the original, i.e. unmodified <code>parent</code> to
     *         signal that no changes have occured or a modified version of
     *         <code>parent</code>
     */
    public abstract Element eval(Element parent, ListElem paramList);


    /**
     * Get an implicit reference to an object of another ObjectStore, expressed in terms of the local
     * ObjectStore.
     * <p>
     * @param local Reference Element in local name space.
     * @return Corresponding Element in other name space
     */
    public Element externalize(Element local)
    {
        // An operation has no counterpart in another ObjectStore, so externalize always throws
        // instead of returning a reference.
        throw new NotSupportedException("externalize not supported!");
    }


    /**
     * If the Element holds a numeric value, it should be returned as an instance of
     * a java.lang.Number subclass.
     * <p>
     * @return The numeric value represented by this Element instance.
     */
    public Number numberValue() throws NotSupportedException, NumberFormatException
    {
        // Operations carry no value, so every value accessor in this class throws
        // NotSupportedException.
        throw new NotSupportedException("numberValue() not supported!");
    }


    /**
     * If the Element holds a text value, it should be returned using
     * java.lang.String.
     * <p>
     * @return The textual value represented by this Element instance.
     */
    public String stringValue() throws NotSupportedException
    {
        throw new NotSupportedException("stringValue() not supported!");
    }


    /**
     * If the Element holds a numeric value whose accuracy is limited to long int,
     * it should be returned according to this method.
     * <p>
     * @return The primitive numeric data represented by this Element instance.
     */
    public int intValue() throws NotSupportedException, NumberFormatException
    {
        throw new NotSupportedException("intValue() not supported!");
    }


    /**
     * For opaque Elements the value should be wrapped in a corresponding object.
     * <p>
     * @return An object wrapping the value represented by this Element instance.
     */
    public Object objectValue() throws NotSupportedException
    {
        throw new NotSupportedException("objectValue() not supported!");
    }


    /**
     * If the Element holds a boolean value, its corresponding boolean value is returned.
     * <p>
     * @return An boolean value corresponding to the meaning of the data represented by this Element instance.
     */
    public boolean booleanValue() throws NotSupportedException
    {
        throw new NotSupportedException("booleanValue() not supported!");
    }


    /**
     * @return a clone of this instance.
     */
    public Object clone()
    {
        // The copy starts detached, so added() will accept a new owner for it. If it kept _parent,
        // added() would ignore the new owner.
        OperationElem _clone = (OperationElem) super.clone();
        _clone._parent = null;
        _clone._name   = "";
        return _clone;
    }


    /**
     * Returns a textual representation of this Element's value, formatted so that it can be parsed back as a valid
     * value string (<code>parse(getRepresentation())</code> should return a new Element identical to
     * <code>this</code> in its value in case it is a terminal).
     * <p>
     * @return  A textual value representation of this Element.
     */
    public String getRepresentation()
    {
        // The representation is only the class name followed by "( )", for example
        // "core.SemaphoreElem( )". No state is written out.
        return new StringBuffer().append(getClass().getName()).append("( )").toString();
    }


    /**
     * Part of the Element interface. See Element.getName().
     * <p>
     * @param name This is what <code>getName()</code> will return.
     * @param parent This is what <code>getParent()</code> will return.
     * <p>
     * @see core.Element#removed(Element)
     */

    void added(String name, Element parent)
    {
        // The first owner wins. While _parent is set, later added() calls are ignored until that
        // same parent calls removed().
        if (_parent != null)
            return;
        _name   = name;
        _parent = parent;
    }


    /**
     * Part of the Element interface. See Element.getName().
     * <p>
     * @param parent Used internally to determine if we can actually be removed.
     * <p>
     * @see core.Element#added(String, Element)
     */

    void removed(Element parent)
    {
        // Only the current parent can detach this operation. The check compares references, so a
        // call from any other element is ignored.
        if (_parent != parent)
            return;
        _name   = "";
        _parent = null;
    }


    /**
     * For the GUI interface: In case we are added to a TypedDir, the name in
     * the dir is returned here.
     * <p>
     * @return The internally used name of this Element.
     */
    public String getName()
    {
        return this._name;
    }


    /**
     * Part of the Element interface.
     * <p>
     * @param name New name to use.
     */
    void changeName(String name)
    {
        // The name is replaced whether or not a parent is set.
        _name = name;
    }


    /**
     * For the GUI interface: In case we are added to a TypedDir, the dir is returned here.
     * <p>
     * @return Parent Element of this instance.
     */
    public Element getParent()
    {
        return this._parent;
    }


    /**
     * Default constructor.
     */
    public OperationElem()
    {
    }


    /**
     * The restriction list is ignored.
     */
    public OperationElem(ListElem restr)
    {
    }
}
