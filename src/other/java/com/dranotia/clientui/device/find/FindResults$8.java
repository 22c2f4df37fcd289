/*
 * Renders each device-list cell by delegating to the label itself, so every list value must be a
 * DeviceLabel or the cast throws ClassCastException.
 */
package com.dranotia.clientui.device.find;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class FindResults$8
extends DefaultListCellRenderer {
    private final FindResults this$0;

    @Override
    public Component getListCellRendererComponent(JList jList, Object object, int index, boolean isSelected, boolean cellHasFocus) {
        FindResults.DeviceLabel deviceLabel = (FindResults.DeviceLabel)object;
        // The label decides its own look for the row; the selection and focus flags are passed
        // through unchanged.
        return deviceLabel.getListCellRendererComponent(jList, object, index, isSelected, cellHasFocus);
    }

    FindResults$8(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
