package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.DeviceDataFactory;
import com.dranotia.ctt.transport.RcvDeviceData;
import com.dranotia.ctt.transportImpl.TcpipAddress;
import com.dranotia.ctt.util.Format;
import com.dranotia.ctt.util.Parameter;

import conduits.Adapter;
import conduits.Conduit;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Side;
import conduits.VisitorScheduler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * This class handles UDP communications
 * For outgoing data this class reads SendData from the dispatcher's 
 * message queue and schedules it in the outgoing queue.
 * For incoming data this class contains a separate listener thread
 * that reads data from stack and schedules it on the dispatcher's message queue
 * on the adapter's side.
 */
public final class UDPAdapter extends Adapter
{
	private static Logger logger = Logger.getLogger(UDPAdapter.class.getName()); 
	// max packet size for received datagram packets
	private final int _MAX_RCV_PACKET_SIZE = 2048;

	// queue for packets to be sent
	private final LinkedList _packetsToSendQueue = new LinkedList();
	// thread that sends packets from the above queue
	private final SchedulerThread _schedulerThread = new SchedulerThread();
	// listening to incoming packets thread
	private final ReceiveThread _receiveThread = new ReceiveThread();
	// singleton instance
	private static final UDPAdapter _instance = new UDPAdapter();
	// synch object
	private final Object _sync = new Object();
	// the udp socket
	private DatagramSocket udpSocket;


	/**
	 * The socket is created before the threads start; if the bind fails, udpSocket stays null and
	 * the threads fail on first use.
	 */
	private UDPAdapter()
	{
		// set the thread names
		_schedulerThread.setName("UdpSenderThread");
		_receiveThread.setName("UdpReceiveThread");
		_schedulerThread.setDaemon(true);
		_receiveThread.setDaemon(true);
		
		try
		{
			// A priority outside the valid thread range raises IllegalArgumentException, which is
			// logged, and the default priority is kept.
			_schedulerThread.setPriority(Parameter.get("transport.udpSenderThreadPriority", Thread.NORM_PRIORITY));
		}
		catch (IllegalArgumentException e)
		{
			if(logger.isDebugEnabled())
			    logger.debug(e.getMessage());
		}
		try
		{
			_receiveThread.setPriority(Parameter.get("transport.udpReceiveThreadPriority", Thread.NORM_PRIORITY));
		}
		catch (IllegalArgumentException e)
		{
			if(logger.isDebugEnabled())
                logger.debug(e.getMessage());
		}
		
		// the socket must exist before the threads use it
		try
	    {
			// Port 0 lets the system pick a free port.
			udpSocket = new DatagramSocket(Parameter.get("transport.udp.port", 0));
	    }
		catch (Exception e)
		{
			logger.error("UDP socket could not be created: " + e.getMessage(), e);
		}

		_schedulerThread.start();
		_receiveThread.start();
	}
	
	/**
	 * Throws if the socket was never created.
	 */
	protected void finalize()
	{
		udpSocket.close();
	}

	// packet data - data + destination address
	// instances of this class are put in the 
	// packets to send queue
	private class PacketData
	{
		PacketData(byte[] data, TcpipAddress addr)
		{
			this.data = data;
			this.addr = addr;
		}
		public byte[] data;
		public TcpipAddress addr;
	}

	private class SchedulerThread extends Thread
	{
		public void run()
		{
			for (;;)
			{
				PacketData data;
				synchronized(_sync)
				{
					// The loop guards against spurious wakeups; interrupts are logged and waiting
					// resumes.
					while (_packetsToSendQueue.size() == 0)
					{
						try
						{
							_sync.wait();
						}
						catch (InterruptedException e)
						{
							if(logger.isDebugEnabled())
                                logger.debug(e.getMessage());
						}
					}
					data = (PacketData)_packetsToSendQueue.removeFirst();
				}
				//send the packet
				sendData(data);
			}
		}
	}

	private class ReceiveThread extends Thread
	{
		public void run()
		{
			// Datagrams longer than 2048 bytes are truncated by receive().
			byte[] receiveBuf = new byte[_MAX_RCV_PACKET_SIZE];
			DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);

