/*
 * Applies a new filter posted by the filter listener. The event data must be the filter String.
 * The selection is then cleared, and when _broadcastFilteredFolders is set, a folder broadcast
 * follows on the event dispatch thread.
 */
package com.dranotia.clientui.device.find;

import javax.swing.SwingUtilities;

class FindResults$5
implements Runnable {
    final FindResults$4 this$1;
    private final Object val$eventData;

    @Override
    public void run() {
        this.this$1.this$0.setFilter((String)this.val$eventData);
        this.this$1.this$0._deviceList.clearSelection();
        if (this.this$1.this$0._broadcastFilteredFolders) {
            SwingUtilities.invokeLater(new FindResults$6(this));
        }
    }

    FindResults$5(FindResults$4 findResults$4, Object object) {
        this.this$1 = findResults$4;
        this.val$eventData = object;
        this.init(findResults$4);
    }

    private final void init(FindResults$4 findResults$4) {
    }

}
