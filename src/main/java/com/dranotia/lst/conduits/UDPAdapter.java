/*
 * Singleton UDP endpoint for the stack. Its constructor obtains the UDP service and starts two
 * daemon threads. Outgoing, adapt turns a SendMessage into a PacketData with the remote address
 * and MTU. schedule appends it to a queue guarded by _sync and wakes the sender thread, which
 * sends packets one at a time. Incoming, the receiver thread blocks on the service, parses each
 * packet's header and resolves the LSTContext from the store. It then schedules a ReceiveMessage
 * at high priority toward side A, logging and dropping packets it cannot parse or route.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.data.LSTData;
import com.dranotia.lst.data.LSTDataFactory;
import com.dranotia.lst.transport.PacketData;
import com.dranotia.lst.transport.UDPService;
import com.dranotia.lst.transport.UDPServiceFactory;
import com.dranotia.lst.transport.UDPTransporterContext;

import conduits.Adapter;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Side;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public final class UDPAdapter extends Adapter implements LSTConstant
{
    private static final Logger LOGGER = Logger.getLogger(UDPAdapter.class);
    private static final UDPAdapter _instance = new UDPAdapter();
    public static UDPAdapter getInstance() { return _instance; }

    /**
     * FIFO shared by schedule callers and the sender thread, touched only while holding _sync.
     */
    private final LinkedList<PacketData> _packetsToSendQueue = new LinkedList<PacketData>();    
    private final UDPService _udpService;
	private final ReceiveThread _receiverThread = new ReceiveThread();
	private final SchedulerThread _schedulerThread = new SchedulerThread();
  	/**
  	 * Lock for the queue and the monitor the sender waits on.
  	 */
  	private final Object _sync = new Object();

    private class SchedulerThread extends Thread
    {
        private final Logger LOGGER = Logger.getLogger(SchedulerThread.class);

        @Override
        public void run()
        {
            while (true) 
            {
                PacketData messageToSend;
                synchronized (_sync)
                {
                    if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("run() - in UDPAdapter->SchedulerThread->wait() end");
                    // Re-checks the queue after each wake, since a wake does not guarantee an
                    // item. An interrupt is logged and the wait resumes.
                    while (_packetsToSendQueue.size() == 0)
                    {
                        try
                        {
                            _sync.wait();
                            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("run() - in UDPAdapter->SchedulerThread->wait() end");
                        }
                        catch(InterruptedException e)
                        {
                            LOGGER.debug("run() - " + e); 
                        }
                    }

                    if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("run() - in UDPAdapter->SchedulerThread->removeFirst()");

                    messageToSend = _packetsToSendQueue.removeFirst();
                }

                // Sends outside the lock so schedule callers are not blocked during network I/O.
                sendData(messageToSend);

                if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("run() - in UDPAdapter->SchedulerThread->sendData() done");
            }
        }
    }

    private class ReceiveThread extends Thread
    {
        private final Logger LOGGER = Logger.getLogger(ReceiveThread.class);

        @Override
        public void run()
        {
            while (true)
            { 
				PacketData data = null;
                try 
				{           
		    		data = _udpService.receive();
                    LOGGER.info("run() - UDPAdapter:  receiving a packet ..." + data);
				} 
				catch (Exception e) 
				{
					// A receive failure is logged and the thread goes on reading packets; an
					// interrupt, which the service keeps set, ends the thread.
					LOGGER.error("run() - receive failed: " + e, e);
					if (e instanceof InterruptedException) break;
					continue;
				}
      
                if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("run() - in UDPAdapter->ReceiveThread->[receive]");

                ReceiveMessage nrMessage;
                try
                {
                    // Parse and scheduling failures both surface as CommunicationException, are
                    // logged, and drop only this packet.
                    nrMessage = parseReceiveMessage(data);
                    nrMessage.setMessenger(ReceiveMessenger.getInstance());
                    
                    try
                    {
                        // Received packets use HIGH_PRIORITY, while the send paths use
                        // NORMAL_PRIORITY.
                        nrMessage.getLSTContext().getLSTScheduler().schedule(
                            new MessageTransporter(UDPAdapter.this, getSide(Side.A), nrMessage), 
                            LSTVisitorScheduler.HIGH_PRIORITY);
                    }
                    catch(Exception e)
                    {
                        throw new CommunicationException(e.getMessage());
                    }
                }
                catch(CommunicationException e)
                {
                    LOGGER.error("run() - " + e, e);
                    if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("run() - Problem in UDPAdapter->ReceiverThread");
                }
            }
        }
        
        //---- make a receive message out of the packet data
        private ReceiveMessage parseReceiveMessage(PacketData data) throws CommunicationException
        {
            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - in UDPAdapter->ReceiveThread->parseReceiveMessage()");

            // Read big-endian: 2 version bytes, 2 unused bytes, and ints for application ID and
            // cipher suite. Then a type byte, 3 unused bytes, an int message number and, for raw
            // data, an int length. A short packet raises EOFException, which is wrapped below.
            byte[] receivedData = data.getData();

            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - in UDPAdapter->ReceiveThread->parseReceiveMessage(): ");
            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - UDPAdapter: data.length: " + receivedData.length);

            LSTData lstData = null;
            LSTContext lstContext = null;
            
            InetAddress srcAddress = data.getAddress();
            DataInputStream dis = new DataInputStream(
                new ByteArrayInputStream(receivedData));

            try
            {
                byte byteLSTMajorVersion = dis.readByte();
                if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - LST Major Version:tttt" + byteLSTMajorVersion);

                byte byteLSTMinorVersion = dis.readByte();
               if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - LST Minor Version:tttt" + byteLSTMinorVersion);


                byte byteUnusedValue1 = dis.readByte();       // unused
                byte byteUnusedValue2 = dis.readByte();       // unused

                int applicationID = dis.readInt();
                int cipherSuite   = dis.readInt();

                if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - appID: "      + applicationID);
                if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - cipherID: "    + cipherSuite);

                // Context key is the application ID, cipher suite, UDP transport ID and sender
                // address.
                LSTParameters lstParams = new LSTParameters(applicationID, 
                    cipherSuite,
                    UDP_ID,
                    srcAddress);

                // Looked up before the message type is read, so packets matching no context are
                // rejected early.
                lstContext = LSTContextStore.getInstance().getLSTContext(lstParams);

                if(lstContext == null)
                {
                    throw new CommunicationException("No valid LSTContext");
                }

                byte messageType = dis.readByte();

                byte byteUnusedValue3 = dis.readByte();       //unused
                byte byteUnusedValue4 = dis.readByte();       //unused
                byte byteUnusedValue5 = dis.readByte();       //unused

                int messageNumber = dis.readInt();

                if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - messageNumber: "  + messageNumber);

                // message type 1 carries raw data
                if(messageType == RAW_DATA_TYPE) 
                {
                    if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - messageType: RAW_DATA_TYPE");

                    int dataLength = dis.readInt();

                    // Compares the whole packet against the declared length plus HEADER_LENGTH. A
                    // 100-byte packet declaring 90 passes only if HEADER_LENGTH is at most 10.
                    if(receivedData.length < (dataLength + LSTConstant.HEADER_LENGTH))
                    {
                        throw new CommunicationException(
                            "Invalid RAW_DATA Length: receivedData.length: "
                                + (receivedData.length - LSTConstant.HEADER_LENGTH)
                                + "\t reportedData.length: " 
                                + dataLength);
                    }

                    // Factory receives the full packet, header included, not just the payload.
                    lstData = LSTDataFactory.getInstance().createData(receivedData, messageType);
                }
                else
                {
                    if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("parseReceiveMessage() - messageType: ACK/NAK_DATA_TYPE");

                    // Any type other than RAW_DATA_TYPE is treated as carrying no payload, and
                    // nothing after the message number is read.
                    lstData = LSTDataFactory.getInstance().createData(null, messageType);
                }

                ReceiveMessage nrMessage = new ReceiveMessage(lstData, lstContext);
                nrMessage.setMessageNumber(messageNumber);
                if (LOGGER.isDebugEnabled()) LOGGER.debug("Received Message Number: " + nrMessage.getMessageNumber());

                dis.close();

                return nrMessage;
            }
            catch(CommunicationException e)
            {
                // Rethrown unchanged, while other exceptions are wrapped with only their message
                // text.
                throw e;
            }
            catch(Exception e)
            {
                throw new CommunicationException(e.getMessage());
            }
        }
    }



    /**
     * Assigns the service before starting the threads, because the receiver calls it at once.
     * Daemon threads let the JVM exit while they loop.
     */
    private UDPAdapter()
    {
      _schedulerThread.setName("LSTUdpSenderThread");
      _receiverThread.setName("LSTUdpReceiverThread");
    
      _schedulerThread.setDaemon(true);
      _receiverThread.setDaemon(true);

      _udpService = UDPServiceFactory.getInstance().requestService("UDP_LST");
  
      _schedulerThread.start();
      _receiverThread.start();
    }

    public void adapt(Message  msg)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("adapt() - in UDPAdapter->adapt()");

        // Callers must pass a SendMessage, or the cast fails.
        SendMessage sendMsg = (SendMessage)msg;
        PacketData data = new PacketData(
            sendMsg.getLSTData().getData(), 
            sendMsg.getLSTContext().getLSTParameters().getRemoteAddress());

        // MTU comes from the context's transporter context, which must be a UDPTransporterContext.
        UDPTransporterContext tc = (UDPTransporterContext) sendMsg.getLSTContext().getSecurityContext().getTransportContext().getTransporterContext();

        data.setMtu(tc.getMTU());
        // Only queues the packet, and the sender thread transmits it later.
        schedule(data);
    }

    public void schedule(PacketData msg)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("schedule() - in UDPAdapter->schedule(): ");

        synchronized (_sync)
        {
            _packetsToSendQueue.addLast(msg);
            // Wakes the sender thread blocked in _sync.wait().
            _sync.notifyAll();

            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("schedule() - in UDPAdapter->schedule(): notifyAll()");
        }
    }

    /**
     *  This method sends raw bytes on the wire.
     */    
    void sendData(PacketData packet)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("sendData() - in UDPAdapter->sendData()");
        try
        {
            // A failed send is logged and the packet dropped, with no retry.
            _udpService.send(packet);
        }
        catch(Exception e)
        {
            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("sendData() - Problem in UDPAdapter->sendData()");
            LOGGER.error("sendData(PacketData)", e);
        }
    }    

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("finalize() - in UDPAdapter->finalize()");

        // Closes the UDP service after superclass finalization.
        _udpService.close();

        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("finalize() - UDPAdapter:tDone closing _udpSocket");
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("finalize()");
    }//--- end finalize()
}
