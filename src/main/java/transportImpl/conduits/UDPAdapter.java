/*
 * Sends and receives UDP datagrams for the conduit framework through one shared socket, using two
 * daemon threads. Outgoing messages reach adapt(), are wrapped with their TcpipAddress and
 * appended by schedule() to a queue guarded by _sync. SchedulerThread waits on _sync, takes
 * entries in FIFO order and hands each to sendData(). ReceiveThread blocks on the same socket,
 * turns each datagram of at least 3 bytes into device data and schedules a MessageTransporter
 * toward side A on the VisitorScheduler. The single instance is built during class initialization,
 * and its constructor opens the socket before starting either thread.
 */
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

import logging.Severity;
import logging.log;

import com.dranotia.ctt.transport.DeviceData;
import transport.DeviceDataFactory;
import com.dranotia.ctt.transport.RcvDeviceData;

import com.dranotia.ctt.transportImpl.TcpipAddress;
import com.dranotia.ctt.transportImpl.conduits.ReceiveMessage;
import com.dranotia.ctt.transportImpl.conduits.ReceiveMessenger;
import com.dranotia.ctt.transportImpl.conduits.SendMessage;

import util.Format;
import util.Parameter;

public class UDPAdapter extends Adapter
   {
	
	
   /**
    * Closes the UDP socket.
    */   
   @SuppressWarnings("FinalizeDeclaration")
   protected void finalize ()
      {
      // Closing the socket makes a blocked receive() in the receive thread throw; that thread
      // then stops.
      udpSocket.close ();
      }
   
   /**
    * Schedule a packet for output.
    *
    * @param packetData the packet to output.
    */
   public void schedule (PacketData packetData)
      {
      // The queue is changed only while holding _sync, and notifyAll() wakes SchedulerThread if it
      // is waiting on an empty queue.
      synchronized (_sync)
         {
         _packetsToSendQueue.addLast(packetData);
         _sync.notifyAll();
         }
      }
   
   /**
    * Get the one-and-only UDPAdapter instance.
    */
   public static UDPAdapter getInstance ()
      {
      // The instance is created eagerly when the class is initialized, so this never has to
      // construct one.
      return _instance;
      }
   
   /**
    * Adapts a message over this conduit
    *
    * @param message the message to adapt
    */
   public void adapt (Message message)
      {
      // Any message that is not a SendMessage fails here with a ClassCastException before anything
      // is queued.
      SendMessage send = (SendMessage) message;
      
      schedule(new PacketData(send.getSendData(),
                             (TcpipAddress)send.getAddress()));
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
         // The whole data array is sent as one datagram to the address and port carried in the
         // queue entry.
         DatagramPacket packet = new DatagramPacket
            (packetData.data, packetData.data.length,
             packetData.addr.getInetAddress(),
             packetData.addr.getIPPortNumber());
                  
             
         // The check comes first so the address string is only built when the outgoing dump
         // category is enabled.
         if (log.isLoggingEnabled(Severity.INFORMATION, DUMP_OUT_CATEGORY))
            {
            log.write(DUMP_OUT_CATEGORY, Severity.INFORMATION,
                      "UDP data sent to address: "
                      + packetData.addr.getDisplayString()
                      + ", port: " + packetData.addr.getIPPortNumber(),
                      packetData.data);
            }
         udpSocket.send(packet);
         
         }
      catch (Exception e)
         {
         // A failed send is logged and the packet is dropped, not re-queued; the scheduler loop
         // goes on with the next entry.
         log.write(TRANSPORT_CATEGORY,Severity.ERROR, "UDP socket send() error: ", e);
         }
      }
   
   /**
    * Returns the UDP socket.
    */
   public DatagramSocket getAsyncSocket()
      {
      // This is null if socket creation failed in the constructor.
      return udpSocket;
      }
   
   /**
    * {@inheritDoc}
    */  
   protected Conduit getSide(Side side) throws Exception
      {
      return super.getSide(side);
      }
   
   /**
    * Private, so the only instance is the one held in _instance.
    */
   private UDPAdapter ()
      {
         
      // create threads
      _schedulerThread = new SchedulerThread(this);
      // Both threads are started after the socket is created, so the receive thread sees it.
      _receiveThread = new ReceiveThread(this);
      _sync = new Object();

      // configure threads
      _schedulerThread.setName("UdpSenderThread");
      _receiveThread.setName("UdpReceiveThread");
      _schedulerThread.setDaemon(true);  // stop if we're the only threads left
      _receiveThread.setDaemon(true);

      try
         {
         // set thread priority
         final int thrdPrio;
         // setPriority rejects values outside Thread.MIN_PRIORITY..MAX_PRIORITY (1..10) with
         // IllegalArgumentException; the catch logs it, and the thread keeps its default priority.
         thrdPrio = Parameter.get("transport.udpSenderThreadPriority", Thread.NORM_PRIORITY);
         _schedulerThread.setPriority(thrdPrio);
         }
      catch (IllegalArgumentException e)
         {
         log.write(TRANSPORT_CATEGORY, Severity.WARNING, "Bad priority in Parameters for " +
                                    "transport.udpSenderThreadPriority");
         }

      try
         {
         // set thread priority
         final int thrdPrio;
         thrdPrio = Parameter.get("transport.udpReceiveThreadPriority", Thread.NORM_PRIORITY);
         _receiveThread.setPriority(thrdPrio);
         }
      catch (IllegalArgumentException e)
         {
          log.write(TRANSPORT_CATEGORY, Severity.WARNING, "Bad priority in Parameters for " +
                                    "transport.udpReceiveThreadPriority");
         }

      try
         {
         // Port 0, the default when no parameter is set, makes the system choose a free local
         // port. If creation throws, udpSocket stays null and only a CRITICAL log records it.
         udpSocket = new DatagramSocket(Parameter.get("transport.udp.port", 0));
         }
      catch (Exception e)
         {
         log.write(TRANSPORT_CATEGORY, Severity.CRITICAL, "Unable to create datagram socket in UDPAdapter");
         }

      // start threads
      _schedulerThread.start();
      _receiveThread.start();

      try  // display our resources
         {
         final InetAddress ipAddr;
         ipAddr = InetAddress.getLocalHost();
         // The port is shown in hexadecimal, so port 5000 logs as socket=0x1388. Any exception in
         // this block only skips this log line.
         log.write(TRANSPORT_CATEGORY, Severity.INFORMATION, "Resources: addr=" +
                   ipAddr.getHostAddress() + " socket=0x" +
                   Integer.toHexString(udpSocket.getLocalPort()));
         }
      catch (Exception ex)
         {
         }
      }
   
  /**
   * Send/Receive category for logging.
   */
  private static final String TRANSPORT_CATEGORY="transport";
  
  /**
   * Dump Out category.
   */
  private static final String DUMP_OUT_CATEGORY = "transport.dump.out.udp";
  
  /**
   * Dump In category.
   */
  private static final String DUMP_IN_CATEGORY = "transport.dump.in.udp";
   
   
   /**
    * Initializing this field runs the constructor, which opens the socket and starts both threads
    * as soon as the class is loaded.
    */
   private final static UDPAdapter _instance = new UDPAdapter();
   
   /**
    * Datagrams longer than this are truncated by receive() to the buffer size.
    */
   private final int _MAX_RCV_PACKET_SIZE = 2048; // size of buffer to receive data
   
   // queue of data to send
   private final LinkedList _packetsToSendQueue = new LinkedList();
   
   /**
    * Both threads hold a reference back to this adapter and read its queue, lock and socket
    * directly.
    */
   private final SchedulerThread _schedulerThread;
   private final ReceiveThread _receiveThread;
   /**
    * Lock and wait/notify monitor for _packetsToSendQueue. It is assigned before the threads are
    * started, so they see it set.
    */
   private final Object _sync;
   
   // UDP socket for sending
   private DatagramSocket udpSocket;
   
   /**
    * Helper class to create queue entries.
    */
   private class PacketData
      {
      /**
       * The array is stored as given, so a caller that changes it before it is sent changes what
       * goes out.
       */
      public byte[] data;
      public TcpipAddress addr;
      
      PacketData (byte[] data, TcpipAddress addr)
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
               // The condition is checked again after every wake-up, so a spurious or shared
               // notify never reaches removeFirst() on an empty queue.
               while (owner._packetsToSendQueue.size() == 0)
                  {
                  try
                     {
                     owner._sync.wait();  // wait for something to do
                     }
                  catch (InterruptedException e)
                     {
                     // An interrupt is only printed, and the loop waits again, so interrupting
                     // this thread does not stop it.
                     System.out.println(e);
                     }
                  }
               
               // The entry is removed under the lock, but sendData() runs after the lock is
               // released, so schedule() callers are not blocked during a socket send.
               packetData = (PacketData)owner._packetsToSendQueue.removeFirst();
               }

            owner.sendData(packetData);
            }
         }
      
      final private UDPAdapter owner;
      
      SchedulerThread(final UDPAdapter owner)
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
         final byte[] buf = new byte[owner._MAX_RCV_PACKET_SIZE]; // buffer reused for every receive
         final DatagramPacket dgramPacket = new DatagramPacket(buf, buf.length);

         for(;;)
            {
            // If this were not reset, each receive would be limited to the size of the previous
            // datagram.
            dgramPacket.setLength(buf.length); // receive() shrinks the length on receipt, so reset it for this packet
            dgramPacket.setData (buf);         // restore the receive buffer
            
            try
               {
               owner.udpSocket.receive(dgramPacket);
               }
            catch (Exception ex)
               {
               // Failures are sorted by the lowercase text of the exception. "connection reset by
               // peer" and "connection refused" are logged as warnings and receiving continues.
               if (ex.toString().toLowerCase().indexOf("connection reset by peer") != -1)
                  { // log and keep receiving -- bogus UDP
                  log.write(UDPAdapter.TRANSPORT_CATEGORY,Severity.WARNING,
                            "Received 'connection reset by peer' message on UdpReceiveThread socket.");
                  continue;
                  }
               else if (ex.toString().toLowerCase().indexOf("connection refused") != -1)
                  { // log and keep receiving -- bogus UDP
                  log.write(UDPAdapter.TRANSPORT_CATEGORY,Severity.WARNING,
                            "Received 'connection refused' message on UdpReceiveThread socket.");
                  continue;
                  }
               else if (ex.toString().toLowerCase().indexOf("socket closed") != -1 && !owner.udpSocket.isClosed())
                  { // log and keep receiving -- socket is still open
                  log.write(UDPAdapter.TRANSPORT_CATEGORY,Severity.WARNING,
                            "Received 'socket closed' message on UdpReceiveThread socket.");
                  continue;
                  }
               else
                  {
                  // Any other failure, including a null socket, ends the receive loop for good.
                  log.write(UDPAdapter.TRANSPORT_CATEGORY,Severity.CRITICAL,"Unexpected exception: Shutting down UdpReceiveThread: ", ex);
                  break;  // stop thread
                  }
               }
            
            // ignore packets which are less than 3 bytes long
            if (3 > dgramPacket.getLength())
               {
               // Datagrams of 0, 1 or 2 bytes are logged together with their contents and dropped.
               log.write
                  (UDPAdapter.TRANSPORT_CATEGORY, Severity.ERROR,
                   "Bad packet received, ignoring: addr=" +
                   dgramPacket.getAddress().getHostAddress() +
                   " len=" + dgramPacket.getLength() +
                   " data=\n" + Format.byteArrayToString
                      (dgramPacket.getData(), dgramPacket.getLength()));
               continue;
               }
            else
               {
               // copy the data out, since the receive buffer is reused for the next packet
               final byte[] pktBuf;
               // The copy has exactly the received length, so a 100-byte datagram gives a 100-byte
               // array even though the buffer holds 2048.
               pktBuf = new byte[dgramPacket.getLength()];
               System.arraycopy(dgramPacket.getData(), 0, pktBuf, 0, dgramPacket.getLength());

               final TcpipAddress sndrAddr;
               // The sender address is built from the host address text, then given the source
               // port, so the device data carries both.
               sndrAddr = new TcpipAddress(dgramPacket.getAddress().getHostAddress());
               sndrAddr.setIPPortNumber(dgramPacket.getPort());

               final DeviceData devData = DeviceDataFactory.getInstance().newDeviceData(pktBuf, sndrAddr);

               if (log.isLoggingEnabled(Severity.INFORMATION, DUMP_IN_CATEGORY))
                  {
                  log.write(DUMP_IN_CATEGORY, Severity.INFORMATION, 
                            "UDP data rec'd from address: " + sndrAddr.getDisplayString() + 
                            ", port: " + sndrAddr.getIPPortNumber(), pktBuf);
                  }
               
               try
                  {
                  final Message message;
                  message = new ReceiveMessage((RcvDeviceData) devData);
                  message.setMessenger(ReceiveMessenger.getInstance());
                  
                  final int priority;
                  // Alert data is scheduled at HIGHER_PRIORITY and all other data at
                  // HIGH_PRIORITY.
                  if (devData.isAlert())
                     {
                     priority = VisitorScheduler.HIGHER_PRIORITY;
                     }
                  else
                     {
                     priority = VisitorScheduler.HIGH_PRIORITY;
                     }
                  // The transporter starts at this adapter and carries the message toward the
                  // conduit on side A.
                  VisitorScheduler.getInstance().schedule
                     (new MessageTransporter(owner, owner.getSide(Side.A), message),
                      priority);
                  }
               catch (Exception ex)
                  {
                  // A failed cast to RcvDeviceData, a failed getSide() or a scheduling error is
                  // logged, and only this packet is lost.
                  log.write(TRANSPORT_CATEGORY,Severity.ERROR, "Unable to create visitor for response/alert: ",ex);
                  }
               }
            }
         }
      
      final private UDPAdapter owner;
      
      ReceiveThread (final UDPAdapter owner)
         {
         this.owner = owner;
         }
      }
   }
