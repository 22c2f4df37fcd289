package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.conduits.LSTVisitorScheduler;

/**
 * The <code>FragmentationVisitorScheduler</code> is a singleton class that is used
 * as an interface for entering messages into the Conduits scheduler.
 *
 */
public final class FragmentationVisitorScheduler 
{
    /**
     * Returns the singleton instance.
     * @return LSTVisitorScheduler The singleton scheduler
     */
    public static LSTVisitorScheduler getInstance() 
    {
        // Messages scheduled here share the LST scheduler, and therefore its threads.
        return LSTVisitorScheduler.getInstance();
    }
}
