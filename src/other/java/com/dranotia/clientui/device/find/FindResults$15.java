/*
 * Disables the panel on the event dispatch thread after the folder-removal event could not remove
 * its observers.
 */
package com.dranotia.clientui.device.find;

class FindResults$15
implements Runnable {
    private final FindResults$14 this$1;

    @Override
    public void run() {
        this.this$1.this$0.setEnabled(false);
    }

    FindResults$15(FindResults$14 findResults$14) {
        this.this$1 = findResults$14;
        this.init(findResults$14);
    }

    private final void init(FindResults$14 findResults$14) {
    }
}
