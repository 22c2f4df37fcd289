package com.dranotia.ctt.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Various conversion functions
 */
public final class Convert {

	/**
	 * Prevent instantiation of this class.
	 */
	private Convert() {
	}

	/**
	 * Takes a <code>String</code> and changes the first character to upper case.
	 * 
	 * @param input
	 *            the input <code>String</code>
	 * 
	 * @return the converted <code>String</code>.
	 */
	public static String firstToUpperCase(final String input) {
		// An empty input throws StringIndexOutOfBoundsException, because there is no first
		// character to change.
		final StringBuilder sb = new StringBuilder(input);
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

	/**
	 * Takes a <code>String</code> and removes all occurrences of the specified character.
	 * 
	 * @param input
	 *            the input <code>String</code>
	 * @param characterToStrip
	 *            the character to remove.
	 * 
	 * @return the converted <code>String</code>.
	 */
	public static String stripCharacter(final String input, final char characterToStrip) {
		final StringBuilder sb = new StringBuilder();

		final int length = input.length();
		for (int i = 0; i < length; i++) {
			final char c = input.charAt(i);
			if (c != characterToStrip) {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * Converts a <code>String</code> representation of a hex string into a byte array.
	 * 
	 * @param hexData
	 *            the string of hex digits
	 * 
	 * @return a byte array.
	 * 
	 * @pre. hexData != null
	 */
	public static byte[] hexStringToByteArray(final String hexData) {
		int count = 0;
		// Two hex digits make one byte, so length / 2 is the largest possible result. Characters
		// that are not hex digits are skipped, so the array may be trimmed below.
		final byte[] byteData = new byte[hexData.length() / 2];
		final char[] chars = hexData.toCharArray();

		int charIndex = 0;
		int firstHalf = -1;
		while (charIndex < hexData.length()) {
			final int value = Character.digit(chars[charIndex++], 16);

			// Separators such as spaces or colons are skipped, and digits are paired across them.
			// For example, "0A:FF" gives {0x0A, (byte) 0xFF}. A trailing unpaired digit is
			// dropped.
			if (value >= 0) {
				if (firstHalf == -1) {
					firstHalf = value;
				} else {
					byteData[count++] = (byte) ((firstHalf * 16) + (value));
					firstHalf = -1;
				}
			}
		}

		// The array is trimmed only when skipped characters or an odd digit left it partly filled.
		if (byteData.length > count) {
			final byte[] dest = new byte[count];
			for (int i = 0; i < count; i++) {
				dest[i] = byteData[i];
			}

			return dest;
		}

		return byteData;
	}

	/**
	 * Converts a byte array into a <code>String</code> representation of a hex string.
	 * 
	 * @param data
	 *            the byte array
	 * 
	 * @return a <code>String</code> representation of a hex string.
	 * 
	 * @pre. data != null
	 */
	public static String byteArrayToHexString(final byte[] data) {
		return byteArrayToHexString(data, 0, data.length);
	}

	/**
	 * Converts a portion of a byte array into a <code>String</code> representation of a hex string.
	 * 
	 * @param data
	 *            the byte array
	 * @param start
	 *            the offset within the array to start
	 * @param length
	 *            the number of bytes of the array to convert
	 * 
	 * @return a <code>String</code> representation of a hex string.
	 * 
	 * @pre. data != null
	 * @pre. start >= 0
	 * @pre. length >= 0
	 * @pre. start + length <= data.length
	 */
	public static String byteArrayToHexString(final byte[] data,
	                                          final int start,
	                                          int length) {
		final StringBuilder hexString = new StringBuilder();

		// The length is clamped to the bytes left after start, so a length that is too large does
		// not index past the array. A negative start is not guarded here.
		if (length > data.length - start) {
			length = data.length - start;
		}
		for (int i = start; i < start + length; i++) {
			// The mask stops sign extension. Without it, (byte) -1 would print as "FFFFFFFF"
			// instead of "FF".
			final int val = data[i] & 0xFF;
			final String byteString = Integer.toHexString(val).toUpperCase();
			// Bytes below 0x10 are padded to two digits, so 0x0A becomes "0A". This keeps the
			// output at two characters per byte, which hexStringToByteArray can parse back.
			hexString.append(Format.pad(byteString, '0', 2, true));
		}

		return hexString.toString();
	}

	/**
	 * Converts an IP address byte array into a <code>String</code> representation of an IP address.
	 * 
	 * @param data
	 *            the byte array
	 * 
	 * @return a <code>String</code> representation of a IP address.
	 * 
	 * @pre. data != null
	 */
	public static String byteArrayToIpAddressString(final byte[] data) {
		String address = "";

		try {
			// With fewer than 4 bytes the index fails before the assignment runs, so the method
			// returns "". Bytes after the fourth are ignored.
			address = address + (data[0] & 0xFF) + "." + (data[1] & 0xFF) + "." + (data[2] & 0xFF) + "."
			        + (data[3] & 0xFF);
		} catch (final IndexOutOfBoundsException ex) {
		}

		return address;
	}

	/**
	 * Converts an IP address <code>String</code> into a byte array representation.
	 * 
	 * @param ipAddress
	 *            the <code>String</code> representation of an IP address
	 * 
	 * @return a byte array.
	 * 
	 * @pre. ipAddress != null
	 */
	public static byte[] ipAddressStringTobyteArray(final String ipAddress) {
		// On a parse failure or a missing octet, the octets read so far stay set and the rest stay
		// 0. The cast keeps only the low 8 bits, so "200" is stored as (byte) -56 and "256" as 0.
		final byte[] ipBytes = new byte[4];
		try {
			final StringTokenizer tokenizer = new StringTokenizer(ipAddress, ".");
			ipBytes[0] = (byte) Integer.parseInt(tokenizer.nextToken());
			ipBytes[1] = (byte) Integer.parseInt(tokenizer.nextToken());
			ipBytes[2] = (byte) Integer.parseInt(tokenizer.nextToken());
			ipBytes[3] = (byte) Integer.parseInt(tokenizer.nextToken());
		} catch (final NumberFormatException ex) {
		} catch (final NoSuchElementException ex) {
		}

		return ipBytes;
	}

	/**
	 * Converts a byte array into an integer.
	 * 
	 * @param data
	 *            the byte array
	 * @param size
	 *            the number of bytes of the array to convert
	 * 
	 * @return a integer representation of the byte array.
	 * 
	 * @pre. data != null
	 * @pre. size >= 0
	 * @pre. size <= data.length
	 */
	public static int byteArrayToInt(final byte[] data, final int size) {
		return byteArrayToInt(data, 0, size);
	}

	/**
	 * Converts a portion of a byte array into an integer.
	 * 
	 * @param data
	 *            the byte array
	 * @param offset
	 *            the offset within the array to start
	 * @param size
	 *            the number of bytes of the array to convert
	 * 
	 * @return a integer representation of the byte array.
	 * 
	 * @pre. data != null
	 * @pre. offset >= 0
	 * @pre. size >= 0
	 * @pre. offset + size <= data.length
	 */
	public static int byteArrayToInt(final byte[] data, final int offset, final int size) {
		int value = 0;

		// The bytes are big-endian: {0x01, 0x02} gives 258. Reading stops quietly at the end of
		// the array. With more than 4 bytes, the earlier bytes are shifted out of the int.
		for (int i = 0; (offset + i) < data.length && i < size; i++) {
			value = value << 8 | (data[offset + i] & 0xff);
		}

		return value;
	}

	/**
	 * Converts a byte array into a long.
	 * 
	 * @param data
	 *            the byte array
	 * @param size
	 *            the number of bytes of the array to convert
	 * 
	 * @return a long representation of the byte array.
	 * 
	 * @pre. data != null
	 * @pre. size >= 0
	 * @pre. size <= data.length
	 * @pre. size <= 8
	 */
	public static long byteArrayToLong(final byte[] data, final int size) {
		return byteArrayToLong(data, 0, size);
	}

	/**
	 * Converts a portion of a byte array into a long.
	 * 
	 * @param data
	 *            the byte array
	 * @param offset
	 *            the offset within the array to start
	 * @param size
	 *            the number of bytes of the array to convert
	 * 
	 * @return a long representation of the byte array.
	 * 
	 * @pre. data != null
	 * @pre. offset >= 0
	 * @pre. size >= 0
	 * @pre. offset + size <= data.length
	 * @pre. size <= 8
	 */
	public static long byteArrayToLong(final byte[] data,
	                                   final int offset,
	                                   final int size) {
		long value = 0;

		for (int i = 0; (offset + i) < data.length && i < size; i++) {
			// This is the same big-endian fold as byteArrayToInt. With more than 8 bytes, the
			// leading bytes are lost.
			value = value << 8 | (data[offset + i] & 0xff);
		}

		return value;
	}

	/**
	 * Converts an integer to a byte array representation.
	 * 
	 * @param value
	 *            the integer value to convert
	 * @param size
	 *            the size of the array to return
	 * 
	 * @return a byte array.
	 * 
	 * @pre. size >= 0
	 * @pre. size <= 4
	 */
	public static byte[] intToByteArray(int value, final int size) {
		final byte[] dest = new byte[size];

		// The low byte goes last (big-endian): 258 with size 2 gives {0x01, 0x02}. A size below 4
		// drops the high bytes. The unsigned shift fills any extra leading bytes with 0, even for
		// negative values.
		for (int i = 1; i <= size; i++) {
			dest[size - i] = (byte) (value & 0xff);

			// Move to the next byte:
			value >>>= 8;
		}

		return dest;
	}

	/**
	 * Converts a byte array into an integer.
	 * 
	 * @param data
	 *            the byte array
	 * @param size
	 *            the number of bytes of the array to convert
	 * 
	 * @return a integer representation of the byte array.
	 * 
	 * @pre. data != null
	 * @pre. size >= 0
	 * @pre. size <= data.length
	 */
	public static int byteArrayToLittleEndianInt(final byte[] data, final int size) {
		return byteArrayToLittleEndianInt(data, 0, size);
	}

	/**
	 * Converts a portion of a byte array into an integer.
	 * 
	 * @param data
	 *            the source byte array
	 * @param offset
	 *            the offset within the array to start
	 * @param size
	 *            the number of bytes of the array to convert
	 * 
	 * @return a integer representation of the byte array.
	 * 
	 * @pre. data != null
	 * @pre. offset >= 0
	 * @pre. size >= 0
	 * @pre. offset + size <= data.length
	 * @pre. size <= 4
	 */
	public static int byteArrayToLittleEndianInt(final byte[] data,
	                                             final int offset,
	                                             final int size) {
		int value = 0;

		for (int i = 1; ((offset + i) <= data.length) && (i <= size); i++) {
			// The bytes are read from offset + size - 1 down to offset, so the first byte ends up
			// least significant. For example, {0x02, 0x01} gives 258.
			value = value << 8 | (data[offset + size - i] & 0xff);
		}

		return value;
	}

	/**
	 * Converts an integer to a byte array representation.
	 * 
	 * @param theInt
	 *            the integer value to convert
	 * @param size
	 *            the size of the array to return
	 * 
	 * @return a byte array.
	 * 
	 * @pre. 0 <= size <= 4
	 */
	public static byte[] littleEndianIntToByteArray(int theInt, final int size) {
		final byte[] dest = new byte[size];

		// The low byte goes first: 258 with size 2 gives {0x02, 0x01}. This is the inverse of
		// byteArrayToLittleEndianInt.
		for (int i = 0; i < size; i++) {
			int value = theInt & 0xff;
			dest[i] = (byte) value;
			theInt >>>= 8;
		}
		return dest;
	}

	/**
	 * Converts a byte array to a <code>String</code> assuming that the bytes supplied are Unicode. The end of the string
	 * will be determined by the first pair of bytes containing zeros.
	 * 
	 * @param data
	 *            the source byte array
	 * 
	 * @return a <code>String</code>.
	 * 
	 * @pre. data != null
	 */
	public static String unicodeByteArrayToString(final byte[] data) {
		final StringBuilder sb = new StringBuilder(data.length / 2);

		try {
			// Loop till we find a null:
			int index = 0;
			while (index < data.length) {
				// Each pair is read as little-endian UTF-16: the low byte first, then the high
				// byte. The high byte is not masked, but the char cast keeps only 16 bits, so sign
				// extension does not leak into the result. With an odd length, the last byte has
				// no partner and is dropped via the caught exception.
				final char c = (char) (data[index + 1] << 8 | (data[index] & 0xff));
				if (c == '\0') {
					break;
				} else {
					sb.append(c);
				}
				index += 2;
			}
		} catch (final ArrayIndexOutOfBoundsException ex) {
			// If we get this exception we were unable to find a trailing zero. That means the string is
			// not zero terminated - this is a valid case:
		}

		return sb.toString();
	}

	/**
	 * Converts a <code>String</code> to a byte array representation.
	 * 
	 * @param s
	 *            the <code>String</code> to convert
	 * @param size
	 *            the size of the array
	 * 
	 * @return a byte array.
	 * 
	 * @pre. s != null
	 * @pre. size >= 0
	 */
	public static byte[] stringToUnicodeByteArray(final String s, final int size) {
		assert (s != null) : "s was null";
		assert (size >= 0) : "length cannot be negative";

		final byte[] result = new byte[size];

		// At most size / 2 characters fit, so longer strings are truncated. With an odd size, the
		// final byte stays 0.
		char[] chars = new char[s.length() < size / 2 ? s.length() : size / 2];
		s.getChars(0, chars.length, chars, 0);

		int i = 0;
		for (int j = 0; j < chars.length; j++) {
			char char1 = chars[j];
			// The low byte is written first, matching what unicodeByteArrayToString reads.
			result[i++] = (byte) (char1 & 0xff);
			result[i++] = (byte) (char1 >> 8);
		}

		for (int j = i; j < result.length; j++) {
			result[j] = (byte) 0;
		}

		return result;
	}

	/**
	 * Converts an integer IP address to a string.
	 * 
	 * @param address
	 *            a IP address in the form of an integer
	 * 
	 * @return a string representation of an IP address.
	 */
	public static String intAddressToString(final int address) {
		// Right shift of 24 bits with no sign extension always gives the first octet:
		final int first = address >>> 24;

		// The second octet is calculated like the first but the first octet needs to
		// be removed after the shift:
		final int second = (address >>> 16) - (first << 8);

		// The third octet is calculated the same way but the first two
		// octets need to be removed:
		final int third = (address >>> 8) - (second << 8) - (first << 16);

		// The fourth octet is calculated the same way but the first three
		// octets need to be removed:
		final int fourth = address - (third << 8) - (second << 16) - (first << 24);

		return "" + first + "." + second + "." + third + "." + fourth;
	}

	/**
	 * Converts a <code>String</code> IP address to an integer.
	 * 
	 * @param address
	 *            a IP address in the form of a <code>String</code>
	 * 
	 * @return a integer representation of an IP address.
	 * 
	 * @pre. address != null
	 */
	public static int stringAddressToInt(final String address) {
		assert (address != null) : "address was null";

		StringTokenizer tokenizer = new StringTokenizer(address, ".");
		// The first octet is shifted into the sign bit, so addresses of 128.x.x.x and above give a
		// negative int. A missing octet throws NoSuchElementException, and a non-numeric one
		// throws NumberFormatException.
		return (Integer.parseInt(tokenizer.nextToken()) << 24)
		       + (Integer.parseInt(tokenizer.nextToken()) << 16)
		       + (Integer.parseInt(tokenizer.nextToken()) << 8)
		       + Integer.parseInt(tokenizer.nextToken());
	}

	/**
	 * Converts a <code>String</code> IP address to an long.
	 * 
	 * @param address
	 *            a IP address in the form of a <code>String</code>
	 * 
	 * @return a long representation of an IP address.
	 * 
	 * @pre. address != null
	 */
	public static long stringAddressToLong(final String address) {
		assert (address != null) : "address was null";

		int ipInt = stringAddressToInt(address);
		return byteArrayToLong(intToByteArray(ipInt, 4), 4);
	}
}
