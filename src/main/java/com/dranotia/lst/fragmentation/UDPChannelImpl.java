package com.dranotia.lst.fragmentation;

import com.dranotia.lst.fragmentation.conduits.LSTAdapter;
import com.dranotia.lst.transport.PacketData;

/**
 * An implementation of the UDPChannel interface. 
 *
 */
public class UDPChannelImpl implements UDPChannel
{
	/* The adapter that performs the send */
	private LSTAdapter _adapter;
	
	/* The graph id for the current channel instance */
	private int _graphID;

    /**
     * Constructor for a channel bound to the given adapter and graph id.
     * 
     * @param adapter The source of the actual send.
     * @param graphID
     *            The graph id used for this channel's messages
     */
	public UDPChannelImpl(LSTAdapter adapter, int graphID)
	{
		// Many channels may share one adapter; they are told apart only by graphID.
		_adapter  = adapter;
		_graphID = graphID;
	}

	/**
	 * @see com.dranotia.lst.fragmentation.UDPChannel#send(PacketData)
	 */
	public void send(PacketData sendData) throws FragmentationException
	{
		// This blocks until an ack, an error or the adapter's wait limit ends.
		_adapter.send(sendData, _graphID);
	}
}
