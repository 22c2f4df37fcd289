package com.dranotia.util;

import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text of an address field. It takes only the characters the allowed kinds of address use:
 * IP (digits and dots; with ranges also '-' and '*'), host names (letters, digits, '-', '.', '_')
 * and IPX (network:node in hexadecimal). White space is dropped.
 */
public class AddressDocument extends PlainDocument
{
	/**
	 * Each flag enables one kind of address, and a character is kept if any enabled kind allows
	 * it.
	 */
	boolean _ip, _hostName, _ipx, _range;

	public AddressDocument(boolean ip, boolean hostName, boolean ipx)
	{
		this(ip, hostName, ipx, false);
	}

	public AddressDocument(boolean ip, boolean hostName, boolean ipx, boolean range)
	{
		_ip = ip;
		_hostName = hostName;
		_ipx = ipx;
		_range = range;
	}

	/**
	 * With host names enabled, '-' passes even when ranges are off, and letters pass even when IP
	 * is the only other kind.
	 */
	boolean accepts(char c)
	{
		if (Character.isWhitespace(c))
			return false;
		if (_hostName && (Character.isLetterOrDigit(c) || c == '-' || c == '.' || c == '_'))
			return true;
		if (_ip && (Character.isDigit(c) || c == '.' || (_range && (c == '-' || c == '*'))))
			return true;
		return _ipx && (Character.digit(c, 16) >= 0 || c == ':');
	}

	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		if (text == null)
			return;
		StringBuffer kept = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
			if (accepts(text.charAt(i)))
				kept.append(text.charAt(i));
		super.insertString(offset, kept.toString(), attributes);
	}

	String text()
	{
		try
		{
			return getText(0, getLength());
		}
		catch (BadLocationException e)
		{
			return "";
		}
	}

	/** Four dot-separated parts 0..255 (with ranges: a part may be '*'; "a-b" two such addresses). */
	public boolean isValidIP()
	{
		String text = text();
		int dash = _range ? text.indexOf('-') : -1;
		if (dash >= 0)
			return isIP(text.substring(0, dash)) && isIP(text.substring(dash + 1));
		return isIP(text);
	}

	boolean isIP(String text)
	{
		// StringTokenizer skips empty tokens, so empty parts must be rejected here or "1..2.3.4"
		// would count as four parts.
		if (text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0)
			return false;
		StringTokenizer parts = new StringTokenizer(text, ".");
		if (parts.countTokens() != 4)
			return false;
		while (parts.hasMoreTokens())
		{
			String part = parts.nextToken();
			if (_range && part.equals("*"))
				continue;
			try
			{
				int value = Integer.parseInt(part);
				// At most three digits, so "010" passes and "0010" fails although both parse to a
				// value in range.
				if (part.length() > 3 || value < 0 || value > 255)
					return false;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return true;
	}

	/** Dot-separated labels of letters, digits and '-', starting with a letter or digit. */
	public boolean isValidHostName()
	{
		String text = text();
		// The whole name is limited to 255 characters, and each label below to 63.
		if (text.length() == 0 || text.length() > 255 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0)
			return false;
		StringTokenizer labels = new StringTokenizer(text, ".");
		while (labels.hasMoreTokens())
		{
			String label = labels.nextToken();
			if (label.length() > 63 || !Character.isLetterOrDigit(label.charAt(0)) || label.endsWith("-"))
				return false;
		}
		return true;
	}

	/** network:node, up to 8 and 12 hexadecimal digits. */
	public boolean isValidIPX()
	{
		String text = text();
		int colon = text.indexOf(':');
		// A colon at index 0 or none at all (-1) fails; the network part is 1 to 8 characters and
		// the node part 1 to 12.
		if (colon <= 0 || colon > 8 || text.length() - colon - 1 < 1 || text.length() - colon - 1 > 12)
			return false;
		return text.indexOf(':', colon + 1) < 0;
	}

	/** The IP text with leading zeros of each part dropped ("010.001.1.1" -> "10.1.1.1"); other text unchanged. */
	public String getValidatedTextForIP()
	{
		String text = text();
		if (!isValidIP())
			return text;
		StringBuffer result = new StringBuffer();
		StringBuffer part = new StringBuffer();
		for (int i = 0; i <= text.length(); i++)
		{
			// The loop runs one step past the end with a '.' sentinel so the last part is flushed
			// like the others.
			char c = i < text.length() ? text.charAt(i) : '.';
			if (Character.isDigit(c))
			{
				part.append(c);
				continue;
			}
			if (part.length() > 0)
			{
				// The lookahead keeps the last digit, so "000" becomes "0", not an empty part.
				String digits = part.toString().replaceFirst("^0+(?=.)", "");
				result.append(digits);
				part.setLength(0);
			}
			if (i < text.length())
				result.append(c);
		}
		return result.toString();
	}
}
