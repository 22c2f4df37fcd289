/*
 * Receives filter events and posts the work to the conduit under _threadId rather than doing it in
 * the caller; it always returns true.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;

class FindResults$4
implements MVEventListener {
    final FindResults this$0;

    @Override
    public boolean eventOccurred(Object source, Object param, int code) {
        ((MVPanel)this.this$0)._conduit.post(this.this$0._threadId, new FindResults$5(this, param));
        return true;
    }

    FindResults$4(FindResults findResults) {
        this.this$0 = findResults;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }

}
