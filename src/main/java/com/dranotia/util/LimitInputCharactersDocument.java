/*
 * Caps the document length by checking each insertion against the limit first.
 */
package com.dranotia.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that refuses input beyond a maximum number of characters.
 */
public class LimitInputCharactersDocument extends PlainDocument
{
  int _limit;

  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {
    // An insertion past the limit is dropped whole: limit 5, length 3, inserting "abc" adds
    // nothing.
    if (text != null && getLength() + text.length() <= _limit)
      super.insertString(offset, text, attributes);
  }

  public LimitInputCharactersDocument(int limit)
  {
    _limit = limit;
  }
}
