/*
 * Runs after a folder switch. It refreshes the contents when a title is set, then broadcasts the
 * folder event before the device event.
 */
package com.dranotia.clientui.device.find;

class FindResults$23
implements Runnable {
    private final FindResults$21 this$1;

    @Override
    public void run() {
        if (this.this$1.this$0._title != null) {
            this.this$1.this$0.contentsChanged(null);
        }
        this.this$1.this$0.broadcastFolderEvent();
        this.this$1.this$0.broadcastDeviceEvent();
    }

    FindResults$23(FindResults$21 findResults$21) {
        this.this$1 = findResults$21;
        this.init(findResults$21);
    }

    private final void init(FindResults$21 findResults$21) {
    }
}
