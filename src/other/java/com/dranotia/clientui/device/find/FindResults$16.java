/*
 * Applies a device's new name on the event dispatch thread. The label text changes, the sorted
 * model is told that the item changed, and the rows that were selected before are selected again.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.util.SortedListModel;

import core.Element;

import javax.swing.JLabel;

class FindResults$16
implements Runnable {
    private final FindResults$14 this$1;
    private final String val$objectName;
    private final Element val$moreData;

    @Override
    public void run() {
        // The panel stops listening to selection changes while the selection is rebuilt, so the
        // interim changes are not reported to it.
        this.this$1.this$0._deviceList.removeListSelectionListener(this.this$1.this$0);
        try {
            Object[] selectedValues = this.this$1.this$0._deviceList.getSelectedValues();
            JLabel label = (FindResults.DeviceLabel)this.this$1.this$0._devices.get(this.val$objectName);
            label.setText(this.val$moreData.stringValue());
            SortedListModel sortedListModel = (SortedListModel)this.this$1.this$0._deviceList.getModel();
            sortedListModel.setItemChanged(label);
            // The model re-sorts, so the previous selection is restored by value.
            int[] indices = new int[selectedValues.length];
            int i = 0;
            while (i < selectedValues.length) {
                indices[i] = sortedListModel.getIndexOf(selectedValues[i]);
                ++i;
            }
            this.this$1.this$0._deviceList.setSelectedIndices(indices);
        }
        catch (NullPointerException nullPointerException) {
        }
        // Re-added outside the try, so it is restored even when the device has no label and the
        // NullPointerException is caught.
        this.this$1.this$0._deviceList.addListSelectionListener(this.this$1.this$0);
    }

    FindResults$16(FindResults$14 findResults$14, String objectName, Element moreData) {
        this.this$1 = findResults$14;
        this.val$objectName = objectName;
        this.val$moreData = moreData;
        this.init(findResults$14);
    }

    private final void init(FindResults$14 findResults$14) {
    }
}
