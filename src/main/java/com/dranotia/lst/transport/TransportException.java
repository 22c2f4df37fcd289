package com.dranotia.lst.transport;

import com.dranotia.lst.CommunicationException;

/**
 * Transport Exception 
 */
public class TransportException extends CommunicationException {
	
	/**
	 * Constructor
	 */
	public TransportException() {
		super();
	}
	
	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public TransportException( String message ) {
		super( message );
	}
	
	/**
	 * Constructor
	 * 
	 * @param message
	 * @param rootCause
	 */
	public TransportException( String message, Throwable rootCause ) {
		super( message, rootCause );
	}

	
}
