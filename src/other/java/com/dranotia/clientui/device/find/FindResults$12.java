/*
 * Listens to scroll adjustments and restarts the panel's _timer on each one, but only while the
 * timer is running, so scrolling never starts a stopped timer.
 */
package com.dranotia.clientui.device.find;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class FindResults$12
implements AdjustmentListener {
    private final FindResults this$0;

    @Override
    public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
        if (this.this$0._timer.isRunning()) {
            this.this$0._timer.restart();
        }
    }

    FindResults$12(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
