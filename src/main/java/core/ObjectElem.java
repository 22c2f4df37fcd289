package core;

/**
 * This is a concrete implementation of Element which
 * can consist of any object.
 */
public class ObjectElem extends DataElem
{
    static final long serialVersionUID = 7127897406217678724L;

    /**
     * The actual embedded object
     */
    private final Object _value;

    /**
     * Cache the hashCode since the embedded object is constant
     */
    private volatile int hashCode = 0;

    /**
     * {@inheritDoc}
     */
    public Number numberValue()
        throws NumberFormatException
    {
        // Any value whose toString is not a valid decimal number throws NumberFormatException.
        return Double.valueOf(_value.toString());
    }

    /**
     * {@inheritDoc}
     */
    public String stringValue()
    {
        return _value.toString();
    }

    /**
     * {@inheritDoc}
     */
    public int intValue()
        throws NumberFormatException
    {
        return Integer.parseInt(_value.toString());
    }

    /**
     * {@inheritDoc}
     */
    public Object objectValue()
        throws NotSupportedException
    {
        return _value;
    }

    /**
     * {@inheritDoc}
     */
    public boolean booleanValue()
        throws NotSupportedException
    {
        // Case-insensitive, so "TRUE", "Yes" or "Y" give true; any other text, including "1",
        // gives false.
        String s = _value.toString().toLowerCase();
        return ((s.equals("true")) ||
                (s.equals("y")) ||
                (s.equals("yes")));
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof ObjectElem)
            return _value.equals(((ObjectElem)obj)._value);
        else
            return super.equals(obj);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        // Zero doubles as "not yet computed", so a result of exactly 0 is recomputed on each call;
        // a race only recomputes the same value.
        if (hashCode == 0)
            hashCode = 629 + _value.hashCode();
        return hashCode;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return new StringBuffer()
                .append(super.toString()).append(": ")
                .append(_value).toString();
    }

    /**
     * Create an ObjectElem to represent the specified object
     */
    public ObjectElem(Object value)
    {
        _value = value;
    }

}
