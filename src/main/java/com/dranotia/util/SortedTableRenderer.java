package com.dranotia.util;

/** One row of a SortedTableModel: gives the row's cell values by column. */
public interface SortedTableRenderer
{
	Class getColumnClass(int column);
	/**
	 * This must not return null for the sort column, because the model sorts on its toString text.
	 */
	Object getValue(int column);
	boolean isEditable(int column);
	void setValue(int column, Object value);
}
