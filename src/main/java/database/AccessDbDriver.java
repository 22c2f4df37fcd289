package database;

import java.util.StringTokenizer;

/**
 * Converts objectModel column data type to access.
 *
 *
 */
public class AccessDbDriver extends DbDriverImpl
{
	/**
	 * Maps a type string such as "NUMBER(4)" by its digit count: 9 to 5 digits give LONG, 4 gives
	 * SHORT, 3 to 1 give BYTE, and any other count gives DOUBLE. A NUMBER type with no digit count
	 * throws from nextToken or parseInt.
	 */
	protected String convertColumnType(String columnType)
	{
		// Handle numeric types
		if (columnType.startsWith("NUMBER"))
		{
			// Extract the number of digits
			StringTokenizer st = new StringTokenizer(columnType, " ()");
			// Skips the "NUMBER" token so the next token is the digit count.
			st.nextToken();
			int numDigits = Integer.parseInt(st.nextToken());
			switch (numDigits)
			{
				case 9:
					return "LONG";	// Map to longs
				case 8: case 7: case 6: case 5:
					return "LONG";	// Map to longs
				case 4:
					return "SHORT";
				case 3: case 2: case 1:
					return "BYTE";
			}

			// Any other number of digits is handled as a double
			return "DOUBLE";
		}

		// Handle character types
		if (columnType.startsWith("VARCHAR2"))
		{
			// Keeps everything after the 8-character "VARCHAR2" prefix, so "VARCHAR2(30)" becomes
			// "VARCHAR(30)".
			return "VARCHAR" + columnType.substring(8);
		}

		// Return passed in type as no match.
		return columnType;
	}

	/**
	 * Constructor
	 *
	 * @param name name of this database driver
	 */
    public AccessDbDriver(String name)
    {
        super(name);
    }
}
