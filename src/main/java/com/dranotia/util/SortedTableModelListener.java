package com.dranotia.util;

/** Told when a SortedTableModel is sorted on another column or direction. */
public interface SortedTableModelListener
{
	/**
	 * This is called before the rows are re-sorted, so row indices still follow the previous
	 * order.
	 */
	void sortedColumnChanged(SortedTableModel model, int column, boolean ascending);
}
