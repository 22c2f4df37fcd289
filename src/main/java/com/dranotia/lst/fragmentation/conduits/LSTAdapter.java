package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.conduits.LSTVisitorScheduler;
import com.dranotia.lst.fragmentation.FragmentationContext;
import com.dranotia.lst.fragmentation.FragmentationException;
import com.dranotia.lst.fragmentation.data.AckData;
import com.dranotia.lst.fragmentation.data.UDPData;
import com.dranotia.lst.fragmentation.data.UDPDataFactory;
import com.dranotia.lst.transport.PacketData;
import com.dranotia.lst.transport.UDPLSTService;

import conduits.Adapter;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Side;

import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Handles the sending of data to the underlying transport protocol. The adapter
 * is used to handle calls to send from the external interface, as well as calls
 * to receive from the trasport protocol. The actual retries are the
 * responsibility of the Fragmenter classes. The adapter may be used by multiple
 * clients, which are differentiated by the individual graphIDs of each
 * message.
 *
 */
public class LSTAdapter extends Adapter implements LSTConstant
{
	private static final Logger LOGGER = Logger.getLogger(LSTAdapter.class);
	
	/** Maps graph IDs to the sync objects of the waiting senders. */
	private Hashtable _syncs = new Hashtable();
		
	/** List that contains the free graphID's available to new requestors. */
	private LinkedList _graphsAvailable = new LinkedList();
	
	/** Contains the last new graphID that was used by this class. */
	private int _lastNewGraphID = 0;
	
	/**
	 * Synchronize on this monitor to send and block until an ack or error is received.
	 * 
	 * Put the PacketData into a SendMessage object for transport within Conduits.
	 * Wait for an ack or throw an exception if an error is received.
	 * 
	 */
	public void send(PacketData data, int graphID) throws FragmentationException
	{
		if (FRAGMENTATION_CONDUITS_LOGGING)
		{
			LOGGER.debug("send() - in LSTAdapter->send()");
		}
		
		// The second argument chooses the data kind in UDPDataFactory; ReceiveAckState passes ACK_DATA
		// for a completed send.
		UDPData udpData = UDPDataFactory.getInstance().createData(data.getData() ,
				UDPDataFactory.RAW_DATA);
	
		FragmentationContext fc = new FragmentationContext(data.getMtu(), data.getAddress());
		
		SendMessage msg = new SendMessage(udpData, fc, graphID);
		
		Integer graphKey = new Integer(graphID);
		
		// A fresh monitor is used per call, keyed by graph ID; a second send on the same ID
		// replaces the first entry.
		MySyncTimerObject sync = new MySyncTimerObject();
		//maintain a list of waiting syncs
		_syncs.put(graphKey, sync);
			
		// The message is scheduled while this thread holds the monitor, and adapt must take the
		// same monitor before it can notify. That ordering keeps the wake-up from being lost.
		synchronized (sync)
		{
			sendData(msg);
			try
			{
				// The wait lasts at most 60000 ms; a spurious wake-up or an interrupt also ends it
				// early.
				sync.wait(60000);
			}
			catch (InterruptedException ie)
			{
			}
		}
		
		if (null == sync.returnMessage)
		{
			_syncs.remove(graphKey);
			freeGraphID(graphID);
			//This is a system internal error! Throw an exception
			throw new FragmentationException("Internal Error: no response, and no timeout! <" +
					fc.getAddress().getHostName() + ">");
		}
		//clear active syncs
		_syncs.remove(graphKey);
		// The ID is released before any error is thrown, so a failed send still returns its ID to
		// the pool.
		freeGraphID(graphID);

		if (sync.returnMessage instanceof ErrorMessage)
		{
			throw new FragmentationException(((ErrorMessage)sync.returnMessage).getErrType());
		}

		if (FRAGMENTATION_CONDUITS_LOGGING)
		{
			LOGGER.debug("send() - in LSTAdapter->send()->[finish]");
		}
	}

	/**
	 * Passes the generated SendMessage to the visitor scheduler for transport.
	 * 
	 * @param msg The SendMessage generated for use within the conduits.
	 */
	private void sendData(SendMessage msg)
	{
		if (FRAGMENTATION_CONDUITS_LOGGING)
		{
			LOGGER.debug("sendData() - in LSTAdapter->sendData()");
		}
		
		try
		{
			msg.setMessenger(SendMessenger.getInstance());
			FragmentationVisitorScheduler.getInstance().schedule(
				new MessageTransporter(this, getSide(Side.A), msg),
					LSTVisitorScheduler.NORMAL_PRIORITY);
		}
		catch (Exception e)
		{
			if (FRAGMENTATION_CONDUITS_LOGGING)
			{
					LOGGER.debug("sendData() - Problem in LSTAdapter->sendData()");
					LOGGER.error("sendData() - " + e, e);
			}
		}
	}

