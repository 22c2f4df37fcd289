package com.dranotia.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Text of a MAC address (UAA/LAA) field: hexadecimal digits only, upper case, at most 12. */
public class MACAddressDocument extends PlainDocument
{
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		if (text == null)
			return;
		StringBuffer kept = new StringBuffer();
		// The cap counts kept characters, so pasting 20 hex digits into an empty field keeps the
		// first 12, and non-hex characters are dropped without counting.
		for (int i = 0; i < text.length() && getLength() + kept.length() < 12; i++)
			if (Character.digit(text.charAt(i), 16) >= 0)
				kept.append(Character.toUpperCase(text.charAt(i)));
		super.insertString(offset, kept.toString(), attributes);
	}
}
