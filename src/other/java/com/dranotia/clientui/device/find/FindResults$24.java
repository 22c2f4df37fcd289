/*
 * Drops the panel's folder association; if removing the observers fails, the panel is disabled on
 * the event dispatch thread instead.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.RemoveObserverException;

import javax.swing.SwingUtilities;

class FindResults$24
implements Runnable {
    final FindResults this$0;

    @Override
    public void run() {
        try {
            this.this$0.disassociateWithFolder();
        } catch (RemoveObserverException removeObserverException) {
            SwingUtilities.invokeLater(new FindResults$25(this));
        }
    }

    FindResults$24(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }
}
