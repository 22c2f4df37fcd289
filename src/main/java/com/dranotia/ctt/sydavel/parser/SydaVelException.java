package com.dranotia.ctt.sydavel.parser;

/**
 * Indicates a problem occurred during the execution of a sydavel.  Central frameworks typically
 * want to take some default action upon one of these exceptions - for instance, log the error and skip
 * processing the remainder of the sydavel.
 */
public final class SydaVelException extends RuntimeException
{
    /**
     * Default contructor.
     */
    public SydaVelException()
    {
    }

    /**
     * Create new instance with reason message as given.
     * @param message
     */
    public SydaVelException(String message)
    {
        // Unchecked, so it can pass through parser and script code without throws clauses.
        super(message);
    }

    /**
     * Create new instance with given message and cause.
     * @param message
     * @param cause
     */
    public SydaVelException(String message, Throwable cause)
    {
        // Keeps the underlying exception so its stack trace is reported with this one.
        super(message, cause);
    }
}
