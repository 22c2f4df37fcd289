package util;

import java.security.InvalidParameterException;
import com.dranotia.ctt.util.Convert;

/**
 * Manipulate and format strings, arrays, and other string like things.
 * <p>
 * Some of the specific formatting that is handled include: hexdump of a byte
 * array; display of an element with indentation; printable ASCII only; XML safe
 * character strings (make sure the string fits).
 */
public class Format
{
	/**
	 * Row tables used by encryptPassword and unencryptPassword. The row is picked from nibbles of
	 * the serial.
	 */
	static byte _lookUpTable[][];
	static byte _reOrderTable[][];
	/**
	 * Only this many bytes are encoded. pad leaves a longer password as it is, and both loops read
	 * just the first 8 bytes.
	 */
	static int  _maximumPasswordLength;

	static
	{
		byte lookupTable[][] = new byte[ 8 ][];
		lookupTable[ 0 ] = new byte[] { 0x05, 0x07, 0x03, 0x0e, 0x01, 0x01, 0x03, 0x0d };
		lookupTable[ 1 ] = new byte[] { 0x08, 0x01, 0x03, 0x05, 0x02, 0x0d, 0x0a, 0x0e };
		lookupTable[ 2 ] = new byte[] { 0x07, 0x01, 0x07, 0x05, 0x0c, 0x0a, 0x05, 0x02 };
		lookupTable[ 3 ] = new byte[] { 0x01, 0x01, 0x02, 0x01, 0x05, 0x0d, 0x0e, 0x0a };
		lookupTable[ 4 ] = new byte[] { 0x02, 0x0b, 0x06, 0x05, 0x02, 0x0d, 0x03, 0x07 };
		lookupTable[ 5 ] = new byte[] { 0x00, 0x0f, 0x02, 0x01, 0x05, 0x08, 0x0d, 0x02 };
		lookupTable[ 6 ] = new byte[] { 0x05, 0x0c, 0x00, 0x03, 0x08, 0x06, 0x04, 0x02 };
		lookupTable[ 7 ] = new byte[] { 0x05, 0x02, 0x07, 0x02, 0x06, 0x0d, 0x0e, 0x09 };
		_lookUpTable = lookupTable;

		byte reorderTable[][] = new byte[ 8 ][];
		reorderTable[ 0 ] = new byte[] { 0x04, 0x07, 0x01, 0x06, 0x03, 0x02, 0x08, 0x05 };
		reorderTable[ 1 ] = new byte[] { 0x07, 0x03, 0x05, 0x01, 0x04, 0x08, 0x06, 0x02 };
		reorderTable[ 2 ] = new byte[] { 0x03, 0x04, 0x05, 0x02, 0x01, 0x08, 0x07, 0x06 };
		reorderTable[ 3 ] = new byte[] { 0x07, 0x03, 0x04, 0x08, 0x06, 0x01, 0x05, 0x02 };
		reorderTable[ 4 ] = new byte[] { 0x04, 0x01, 0x05, 0x07, 0x06, 0x02, 0x03, 0x08 };
		reorderTable[ 5 ] = new byte[] { 0x05, 0x04, 0x02, 0x03, 0x01, 0x08, 0x07, 0x06 };
		reorderTable[ 6 ] = new byte[] { 0x06, 0x01, 0x08, 0x02, 0x03, 0x05, 0x07, 0x04 };
		reorderTable[ 7 ] = new byte[] { 0x08, 0x07, 0x02, 0x06, 0x04, 0x01, 0x03, 0x05 };
		_reOrderTable = reorderTable;

		_maximumPasswordLength = 8;
	}

