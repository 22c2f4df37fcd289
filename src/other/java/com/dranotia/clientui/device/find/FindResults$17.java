/*
 * Adds a batch of newly created device labels to the sorted list model on the event dispatch
 * thread and refreshes the list.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.util.SortedListModel;

import java.util.Vector;

class FindResults$17
implements Runnable {
    private final FindResults$14 this$1;
    private final Vector val$newLabels;

    @Override
    public void run() {
        SortedListModel sortedListModel = (SortedListModel)this.this$1.this$0._deviceList.getModel();
        // The labels are already in _devices when this runs; only the list model changes here.
        sortedListModel.addItems(this.val$newLabels);
        this.this$1.this$0._deviceList.revalidate();
        this.this$1.this$0._deviceList.repaint();
    }

    FindResults$17(FindResults$14 findResults$14, Vector vector) {
        this.this$1 = findResults$14;
        this.val$newLabels = vector;
        this.init(findResults$14);
    }

    private final void init(FindResults$14 findResults$14) {
    }
}
