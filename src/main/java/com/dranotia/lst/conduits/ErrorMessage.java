/*
 * Message that reports a failure by a type string, such as TIMEOUT or NETWORK_DOWN.
 * ApplicationAdapter turns it into a CommunicationException.
 */
package com.dranotia.lst.conduits;

import conduits.Messenger;

public class ErrorMessage extends ConduitsMessage
{
	public static final String TIMEOUT = "TIMEOUT";
	public static final String NETWORK_DOWN = "NETWORK_DOWN";
	
	private String _errType;
	
	public ErrorMessage(String errType)
	{
		_errType = errType;
	}
	
	/**
	 * Leaves the error type null.
	 */
	public ErrorMessage(Messenger messenger)
	{
		super(messenger);
	}
	
	public String getErrType()
	{
		return _errType;
	}
}
