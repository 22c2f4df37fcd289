package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.ConvSortedTable;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Tables of items whose cells may be edited in place. Only the cell renderer is used here.
 */
class MethodItemTable
{
    /**
     * Draws a cell's value as text. A subclass says which columns can be edited and builds the
     * editor of such a column (null: none).
     */
    abstract static class EditableTableRenderer extends DefaultTableCellRenderer
    {
        /**
         * Taken per column index; a column that returns true is one whose editor
         * createColumnEditor builds.
         */
        public abstract boolean isEditable(int column);

        protected abstract JComponent createColumnEditor(ConvSortedTable table, TableColumn column);
    }
}
