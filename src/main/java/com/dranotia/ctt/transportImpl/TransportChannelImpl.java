package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.AsyncListener;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transportImpl.conduits.TransportAdapterImpl;

/** 
	* Implementation of the TransportChannel interface. 
	* 
	*
	*/
public class TransportChannelImpl implements TransportChannel {
	
	/**
	 * Each instance is fixed to one graph ID, so all its sends share one conduit graph.
	 */
	private TransportAdapterImpl _adapter;
	private short _graphID;
	private AsyncListener _listener;
	
	/**
	 * Constructor.
	 *
	 * @param adapter  the TransportAdapterImpl instance
	 * @param connGraphId  the conduit graph ID used for all send/receives from the
	 * upper layers.
	 * @param listener  The AsyncListener to call back for all async responses -- can be null.
	 */
	public TransportChannelImpl(TransportAdapterImpl adapter, short connGraphId,
								AsyncListener listener )
	{
		_adapter = adapter;
    	_graphID = connGraphId;
    	_listener = listener;
	}

	/**
	 * Renders the service using the supplied request.
	 * 
	 * @param data  the communications request and status data object.
	 *
	 * @return   On the the successful exit of the execute mechanism,
	 *           the response information supplied by the
	 *           device is contained 
	 *           within the returned data structure for Sync requests
	 *           and "no response" indicates a successful transmission 
	 *           for Async requests.
	 *       
	 */
	public ManagementData send(ManagementData data)
	{
		// The listener may be null; it is passed through unchanged, and handling of a null
		// listener is left to the adapter.
		return _adapter.send( data, _graphID, _listener);
	}
	
}