	/**
	 * Pad a string with a character to a certain length. This is typically used
	 * in a table when data is aligned on the left or the right side.
	 * 
	 * @param in
	 *            The original string. Not touched.
	 * @param padch
	 *            The character to use when padding out the string.
	 * @param padLen
	 *            The length to pad the string out to.
	 * @param padLeft
	 *            If <i>true</i> then pad-on-left, else pad-on-right.
	 * @return The new padded string.
	 */
	public static String pad( String in, char padch, int padLen, boolean padLeft )
	{
		// Already long enough, just return the passed string.
		if ( padLen <= in.length() )
		{
			// Returns the same instance when no padding is needed.
			return (in);
		}

		// For example, pad("42", '0', 8, true) gives "00000042".
		char[] result = new char[ padLen ];
		char[] cin = in.toCharArray();
		if ( padLeft )
		{
			// Pad on the left side
			int i = 0;
			for (; i < padLen - cin.length; i++)
			{
				result[ i ] = padch;
			}

			// Add in the rest of the string after the "pad" characters
			System.arraycopy( cin, 0, result, i, cin.length );
		}
		else
		{
			// Fill the end of the result with the pad character.
			for (int i = cin.length; i < padLen; i++)
			{
				result[ i ] = padch;
			}

			// Copy the string to the start of the result
			System.arraycopy( cin, 0, result, 0, cin.length );
		}

		// Return it
		return ( new String( result ));
	}

	/**
	 * Return a string representing the byte array in hexdump format.
	 * 
	 * @param in
	 *            The array of byte values to format.
	 * @return A string containing a hexdump of the array.
	 */
	public static String byteArrayToString( byte[] in )
	{
		return byteArrayToString( in, in.length );
	}

	/**
	 * Return a string representing the byte array in hexdump format.
	 * 
	 * @param in
	 *            The array of byte values to format.
	 * @param len
	 *            The number of bytes to format.
	 * @return A string containing a hexdump of the array.
	 */
	public static String byteArrayToString( byte[] in, int len )
	{
		// Each 16-byte line holds a 4-digit hex offset, then the bytes as hex pairs with an extra
		// space before each group of 4, then the printable characters with '.' for the rest.
		StringBuffer pb = new StringBuffer();
		String pc = null;
		
		// A len larger than the array is clamped, so the dump never reads past the end.
		if(len > in.length)
		{
			len = in.length;
		}

		// Let's process the data
		for (int i = 0; i < len ; i++ )
		{
			// First tab over, then print the offset...
			if ( ( i % 16 ) == 0 )
			{
				// At the start of the line, terminate the previous line (ASCII)
				// if required
				if ( i != 0 )
				{
					pb.append( pc ).append( "\n" );
				}

				// Start of the line, format the index
				pc = "  ";
				pb.append( pad( Integer.toHexString( i ), '0', 4, true ) ).append( "  " );
			}

			// At a mod 4, add a space
			if ( ( i % 4 ) == 0 )
			{
				pb.append( " " );
			}

			// What is the byte we are formatting?
			int bb = 0xff & in[ i ];

			// Two hex digits per byte
			pb.append( pad( Integer.toHexString( bb ), '0', 2, true ) ).append( " " );

			// Optionally add the ASCII
			if ( bb >= 0x20 && bb <= 0x7E )
			{
				pc = pc + (new Character( (char) bb ));
			}
			else
			{
				pc = pc + ".";
			}
		}

		// Pad to make it line up in the ASCII section, note that if
		// this is >= size % 4 then we're already at the start of the string.
		for (int i = len; ( ( i % 16 ) != 0 ); i++ )
		{
			// Space for the % 4, then the ASCII characters
			if ( ( i % 4 ) == 0 )
			{
				pb.append( "    " );
			}
			else
			{
				pb.append( "   " );
			}
		}

		// Finish up, returning the stringbuffer
		pb.append( pc );
		return (pb.toString());
	}

