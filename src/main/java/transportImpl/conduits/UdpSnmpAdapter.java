package transportImpl.conduits;

import conduits.Adapter;
import conduits.Conduit;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Side;
import conduits.VisitorScheduler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Vector;

import logging.Severity;
import logging.log;

import com.dranotia.ctt.transport.DeviceData;
import transport.DeviceDataFactory;
import com.dranotia.ctt.transport.RcvDeviceData;

import com.dranotia.ctt.transportImpl.TcpipAddress;
import com.dranotia.ctt.transportImpl.conduits.ReceiveMessage;
import com.dranotia.ctt.transportImpl.conduits.ReceiveMessenger;
import com.dranotia.ctt.transportImpl.conduits.SendMessage;

import util.Parameter;

/**
 * Singleton for SNMP over UDP: sends every queued packet to port 161 of its address and passes
 * each received datagram on as SNMP device data.
 */
public class UdpSnmpAdapter extends Adapter
   {
   
   /**
    * Schedule a packet for output.
    *
    * @param packetData the packet to output.
    */
   public void schedule (PacketData packetData)
      {
      synchronized (_sync)
	 {
	 _packetsToSendQueue.addLast(packetData);
	 _sync.notifyAll();
	 }
      }
   
   /**
    * Remove a packet from the queue.
    *<p>
    * !NOTE:  <code>packetData</code> must be the exact object which was originally enqueued using
    *   <code>schedule</code>.
    *
    * @param packetData the packetData to remove.
    *
    * @return true if the packet was removed
    */
   public boolean unschedule (PacketData packetData)
      {
	// Equality here is LinkedList's equals(), and PacketData does not override it, so only the
	// identical enqueued object matches.
	synchronized (_sync)
	   {
	     if(!_packetsToSendQueue.contains (packetData))
		 return false;

	     // The contains() check is redundant with remove()'s return value but harmless; both run
	     // under the lock so the packet cannot be taken in between.
	     return _packetsToSendQueue.remove(packetData);
	   }
      }
   
   /**
    * Get the one-and-only UdpSnmpAdapter instance.
    */
   public static UdpSnmpAdapter getInstance ()
      {
      return _instance;
      }
   
   /**
    * Adapts a message over this conduit
    *
    * @param message the message to adapt
    */
   public void adapt (Message message)
      {
      SendMessage send = (SendMessage) message;
      // Only the InetAddress is kept; any port on the TcpipAddress is discarded because sendData
      // always targets port 161.
      InetAddress inet = ((TcpipAddress) send.getAddress()).getInetAddress();

      schedule(new PacketData(send.getSendData(), inet));
      }
   
     /**
     * Send data via UDP.
     *
     * @param packetData the data to send
     */
   void sendData (PacketData packetData)
      {
      try
	 {
         DatagramPacket packet = new DatagramPacket
	    (packetData.data, packetData.data.length, packetData.addr, 161);
	 
	 if (log.isLoggingEnabled(Severity.INFORMATION, DUMP_OUT_CATEGORY ))
	    {
	    log.write(DUMP_OUT_CATEGORY , Severity.INFORMATION,
		  "SNMP data sent to address: " + packetData.addr.getHostAddress(),
		  packetData.data);
	    }

	 // Failures, including a null socket, are silently dropped with no log entry.
	 udpSocket.send(packet); 
	 }
      catch (Exception e)
	 {
	 // send errors are ignored
	 }
      }
   
   /**
    * {@inheritDoc}
    */  
   protected Conduit getSide(Side side) throws Exception
      {
      return super.getSide(side);
      }
   
   private UdpSnmpAdapter ()
      {
         
      // create threads
      _schedulerThread = new SchedulerThread(this);
      // Both threads start after the socket is created, so the receive thread sees a non-null
      // udpSocket on its first pass.
      _receiveThread = new ReceiveThread(this);
      _sync = new Object();	
      
      // configure threads
      _schedulerThread.setName("UdpSnmpSenderThread");
      _receiveThread.setName("UdpSnmpReceiveThread");
      _schedulerThread.setDaemon(true);  // stop if we're the only threads left
      _receiveThread.setDaemon(true);
      
      try
	 {
	 // set thread priority
	 final int thrdPrio;
	 thrdPrio = Parameter.get("transport.udpSnmpSenderThreadPriority",
	    Thread.NORM_PRIORITY);
	 _schedulerThread.setPriority(thrdPrio);
	 }
      catch (IllegalArgumentException e)
	 {
	 log.write
	    (TRANSPORT_CATEGORY, Severity.WARNING, "Bad priority in Parameters for " +
	     "transport.udpSnmpSenderThreadPriority");
	 }
      
      try
	 {
	 // set thread priority
	 final int thrdPrio;
	 thrdPrio = Parameter.get("transport.udpSnmpReceiveThreadPriority",
	    Thread.NORM_PRIORITY);
	 _receiveThread.setPriority(thrdPrio);
	 }
      catch (IllegalArgumentException e)
	 {
	 log.write
	    (TRANSPORT_CATEGORY, Severity.WARNING, "Bad priority in Parameters for " +
	     "transport.udpSnmpReceiveThreadPriority");
	 }
      
      // threads are started below, once the socket exists
      
      try
	 {
	    // An ephemeral local port is used; replies from agents arrive on this same socket, which
	    // the receive thread reads.
	    udpSocket = new DatagramSocket();
	 }
      catch (Exception e)
	 {
	 log.write(TRANSPORT_CATEGORY, Severity.CRITICAL, "Unable to create datagram socket in UdpSnmpAdapter");
	 }
      
      // start threads
      _schedulerThread.start();
      _receiveThread.start();
      

      // Created last in the constructor and not otherwise used here.
      _addrsRegistered = new Vector();
      }
   
     /**
     * Send/Receive category for logging.
     */
    private static final String TRANSPORT_CATEGORY="transport";
  
    /**
     * Dump Out category.
     */
    private static final String DUMP_OUT_CATEGORY="transport.dump.out.snmp";
  
    /**
     * Dump In category.
     */
    private static final String DUMP_IN_CATEGORY="transport.dump.in.snmp";
   
    
    private static final UdpSnmpAdapter _instance = new UdpSnmpAdapter();
    
    // queue of data to send
    private final LinkedList _packetsToSendQueue = new LinkedList();
    
    private final SchedulerThread _schedulerThread;
    private final ReceiveThread _receiveThread;
    private final Object _sync;
   
   // UDP socket for sending
   private DatagramSocket udpSocket;
   
   // Vector of InetAddresses which have been scheduled to
   private Vector _addrsRegistered;
   
   /**
    * Helper class to create queue entries.
    */
   private class PacketData
      {
      public byte[] data;
      public InetAddress addr;
      
      PacketData (byte[] data, InetAddress addr)
	 {
	 this.data = data;
	 this.addr = addr;
	 }      
      } // end - class PacketData
   
   private static class SchedulerThread extends Thread
      {
      /**
       * {@inheritDoc}
       */	
      public void run ()
	 {
	 PacketData packetData;
	 
	 for(;;)
	    {
	    synchronized(owner._sync)
	       {
	       while (owner._packetsToSendQueue.size() == 0)
		  {
		  try
		     {
		     owner._sync.wait();  // wait for something to do
		     }
		  catch (InterruptedException e)
		     {
		     System.out.println(e);
		     }
		  }      
	       
	       // Sending happens outside the lock so schedule() and unschedule() are not blocked
	       // during I/O.
	       packetData = (PacketData)owner._packetsToSendQueue.removeFirst();
	       }	       	       
	    
	    owner.sendData(packetData);
	    }
	 }
      
      final private UdpSnmpAdapter owner;
      
      SchedulerThread (final UdpSnmpAdapter owner)
	 {
	 this.owner = owner;
	 }
      }
   
   private static class ReceiveThread extends Thread
      {
      /**
       * {@inheritDoc}
       */      
      public void run ()
	 {
	 // receive buffer of the maximum UDP datagram size, reused for every packet
	 final byte[] buf = new byte[65535];
	 final DatagramPacket dgramPacket = new DatagramPacket(buf, buf.length);

	 for(;;)
	    {
	    dgramPacket.setLength(buf.length); // receive() shrinks the length on receipt, so reset it for this packet
	    dgramPacket.setData (buf);         // restore the receive buffer
	    
	    try
	       {
	       owner.udpSocket.receive(dgramPacket);	       
	       }
	    catch (Exception ex)
	       {
	       if(ex.toString().toLowerCase().indexOf("connection reset by peer") != -1)
		  { // log and keep receiving -- bogus UDP
		  log.write(UdpSnmpAdapter.TRANSPORT_CATEGORY, Severity.WARNING, 
			 "Received 'connection reset by peer' message on UdpSnmpReceiveThread socket.");
		  continue;
		  }
	       else if(ex.toString().toLowerCase().indexOf("connection refused") != -1)
		  { // log and keep receiving -- bogus UDP
		  log.write(UdpSnmpAdapter.TRANSPORT_CATEGORY, Severity.WARNING, 
			  "Received 'connection refused' message on UdpSnmpReceiveThread socket.");
		  continue;
		  }
	       else if (ex.toString().toLowerCase().indexOf("socket closed") != -1)
		  { // log and keep receiving -- socket has been destroyed
		   log.write(UdpSnmpAdapter.TRANSPORT_CATEGORY, Severity.WARNING, 
			 "Received 'socket closed' message on UdpSnmpReceiveThread socket.");
		  continue;
		  }
		  else
		     {
		     log.write(UdpSnmpAdapter.TRANSPORT_CATEGORY, Severity.CRITICAL, 
				"Unexpected exception: Shutting down UdpSnmpReceiveThread", ex);
		     break;  // stop thread
		     }
		  }
	       
	    // copy the data out, since the receive buffer is reused for the next packet
	    final byte[] pktBuf;
	    // No minimum length check is made here, unlike UDPAdapter; even empty datagrams are passed
	    // to the factory.
	    pktBuf = new byte[dgramPacket.getLength()];
	    System.arraycopy(buf,0, pktBuf, 0, dgramPacket.getLength());

	    final TcpipAddress sndrAddr;
	    // Unlike UDPAdapter, the sender's port is not recorded, so the address carries only the
	    // host.
	    sndrAddr = new TcpipAddress(dgramPacket.getAddress().getHostAddress());

	    final DeviceData devData = DeviceDataFactory.getInstance().newDeviceData("SNMP", pktBuf, sndrAddr);

	    if (log.isLoggingEnabled(Severity.INFORMATION, DUMP_IN_CATEGORY ))
	       {
	       log.write(DUMP_IN_CATEGORY, Severity.INFORMATION, 
		         "SNMP data rec'd from address: " + sndrAddr.getDisplayString(), pktBuf);
	       }
	 
	    try
	       {
	       final Message message;
	       message = new ReceiveMessage((RcvDeviceData) devData);
	       message.setMessenger(ReceiveMessenger.getInstance());
	       
	       // All SNMP traffic uses HIGH_PRIORITY; there is no alert distinction as in UDPAdapter.
	       VisitorScheduler.getInstance().schedule
		  (new MessageTransporter(owner, owner.getSide(Side.A), message),
		   VisitorScheduler.HIGH_PRIORITY);
	       }
	    catch (Exception ex)
	       {
	       // scheduling failures are ignored
	       }
	    }
	 }
      
      final private UdpSnmpAdapter owner;
      
      ReceiveThread (final UdpSnmpAdapter owner)
	 {
	 this.owner = owner;
	 }
      }

   
   }
