package com.dranotia.lst.conduits;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTChannelFactory;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.data.AckData;
import com.dranotia.lst.data.LSTData;
import com.dranotia.lst.data.LSTDataFactory;
import com.dranotia.lst.transport.PacketData;
import com.dranotia.lst.transport.TransportContext;

import conduits.Adapter;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Side;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import util.Format;

/**
 * Bridges callers to the conduits stack: send() blocks per message until adapt() delivers an
 * acknowledgement or error, and adapt() passes received application data on to LSTService.
 */
public class ApplicationAdapter extends Adapter implements LSTConstant
{
	private static final Logger LOGGER = Logger.getLogger(ApplicationAdapter.class);
	
	/**
	 * Maps each context to a map from outgoing message number to the object its sender waits on; a
	 * context's entry is removed once it has no waiting senders.
	 */
	private Map<LSTContext, HashMap> _lstContextMap = new ConcurrentHashMap<LSTContext, HashMap>();
	
	/**
	 * This method will block until a response is received from the host
	 * or a timeout occurs, whichever comes first.
	 * @param data
	 * @param lstContext
	 * @param isExpirationPacket
	 */
	public void send(byte[] data, LSTContext lstContext, boolean isExpirationPacket) throws CommunicationException
	{
		if (null != data)
		{
			LOGGER.debug("sending " + Format.byteArrayToString(data));
		}
		
		// Each call gets its own wait object, so concurrent sends on one context never wake each
		// other.
		MySyncTimerObject syncTimerObject = new MySyncTimerObject();
		TransportContext tCtx = lstContext.getSecurityContext().getTransportContext();
		
		//If this is an expiration packet (which is out of order and not tracked), use 
		//a different message number.
		int dataType;
		int outMsgNum;
		// Expiration packets draw from a separate counter so they do not advance the tracked
		// message sequence.
		if (isExpirationPacket)
		{
			dataType = INVALID_CONTEXT_TYPE;
			outMsgNum = tCtx.incrementOutMessageNumberAfterExpiration();
		}
		else
		{
			dataType = RAW_DATA_TYPE;
			outMsgNum = tCtx.incrementOutMessageNumber();
		}
		
		// The data type set here drives the header and encryption: only type 1 is encrypted and
		// counts its payload length in the header.
		LSTData lstData = LSTDataFactory.getInstance().createData(data, (byte)dataType);
		SendMessage sendMessage = new SendMessage(lstData, lstContext);
		sendMessage.setMessageNumber(outMsgNum);
	
		//Save the key and syncTimerObject in a map, later used by the adapter on return.
		HashMap syncMap;
		synchronized (_lstContextMap)
		{
			syncMap = _lstContextMap.get(lstContext);
			if (null == syncMap)
			{
				syncMap = new HashMap();
			}
		
			// The entry must exist before the message is scheduled, or a fast reply would find no
			// waiter in adapt() and be dropped.
			syncMap.put(outMsgNum, syncTimerObject);
			_lstContextMap.put(lstContext, syncMap);
		}
	
		//The lock is held while sending, so the adapter can only set the
		//return message and notify once this thread is waiting.
		synchronized (syncTimerObject)
		{
			sendData(sendMessage);
			try //wait
			{
				// Waits at most 60 seconds; a wait that times out and an interrupt both leave
				// returnMessage null.
				syncTimerObject.wait(60000L);  
				//When this object is told to wake up, either the timeout has occurred,
				//or it has received a response from the adapter.
			} catch (InterruptedException ie)
			{
			}
		}
		
		//We're through, clean up the map and continue
		synchronized (_lstContextMap)
		{
			syncMap.remove(outMsgNum);
			// Removing the context's entry once it is empty keeps the map from growing and lets
			// release() succeed.
			if (0 == syncMap.size())
			{
				_lstContextMap.remove(lstContext);
			}
		}
		
		//See what type of message is in the container and either
		//return, or throw exception based on it.
		
		//If returnMessage is null, then a timeout has occurred, so throw exception
		if (null == syncTimerObject.returnMessage)
		{
			String s= "Internal Error: no response, and no timeout! <" + 
				lstContext.getLSTParameters().toString() +
				"Out message number: " + outMsgNum +
				">";
			throw new CommunicationException(s); 
		}
		else if (syncTimerObject.returnMessage instanceof ErrorMessage)
		{
			ErrorMessage em = (ErrorMessage)syncTimerObject.returnMessage;
			throw new CommunicationException(lstContext.getLSTParameters().getRemoteAddress()
					+ " " + em.getErrType());
		}
		else if (CONDUITS_LOGGING)
		{
			LOGGER.debug("send() - in ApplicationAdapter->send()->[finish]");
		}
	}
	
