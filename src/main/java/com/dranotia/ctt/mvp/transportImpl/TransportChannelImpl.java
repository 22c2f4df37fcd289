package com.dranotia.ctt.mvp.transportImpl;

import com.dranotia.ctt.transport.AsyncListener;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transportImpl.TransportChannel;
import com.dranotia.ctt.transportImpl.conduits.TransportAdapterImpl;

/**
 * Provide a concrete object implementing TransportChannel that can be returned for
 * use elsewhere.
 */
public class TransportChannelImpl implements TransportChannel
{
	TransportAdapterImpl _adapter;
	short _graphID;
	AsyncListener _listener;
	
	/**
	 * Binds one adapter, graph id and listener so callers can send without knowing any of them.
	 */
	public TransportChannelImpl(TransportAdapterImpl adapter, short graphID, AsyncListener listener)
	{
		_adapter = adapter;
		_graphID = graphID;
		_listener = listener;
	}

	/**
	 * This is the one and only method for this object, from the interface TransportChannel.
	 */
	public ManagementData send(ManagementData data)
	{
		// Every send on this channel goes through the same graph id and listener.
		return _adapter.send(data, _graphID, _listener);	// send a ManagementData object
	}
}
