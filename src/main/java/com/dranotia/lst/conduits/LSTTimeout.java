/*
 * A Timeout that, on expiry, does not run its handling inline but queues itself at normal priority
 * on the given scheduler's thread.
 */
package com.dranotia.lst.conduits;

import conduits.Message;
import conduits.Session;
import conduits.Timeout;

/**
 * <p>
 * Timeout that hands itself to an LSTVisitorScheduler when it expires
 */
public class LSTTimeout extends Timeout {

    private LSTVisitorScheduler _visitorScheduler = null;

    /**
     * Constructor
     */
    public LSTTimeout(LSTVisitorScheduler visitorScheduler, Session session, Message m, long delay) {
        super(session, m, delay);
        // Checked only when assertions are enabled; a null scheduler otherwise fails at expiry.
        assert (null != visitorScheduler);
        _visitorScheduler = visitorScheduler;
    }

    public void expired() {
        _visitorScheduler.schedule(this, LSTVisitorScheduler.NORMAL_PRIORITY);
    }
}
