/*
 * Raised for an out-of-range transport value, such as TransportContext's message counters passing
 * their limits; each constructor passes its arguments straight to TransportException.
 */
package com.dranotia.lst.transport;

/**
 * Transport parameter exception 
 */
public class TransportParameterException extends TransportException {

	/**
	 * Constructor 
	 */
	public TransportParameterException() {
		super();
	}
	
	/**
	 * Constructor 
	 */
	public TransportParameterException( String message ) {
		super( message );
	}
	
	/**
	 * Constructor 
	 */
	public TransportParameterException( String message, Throwable rootCause ) {
		super( message, rootCause );
	}
	
}
