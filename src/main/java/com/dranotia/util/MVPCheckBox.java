package com.dranotia.util;

import javax.swing.JCheckBox;

/**
 * Check box whose text is looked up from the label resources by its id.
 */
public class MVPCheckBox extends JCheckBox
{
	LabelResource _labels = LabelResourceManager.getLabelResource("Label");

	public void setTextLiteral(String text)
	{
		super.setText(text);
	}

	public void setText(String label)
	{
		// An empty or null label, or missing label resources, sets the text as given and sets no
		// accessible info.
		if (_labels == null || label == null || label.length() == 0)
		{
			super.setText(label);
			return;
		}
		super.setText(_labels.getString(label));
		AccessibilityHelper.setAccessibleInfo(label, true, this);
	}

	public MVPCheckBox(String label)
	{
		super();
		setText(label);
	}

	public MVPCheckBox(String label, boolean selected)
	{
		this(label);
		setSelected(selected);
	}
}
