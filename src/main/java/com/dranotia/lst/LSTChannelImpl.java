package com.dranotia.lst;

import com.dranotia.lst.conduits.ApplicationAdapter;
import com.dranotia.lst.context.LSTContext;

/**
 * 
 * <P>
 * LSTChannelImpl is the implementation of the LST encrypted communication channel<BR>
 * to send data or release a context on the encrypted channel.
 * <BR><BR>
 * 
 * @see com.dranotia.lst.LSTChannelFactory
 *
 */
public class LSTChannelImpl implements LSTChannel
{
	private ApplicationAdapter _adapter = null;

	/**
	 * Holds no state beyond the adapter; send and release are passed straight through to it.
	 */
	public LSTChannelImpl(ApplicationAdapter adapter)
	{
		_adapter = adapter;
	}

	public void send(byte[] data, LSTContext context, boolean withNAK) throws CommunicationException
	{
		_adapter.send(data, context, withNAK);
	}

	public void release(LSTContext context)
	{
		_adapter.release(context);
	}
}
