/*
 * Only the four selection mutators are overridden as no-ops; other DefaultListSelectionModel
 * methods, such as setting the lead or anchor index, keep their normal behaviour.
 */
package com.dranotia.clientui.device.find;

import javax.swing.DefaultListSelectionModel;

// Selection model that ignores every attempt to change the selection.
class FindResults$7
extends DefaultListSelectionModel {
    private final FindResults this$0;

    @Override
    public void setSelectionInterval(int index0, int index1) {
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {
    }

    @Override
    public void clearSelection() {
    }

    FindResults$7(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
