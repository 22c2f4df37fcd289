/*
 * Sends and receives raw datagrams on one DatagramSocket bound to UDP_PORT and shared through a
 * singleton. send writes a packet's bytes to UDP_PORT at the packet's address. receive blocks
 * until a datagram of at least 3 bytes arrives, skipping reset and refused errors, and wraps an
 * exact-length copy in a PacketData. close releases the socket for every user of the singleton.
 */
package com.dranotia.lst.transport;

import com.dranotia.lst.LSTConstant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.log4j.Logger;

import util.Format;

/**
 * UDP Service 
 */
public class UDPSocketService implements UDPService, LSTConstant {

	public void send( PacketData packet ) throws Exception {
		if( TRANSPORT_LOGGING ) LOGGER.debug( "send() - in UDPSocketService->send()" );
		// Outgoing datagrams always go to UDP_PORT on the remote side, the same port this socket
		// is bound to.
		DatagramPacket sendPacket = new DatagramPacket( packet.getData(), packet.getData().length, packet.getAddress(), LSTConstant.UDP_PORT );
		_udpSocket.send( sendPacket );
		if( TRANSPORT_LOGGING ) LOGGER.debug( "send() - in UDPSocketService->send() [finish]" );
		if( TRANSPORT_LOGGING ) LOGGER.debug( "send() - in UDPSocketService->send() data:" );
	}
	
	public PacketData receive() throws Exception {
		if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - in UDPSocketService->receive()" );			
		// One buffer is reused for the whole call, and DatagramSocket cuts any datagram longer
		// than LST_MAX_RCV_PACKET_SIZE to that size.
		byte[] buffer = new byte[LST_MAX_RCV_PACKET_SIZE];			
		DatagramPacket inPacket = new DatagramPacket(buffer, buffer.length);			
		for (;;) {
			// Both are reset on each pass because receive shrinks the packet's length to the last
			// datagram; without this, a 2-byte datagram would cap every later read at 2 bytes.
			inPacket.setLength(buffer.length);
			inPacket.setData(buffer);
			if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - in UDPSocketService->set inPacket" );				
			try {
				_udpSocket.receive(inPacket);
				if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - in UDPSocketService->receive()->[receive a packet]" );
			} catch (Exception e) {			
				// Reset and refused errors are only logged and the loop keeps receiving.
				if (e.toString().toLowerCase().indexOf("connection reset by peer") != -1) {
					if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - UDPSocketService.WARNING: Received 'connection reset by peer' message on UdpReceiveThread socket.");							
				} else if (e.toString().toLowerCase().indexOf("connection refused") != -1) {
					if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - UDPSocketService.WARNING: Received 'connection refused' message on UdpReceiveThread socket.");
				} else if (e.toString().toLowerCase().indexOf("socket closed") != -1) {
					if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - UDPSocketService.WARNING: Received 'socket closed' message on UdpReceiveThread socket.");
					// Socket closed is thrown on, so a close from another thread ends a blocked
					// receive.
					throw e;
				} else {
					// Any other exception is passed on to the caller.
					if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - UDPSocketService.WARNING: Unexpected exception: Shutting down UdpReceiveThread: ");
					LOGGER.error("receive()", e );
					throw e;
				}
				// Goes back to receiving.
				continue;
			}
							
			// Shorter datagrams are logged and dropped; for example, a 2-byte datagram sends the
			// loop back to receiving, while a 3-byte one is returned.
			if (inPacket.getLength() >= 3) {
				break;
			} else {
				if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - UDPSocketService.ERROR: Bad packet received, ignoring: addr=" + inPacket.getAddress().getHostAddress() + " len=" + inPacket.getLength() + " data=n" + Format.byteArrayToString(inPacket.getData(), inPacket.getLength()) );
			}
		}
		
		if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - inPacket.length: " +inPacket.getLength() );
		// Only the received bytes are copied, since the buffer is longer and is reused.
		byte[] inPacketData = new byte[inPacket.getLength()];
		System.arraycopy( inPacket.getData(), 0, inPacketData, 0, inPacket.getLength());
		
		InetAddress address = inPacket.getAddress();
		// This constructor leaves the app id at its default, NPA_APP_ID.
		PacketData receivedUDPPacketData = new PacketData( inPacketData, address );
		
		if( TRANSPORT_LOGGING ) LOGGER.debug( "receive() - in UDPSocketService->receive()->[finish]" );
		
		return receivedUDPPacketData;
	}
	
	public void close(){
		_udpSocket.close();
	}
	
	/**
	 * Get UDP Socket Service
	 * 
	 * @return UDP Socket Service
	 */
	public static UDPSocketService getInstance() {
		return _instance;
	}
	
	/**
	 * Constructor 
	 */
	private UDPSocketService() {
		try {
			// If binding fails, the error is only logged and _udpSocket stays null.
			_udpSocket = new DatagramSocket(UDP_PORT);
		} catch (SocketException e) {
			LOGGER.error("UDPSocketService()", e);
		}
	}	
	
	private DatagramSocket _udpSocket;
	
	private static final Logger LOGGER = Logger.getLogger( UDPSocketService.class );
	/**
	 * LOGGER is declared above, so it is already set when this constructor runs during class
	 * initialization.
	 */
	private static final UDPSocketService _instance = new UDPSocketService();
	
	
	
}
