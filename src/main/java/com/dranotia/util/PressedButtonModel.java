package com.dranotia.util;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

/** A button model that stays pressed while selected, so a plain button in a ButtonGroup acts as a radio button. */
public class PressedButtonModel extends JToggleButton.ToggleButtonModel
{
	public boolean isPressed()
	{
		// While selected, the button keeps its pressed look even after the mouse is released.
		return super.isPressed() || isSelected();
	}

	public boolean isArmed()
	{
		return super.isArmed() || isSelected();
	}

	/** The release that selects the button still counts as pressed above, so its action is fired here. */
	public void setPressed(boolean b)
	{
		boolean wasSelected = isSelected();
		super.setPressed(b);
		// Fires only when this release turns the button from unselected to selected, so releasing
		// a button that is already selected adds no action.
		if (!b && !wasSelected && isSelected())
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), EventQueue.getMostRecentEventTime(), 0));
	}
}
