package com.dranotia.util;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** A combo box whose preferred width does not grow past MAX_WIDTH with long entries. */
public class LimitedWidthComboBox extends JComboBox
{
	static final int MAX_WIDTH = 250;

	public LimitedWidthComboBox()
	{
		super();
	}

	public LimitedWidthComboBox(ComboBoxModel model)
	{
		super(model);
	}

	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// Only the width is capped. A preferred 400x24 becomes 250x24, and a 120-wide box stays
		// 120.
		return new Dimension(Math.min(size.width, MAX_WIDTH), size.height);
	}
}
