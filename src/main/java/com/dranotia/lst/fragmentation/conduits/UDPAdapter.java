/*
 * Connects the fragmentation layer to a UDP service, both ways, through one shared instance. The
 * constructor starts two daemon threads. The sender thread drains a FIFO queue that adapt and
 * schedule fill, and hands each packet to the service. The receiver thread blocks on the service,
 * parses each datagram's header into a RawData or AckData, and schedules its delivery to side A.
 * The queue is guarded by _sync, which is also the monitor the sender waits on.
 */
package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.conduits.LSTVisitorScheduler;
import com.dranotia.lst.fragmentation.FragmentationContext;
import com.dranotia.lst.fragmentation.FragmentationException;
import com.dranotia.lst.fragmentation.data.UDPData;
import com.dranotia.lst.fragmentation.data.UDPDataFactory;
import com.dranotia.lst.transport.PacketData;
import com.dranotia.lst.transport.UDPService;
import com.dranotia.lst.transport.UDPServiceFactory;

import conduits.Adapter;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Side;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public final class UDPAdapter extends Adapter implements LSTConstant
{
    private static final Logger LOGGER = Logger.getLogger(UDPAdapter.class);
    
	/**
	 * Created eagerly when the class loads, so first use of the class opens the UDP service and
	 * starts both threads.
	 */
	private static final UDPAdapter _instance = new UDPAdapter();

	/**
	 * Holds PacketData in send order; it is read or changed only while holding _sync.
	 */
	private final LinkedList _packetsToSendQueue = new LinkedList();
	private final UDPService _udpService;
	private final ReceiveThread _receiverThread = new ReceiveThread();
	private final SchedulerThread _schedulerThread = new SchedulerThread();
	private final Object _sync = new Object();

	private UDPAdapter()
	{
		super();
		
		if( FRAGMENTATION_CONDUITS_LOGGING )
		{
		    LOGGER.debug("UDPAdapter() - in UDPAdapter->UDPAdapter()");
		}

		_schedulerThread.setName("FragmentationUdpSenderThread");
		_receiverThread.setName("FragmentationUdpReceiverThread");

		// Both loops run forever, so daemon status keeps them from holding the JVM open.
		_schedulerThread.setDaemon(true);
		_receiverThread.setDaemon(true);

        // Assigned before either thread starts, so both run methods see the service on their first
        // pass.
        _udpService = UDPServiceFactory.getInstance().requestService("UDP_SOCKET");
        
        _schedulerThread.start();
        _receiverThread.start();
	}

	private class ReceiveThread extends Thread
	{
        private final Logger LOGGER = Logger.getLogger(ReceiveThread.class);
        
		/**
		 *  ReceiveThread constructor
		 */
		public ReceiveThread()
		{
			super();
		}

		@Override
		public void run()
		{
			ReceiveMessage receiveMessage = null;

			while( true )
			{
				PacketData packetData = null;

				try
				{
					// Blocks until a datagram arrives; any exception here ends the receiver thread
					// for good, and no further packets are read.
					packetData = _udpService.receive();
					if( FRAGMENTATION_CONDUITS_LOGGING )
					{
					    LOGGER.debug("run() - UDPAdapter:  receiving a packet ...");
					}
				}
				catch( Exception x )
				{
					return;
				}

				if( FRAGMENTATION_CONDUITS_LOGGING )
				{
				    LOGGER.debug("run() - in UDPAdapter->ReceiveThread->[receive]");
				}

				try
				{
					// A CommunicationException from parsing is logged at the catch below and the
					// loop goes on to the next datagram.
					receiveMessage = parseReceiveMessage(packetData);
					receiveMessage.setMessenger(ReceiveMessenger.getInstance());

					try
					{
						// Delivery is handed to the scheduler at high priority rather than run
						// on this thread, so the receive loop returns to the socket at once.
						FragmentationVisitorScheduler.getInstance().schedule(
									new MessageTransporter(UDPAdapter.this, 
								                           UDPAdapter.this.getSide(Side.A), 
								                           receiveMessage), 
								             LSTVisitorScheduler.HIGH_PRIORITY);
					}
					catch( Exception x )
					{
						throw new FragmentationException(x.getMessage());
					}
				}
				catch( CommunicationException x )
				{
				    LOGGER.error("run() - " + x, x);

					if( FRAGMENTATION_CONDUITS_LOGGING )
					{
					    LOGGER.debug("run() - Problem in UDPAdapter->ReceiverThread");
					}
				}
			}
		}

		private ReceiveMessage parseReceiveMessage(PacketData packetData)
			throws CommunicationException
		{
			if( FRAGMENTATION_CONDUITS_LOGGING )
			{
			    LOGGER.debug("parseReceiveMessage() - in UDPAdapter->ReceiveThread->parseReceiveMessage()");
			}

			byte[] data = packetData.getData();

			if( FRAGMENTATION_CONDUITS_LOGGING )
			{
				LOGGER.debug("parseReceiveMessage() - UDPAdapter: data.length: " + data.length);
			}

			InetAddress source = packetData.getAddress();
			UDPData receivedPacket = null;
			// The copy is read only with absolute gets, so the position left by put does not
			// matter; the default big-endian order matches the putInt and putShort calls that
			// build these headers.
			ByteBuffer buffer = ByteBuffer.allocate(data.length);

			buffer.put(data);

			try
			{
			    // Header fields sit at offsets 0, 4, 6 and 8; a datagram too short to hold them
			    // makes these gets throw, which becomes a CommunicationException below.
			    int messageId = buffer.getInt(0); // process ID
				short fragmentNumber = buffer.getShort(4); // fragment number
				short packetSize = buffer.getShort(6); // fragment size
				int totalData = buffer.getInt(8);  // total data

				int dataType = UDPDataFactory.RAW_DATA; // data type.
				byte[] fragmentData = null;

				if( totalData < 0 )
				{
					throw new FragmentationException("Problem in UDPAdapter: " +
									"invalid total data length: " +
									totalData);
				}

				// Longer than the header means a data fragment, exactly the header means an
				// acknowledgement, and shorter is rejected; a declared size of 500 with only 300
				// payload bytes present is rejected too.
				if( data.length > FRAGMENT_HEADER_LENGTH )
				{
				    dataType = UDPDataFactory.RAW_DATA;
					if( packetSize < 0 || packetSize > data.length - FRAGMENT_HEADER_LENGTH )
					{
						throw new FragmentationException("Problem in UDPAdapter: " +
										"invalid fragment size: " +
										packetSize);
					}
					// Only packetSize bytes are copied, so any bytes past the declared size are
					// dropped.
					fragmentData = new byte[packetSize];
					System.arraycopy(data, FRAGMENT_HEADER_LENGTH, fragmentData, 0, packetSize);
				}
				else if( data.length == FRAGMENT_HEADER_LENGTH )
				{
				    dataType = UDPDataFactory.ACK_DATA;
				}
				else
				{
					throw new FragmentationException("Problem in UDPAdapter: " +
									"invalid data with length: " +
									data.length);
				}
				// For an acknowledgement fragmentData is still null here.
				receivedPacket = UDPDataFactory.getInstance().createData(fragmentData, dataType);
				receivedPacket.setIsSinglePacket(false);
				// A negative number marks the last fragment: -3 becomes last fragment 3, and -1
				// becomes fragment 1, which is also a single-packet message.
				if( fragmentNumber < 0 )
				{
				    receivedPacket.setIsLastPacket(true);
				    fragmentNumber = (short)(0 - fragmentNumber);
				    if( fragmentNumber == 1 )
				    {
				        receivedPacket.setIsSinglePacket(true);
				    }
				}
				else
				{
				    receivedPacket.setIsLastPacket(false);
				}

				receivedPacket.setFragmentNumber(fragmentNumber);
				receivedPacket.setTotalDataLength(totalData);
				receivedPacket.setDataLength(packetSize);

				if( FRAGMENTATION_CONDUITS_LOGGING )
				{
				    LOGGER.debug("parseReceiveMessage() - fragmentNumber: " + fragmentNumber);
				    LOGGER.debug("parseReceiveMessage() - packetSize: " + packetSize);
				    LOGGER.debug("parseReceiveMessage() - totalDataLength: " + totalData);
				    LOGGER.debug("parseReceiveMessage() - dataType: " + dataType);
				}

				// Only the sender address is kept; the MTU is always 0 here.
				FragmentationContext fragmentContext
						= new FragmentationContext(0, source);

				return new ReceiveMessage(receivedPacket,
				                          fragmentContext,
				                          messageId);
			}
			catch( CommunicationException x )
			{
                LOGGER.error("parseReceiveMessage(PacketData)", x);
			    
			    throw x;
			}
			catch( Exception x )
			{
			    LOGGER.error("parseReceiveMessage(PacketData)", x);
			    
			    throw new CommunicationException(x.getMessage());
			}
		}
	}

	private class SchedulerThread extends Thread
	{
        private final Logger LOGGER = Logger.getLogger(SchedulerThread.class);
        
		/**
		 *  SchedulerThread constructor
		 */
		public SchedulerThread()
		{
			super();
		}

		@Override
		public void run()
		{
			PacketData packetData = null;

			while( true )
			{
				synchronized( _sync )
				{
					// The loop waits again after an interrupt or a spurious wakeup, until the
					// queue holds at least one packet.
					while( _packetsToSendQueue.size() == 0 )
					{
						try
						{
							_sync.wait();
						}
						catch( InterruptedException x )
						{
							LOGGER.debug("run() - " + x);
						}
					}

					if( CONDUITS_LOGGING )
					{
					    LOGGER.debug("run() - in UDPAdapter->SchedulerThread->removeFirst()");
					}

					// The lock is released before sendData, so schedule callers are not blocked
					// while a send is in progress.
					packetData = (PacketData)_packetsToSendQueue.removeFirst();
				}

				sendData(packetData);
			}
		}
	}

    /**
     * Callable from any thread; appends to the queue tail and wakes the waiting sender thread.
     */
    public void schedule (PacketData packetData)
	{
	    
        if( FRAGMENTATION_CONDUITS_LOGGING )
		{
		    LOGGER.debug("schedule() - in UDPAdapter->schedule()");
		}

		synchronized( _sync )
		{
			_packetsToSendQueue.addLast(packetData);
			_sync.notifyAll();
		}
	}

	/*package*/ 
    void sendData(PacketData packetData)
	{
        if( FRAGMENTATION_CONDUITS_LOGGING )
		{
		    LOGGER.debug("sendData() - in UDPAdapter->sendData()");
		}
        
		try
		{
		    _udpService.send(packetData);
		}
		catch( Exception x )
		{
			if( FRAGMENTATION_CONDUITS_LOGGING )
			{
			    LOGGER.debug("sendData() - Problem in UDPAdapter->sendData()");
			}

			LOGGER.error("sendData(PacketData)", x);
		}
	}

	/**
	 *  This method of the adapter is called by the 
	 *  SendMessenger to info the adapter that it needs to adapt.  
	 *  The method simply schedule the SendMessage to be processed shortly.  
	 *  Note that since the send messenger can call the adapter multiple 
	 *  times in succession, we need to decouple the processing so that each 
	 *  message is handled quickly. 
	 *
	 * @param message the SendMessage object to be processed.
	 *
	 */
	public void adapt(Message message)
	{
	    if( FRAGMENTATION_CONDUITS_LOGGING )
		{
		    LOGGER.debug("adapt() - in UDPAdapter->adapt()");
		}
		// Any Message that is not a SendMessage throws ClassCastException; the destination comes
		// from the message's fragmentation context.
		SendMessage sendMessage = (SendMessage)message;

		PacketData packetData 
					= new PacketData(sendMessage.getSendData(),
									 sendMessage.getFragmentContext().getAddress());

		schedule(packetData);
	}

	@Override
    protected void finalize()
	{
	    if( FRAGMENTATION_CONDUITS_LOGGING )
		{
		    LOGGER.debug("finalize() - in UDPAdapter->finalize()");
		}
        
		_udpService.close();

		if( FRAGMENTATION_CONDUITS_LOGGING )
		{
		    LOGGER.debug("finalize() - UDPAdapter:tDone closing _udpSocket");
		    LOGGER.debug("finalize()");
		}
	}

	/**
	 *  The getInstance() method of the UDPAdapter is 
	 *  a static method that is used for getting the instance of 
	 * the class.  The class UDPAdapter is a singleton.
	 *
	 * @return a reference to the SingletonUDPAdapter.
	 */
	public static UDPAdapter getInstance()
	{
		// Returns the single instance built at class load.
		return _instance;
	}
}
