package com.dranotia.lst.transport;

import com.dranotia.lst.LSTConstant;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Transport Context
 */
public class TransportContext implements LSTConstant {

	/**
	 * Constructor
	 * 
	 * @param remoteAddress - remote address.
	 * @param mechanism - transport mechanism.
	 */
	public TransportContext( InetAddress remoteAddress, byte mechanism, int windowSize ) {
		// The window only applies to BEST_EFFORT. Other mechanisms keep a window of 0, so every
		// add replaces the list.
		_remoteAddress = remoteAddress;
		_mechanism = TransportMechanism.getTransportMechanism( mechanism );
		if ( _mechanism == TransportMechanism.BEST_EFFORT ) {
			_windowSize = windowSize;
		}
	}
	
	/**
	 * Get remote address
	 * 
	 * @return InetAddress - remote address
	 */
	public InetAddress getRemoteAddress() {
		return _remoteAddress;
	}
	
	/**
	 * Get transporter context
	 * 
	 * @return transporter context
	 */
	public TransporterContext getTransporterContext() {
		return _transporterContext;
	}
	
	/**
	 * Set a transporter context
	 * 
	 * @param transporterContext
	 */
	public void setTransporterContext( TransporterContext transporterContext ) {
		_transporterContext = transporterContext;
	}
	
	
	public int getWindowSize() {
		return _windowSize;
	}
	
	/**
	 * Check if a inMessageNumber was received
	 * 
	 * @param inMessageNumber
	 * @return whether or not the inMessageNumber was received  
	 */
	public boolean receivedInMessageNumber( int inMessageNumber ) {
		boolean received = false;
		Iterator messageNumbers = _inMessageNumbers.iterator(); 
		while( messageNumbers.hasNext() ) {
			int messageNumber = ((Integer)messageNumbers.next()).intValue();
			if( messageNumber == inMessageNumber ) {
				received = true;
			}
		}
		return received;
	}
		
	/**
	 * Add a in message number
	 */
	public void addInMessageNumber( int inMessageNumber ) {
		if( !_inMessageNumbers.isEmpty() && _inMessageNumbers.size() >= _windowSize ) {
			_inMessageNumbers.removeFirst();
		}
		_inMessageNumbers.addLast( new Integer( inMessageNumber ) );
	}
	
	/**
	 * Increment the current in message number
	 * 
	 * @return int next in message number	 
	 */
	public synchronized int incrementInMessageNumber()
		throws TransportParameterException {		
		
		// The first call returns 1. The counter is raised before the check, so it stays past the
		// limit after the throw.
		++_inMessageNumber;
		
		if( _inMessageNumber > EXPIRATION_MESSAGE_NUMBER ) {
			throw new TransportParameterException( "Invalid message number" );	
		}
		
		return _inMessageNumber;
	}
	
	/**
	 * Increment the current out message number
	 * 
	 * @return int current out message number	 
	 */
	public synchronized int incrementOutMessageNumber()
		throws TransportParameterException {
		
		++_outMessageNumber;
		
		if( _outMessageNumber > EXPIRATION_MESSAGE_NUMBER ) { 
			throw new TransportParameterException( "Invalid message number" );	
		}
		
		return _outMessageNumber;
	}
	
	
	/**
	 * Same as incrementOutMessageNumber, but the limit is MAXIMUM_MESSAGE_NUMBER, which allows
	 * numbering to continue past EXPIRATION_MESSAGE_NUMBER.
	 */
	public synchronized int incrementOutMessageNumberAfterExpiration()
		throws TransportParameterException {		
		++_outMessageNumber;
		if( _outMessageNumber > MAXIMUM_MESSAGE_NUMBER ) { 
			throw new TransportParameterException( "Invalid message number" );	
		}
		return _outMessageNumber;
	}

	
	private InetAddress _remoteAddress = null;
	
	private int _inMessageNumber = 0;
		
	private LinkedList _inMessageNumbers = new LinkedList();
	
	private int _outMessageNumber = 0;

	private TransportMechanism _mechanism = TransportMechanism.FIRE_AND_FORGET;
	private int _windowSize = 0;
	
	private TransporterContext _transporterContext = null;

	
	
}
