package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.conduits.LSTConduitTimer;

/**
 * Decorator class to allow the reuse of the LST timer for other transport 
 * protocols.
 * 
 *
 */
public final class FragmentationConduitTimer
{
    /**
     * Return the singleton instance of the Timer.
     * @return LSTConduitTimer  */
    public static LSTConduitTimer getInstance()
    {
    	// Both this wrapper and the LST layer return the same shared timer instance.
    	return LSTConduitTimer.getInstance();
    }
}
