package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.Processor;
import conduits.Visitor;

import java.util.Hashtable;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Runs scheduled visitors on a single daemon thread in priority order
 */
public final class LSTVisitorScheduler implements Processor {

    /**
     * Priorities are ordered ascending, so SYSTEM_PRIORITY (100) runs before LOW_PRIORITY (900).
     */
    private static final Logger LOGGER = Logger.getLogger(LSTVisitorScheduler.class);

    static public final int SYSTEM_PRIORITY = 100;

    static public final int HIGHER_PRIORITY = 300;

    static public final int HIGH_PRIORITY = 500;

    static public final int NORMAL_PRIORITY = 700;

    static public final int LOW_PRIORITY = 900;

    /**
     * Only advanced through the synchronized incrementSchedulerIndex, so thread names stay
     * distinct; the first is suffixed 1.
     */
    private static int SCHEDULER_INDEX = 0;

    /**
     * The eager singleton starts its daemon thread when the class is loaded.
     */
    private static final LSTVisitorScheduler INSTANCE = new LSTVisitorScheduler();

    /* package private */final TreeSet _visitorQueue = new TreeSet();

    private final SchedulerThread _schedulerThread = new SchedulerThread();

    /* package private */final Object _sync = new Object();

    /**
     * Maps each visitor to its queue entry so unschedule can find it. Scheduling the same visitor
     * twice queues two entries, but only the newer one stays in this map.
     */
    private Hashtable _pvisitors = new Hashtable();

    /**
     * Only read and incremented under _sync, which keeps IDs unique and increasing.
     */
    private long _nextUniqueID = 0; /* long is guaranteed 64-bits and unlikely to wrap */

    public static final LSTVisitorScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Constructor
     */
    private LSTVisitorScheduler() {
        _schedulerThread.setName("LSTVisitorSchedulerThread" + incrementSchedulerIndex());
        // As a daemon, the thread never keeps the JVM alive.
        _schedulerThread.setDaemon(true);
        _schedulerThread.start();
    }

    /**
     * Increment SCHEDULER_INDEX
     */
    private static synchronized int incrementSchedulerIndex() {
        SCHEDULER_INDEX++;
        return SCHEDULER_INDEX;
    }

    /**
     * Add a Visitor to the processor queue
     * 
     * @param v
     *            Visitor to process
     * @param priority
     *            priority of the visitor, lower values run first
     */
    public void schedule(Visitor v, int priority) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("schedule() - in LSTVisitorScheduler->schedule()");
        synchronized (_sync) {
            // The increasing ID breaks ties, so equal priorities run first in, first out, and no
            // two entries ever compare equal in the TreeSet.
            PrioritizedVisitor pv = new PrioritizedVisitor(priority, v, _nextUniqueID++);
            _pvisitors.put(v, pv);
            _visitorQueue.add(pv);
            // Wakes the scheduler thread waiting in run().
            _sync.notifyAll();
        }
    }

    /**
     * Remove Visitor from the processor queue
     * 
     * @param v
     *            Visitor to remove
     */
    public boolean unschedule(Visitor v) {
        if (LSTConstant.CONDUITS_LOGGING)
            LOGGER.debug("unschedule() - in LSTVisitorScheduler->unschedule()");
        synchronized (_sync) {
            // Returns false if the visitor is not queued or has already been taken to run.
            Object pv = _pvisitors.remove(v);
            return pv != null && _visitorQueue.remove(pv);
        }
    }

    private static final class PrioritizedVisitor implements Comparable {

        private static final Logger LOGGER = Logger.getLogger(PrioritizedVisitor.class);

        private long _uniqueID = 0;

        private int _priority = 0;

        private Visitor _visitor = null;

        /**
         * Constructor
         */
        public PrioritizedVisitor(int priority, Visitor visitor, long uniqueID) {
            _priority = priority;
            _visitor = visitor;
            _uniqueID = uniqueID;
        }

        /**
         * Compare this visitors priority to another visitor
         * 
         * @return 0 if passed Visitors priority is the same, also checks
         *         UniqueID. -1 if this objects priority is lower, else 1.
         */
        public int compareTo(Object other) {
            // Ordered by priority ascending, then unique ID ascending; returns 0 only for the same
            // entry.
            if (_priority < ((PrioritizedVisitor) other).getPriority()) {
                return -1;
            } else if (_priority > ((PrioritizedVisitor) other).getPriority()) {
                return 1;
            }
            // If priorities are the same, then maintain FIFO basis
            if (_uniqueID < ((PrioritizedVisitor) other).getUniqueID()) {
                return -1;
            } else if (_uniqueID > ((PrioritizedVisitor) other).getUniqueID()) {
                return 1;
            }
            return 0;
        }

        /**
         * Get this visitors priority
         * 
         * @return int representation of visitor priority
         */
        public int getPriority() {
            return _priority;
        }

        /**
         * Get the visitor from this prioritized visitor object
         * 
         * @return Visitor
         */
        public Visitor getVisitor() {
            return _visitor;
        }

        /**
         * Get this visitors unique id
         * 
         * @return long unique id
         */
        public long getUniqueID() {
            return _uniqueID;
        }
    }

    /**
     * This class holds the Processors thread
     */
    private class SchedulerThread extends Thread {

        private final Logger LOGGER = Logger.getLogger(SchedulerThread.class);

        /**
         * Run's the threads visitors
         */
        public void run() {
            for (;;) {
                PrioritizedVisitor pv = null;
                synchronized (_sync) {
                    // Looping on the condition covers spurious wakeups; an interrupt is logged and
                    // the wait resumes.
                    while (_visitorQueue.isEmpty()) {
                        try {
                            _sync.wait();
                        } catch (InterruptedException e) {
                            LOGGER.debug("run() - " + e);
                        }
                    }
                    // Taken from the queue and the map under the lock, so an unschedule after this
                    // point returns false.
                    pv = (PrioritizedVisitor) _visitorQueue.first();
                    if (pv != null) {
                        _visitorQueue.remove(pv);
                        _pvisitors.remove(pv.getVisitor());
                    }
                }
                // The visitor runs outside the lock, so schedule and unschedule never block on a
                // long visitor.
                try {
                    if (pv != null) {
                        LOGGER.debug("run() - in LSTVisitorSchedule->SchedulerThread->[runVisitor] " + pv.getVisitor());
                        pv.getVisitor().run();
                    }
                } catch (Exception e) {
                    // An Exception is logged and the loop goes on to the next visitor.
                    LOGGER.error(
                            "run() - conduits.ERROR: Exception caught on visitor thread. Continuing.", e);
                } catch (Error e) {
                    LOGGER.error(
                            "run() - conduits.CRITICAL: Error caught on visitor thread. Ending thread.", e);
                    // An Error is rethrown, which ends the only scheduler thread; queued visitors
                    // then never run.
                    throw e;
                }
            }
        }
    }
}
