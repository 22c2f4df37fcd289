package core;

/**
 * A raw string element.
 */
public final class StringElem extends DataElem
{
	static final long serialVersionUID = 1342802280353763594L;
	private final	String _value;
	private volatile int	hashCode	= 0;

    private final static char ESCAPE_CHAR[] = {'\\'};

    public static String fixEscapeChars(final String s)
    {
        // Strings without a backslash are returned unchanged.
        if (s.indexOf(new String(ESCAPE_CHAR)) == -1)
            return s;
        final StringBuffer buffer = new StringBuffer(s.length());
        boolean doubleSlash = false;
        for (int i = 0; i < s.length(); i ++)
        {
            char c = s.charAt(i);
            // A backslash is dropped and the character after it is kept literally, so "\\\\"
            // becomes "\\". A single trailing backslash is dropped.
            if (c == ESCAPE_CHAR[0] && !doubleSlash)
            {
                doubleSlash = true;
                continue;
            }
            else
            {
                buffer.append(c);
                doubleSlash = false;
            }
        }
        return buffer.toString();
    }


    public Number numberValue() throws ValueConversionException
    {
		try
		{
			// "0x" and "#" both mean hexadecimal, so "#ff" gives 255. A leading 0 with more
			// characters and no decimal point means octal, so "017" gives 15.
			if (_value.startsWith("0x"))
            {
				return new Long(Long.valueOf(_value.substring(2), 16).longValue());
            }
            else if (_value.startsWith("#"))
            {
                return new Long(Long.valueOf(_value.substring(1), 16).longValue());
            }
            else if (_value.startsWith("0") && _value.length() > 1 && _value.indexOf('.') == -1)
			{
				return new Long(Long.valueOf(_value.substring(1), 8).longValue());
			}
			else
			{
				// Everything else is parsed as a Double, so "1e3" gives 1000.0.
				return new Double(_value);
			}
		}
		catch (final NumberFormatException nfx)
		{
            final String lower = _value.toLowerCase();
			// If the numeric parse fails, yes/no words are tried without regard to case and map to
			// 1.0 or 0.0.
			if (lower.equals("true") || // true, TRUE, True, tRuE, trUE, etc
			    lower.equals("y") || // y, Y
			    lower.equals("yes") // yes, YES, Yes, yeS, YEs, etc
			   )
			{
				return new Double(1.0);
			}
			else if (lower.equals("false") || // False, FALSE,false, falsE, FALSe, etc
                     lower.equals("n") || // n, N
                     lower.equals("no") // no, NO, No, nO
                    )
			{
				return new Double(0.0);
			}

			throw new ValueConversionException("Cannot convert to an Number: " + _value);
		}
	}


	public String stringValue()
	{
		return _value;
	}


	public int intValue() throws ValueConversionException
	{
		// The number is truncated by Number.intValue, so "2.9" gives 2.
		return numberValue().intValue();
	}


	public Object objectValue()
	{
		return _value;
	}


	/**
	 * A string is <code>true</code> only if it converts to a non-zero number.
	 * <p>
	 * @return <code>false</code> if the string represents the numeric value 0 or cannot be converted.
	 */
	public boolean booleanValue()
	{
		try
		{
			// Any conversion failure counts as false. "yes" is true and "0" is false.
			return intValue() != 0;
		}
		catch (final Exception x)
		{
			return false;
		}
	}


	public boolean equals(final Object other)
	{
		if (other instanceof StringElem)
			return _value.equals(((StringElem) other)._value);

		return super.equals(other);
	}


	public int hashCode()
	{
		// The hash is computed lazily. A stored 0 means "not yet computed", so a hash of exactly 0
		// is computed again on every call.
		if (hashCode == 0)
			hashCode = 629 + _value.hashCode();
		return hashCode;
	}


	public String toString()
	{
		return super.toString() + ": " + _value;
	}


	public String getRepresentation()
	{
		// The value is wrapped in double quotes as it is, without escaping.
		return '\"' + stringValue() + '\"';
	}


    /**
     * A self-check for fixEscapeChars that prints each failing case to stderr.
     */
    public static void main(String[] args)
    {
        String in[] = {
            "Hello World",
            "Hello \\\"World",
            "Hello \\\\World"
        };
        String out[] = {
            "Hello World",
            "Hello \"World",
            "Hello \\World"
        };

        for (int i = 0; i < in.length; i++)
        {
            String fix = StringElem.fixEscapeChars(in[i]);
            if (!fix.equals(out[i]))
                System.err.println("Test "+i+" failed");
        }
    }

	public StringElem(final String initValue)
	{
		_value = initValue;
	}
}
