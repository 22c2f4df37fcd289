/*
 * Resets the panel's filter to "true\n", the value the folder-association task treats as no
 * filter, with devices watched on the folder itself.
 */
package com.dranotia.clientui.device.find;

class FindResults$13
implements Runnable {
    private final FindResults this$0;

    @Override
    public void run() {
        this.this$0.setFilter("true\n");
    }

    FindResults$13(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
