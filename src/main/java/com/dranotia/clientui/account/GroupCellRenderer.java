package com.dranotia.clientui.account;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the groups table.
 **/
class GroupCellRenderer extends DefaultTableCellRenderer
{

	/**
	 * Returns the value itself when it is a component, otherwise the
	 * default renderer, never drawn with focus.
	 *
	 * @param table The JTable instance
	 * @param value The value to assign to the cell
	 * @param isSelected true if cell is selected
	 * @param hasFocus ignored
	 * @param row The row of the cell to render
	 * @param column The column of the cell to render
	 *
	 * @return The component used for drawing the cell
	 **/
	public Component getTableCellRendererComponent(JTable table, Object value,
						boolean isSelected, boolean hasFocus,
						int row, int column)
	{
		// Components passed as values are drawn as they are, so the table must not share one
		// component instance across cells that need different states.
		Component component;
		if (value instanceof java.awt.Component)
		{
			component = (Component)value;
		}
		else
		{
			// Focus is always passed as false so no cell draws a focus border.
			component = super.getTableCellRendererComponent(table, value,
										isSelected, false, row, column);
		}
		// Cells follow the table's enabled state, greying out when the table is disabled.
		component.setEnabled(table.isEnabled());
		return component;
	}
}