	/**
	 * Decodes the origin string, mapping the escape characters to normal
	 * characters. For example, %7e becomes a tilde, ~, while %27 becomes a
	 * single quote ('). Note %7e is equivalent to ~, both formats are accepted.
	 * 
	 * @returns the URL decoded string
	 */
	public static String decodeString( String in )
	{
		// For example, "a%%b%41" gives "a%bA". A '%' with fewer than two characters after it
		// throws StringIndexOutOfBoundsException. A non-hex pair throws NumberFormatException.
		String formatted = in;
		int startIndex = 0;

		//
		// We represented encoded characters as '%[0-9a-fA-F][0-9a-fA-F]', just
		// like a URL.
		// But we also look for '%%' as a way to express '%'. This could be
		// removed if we
		// decide that's too much.
		//
		while ( ( startIndex = formatted.indexOf( '%', startIndex ) ) != -1 )
		{
			if ( formatted.charAt( startIndex + 1 ) == '%' )
			{
				formatted = formatted.substring( 0, startIndex ) + formatted.substring( startIndex + 1 );
				// Moves past the kept '%' so it is not read as the start of another escape.
				startIndex++;
			}
			else
			{
				String hexWord = formatted.substring( startIndex + 1, startIndex + 3 );
				int intWord = Integer.parseInt( hexWord, 16 );
				formatted = formatted.substring( 0, startIndex ) + ((char) intWord) + formatted.substring( startIndex + 3 );
				// Moves past the decoded character, so a decoded '%' is not decoded again.
				startIndex++;
			}
		}

		return (formatted);
	}

	/**
	 * This routine examines the incoming string and returns a string that
	 * consists only of the printable characters. Non-printable characters and
	 * whitespace are removed from the string.
	 * 
	 * @param in
	 *            The incoming string to scan.
	 * @return String which is the printable characters of the incoming string.
	 */
	public static String filterNonAscii( String in )
	{
		int inCount = in.length();

		StringBuffer out = new StringBuffer( inCount );
		out.setLength( 0 );

		// Scan through the string looking for printable characters.
		for (int i = 0; i < inCount; i++ )
		{
			char c = in.charAt( i );
			// Keeps only 0x21 to 0x7E, so spaces are dropped as well.
			if ( ((c & 0xff) > 0x20) && ((c & 0xff) < 0x7f) )
			{
				out.append( c );
			}
		}

		// Hand back the results.
		return (out.toString().trim());
	}

	/**
	 * Bit-reverses each of the 6 bytes given as 12 hex digits and keeps the byte order. The pair
	 * "12" (00010010) becomes "48" (01001000). Any other length throws InvalidParameterException,
	 * and letters in the output are uppercase.
	 */
	public static String toCanonical( String serialAsHexString ) throws InvalidParameterException
	{
		if ( serialAsHexString.length() != 12 )
			throw new InvalidParameterException();

		StringBuffer buffer = new StringBuffer( serialAsHexString );

		for (int index = 0; index < 12; index += 2 )
		{
			char tempChar = buffer.charAt( index );
			buffer.setCharAt( index, reverseNibble( buffer.charAt( index + 1 ) ) );
			buffer.setCharAt( index + 1, reverseNibble( tempChar ) );
		}
		return buffer.toString();
	}

	// needed by toCanonical
	private static char reverseNibble( char c ) throws InvalidParameterException
	{
		// Maps a hex digit to the digit with its 4 bits reversed, so '3' (0011) becomes 'C'
		// (1100). Characters that are not hex digits throw.
		char rc = '0';
		switch ( c )
		{
		case '0':
			rc = '0';
			break;
		case '1':
			rc = '8';
			break;
		case '2':
			rc = '4';
			break;
		case '3':
			rc = 'C';
			break;
		case '4':
			rc = '2';
			break;
		case '5':
			rc = 'A';
			break;
		case 'a':
		case 'A':
			rc = '5';
			break;
		case '6':
			rc = '6';
			break;
		case '7':
			rc = 'E';
			break;
		case 'e':
		case 'E':
			rc = '7';
			break;
		case '8':
			rc = '1';
			break;
		case '9':
			rc = '9';
			break;
		case 'b':
		case 'B':
			rc = 'D';
			break;
		case 'c':
		case 'C':
			rc = '3';
			break;
		case 'd':
		case 'D':
			rc = 'B';
			break;
		case 'f':
		case 'F':
			rc = 'F';
			break;
		default:
			throw (new InvalidParameterException());
		}
		return rc;
	}

