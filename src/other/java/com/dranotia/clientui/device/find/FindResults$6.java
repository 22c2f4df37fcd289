/*
 * Broadcasts the panel's folder event on the event dispatch thread after a filter change.
 */
package com.dranotia.clientui.device.find;

class FindResults$6
implements Runnable {
    private final FindResults$5 this$2;

    @Override
    public void run() {
        this.this$2.this$1.this$0.broadcastFolderEvent();
    }

    FindResults$6(FindResults$5 findResults$5) {
        this.this$2 = findResults$5;
        this.init(findResults$5);
    }

    private final void init(FindResults$5 findResults$5) {
    }
}
