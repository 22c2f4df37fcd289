package com.dranotia.lst;

import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.transport.PacketData;
import com.dranotia.lst.transport.TransportParameterException;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**   
 * 
 * <P>
 * LSTService is the interface to send and receive packet data on the
 * encrypted communication LST context.
 * The application must get the Server or Client LST context object <BR>
 * before it can communicate with peer LST contexts.
 * LSTService uses the same LST context to send and receive data.<BR>
 * <BR><BR>
 *
 * @see com.dranotia.lst.context.LSTContext
 * 
 * 
 */

public class LSTService
{
	private static final Logger LOGGER = Logger.getLogger(LSTService.class);

	private static final LSTService _instance = new LSTService();

	private final LinkedList _receivedDataQueue = new LinkedList();
	private final Object _sync = new Object();

	private LSTService()
	{

	}

	/**
	 * Send data to all peer LST contexts on the encrypted communication session defined <BR>
	 * by lstContext<BR>
	 * @param data is the information to be sent
	 * @param lstContext is the context to send the data
	 */
	public void send(byte[]	data, LSTContext lstContext) throws CommunicationException
	{
		if(LSTConstant.GENERAL_LOGGING)
		{
            LOGGER.debug("send() - in LSTService->send()");
        }

		// Sends without a NAK request, so a transport parameter failure takes the retry path in
		// the three-argument send.
		send(data, lstContext, false);
	}
	
	/**
	 * Send data to all peer LST contexts on the encrypted communication session defined <BR>
	 * by lstContext<BR>
	 * @param data is the information to be sent
	 * @param lstContext is the context to send the data
	 * @param withNAK is a hint to LST layer to request a NAK after channel times out
	 */
	public void send(byte[]	data, LSTContext lstContext, boolean withNAK) throws CommunicationException
	{
	    // A deleted context is refused before any channel is created.
	    if(lstContext.isDeleted())
	    {
	        throw new CommunicationException("Unable to send on deleted context");
	    }
		LSTChannel channel = LSTChannelFactory.getInstance().getLSTChannel();
		try
        {
            channel.send(data, lstContext, withNAK);
        }
        catch(CommunicationException e)
        {
            // Only a TransportParameterException on a non-NAK send is recovered; every other
            // failure, and any failure when withNAK is set, reaches the caller unchanged.
            if(withNAK || !(e instanceof TransportParameterException))
                throw e;

            // Invalid transport parameters: drop the context on the server, renegotiate on the client, then retry once
            if(lstContext.isOnServer())
            {
                // On the server the context is removed from its server context and from the store
                // before the retry.
                lstContext.getLSTServerContext().removeLstContext(lstContext);
                LSTContextStore.getInstance().deleteLSTContext(lstContext.getLSTParameters());
            }
            else
            {
                try
                {
                    // On the client, a failed renegotiation is rethrown and the retry is not
                    // attempted.
                    lstContext.getSecurityContext().renegotiate(lstContext.getLSTParameters());
                }
                catch(CommunicationException e2)
                {
                    throw e2;
                }
            }

            // The retry happens once; if it also fails, its exception goes to the caller.
            channel.send(data, lstContext, withNAK);
        }
	}
	
	/**
	 * Get the received PacketData.
	 * @return PacketData which is the data received from all senders in the same encrypted communication session<BR>
	 */
	public PacketData receive( )
	{
		if(LSTConstant.GENERAL_LOGGING)
		{
		    LOGGER.debug("receive() - in LSTService->receive()");
		}

		PacketData data = null;

		synchronized (_sync)
		{
			while (_receivedDataQueue.isEmpty())
			{
				try
				{
					// An interrupt is logged and the wait resumes, so this call returns only after
					// data arrives.
					_sync.wait();
				}
				catch(InterruptedException e)
				{
					LOGGER.debug("receive() - " + e);
				}
			}
			data = (PacketData)_receivedDataQueue.removeFirst();
		}

		return data;
	}

	/**
	 * Get the received PacketData with timeout.
	 * @param timeout is the number of milliseconds to wait for the received data packet. A zero value means to wait
	 * indefinitely.
	 * @return PacketData object which is the received data packet<BR>
	 * @throws CommunicationException if no data packet is available after timeout.
	 */
	public PacketData receive(int timeout) throws CommunicationException
	{
		if(LSTConstant.GENERAL_LOGGING)
		{
		    LOGGER.debug("receive() - in LSTService->receive(int timeout)");
		}

		PacketData data = null;

		synchronized (_sync)
		{
            try
            {
    			while(_receivedDataQueue.isEmpty())
    			{
    		        // With a positive timeout the loop waits only once; a wakeup with no data
    		        // falls through to the empty check and throws.
    		        if(timeout > 0)
    		        {
            			_sync.wait(timeout);
    		            break;
    		        }
    		        else
    		        {
    		            _sync.wait();
    		        }
    			}
            }
			catch(InterruptedException e)
			{
				// An interrupt ends the wait early and, when the queue is still empty, leads to
				// the timeout exception.
				LOGGER.debug("receive() - " + e);
			}

			if(_receivedDataQueue.isEmpty())
			{
                throw new CommunicationException("LSTService.receive timeout after "+timeout+" milliseconds.");
			}

			data = (PacketData)_receivedDataQueue.removeFirst();
		}

		return data;
	}

	public void addReceivedData(PacketData packetData)
	{
		if(LSTConstant.GENERAL_LOGGING)
		{
            LOGGER.debug("addReceivedData() - in LSTService->addReceivedData()");
        }
		synchronized (_sync)
		{
			_receivedDataQueue.add(packetData);
			// notifyAll wakes every waiting receiver; only those that find data left take it, and
			// the others wait again or time out.
			_sync.notifyAll();
		}
	}

	/**
	 * Get LSTService instance
	 * @return LSTService instance
	 */
	public static LSTService getInstance( )
	{
		return _instance;
	}
	
	public void sendInvalidContext(LSTContext lstContext) throws CommunicationException
	{
	    // A null payload with withNAK set; withNAK also disables the transport-parameter retry in
	    // send.
	    send(null, lstContext, true);
	}
}
