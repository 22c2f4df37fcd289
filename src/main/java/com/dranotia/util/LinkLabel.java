package com.dranotia.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Text shown as a hyperlink; a click fires its action command to the action listeners.
 */
public class LinkLabel extends JButton
{
  public LinkLabel(String text)
  {
    super(text);
    // Border, fill, focus ring and margin are turned off so that only the blue text shows.
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setMargin(new Insets(0, 0, 0, 0));
    setForeground(Color.blue);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
}
