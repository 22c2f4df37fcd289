/*
 * Opens the list's popup menu from the keyboard beside the selected row, but only when both the
 * list and the menu have items.
 */
package com.dranotia.util;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class ContextMenuAction extends AbstractAction {
	
	private final JPopupMenu contextMenu;
	private final MVPList list;
	
	ContextMenuAction(MVPList list, JPopupMenu contextMenu) {
		super();
		this.contextMenu = contextMenu;
		this.list = list;
		initComponents (list);
	}
	
	private void initComponents(MVPList list) {
	}
	
	public void actionPerformed(ActionEvent event) {

		if(list.getModel().getSize() > 0 && contextMenu.getComponentCount() > 0) {
			
			int selectedIndex = list.getSelectedIndex();
			// With no selection, row 0 is selected first, so that indexToLocation gets a valid
			// index and the menu acts on a row.
			if (selectedIndex == -1) {
				selectedIndex = 0;
				list.setSelectedIndex(selectedIndex);
			}
			Point point = list.indexToLocation(selectedIndex);
			// The menu opens at the top of the selected row, a quarter of the list's width in; a
			// list 200 pixels wide puts it at x 50.
			contextMenu.show(list, list.getWidth()/4, point.y);
		}
	}
	
}
