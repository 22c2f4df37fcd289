/*
 * Maps a type name to one of two singleton UDP services, so every request for the same name
 * returns the same shared object.
 */
package com.dranotia.lst.transport;

/**
 * UDP Service Factory 
 */
public final class UDPServiceFactory {

	public static final String UDP_SOCKET = "UDP_SOCKET";
	public static final String UDP_LST = "UDP_LST";		
	
	public UDPService requestService( String type ) {
		UDPService service = null;
		if( UDP_SOCKET.equals( type ) ) {
			service = UDPSocketService.getInstance();
		} else if( UDP_LST.equals( type ) ) {
			service = UDPLSTService.getInstance();
		} else {
			// Any other name, null included, throws an Error instead of returning null.
			throw new Error( "Unable to get UDP Service" );				
		}						
		return service;
	}
	
	public static UDPServiceFactory getInstance() {
		return INSTANCE;
	}
	
	private UDPServiceFactory() {		
	}
	
	private static final UDPServiceFactory INSTANCE = new UDPServiceFactory();
	
}