	/**
	 * Encrypt a password using the serial number. The password is padded
	 * with nulls and converted to uppercase before encryption.
	 * <p>
	 * 
	 * @param original
	 *            The plain password.
	 * @param serialAsHexString
	 *            The serial number to use in the encryption.
	 * 
	 * @return the encrypted string.
	 * 
	 * @see unencryptPassword
	 */
	public static String encryptPassword( String original, String serialAsHexString )
	{
		byte rawEncrypted[] = new byte[ _maximumPasswordLength ];

		// If there is nothing in the array, just return it as is.
		if ( original.trim().length() == 0 )
		{
			// A blank password gives 8 NUL characters, which unencryptPassword trims back to an
			// empty string.
			return (new String( rawEncrypted ));
		}

		// Start with the original String pad it out on the right
		// and convert to uppercase.
		String encrypted = Format.pad( original, (char) 0x00, _maximumPasswordLength, false );
		// Uppercased after padding, so the NUL padding is unaffected. getBytes uses the platform
		// default charset.
		rawEncrypted = encrypted.toUpperCase().getBytes();

		// adds, using the lookuptable
		// first select row of table
		byte serial[] = Convert.hexStringToByteArray( serialAsHexString );

		// The row comes from the high nibble of serial[4] plus the low nibble of serial[5]. For
		// 0x3A and 0x5C this is (3 + 12) % 8 = 7.
		int tableIndex = ( ( ( serial[ 4 ] & 0xFF ) >>> 4 ) + ( serial[ 5 ] & 0x0F ) ) % 8;
		for (int i = 0; i < _maximumPasswordLength; i++ )
		{
			// Byte addition wraps modulo 256. unencryptPassword subtracts the same values to undo
			// it.
			rawEncrypted[ i ] += _lookUpTable[ tableIndex ][ i ];
		}

		// Repeating units of 2
		rawEncrypted[ 0 ] += ( ( serial[ 4 ] & 0xFF ) >>> 4 );

		rawEncrypted[ 1 ] += ( serial[ 4 ] & 0x0F );

		rawEncrypted[ 2 ] += ( ( serial[ 5 ] & 0xFF ) >>> 4 );

		rawEncrypted[ 3 ] += ( serial[ 5 ] & 0x0F );

		rawEncrypted[ 4 ] += ( ( serial[ 4 ] & 0xFF ) >>> 4 );

		rawEncrypted[ 5 ] += ( serial[ 4 ] & 0x0F );

		rawEncrypted[ 6 ] += ( ( serial[ 5 ] & 0xFF ) >>> 4 );

		rawEncrypted[ 7 ] += ( serial[ 5 ] & 0x0F );

		// then plug into row of table
		byte[] result = new byte[ _maximumPasswordLength ];

		// Uses the other two nibbles, the low one of serial[4] plus the high one of serial[5]. For
		// 0x3A and 0x5C this is (10 + 5) % 8 = 7.
		int reorderIndex = ( ( ( serial[ 4 ] & 0x0F ) + ( ( serial[ 5 ] & 0xFF ) >>> 4 ) ) % 8 );
		for (int index = 0; index < _maximumPasswordLength; index++ )
		{
			// Entries run from 1 to 8, hence the - 1. Each row has to hold every position exactly
			// once so that unencryptPassword can invert it.
			result[ _reOrderTable[ reorderIndex ][ index ] - 1 ] = rawEncrypted[ index ];
		}

		return (new String( result ));
	}

