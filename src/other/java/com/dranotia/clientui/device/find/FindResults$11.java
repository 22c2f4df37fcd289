/*
 * Action listener that calls the panel's broadcastDeviceEvent each time it fires and ignores the
 * event's details.
 */
package com.dranotia.clientui.device.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FindResults$11
implements ActionListener {
    private final FindResults this$0;

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.this$0.broadcastDeviceEvent();
    }

    FindResults$11(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
