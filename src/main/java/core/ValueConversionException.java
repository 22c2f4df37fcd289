package core;

/**
 * Thrown when an Element's value cannot be converted to the requested type.
 */
public class ValueConversionException extends ObjectStoreException
{
    static final long serialVersionUID = -3542157092237486311L;

    public ValueConversionException(String message)
    {
        // StringElem.booleanValue catches this and returns false instead.
        super(message);
    }
}
