package com.dranotia.util;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Label text that wraps at word boundaries to the width it is given.
 */
public class WrappedLabel extends JTextArea
{
  public WrappedLabel(String text)
  {
    super(text);
    setEditable(false);
    setFocusable(false);
    setOpaque(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    // Label font and no border make the text area look like a JLabel.
    setFont(UIManager.getFont("Label.font"));
    setBorder(null);
  }
}
