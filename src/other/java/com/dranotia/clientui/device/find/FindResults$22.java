/*
 * Disables the panel on the event dispatch thread when switching folders fails with a conduit
 * exception.
 */
package com.dranotia.clientui.device.find;

class FindResults$22
implements Runnable {
    private final FindResults$21 this$1;

    @Override
    public void run() {
        this.this$1.this$0.setEnabled(false);
    }

    FindResults$22(FindResults$21 findResults$21) {
        this.this$1 = findResults$21;
        this.init(findResults$21);
    }

    private final void init(FindResults$21 findResults$21) {
    }
}