			for (;;)
			{
				// Restores the full capacity each time; receive() shrinks the packet length to the
				// size of the last datagram.
				receivePacket.setLength(receiveBuf.length);
				receivePacket.setData(receiveBuf);

				//receive packet
				try
				{
					udpSocket.receive(receivePacket);
				}
				catch (Exception e)
				{
					// Keep receiving after these errors while the socket is open; stop the thread on
					// any other, or once the socket is closed
					String exceptionText = e.toString().toLowerCase();
					// Socket errors are matched by message text; any unmatched error ends the
					// receive thread for good.
					if ((exceptionText.indexOf("connection reset by peer") != -1 ||
						exceptionText.indexOf("connection refused") != -1 ||
						exceptionText.indexOf("socket closed") != -1) && !udpSocket.isClosed())
					{
							continue;
					}
					else
					{
							break;
					}
				}
			
				// ignore packets shorter than 3 bytes
				if (3 > receivePacket.getLength())
					continue;

				//copy data
				byte[] tempBuf = new byte[receivePacket.getLength()];
				// Copied because receiveBuf is reused for the next receive.
				System.arraycopy(receivePacket.getData(), 0, tempBuf, 0, receivePacket.getLength());
			
				//create address object and schedule
				TcpipAddress rcvAddr = new TcpipAddress(receivePacket.getAddress().getHostAddress());
				// Keeps the sender's port so replies go back to the same port.
				rcvAddr.setIPPortNumber(receivePacket.getPort());

				//analyze data and schedule
				DeviceData data = DeviceDataFactory.getInstance().newDeviceData(tempBuf, rcvAddr);
				try
				{
					ReceiveMessage message = new ReceiveMessage((RcvDeviceData)data);
					message.setMessenger(ReceiveMessenger.getInstance());
					
					// Alerts are scheduled with a higher priority
					int priority;
					if(data.isAlert())
					{
						// Alerts are scheduled with HIGHER_PRIORITY, other replies with
						// HIGH_PRIORITY; the scheduler runs the lower value first.
						priority = VisitorScheduler.HIGHER_PRIORITY;
					}
					else
					{
						priority = VisitorScheduler.HIGH_PRIORITY;
					}
					VisitorScheduler.getInstance().schedule(
						new MessageTransporter(UDPAdapter.this, getSide(Side.A), message),
						priority);
				}
				catch (Exception e)
				{
					//discard
				}
			}//for (;;)
		}
	}

	public void schedule(PacketData pd)
	{
		synchronized(_sync)
		{
			_packetsToSendQueue.addLast(pd);
			_sync.notifyAll();
		}
	}

	/**
	 * Get UDPAdapter singleton instance
	 * @return  UDPAdapter singleton
	 */
	public static UDPAdapter getInstance()
	{
		return _instance;
	}


	/*
	 * This method adapts an outgoing (SEND) conduits Message by unpacking the send data and address
	 * of the SendMessage and putting them on the outgoing packet queue.
	 */
	public void adapt(Message message)
	{
		SendMessage sendMessage = (SendMessage)message;
		// Only SendMessage with a TcpipAddress is handled; any other type throws
		// ClassCastException.
		PacketData data = new PacketData(sendMessage.getSendData(),(TcpipAddress)sendMessage.getAddress());
		schedule(data);
	}

	void sendData(PacketData pd)
	{
		
		try
		{
			// Send failures, including a null socket, are silently dropped.
			DatagramPacket sendPacket = new DatagramPacket(pd.data, pd.data.length,
					pd.addr.getInetAddress(), pd.addr.getIPPortNumber());
			
			if(logger.isDebugEnabled())
			    logger.debug("transport.dump.out UDP data sent to address: " + pd.addr.getDisplayString() +
	                        ", port: " + pd.addr.getIPPortNumber() + ":\n" + Format.byteArrayToString(pd.data));
			
			udpSocket.send(sendPacket);
		}
		catch (Exception e)
		{
			//discard
		}
	}

	public java.net.DatagramSocket getAsyncSocket()
	{
		return udpSocket;
	}

	protected Conduit getSide(Side side) throws Exception{
		return super.getSide(side);
	}
}
