package com.dranotia.clientui.messages;

import javax.swing.JLabel;

/**
 * Busy indicator a toolbar can hold (MarkVisionToolbar.addThrobber).
 */
public class Throbber extends JLabel
{
}
