package com.dranotia.ctt.transport;

/**
 * Unchecked exception thrown by SendService when a transmission fails.
 */
public class TransportException extends RuntimeException
{
    public TransportException()
    {
    }

    /** Constructor */
    public TransportException( String message )
    {
        super( message );
    }
}
