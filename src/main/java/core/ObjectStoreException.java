package core;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Unchecked, so tree lookups can fail without a throws clause all the way up.
 */
public class ObjectStoreException
    extends RuntimeException
{
    static final long serialVersionUID = 9113981487016700313L;
    /**
     * Nested exceptions need to be stored so they
     * can be printed with the exception
     */
    public transient Throwable nestedException;

    /**
     * {@inheritDoc}
     */
    public String getMessage()
    {
        return super.getMessage();
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace()
    {
        // The nested trace is printed after this one, because the fields here hold no chained
        // cause.
        super.printStackTrace();
        if (nestedException != null)
            nestedException.printStackTrace();
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        if (nestedException != null)
            nestedException.printStackTrace(ps);
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);
        if (nestedException != null)
            nestedException.printStackTrace(pw);
    }

    /**
     * Create an ObjectStoreException
     */
    public ObjectStoreException()
    {
    }

    /**
     * Create an ObjectStoreException with a message
     */
    public ObjectStoreException(String message)
    {
        super(message);
    }

    /**
     * Create an ObjectStoreException as a wrapper
     * around a nested exception.
     */
    public ObjectStoreException(String message, Throwable throwable)
    {
        // The cause is folded into the message so it shows even where only getMessage is logged; a
        // null throwable throws NullPointerException.
        super(message +
              "; nested exception is: \n\t" +
              throwable.toString());
        nestedException = throwable;
    }
}