	/**
	 * Refuses to release a context while any sender is still waiting on it, then detaches it from
	 * the channel factory.
	 */
	public void release(LSTContext lstContext)
	{
		if (lstContext == null)
		{
			LOGGER.error("lstContext was null");
			throw new IllegalArgumentException("lstContext was null!");
		}
		
		synchronized (_lstContextMap)
		{
			HashMap map = _lstContextMap.get(lstContext);
			if (null != map && false == map.isEmpty())
			{
				LOGGER.error("There are outstanding messages for this context...unable to release!");
				throw new IllegalStateException("Outstanding messages for context" + lstContext);
			}
				
			_lstContextMap.remove(lstContext);
		}
		
		LSTChannelFactory.getInstance().releaseLstContext(lstContext);
	} 
	
	/**
	 * Container used to hand the response message from adapt() to the
	 * thread waiting in send().
	 */
	private class MySyncTimerObject
	{
		private final Logger LOGGER = Logger.getLogger(MySyncTimerObject.class);
		
		public ConduitsMessage returnMessage = null;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// private methods
	////////////////////////////////////////////////////////////////////////////////////////
	
	private void sendData(SendMessage sendMessage)
	{
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("sendData() - in ApplicationAdapter->sendData()");
		}
		
		try {
			sendMessage.setMessenger(SendMessenger.getInstance());
			// Scheduled at normal priority on the context's scheduler rather than sent inline, so
			// the caller's lock is already held when delivery can begin.
			sendMessage.getLSTContext().getLSTScheduler().schedule(new MessageTransporter(this, getSide(Side.A), sendMessage), LSTVisitorScheduler.NORMAL_PRIORITY);
		} catch (Exception e)
		{
			LOGGER.error("Error in ApplicationAdapter->sendData() ", e);
		}
	}
	
	/**
	 * This is used by the transmisson engine to receive data from remote hosts
	 */
	public void adapt(final Message message)
	{
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("adapt() - in ApplicationAdapter->adapt()");
		}
		if (isReceiveData(message))
		{
			ReceiveMessage receiveMessage = (ReceiveMessage)message;
			InetAddress addr = receiveMessage.getLSTContext().getLSTParameters().getRemoteAddress();
			int lstAppID = receiveMessage.getLSTContext().getLSTParameters().getLSTAppID();
			byte[] buf = receiveMessage.getData();
			
			if (LOGGER.isDebugEnabled())
			{
				// convert the byte array to a hex string for easier logging
				LOGGER.debug("received data: " + Format.byteArrayToString(buf));
			}
				
			PacketData packetData = new PacketData(buf, addr, lstAppID);
			LSTService.getInstance().addReceivedData(packetData);
		}
		else
		{
			synchronized (_lstContextMap)
			{
				// Lookup the waiting sender based on the message context and number
				HashMap map = _lstContextMap.get(((ConduitsMessage)message).getLSTContext());
				
				if (null != map)
				{  //The map has the syncTimer
					MySyncTimerObject syncTimerObject = 
						(MySyncTimerObject)map.get(new Integer(((ConduitsMessage)message).getMessageNumber()));
					
					if (null != syncTimerObject)
					{
						//Store the return message in the container. This should be considered
						//an unmodifiable message, but the reference WILL be locked up
						//longer than needed, so consider all memory implications of that
						syncTimerObject.returnMessage = (ConduitsMessage)message;
						synchronized (syncTimerObject)
						{
							syncTimerObject.notifyAll();
						}
					}
				}
			}
		}
				
	}
	
	/**
	 * Returns true for anything except an ErrorMessage or a ReceiveMessage carrying AckData.
	 */
	private boolean isReceiveData(Message msg)
	{
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("isReceiveData() - in ApplicationAdapter->isReceiveData()");
		}
		boolean isReceiveData = true;
		if (msg instanceof ErrorMessage)
		{
			isReceiveData = false;
		}
		else if (msg instanceof ReceiveMessage)
		{
			ReceiveMessage rMessage = (ReceiveMessage)msg;
			if (rMessage.getLSTData() instanceof AckData)
			{
				isReceiveData = false;
			}
		}
		
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("isReceiveData() - in ApplicationAdapter->isReceiveData()->[result:" + isReceiveData + "]");
		}
		return isReceiveData;
	}
}