	/**
	 * Decrypt a password that was encrypted with the same serial number,
	 * trimming the padding from the result.
	 * <p>
	 * 
	 * @param encryptedAsString
	 *            The encrypted string.
	 * @param serialAsHexString
	 *            The serial number to use in the decryption.
	 * 
	 * @return the decrypted string.
	 * 
	 * @see encryptPassword
	 */
	public static String unencryptPassword( String encryptedAsString, String serialAsHexString )
	{
		byte result[] = new byte[ _maximumPasswordLength ];

		// If there is nothing in the string, do nothing.
		if ( encryptedAsString.trim().length() == 0 )
		{
			return (encryptedAsString.trim());
		}

		// The steps run in the reverse order of encryptPassword: undo the reordering, then the
		// serial nibbles, then the table row.
		byte rawEncrypted[] = encryptedAsString.getBytes();
		byte serial[] = Convert.hexStringToByteArray( serialAsHexString );

		// Undo the reordering
		int reorderIndex = ( ( ( serial[ 4 ] & 0x0F ) + ( ( serial[ 5 ] & 0xFF ) >>> 4 ) ) % 8 );
		for (int i = 0; i < _maximumPasswordLength; i++ )
		{
			result[ i ] = rawEncrypted[ _reOrderTable[ reorderIndex ][ i ] - 1 ];
		}

		// subtract reverse
		result[ 0 ] -= ( ( serial[ 4 ] & 0xFF ) >>> 4 );

		result[ 1 ] -= ( serial[ 4 ] & 0x0F );

		result[ 2 ] -= ( ( serial[ 5 ] & 0xFF ) >>> 4 );

		result[ 3 ] -= ( serial[ 5 ] & 0x0F );

		result[ 4 ] -= ( ( serial[ 4 ] & 0xFF ) >>> 4 );

		result[ 5 ] -= ( serial[ 4 ] & 0x0F );

		result[ 6 ] -= ( ( serial[ 5 ] & 0xFF ) >>> 4 );

		result[ 7 ] -= ( serial[ 5 ] & 0x0F );

		// Get the row of the table from the serial
		int tableIndex = ( ( ( serial[ 4 ] & 0xFF ) >>> 4 ) + ( serial[ 5 ] & 0x0F ) ) % 8;
		for (int i = 0; i < _maximumPasswordLength; i++ )
		{
			result[ i ] -= _lookUpTable[ tableIndex ][ i ];
		}

		// return the result
		return (new String( result ).trim());
	}
	
	/**
	 * This routine is used to test a byte from the firmware. We only
	 * consider bytes printable if they are in the legal ASCII character
	 * range, not out of the ISO-8859-1 (Latin-1) range. Otherwise on some
	 * systems and layers we will get substitution characters for
	 * ISO-8859-1-only characters.
	 */
	private static boolean firmwareIsPrintable(byte inByte)
	{
		boolean retv = false;	
		if( ((inByte & 0xff) >= 0x20) && ((inByte & 0xff) <= 0x7e) )
		{
			retv = true;
		}
		return retv;
	}
	

	/**
	 * Given a byte array in the FIX format, this routine will return a string
	 * that is safe for the XML format, ASCII only, with any non-printable
	 * character being replaced by an escape byte. The leading length byte is
	 * skipped.
	 * 
	 * @param inArray The input byte array.
	 * @return A string with just ASCII characters.
	 */
	public static String convertFixStringToAscii(byte[] inArray)
	{
		StringBuffer retv = new StringBuffer();
		
		int	i;
		// Starts at 1 to skip the length byte. Its value is not checked, and every later byte is
		// converted.
		for( i = 1; i < inArray.length; i++ )
		{
			int nextInt = (inArray[i] & 0xff); 
			if(firmwareIsPrintable((byte)nextInt))
			{
				retv.append(new Character((char)nextInt));
				if(0x5c == nextInt)		// If it is '\', put two in.
				{
					retv.append('\\');
				}
			}
			else
			{
				// A non-printable byte becomes a backslash and two lowercase hex digits, so 0x07
				// gives \07.
				retv.append('\\');
				String intString = Integer.toHexString(nextInt);
				if(1 == intString.length())
				{
					retv.append("0").append(intString);
				}	
				else
				{	
					retv.append(intString);
				}
			}
		}
		
		return retv.toString();	
	}


