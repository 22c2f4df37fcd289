package com.dranotia.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A document that drops every white-space character typed or pasted into it. */
public class WhitespaceFilterDocument extends PlainDocument
{
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		// Null text is ignored. The \s pattern covers spaces, tabs and line breaks, so pasted
		// multi-line text is joined up.
		if (text != null)
			super.insertString(offset, text.replaceAll("\\s", ""), attributes);
	}
}
