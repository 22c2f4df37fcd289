package com.dranotia.util;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box of the accessible widget set.
 */
public class MVPComboBox extends JComboBox
{
	public MVPComboBox(ComboBoxModel model)
	{
		super(model);
	}

	/**
	 * Items are shown in array order; a non-empty array preselects the first.
	 */
	public MVPComboBox(Object[] items)
	{
		super(items);
	}
}
