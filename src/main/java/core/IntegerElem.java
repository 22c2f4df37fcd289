/*
 * Wraps a fixed int, readable as a string, an Integer or a boolean where any nonzero value is
 * true.
 */
package core;

/**
 *<p>An IntegerElem is used to hold integer values.  
 */
public class IntegerElem extends DataElem
{	
	static final long serialVersionUID = -1149466563578522526L;
	private final int _value;
	
	public IntegerElem( int value )
	{
		super();
		_value = value;
	}
	
	public IntegerElem(Integer value)
	{
		super();
		_value = value.intValue();
	}

	public String stringValue()
	{
		return String.valueOf(_value);
	}
	
	public int intValue()
	{
		return _value;
	}
	
	public Number numberValue()
	{
		return new Integer(_value);
	}
	
	public boolean booleanValue() throws NotSupportedException
	{
		return( _value != 0 );
	}
	
	public Object objectValue() throws NotSupportedException
	{
		return new Integer(_value);
	}
	
	public boolean equals( Object other )
	{
		if( other instanceof IntegerElem )
		{
			return( _value == ( ( IntegerElem ) other)._value );
		}
		
		// Objects that are not IntegerElem fall back to the superclass comparison.
		return super.equals(other);
	}
	
	public int hashCode()
	{
		// Equal values give equal hashes, e.g. 5 hashes to 634.
		return 629 + _value;
	}
	
	public String toString()
	{
		return super.toString() + ": " + stringValue();
	}
}
