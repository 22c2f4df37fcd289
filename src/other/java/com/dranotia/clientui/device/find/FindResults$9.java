/*
 * Opens the panel's popup menu on a popup-trigger click over a device row, first adjusting the
 * selection the way an ordinary click would.
 */
package com.dranotia.clientui.device.find;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class FindResults$9
extends MouseAdapter {
    private final FindResults this$0;

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // Popup triggers arrive on press on some platforms and on release on others, so both go
        // through the same check.
        this.mouseReleased(mouseEvent);
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        int index;
        // Acts only on a single-click popup trigger, with the list enabled and a row index found.
        if (mouseEvent.isPopupTrigger() && mouseEvent.getClickCount() == 1 && this.this$0._deviceList.isEnabled() && (index = this.this$0._deviceList.locationToIndex(mouseEvent.getPoint())) != -1) {
            if (!this.this$0._deviceList.hasFocus()) {
                this.this$0._deviceList.requestFocus();
            }
            // A popup click on a row that is already selected keeps the whole selection. Otherwise
            // Ctrl adds the row, Shift with anchor 2 on row 5 selects rows 2 to 5, and a plain
            // click selects just that row.
            if (!this.this$0._deviceList.isSelectedIndex(index)) {
                int anchor = this.this$0._deviceList.getAnchorSelectionIndex();
                if (mouseEvent.isControlDown()) {
                    this.this$0._deviceList.addSelectionInterval(index, index);
                } else if (mouseEvent.isShiftDown() && anchor != -1) {
                    this.this$0._deviceList.setSelectionInterval(anchor, index);
                } else {
                    this.this$0._deviceList.setSelectionInterval(index, index);
                }
            }
            JPopupMenu jPopupMenu = this.this$0.getPopup();
            // An empty popup is not shown.
            if (jPopupMenu.getComponentCount() > 0) {
                jPopupMenu.show(this.this$0._deviceList, mouseEvent.getX(), mouseEvent.getY());
            }
        }
    }

    FindResults$9(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
