package com.dranotia.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class ContextMenuMouseListener extends MouseAdapter {
	
	private final JPopupMenu contextMenu;
	private final MVPList list;
	
	ContextMenuMouseListener(MVPList list, JPopupMenu contextMenu) {
		super();
		this.contextMenu = contextMenu;
		this.list = list;
		initComponents (list);
	}
	
	private void initComponents(MVPList list) {
	}
	
	public void mousePressed(MouseEvent e) {
		
		// Both press and release are handled, as the popup trigger comes on press on some
		// platforms and on release on others.
		mouseReleased(e);
	}
	
	public void mouseReleased(MouseEvent e) {
		
		if (e.isPopupTrigger() && e.getClickCount() == 1 
					&& list.isEnabled() && contextMenu.getComponentCount() > 0) {

			// locationToIndex returns the nearest row, so a click below the last item still picks
			// the last one; -1 only on an empty list.
			int indexAtLocation = list.locationToIndex(e.getPoint());

			if(indexAtLocation != -1){
				//if list doesn't have focus then request it

				if (!list.hasFocus()){
					list.requestFocus();
				}
				//if not selection at mouse click then select item at mouse click
				if (!list.isSelectedIndex(indexAtLocation)){
					int anchor = list.getAnchorSelectionIndex();
					//if control down add the index to current selection
					if (e.isControlDown()){
						list.addSelectionInterval(indexAtLocation, indexAtLocation);
					}
					//else if shift is down set selection from anchor to index of mouse click
					else if (e.isShiftDown() && anchor != -1){
						list.setSelectionInterval(anchor, indexAtLocation);
					} else {
						list.setSelectionInterval(indexAtLocation, indexAtLocation);
					}
					
				}

				contextMenu.show(list, e.getX(), e.getY());
			}
		}
	}
}
