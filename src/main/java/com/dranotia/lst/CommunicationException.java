package com.dranotia.lst;

/**   
 * 
 * LST Communication Exception
 *
 * <P> CommunicationException is the exception that is thrown when LST library encounters problems during communication
 * 
 */
public class CommunicationException extends Exception
{

	/**
	 * Constructs a new exception with null as its detail message.  
	 */
	public CommunicationException( )
	{	
			
	}
	
	/**
	 * Construct a new exception with the specified detail message
	 * @param message the detail message. the detail message is saved for
	 * 		  later retrieval by the getMessage() method.
	 */
	public CommunicationException(String message)
	{
		// The message is kept for getMessage; the cause, when given, is kept for getCause.
		super(message);
	}
	
	/**
	 * Construct a new exception with the specified detail message and cause.
	 * 
	 * 
	 * @param message the detail message. the detail message is saved for
	 * 		  later retrieval by the getMessage() method.
	 * 	@param cause the cause (which is saved for later retrieval by the 
	 * 		   getCause() method). (A null value is permitted, and indicates
	 * 		   that cause is nonexistent or unknown)
	 */
	public CommunicationException(String message, Throwable cause)
	{
		// Lets lower layers wrap a transport or protocol failure while keeping the original
		// exception as the cause.
		super(message, cause);
	}
}
