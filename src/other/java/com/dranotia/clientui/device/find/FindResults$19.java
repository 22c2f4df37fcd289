/*
 * Takes the labels of removed devices out of the sorted list model on the event dispatch thread,
 * then revalidates and repaints the list once.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.util.SortedListModel;

import java.util.Iterator;
import java.util.LinkedList;

class FindResults$19
implements Runnable {
    private final FindResults$14 this$1;
    private final LinkedList val$removedLabels;

    @Override
    public void run() {
        SortedListModel sortedListModel = (SortedListModel)this.this$1.this$0._deviceList.getModel();
        Iterator iterator = this.val$removedLabels.iterator();
        while (iterator.hasNext()) {
            // Labels are removed by object: the same instances that were stored in _devices before
            // the map entries were dropped.
            sortedListModel.removeItem(iterator.next());
        }
        this.this$1.this$0._deviceList.revalidate();
        this.this$1.this$0._deviceList.repaint();
    }

    FindResults$19(FindResults$14 findResults$14, LinkedList linkedList) {
        this.this$1 = findResults$14;
        this.val$removedLabels = linkedList;
        this.init(findResults$14);
    }

    private final void init(FindResults$14 findResults$14) {
    }
}
