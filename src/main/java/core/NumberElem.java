package core;

/**
 * Data element which wraps a Number.
 */
public class NumberElem extends DataElem
{
    static final long serialVersionUID = -6246005418710199701L;

    /**
     * The actual embedded number
     */
    private final Number _value;

    /**
     * {@inheritDoc}
     */
    public Number numberValue()
    {
        return _value;
    }

    /**
     * {@inheritDoc}
     */
    public String stringValue()
    {
        // A null value gives the string "null" here, while the other accessors would throw.
        return String.valueOf(_value);
    }

    /**
     * {@inheritDoc}
     */
    public int intValue()
    {
        return _value.intValue();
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
        // Only the int part is tested, so a fractional value such as 0.5 truncates to 0 and yields
        // false.
        int i = _value.intValue();
        return (i != 0);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof NumberElem)
        {
            // Values are compared as doubles, so an Integer 3 and a Double 3.0 are equal and
            // share a hashCode.
            double em = _value.doubleValue();
            double emObj = ((NumberElem)obj)._value.doubleValue();
            return (em == emObj);
        }
        else
        {
            return super.equals(obj);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        int hashCode = 629;
        // The hash comes from the value as a double, matching equals.
        double d = _value.doubleValue();
        long bits = Double.doubleToLongBits(d == 0.0 ? 0.0 : d);
        hashCode += (int)(bits ^ (bits >>> 32));
        return hashCode;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return new StringBuffer()
                .append(super.toString())
                .append(": ").append(_value).toString();
    }

    /**
     * Create a NumberElem to represent the specified Number
     */
    public NumberElem(Number value)
    {
        _value = value;
    }

}
