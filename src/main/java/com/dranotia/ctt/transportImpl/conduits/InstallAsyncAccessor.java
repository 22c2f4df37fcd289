package com.dranotia.ctt.transportImpl.conduits;

import conduits.Accessor;
import conduits.Visitor;

/**
 * <p/>
 * 
 * Description:
 * 
 * Accessor class that implements the conduits.Accessor interface. Used to
 * direct InstallAsyncGraph messages to the correct selector
 * 
 */

public class InstallAsyncAccessor implements Accessor {
    private static final String TRACE_KEY = "transportImpl.conduits";

    /**
     * This method is used to direct the message to the correct selector
     * 
     * @param Visitor :
     *            visitor object calling the accessor
     * @return Object a "don't care" value
     */
    public Object getDispatchKey(Visitor v) {
        // A constant key sends every message down the same selector branch, whatever its content.
        return "go to factory";
    }
}
