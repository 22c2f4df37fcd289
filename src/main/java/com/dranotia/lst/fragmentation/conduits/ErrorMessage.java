package com.dranotia.lst.fragmentation.conduits;

import conduits.Messenger;

/**
 * The <code>ErrorMessage</code> represents an error message indicating that something bad happen 
 * during the last session. 
 *
 */
public class ErrorMessage extends ConduitsMessage
{
	/** the error type: TIMEOUT */
	public static final String TIMEOUT = "TIMEOUT";
	
	/** the error type: NETWORK_DOWN */
	public static final String NETWORK_DOWN = "NETWORK_DOWN";
	
	/** Used to indicate the type of error that occurred. */
	private String _errType;

	/**
	 * Constructs a new ErrorMessage.
	 *
	 * @param graphID the graph id to be set for the error message.
	 * @param errType the error message.
	 */
	public ErrorMessage(int graphID, String errType)
	{
		// The graph ID is written directly to the package-visible field so the adapter can find
		// the waiting sender.
		super();
		_graphID = graphID;
		_errType = errType;
	}

	/**
	 * Constructs a new ErrorMessage.
	 *
	 * @param messenger the specific messenger.
	 */
	public ErrorMessage(Messenger messenger)
	{
		// A message built this way has a null error type, and FragmentationException then receives
		// null as its text.
		super(messenger);
	}

	/**
	 * Gets the error message with the current error information.
	 *
	 * @return the error message with the current error information.
	 */
	public String getErrType()
	{
		// The value is one of TIMEOUT or NETWORK_DOWN when set by the fragmentation states.
		return _errType;
	}
}
