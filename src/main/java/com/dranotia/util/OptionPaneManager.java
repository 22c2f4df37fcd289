package com.dranotia.util;

import javax.swing.JOptionPane;

/**
 * Shows a message box for a task error; severity is the JOptionPane message type.
 */
public class OptionPaneManager
{
	public void showMessageDialog(String message, String title, int optionType, int severity)
	{
		// A null parent centres the dialog on a default frame, and the call blocks until the
		// dialog is closed.
		JOptionPane.showMessageDialog(null, message, title, severity);
	}
}
