package com.dranotia.ctt.transport;

import java.util.EventListener;

/**
 * Interface specification for classes that receive responses to broadcasts.
 * 
 *
 */
public interface BrdcstListener extends EventListener
{
    /**
     * Receives each response to a broadcast; the boolean result is left to the implementation to
     * define.
     */
    public boolean handleBrdcstResponse(ManagementData brdcstResponse);
}
