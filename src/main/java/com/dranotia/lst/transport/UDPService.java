/*
 * Shared contract of the UDP services: send a packet, block to receive one, and close.
 */
package com.dranotia.lst.transport;

/**
 * UDP Service 
 */
public interface UDPService {

	void send( PacketData packet ) throws Exception;
	
	PacketData receive() throws Exception;
	
	void close();
	
}
