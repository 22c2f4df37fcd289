package com.dranotia.util;

import javax.swing.JSlider;

/** A slider that shows its current value as its tool tip. */
public class CustomJSlider extends JSlider
{
	public CustomJSlider(int orientation, int min, int max, int value)
	{
		super(orientation, min, max, value);
		// Set once here because the listener fires only on later changes.
		setToolTipText(String.valueOf(value));
		addChangeListener(e -> setToolTipText(String.valueOf(getValue())));
	}
}
