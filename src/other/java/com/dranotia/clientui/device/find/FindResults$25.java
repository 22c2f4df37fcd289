/*
 * Disables the panel after an attempt to drop its folder association failed to remove observers.
 */
package com.dranotia.clientui.device.find;

class FindResults$25
implements Runnable {
    private final FindResults$24 this$1;

    @Override
    public void run() {
        this.this$1.this$0.setEnabled(false);
    }

    FindResults$25(FindResults$24 findResults$24) {
        this.this$1 = findResults$24;
        this.init(findResults$24);
    }

    private final void init(FindResults$24 findResults$24) {
    }
}
