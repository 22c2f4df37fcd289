/*
 * Unchecked exception for SydaVel parsing and reflection failures, which can fold a nested cause's
 * text into its message.
 */
package sydavel.parser;

public class SydaVelException extends RuntimeException {
    private Throwable _nestedException;

    public SydaVelException()
    {
	
    }

    public SydaVelException( String message ) {
	super( message );
    }

    /**
     * nestedException must be non-null, because its toString is called while building the message.
     */
    public SydaVelException( String message, 
				Throwable nestedException )
    {
	super( message + "nested exception is: \n" +
	       "\t" + nestedException.toString() );
	_nestedException = nestedException;

    }

}
