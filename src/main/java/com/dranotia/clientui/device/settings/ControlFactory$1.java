package com.dranotia.clientui.device.settings;

import com.dranotia.util.LimitInputCharactersDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A document that accepts only characters listed in supportedCharacters, with the length limit
 * enforced by the superclass.
 */
class ControlFactory$1 extends LimitInputCharactersDocument
{
  private final String supportedCharacters;

  public void insertString(int i, String s, AttributeSet a) throws BadLocationException
  {
    // Reject the whole insertion if any character is not supported.
    for (int j = 0; j < s.length(); j++)
    {
      // Example: with characters "0123456789", pasting "12a" inserts nothing, including the "1"
      // and "2".
      if (supportedCharacters.indexOf(s.charAt(j)) == -1)
      {
        return;
      }
    }

    super.insertString(i, s, a);
  }

  ControlFactory$1(ControlFactory.VMTextFieldControl control, String characters, int maxLength)
  {
    // maxLength is handed to the superclass.
    super(maxLength);
    supportedCharacters = characters;
  }
}
