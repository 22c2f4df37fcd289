package com.dranotia.util;

/** A number spinner between a minimum and a maximum; getIntValue gives the minimum while the field is empty or unreadable. */
public class MVPNumberSpinner extends Spinner
{
	public MVPNumberSpinner(int min, int max)
	{
		super(min, max);
	}

	public int getIntValue()
	{
		try
		{
			return getValue();
		}
		catch (NumberFormatException e)
		{
			return getMinimum();
		}
	}

	public void setColumns(int columns)
	{
		// Only the text field's width changes; the range stays as built.
		_textField.setColumns(columns);
	}
}
