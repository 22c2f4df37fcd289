/*
 * Runnable that stores a cell component, built off the event thread, into one column of a row
 * renderer, then refreshes that row in the sorted model and notifies the owning table.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.util.SortedTableModel;

import javax.swing.JComponent;

class ComponentUpdate implements Runnable {
    private final SingleDeviceSettingsTable.SingleTableRowRenderer rowRenderer;

    private final int sortedColumn;

    private final JComponent component;

    private final SingleDeviceSettingsTable table;

    public void run() {
        // Replaces the unknown placeholder that was set before the fetch was posted.
        rowRenderer._components[sortedColumn] = component;
        ((SortedTableModel) table._table.getModel()).update(rowRenderer);
        table.stateChanged(null);
    }

    ComponentUpdate(SingleDeviceSettingsTable owner, SingleDeviceSettingsTable.SingleTableRowRenderer renderer, int column, JComponent cmp) {
        sortedColumn = column;
        component = cmp;
        rowRenderer = renderer;
        table = owner;
    }
}
