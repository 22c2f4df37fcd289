package com.dranotia.util;

import javax.swing.JToggleButton;

/** A button model that stays pressed while selected, so a plain button in a ButtonGroup acts as a radio button. */
public class PressedButtonModel extends JToggleButton.ToggleButtonModel
{
	public boolean isPressed()
	{
		return super.isPressed() || isSelected();
	}

	public boolean isArmed()
	{
		return super.isArmed() || isSelected();
	}
}
