package com.dranotia.clientui.filter;

import java.awt.Insets;

import javax.swing.JButton;

class InsetButton extends JButton {

	// Fixed padding around the label.
	public Insets getInsets() {
		// A new Insets object is returned on each call so callers cannot alter a shared instance.
		return new Insets(3, 8, 3, 8);
	} // getInsets

	InsetButton(String label) {
		super(label);
	} // construct InsetButton
} // class InsetButton
