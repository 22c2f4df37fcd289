package com.dranotia.clientui.device.settings;

import com.dranotia.util.SortedTableModel;

import javax.swing.JComponent;

/**
 * Puts a component into a row and refreshes the table.
 */
class MultipleDeviceSettingsTable$7
    implements Runnable 
{
    private final MultipleDeviceSettingsTable$6 parent;

    private final int sortedColumn;

    private final JComponent component;

    private final MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer;

    private final MultipleDeviceSettingsTable table;

    /** 
     * @param owner the runnable that creates this one.
     * @param column the column in the row that receives the component.
     * @param comp JComponent to be inserted into the row.
     */
    MultipleDeviceSettingsTable$7(MultipleDeviceSettingsTable$6 owner, int column, JComponent comp)
    {
		super();
        sortedColumn = column;
        component = comp;
        parent = owner;
        renderer = parent.renderer;
        table = renderer.table;
    }

	public void run()
	{
		renderer._components[sortedColumn] = component;
		((SortedTableModel) table._table.getModel()).update(renderer);
		table.stateChanged(null);
	}

}