	/**
	 * Split a FIX string, with embedded escape sequences, into a byte array
	 * with specific encoding. <br>
	 * This routine will split the string into a byte array that starts with the
	 * length byte, followed by characters. <br>
	 * Escape characters are encoded as text strings with backslash (\) char
	 * followed by two hexadecimal digits. A single backslash is encoded as two
	 * backslash characters (\\).
	 * 
	 * @param inString
	 *            String of differently-encoded FIX characters.
	 * @param maxFixLen
	 *            The largest allowed length of the FIX string, includes length
	 *            byte.
	 */
	public static byte[] convertFixStringFromAscii(String inString, int maxFixLen)
	{
		// Each input character yields at most one byte, so the input length bounds the output.
		byte pbString[] = new byte[ inString.length() ];
		
		int	index;
		int putPtr = 0;
		for( index = 0; index < inString.length(); index++ )
		{
			char nextChar = inString.charAt(index);
			if(nextChar == '\\')
			{
				++index;	// Get past the backslash
				int dataByte = 0;
				
				try
				{
					// \41 gives byte 0x41. In \\ the pair starting at the second backslash is not
					// hex, so one backslash is kept and scanning resumes after it. A backslash
					// near the end falls into the bounds handler.
					dataByte = Integer.parseInt(inString.substring(index, index + 2), 16);
					pbString[ putPtr++ ] = (byte)(dataByte & 0xFF);
					++index;	// Add two then ++ in the for loop.
				}
				catch(StringIndexOutOfBoundsException soobe)
				{
					//Back up, a bogus two byte hex representation at the end.
					if( index < inString.length() )	
					{
						pbString[ putPtr++ ] = (byte)inString.charAt( index );
					}
				}			
				catch(NumberFormatException nfe)
				{
					//Not a hex pair, take the character as is.
					pbString[ putPtr++ ] = (byte)inString.charAt( index );
				}			
			}
			else
			{
				pbString[ putPtr++ ] = (byte)nextChar;
			}
		}

		// Check to see which is smaller, that we put in the pbString or the 
		// fixLen param.
		if( (putPtr+1) > maxFixLen)
		{
			// Truncates so the result fits maxFixLen, counting the length byte. The length byte
			// then stores putPtr modulo 256.
			putPtr = maxFixLen - 1;		// Add one for the length byte!
		}
		
		byte[] fixItem = new byte[ putPtr + 1 ];
		fixItem[0] = (byte)(putPtr & 0xFF);
		for(index = 1; index <= putPtr; index++ )
		{
			fixItem[index] = pbString[index-1];
		}
		
		return fixItem;
	}

	/**
	 * Format an element (and any children) for display.
	 * <p>
	 * This routine will start with an indent column, output an elements name
	 * and then the valie or the elements childrens names. If there are children
	 * these are indented.
	 * <p>
	 * If the element is a ListElem or MapElem then more than one line may be
	 * output.
	 * 
	 * @param indent
	 *            The indent string at the start of the line.
	 * @param element
	 *            The element to display details for.
	 * 
	 * @return The string for display
	 */
	public static String getDisplay( String indent, core.Element element )
	{
		String name = element.getClass().getName();
		// The simple class name, for example "ListElem".
		String type = name.substring( name.lastIndexOf( "." ) + 1, name.length() );

		String s = type + ": ";
		if ( element instanceof core.ListElem || element instanceof core.MapElem )
		{
			s += "\n";
			core.ElementIterator it = element.iterator();
			while ( it.hasNext() )
			{
				// Each level of children is indented 2 more spaces. No newline follows the last
				// child.
				s += (indent + "  " + it.nextName() + " - " + getDisplay( indent + "  ", it.next() )) + (it.hasNext() ? "\n" : "");
			}
		}
		else
		{
			s += element.stringValue();
		}
		return (s);
	}
}
