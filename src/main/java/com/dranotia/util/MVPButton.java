package com.dranotia.util;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button whose text is looked up from the label resources by its id; an icon button keeps the id
 * for its accessible name and tool tip only.
 */
public class MVPButton extends JButton
{
	LabelResource _labels = LabelResourceManager.getLabelResource("Label");
	protected String _labelLookUpId;

	/**
	 * Sets the text value of the button, without localization.
	 */
	public void setTextLiteral(String text)
	{
		super.setText(text);
	}

	/**
	 * Sets the text of the button from the label with this id.
	 */
	public void setText(String label)
	{
		_labelLookUpId = label;
		// JButton's own constructor calls this override before _labels is assigned, so a null
		// _labels passes the id through unchanged.
		if (_labels == null || label == null || label.length() == 0)
		{
			super.setText(label);
			return;
		}
		super.setText(_labels.getString(label));
		// True marks a text button, unlike the false passed by the icon constructor.
		AccessibilityHelper.setAccessibleInfo(label, true, this);
	}

	public MVPButton(String label)
	{
		super();
		setText(label);
	}

	/**
	 * Button of a dialog's button row; the kind (1 confirms, 2 cancels, 4 applies) is only told
	 * by the callers, the button looks the same for every kind.
	 */
	public MVPButton(String label, int kind)
	{
		this(label);
	}

	public MVPButton(Icon icon, String label)
	{
		super(icon);
		_labelLookUpId = label;
		AccessibilityHelper.setAccessibleInfo(label, false, this);
	}
}