	/**
	 * Takes the message and adapts it to the next protocol layer up. Received
	 * data is passed to the UDPLSTService; acks and errors wake up the sender
	 * waiting on the message's graphID.
	 */
	public void adapt(Message m)
	{
		if (FRAGMENTATION_CONDUITS_LOGGING)
		{
			LOGGER.debug("adapt() - in LSTAdapter->adapt()");
		}
		
		//This is received data that needs to be passed to the UDPLSTService
		if (isReceiveData(m))
		{
			ReceiveMessage rm = (ReceiveMessage)m;
			PacketData pd = new PacketData(
					rm.getUdpData().getData(),
					rm.getFragmentContext().getAddress());
			// Reassembled data goes upward and no sender thread is woken.
			UDPLSTService.getInstance().addReceivedData(pd);
		}			
		//This is an error or an ack!
		else
		{
			//get the session's timer object wich maps to the
			//graphID, and wake up the send thread waiting
			ConduitsMessage conduitsMsg = (ConduitsMessage)m;
			Integer graphKey = new Integer(conduitsMsg.getGraphID());
			// A late ack or error after the sender gave up finds no sync and is dropped.
			MySyncTimerObject sync = (MySyncTimerObject)_syncs.get(graphKey);
			if (sync == null) return;
			
			// The result is set before notifyAll so the woken sender sees it; the sender only
			// reads it after it regains the monitor.
			sync.returnMessage = (ConduitsMessage)m;
			
			synchronized (sync)
			{
				sync.notifyAll();
			}
		}
	}
	
	/**
	 * Determine if the current message represents data that should be
	 * adapted to the greater LST service protocol
	 * 
	 * @param m The Conduits message that need to by adapted
	 * @return True if the message should be passed to the LST service
	 */
	private boolean isReceiveData(Message m)
	{
		if (FRAGMENTATION_CONDUITS_LOGGING)
		{
			LOGGER.debug("isReceiveData() - in LSTAdapter->isReceiveData()");
		}
		
		// Anything that is neither an error nor an ack counts as received data.
		boolean result = true;
		
		if (m instanceof ErrorMessage)
		{
			result = false;
		}
		else if (m instanceof ReceiveMessage && 
			((ReceiveMessage)m).getUdpData() instanceof AckData)
		{
			result = false;
		}
		
		if (FRAGMENTATION_CONDUITS_LOGGING)
		{
			LOGGER.debug("isReceiveData() - in LSTAdapter->isReceiveData()->[result:" + result + "]");
		}
		
		return result;
	}
	
    /**
     * Make the graph ID available for use again.
     *
     * @param graphID
     *            the graph ID to be made available
     */
    public synchronized void freeGraphID(int graphID) {
        _graphsAvailable.add(new Integer(graphID));
    }

    /**
     * Get the next graph ID that is available for use. If there are freed IDs
     * the earliest freed ID is reused, otherwise the next new graph ID is
     * given. If no IDs are freed and the highest graph ID has already been
     * given out, a FragmentationException is thrown.
     *
     * @return the next graph ID that is available for use
     * @throws FragmentationException
     *             if no graph IDs are available
     */
    public synchronized int getNextGraph() throws FragmentationException {

        if (_graphsAvailable.isEmpty()) {
            // IDs run from 0 to Short.MAX_VALUE-1, so at most 32767 new IDs are ever issued before
            // reuse.
            if (_lastNewGraphID != Short.MAX_VALUE) {
                return _lastNewGraphID++;
            } else {
                throw new FragmentationException(
                        "All fragmentation channels in use");
            }
        }

        // Freed IDs are reused first in, first out.
        return ((Integer) _graphsAvailable.removeFirst()).intValue();
    }
	
	/**
	 * A timer object for synchronizing with fragmentation clients.
	 * Send an notify message to be woken up and receive a valid
	 * return message.
	 * 
	 * A non-null return message is an error or an ack message
	 * 
	 */
	private class MySyncTimerObject
	{
		/** The Logger for logging important events to file */
		private final Logger LOGGER = 
			Logger.getLogger(MySyncTimerObject.class);
		
		public ConduitsMessage returnMessage = null;
		/**
		 * This flag is never read.
		 */
		public boolean available = true;
	}
}
