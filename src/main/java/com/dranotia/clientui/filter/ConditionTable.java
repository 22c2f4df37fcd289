/*
 * Makes a JTable report a preferred viewport height of at least
 * AdvancedFilterPanel.MINIMUM_TABLEHEIGHT, keeping the width from its preferred size.
 */
package com.dranotia.clientui.filter;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class ConditionTable extends JTable {

	// Keep the viewport at least MINIMUM_TABLEHEIGHT high.
	public Dimension getPreferredScrollableViewportSize() {
		Dimension currentDim = getPreferredSize();
		// With the minimum at 200, a preferred height of 60 becomes 200, while 250 stays 250.
		currentDim.height = (currentDim.height >= AdvancedFilterPanel.MINIMUM_TABLEHEIGHT) ? currentDim.height
				: AdvancedFilterPanel.MINIMUM_TABLEHEIGHT;
		return currentDim;
	}

	ConditionTable(TableModel incomingTableModel) {
		super(incomingTableModel);
	} // construct ConditionTable
} // class ConditionTable
