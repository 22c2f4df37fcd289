/*
 * Sends outgoing packets through the UDP channel from UDPChannelFactory and hands incoming ones to
 * readers through a FIFO queue. addReceivedData appends a packet and wakes any waiters, while
 * receive blocks until the queue holds a packet. Both hold the _sync lock.
 */
package com.dranotia.lst.transport;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.UDPChannelFactory;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class UDPLSTService implements UDPService {

	private static final Logger LOGGER = Logger.getLogger( UDPLSTService.class );
	
	private UDPLSTService() {
	}	
	
	public void send( PacketData packet ) throws Exception {
		if( LSTConstant.TRANSPORT_LOGGING ) LOGGER.debug( "send() - in UDPLSTService->send()" );
		UDPChannelFactory.getInstance().getUDPChannel().send( packet );
	}
	
	/**
	 * Blocks until a packet is queued. An interrupt is logged and the InterruptedException is
	 * thrown on.
	 */
	public PacketData receive() throws Exception {
		if( LSTConstant.TRANSPORT_LOGGING ) LOGGER.debug( "receive() - in UDPLSTService->receive()" );
		PacketData packet = null;
		synchronized(_sync){
			// The loop checks again after each wake, since notifyAll wakes every waiter and only
			// one of them can take each packet.
			while(_receivedDataQueue.isEmpty()){
				try {
					_sync.wait();
				} catch (InterruptedException e) {
					LOGGER.debug("receive() - " + e );			
					throw e;
				}
			}
			packet = (PacketData)_receivedDataQueue.removeFirst();
		}		
		return packet;
	}

	public void close(){
	}
	
	public static UDPLSTService getInstance() {
		return _instance;
	}
	
	private static final UDPLSTService _instance = new UDPLSTService();
	
	/**
	 * Raw list that is read and written only while holding _sync.
	 */
	private final LinkedList _receivedDataQueue = new LinkedList();
	
	public void addReceivedData( PacketData data ){
		if( LSTConstant.TRANSPORT_LOGGING ) LOGGER.debug( "addReceivedData() - in UDPLSTService->addReceivedData()" );
		synchronized(_sync){
			_receivedDataQueue.add(data);
			_sync.notifyAll();
		}
	}
	
	private final Object _sync = new Object();
	
	
	
}
