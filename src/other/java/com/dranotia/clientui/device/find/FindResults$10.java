/*
 * Keeps the device list's tooltip in step with the row under the mouse by showing that row's own
 * label tooltip.
 */
package com.dranotia.clientui.device.find;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class FindResults$10
implements MouseMotionListener {
    private final FindResults this$0;

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        // Dragging is handled like moving, so the tooltip also follows the pointer during a drag.
        this.mouseMoved(mouseEvent);
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {
        int index = this.this$0._deviceList.locationToIndex(mouseEvent.getPoint());
        if (index != -1) {
            FindResults.DeviceLabel deviceLabel = (FindResults.DeviceLabel)this.this$0._deviceList.getModel().getElementAt(index);
            this.this$0._deviceList.setToolTipText(deviceLabel.getToolTipText());
        } else {
            // A null tooltip is set when no row index is found, which turns the list's tooltip
            // off.
            this.this$0._deviceList.setToolTipText(null);
        }
    }

    FindResults$10(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
