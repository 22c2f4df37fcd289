/*
 * Defines how callers obtain a TransportChannel for given management data and an async listener.
 */
package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.AsyncListener;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.TransportException;

/**
 * Defines the operations on a TransportChannelFactory.
 * 
 *
 */
public interface TransportChannelFactory
{
    /**
     * Throws TransportException when no channel suits the data.
     */
    TransportChannel newTransportChannel( ManagementData data,
                    AsyncListener  listener)
        throws TransportException;
	
}
