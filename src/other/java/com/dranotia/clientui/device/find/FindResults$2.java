/*
 * A tooltip component that never takes focus: requestFocus and grabFocus do nothing, and it
 * reports itself as not focus traversable.
 */
package com.dranotia.clientui.device.find;

import javax.swing.JToolTip;

class FindResults$2
extends JToolTip {
    private final FindResults$1 this$1;

    @Override
    public void requestFocus() {
    }

    @Override
    public boolean isFocusTraversable() {
        return false;
    }

    @Override
    public void grabFocus() {
    }

    FindResults$2(FindResults$1 findResults$1) {
        this.this$1 = findResults$1;
        this.init(findResults$1);
    }

    private final void init(FindResults$1 findResults$1) {
    }
}
