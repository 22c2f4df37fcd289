/*
 * Holds one eagerly built pair of processor pools, one for the visitor scheduler and one for the
 * conduit timer, and hands the same pools to every caller through getInstance. Pool sizes come
 * from LSTConstant.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.ProcessorPool;

/**
 * <p>
 * Singleton holding the LST processor pools
 */
public final class LSTProcessorFactory implements LSTConstant {

    private static final LSTProcessorFactory _instance = new LSTProcessorFactory();

    private ProcessorPool _visitorSchedulerPool = null;
    private ProcessorPool _conduitTimerPool = null;

    /**
     * Constructor
     */
    private LSTProcessorFactory() {
        int capacity1 = LSTConstant.LST_VISITOR_SCHEDULER_POOL_CAPACITY;
        int capacity2 = LSTConstant.LST_CONDUIT_TIMER_POOL_CAPACITY;
        // On HP-UX both capacities drop to 1, so each pool holds a single processor whatever the
        // configured constants say.
        String OS = System.getProperty("os.name");
        if (OS.startsWith("HP-UX")) {
            capacity1 = 1;
            capacity2 = 1;
        }
        // Pools are named by class name string and share the group label LST Conduits.
        _visitorSchedulerPool = new ProcessorPool("com.dranotia.lst.conduits.LSTVisitorScheduler", "LST Conduits",
                capacity1);
        _conduitTimerPool = new ProcessorPool("com.dranotia.lst.conduits.LSTConduitTimer", "LST Conduits", capacity2);
    }

    /**
     * Get LSTVisitorScheduler ProcessorPool
     * 
     * @return LSTVisitorScheduler ProcessorPool
     */
    public ProcessorPool getLSTVisitorSchedulerPool() {
        return _visitorSchedulerPool;
    }

    /**
     * Get LSTConduitTimer ProcessorPool
     * 
     * @return LSTConduitTimer ProcessorPool
     */
    public ProcessorPool getLSTConduitTimerPool() {
        return _conduitTimerPool;
    }

    /**
     * Get LSTProcessorFactory singleton
     * 
     * @return LSTProcessorFactory
     */
    public static LSTProcessorFactory getInstance() {
        return _instance;
    }
}
