package core;

/**
 * <B>Boolean Element class</B>
 * <P>
 * BooleanElem has no children.  Boolean Elements are immutable;
 * TRUE and FALSE are shared instances.
 *
 *
 */
public class BooleanElem extends DataElem {
	static final long serialVersionUID = -179159909578253679L;

	public final static BooleanElem TRUE = new BooleanElem(true);
	public final static BooleanElem FALSE = new BooleanElem(false);

	public static BooleanElem valueOf(boolean value) { return value ? TRUE : FALSE; }

    /**
     * Convenience routine
     * @return  the number value  - 1 for true, 0 for false
     * @see     #numberValue()
     */
	public Number numberValue() {
		// A new Integer every call: 1 for true, 0 for false.
		return new Integer(_value ? 1 : 0);
	}

    /**
     * Convenience routine
     * @return  the "string value" - "true" or "false"
     * @see     #stringValue()
     */
	public String stringValue() {
		return String.valueOf(_value);
	}

    /**
     * Convenience routine
     * @return  - 1 for true, 0 for false
     * @see     #intValue()
     */
	public int intValue() {
		return _value ? 1 : 0;
	}

    /**
     * Convenience routine
     * @return  the "object value" - a Boolean object
     * @see     #objectValue()
     */
	public Object objectValue() throws NotSupportedException {
		return new Boolean(_value);
	}

    /**
     * Convenience routine.
     * @return  the "booleanValue"
     * @see     #booleanValue()
     */

	public boolean booleanValue() throws NotSupportedException {
		return _value;
	}

	public boolean equals(Object o) {
		if (o instanceof BooleanElem)
			return _value == ((BooleanElem)o)._value;
		else
			return super.equals(o);
	}

	public int hashCode() {
		// Matches equals: the two values give different hashes, and equal elements always hash
		// alike.
		return 0x275 + (_value ? 1 : 0);
	}

	public String toString() {
		return super.toString() + ": " + _value;
	}

    // Constructors

	/**
	 * Public constructor.
	 *
	 * @param   value       Boolean value of this Element - either TRUE or FALSE
	 */
	public BooleanElem(boolean value) {
		_value = value;
	}

	public BooleanElem(Boolean value) {
		this(value.booleanValue());
	}

	/**
	 * Convenience routine.  Internally, a StringElem is
	 * constructed and is called its booleanValue routine.
     *
     * @param   value       String repr of a Boolean value.
     */
	public BooleanElem(String value) {
		// Parsing follows StringElem's booleanValue rules; text it rejects fails here too.
		_value = (new StringElem(value)).booleanValue();
	}

	// Members

	private final boolean _value;
}
