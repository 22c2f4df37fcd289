package com.dranotia.lst.fragmentation.conduits;

import conduits.Session;
import conduits.State;

/**
 * The <code>GenericState</code> class implements the conduits
 * <code>State</code> interface and is then further subclassed by any state 
 * used within Fragmentation Conduits so that only those methods that apply 
 * can be overridden accordingly.
 *
 */
public abstract class GenericState implements State
{
    /**
     * Attempts to send data to the destination, in fragmented manner if 
     * neccessary. States that can send override this method; this default
     * implementation rejects the call with an exception.
     *
     * @param message
     *            the message to forward to the <code>SendSession</code>
     * @param session
     *            the associated session to this message
     *
     * @throws Exception
     *             thrown if an error occurs while sending the message.
     */
    public void sendData(SendMessage message, Session session) throws Exception
    {
        // Each default throws, so a message that arrives in the wrong state is stopped by its
        // messenger and not silently dropped.
        throw new Exception("Invalid State! Unexpected call to sendData()");
    }

    /**
     * Processes the received packet of data. States that expect data override
     * this method; this default implementation treats the data as a late or
     * duplicate response and throws an exception.
     *
     * @param message
     *            the message forwarded from the
     *            <code>ReceiveMessenger</code>.
     * @param session
     *            the <code>ReceiveSession</code> that monitored this message.
     *
     * @throws Exception
     *             thrown if there was a problem with parsing the data
     */
    public void rcvData(ReceiveMessage message, Session session)
            throws Exception
    {
        // The message text ends with "from" and no sender is appended.
        throw new Exception("Unexpected response received (late or duplicate) from ");
    }

    /**
     * Called when an <code>TimeoutMessage</code> has not been received. This
     * method will be called by the <code>TimeoutMessenger</code> when the
     * session's timeout method expires and the message has not been canceled.
     *
     * @param message
     *            the <code>TimeoutMessage</code> that was sent unchanged
     * @param session
     *            the <code>Session</code> associated with this message
     *
     * @throws Exception
     *             if an error occured while processing this message
     */
    public void timeout(TimeoutMessage message, Session session)
            throws Exception
    {
        // States that arm a timer must override this method.
        throw new Exception("Invalid State! Unexpected call to timeout()");
    }

    /**
     * Handles any error that has been generated. When an error is detected this
     * method will be called to notify the waiting messages of the error that
     * occurred.
     *
     * @param message
     *            the Error message that was sent
     * @param session
     *            the session associated with this error
     *
     * @throws Exception
     *             thrown if the current state does not handle errors
     */
    public void handleError(ErrorMessage message, Session session)
            throws Exception
    {
        // ErrorMessenger catches this and stops the message.
        throw new Exception("Invalid State! Unexpected call to handleError()");
    }

}
