package com.dranotia.util;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

/**
 * A check box for a setting shared by several devices: besides checked (state 1, value onValue) and
 * unchecked (state 0, value offValue) it has an indeterminate state (-1) while the devices disagree.
 * A user's click marks it "Changed".
 */
public class MDCheckBox extends JCheckBox
{
	String _onValue, _offValue;
	int _state = -1;

	public MDCheckBox(String onValue, String offValue, String text)
	{
		super(text);
		_onValue = onValue;
		_offValue = offValue;
		clearState();
	}

	public void clearState()
	{
		_state = -1;
		// Calls super directly so the state stays -1 instead of becoming 0 through the override
		// below.
		super.setSelected(false);
		setFont(getFont().deriveFont(java.awt.Font.ITALIC));
		// Only a user click sets the Changed mark again; a programmatic setSelected does not.
		putClientProperty("Changed", null);
	}

	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		_state = selected ? 1 : 0;
		setFont(getFont().deriveFont(java.awt.Font.PLAIN));
	}

	/** 1 checked, 0 unchecked, -1 indeterminate. */
	public int getState()
	{
		return _state;
	}

	/** The value of the current state, null while indeterminate. */
	public String getValue()
	{
		return _state == -1 ? null : _state == 1 ? _onValue : _offValue;
	}

	protected void fireActionPerformed(ActionEvent event)
	{
		// Runs on a user click after the toggle, so isSelected already holds the new value.
		_state = isSelected() ? 1 : 0;
		setFont(getFont().deriveFont(java.awt.Font.PLAIN));
		putClientProperty("Changed", Boolean.TRUE);
		super.fireActionPerformed(event);
	}
}
