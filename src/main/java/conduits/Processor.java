package conduits;

/**
 * Marks a class that runs visitors or timeouts on its own thread.
 */
public interface Processor
{
}
