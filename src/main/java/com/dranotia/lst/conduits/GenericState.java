package com.dranotia.lst.conduits;

import conduits.Session;
import conduits.State;

/**
 * Base state: every event throws unless a subclass overrides it, so an event the current state
 * does not expect becomes an error.
 */
public abstract class GenericState implements State
{
	/**
	 * The generic is the base class all other states are extended from
	 *
	 */
    public GenericState()
    {
    }

    /**
     * Default sendData behaviour is to generate an exception (can be invoked in error).
     * This can be overriden
     * @param msg
     * @param session
     * @throws Exception
     */
    public void sendData(SendMessage msg, Session session)
		throws Exception
    {
    	throw new Exception("Invalid State! Unexpected call to sendData()");
    }
    
    /**
     * Default rcvData behaviour is to generate an exception (can be invoked in error).
     * This can be overriden
     * @param msg
     * @param session
     * @throws Exception
     */
    public void rcvData(ReceiveMessage msg, Session session)
		throws Exception
    {
    	// The default for rcvData treats the response as late or duplicate.
    	throw new Exception("Unexpected response received (late or duplicate) from ");
    }
    
    /**
     * Default timeout behaviour is to generate an exception (can be invoked in error).
     * This can be overriden
     * @param msg
     * @param session
     * @throws Exception
     */
    public void timeout(TimeoutMessage msg, Session session)
		throws Exception
    {
    	throw new Exception("Invalid State! Unexpected call to timeout()");
    }
    
    /**
     * Default handleError behaviour is to generate an exception (can be invoked in error).
     * This can be overriden
     * @param msg
     * @param session
     * @throws Exception
     */
    public void handleError(ErrorMessage msg, Session session)
		throws Exception
    {
    	throw new Exception("Invalid State! Unexpected call to handleError()");
    }
}
