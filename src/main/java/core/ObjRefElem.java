package core;

/**
 * A data value that refers to an object of the store (as returned to a client by a rule).
 */
public class ObjRefElem extends DataElem
{
    static final long serialVersionUID = -2319447735026019385L;
    private final Element _value;

    public ObjRefElem(Element value)
    {
        _value = value;
    }

    public Element getValue()
    {
        return _value;
    }

    public Number numberValue() throws NotSupportedException
    {
        throw new NotSupportedException("numberValue() not supported on an object reference");
    }

    public String stringValue()
    {
        return _value.getFullName();
    }

    public int intValue() throws NotSupportedException
    {
        throw new NotSupportedException("intValue() not supported on an object reference");
    }

    public boolean booleanValue()
    {
        return _value != null;
    }

    public Object objectValue()
    {
        return _value;
    }
}
