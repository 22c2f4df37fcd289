/*
 * Action listener that asks the panel to select all capable devices each time it fires.
 */
package com.dranotia.clientui.device.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FindResults$3
implements ActionListener {
    private final FindResults this$0;

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.this$0.onSelectAllCapable();
    }

    FindResults$3(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
