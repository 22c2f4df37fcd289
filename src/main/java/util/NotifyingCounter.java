package util;

/**
 * A basic counter class that notifies upon a given value. This class
 * is thread-safe.
 */
public final class NotifyingCounter
{
    // ==========================================
    // Data
    // ==========================================
    final private String TRACE_KEY = "device.discovery.throttle";
    
    private long current;
    private final long startValue;
    private final long notificationValue;
    
    // ==========================================
    // Incrementing and decrementing
    // ==========================================
    /**
     * Increment the current count.
     */
    public synchronized void increment()
    {
        // No upper bound; the long wraps on overflow.
        current++;
    }

    /**
     * Decrement the current count. If the resulting current count is
     * the same as the notification count, the object is notified.
     */
    public synchronized void decrement()
    {
        current--;
        if( current == notificationValue )
        {
            // Wakes one thread waiting on this counter's own monitor, and only when a decrement
            // lands exactly on notificationValue; an increment reaching it never notifies. For
            // example, starting at 5 with notification at 0, the fifth decrement notifies.
            notify();
        }
    }

    /**
     * Return the current count value.
     *
     * @return the current count.
     */
    public synchronized long getCurrent()
    {
        return current;
    }

    // ==========================================
    // Constructor
    // ==========================================
    /**
     * Create a class with a given start and notification value. This
     * does not start a thread.
     *
     * @param startvalue the value to start the counter at.
     * @param notificationValue the notification value.
     */
    public NotifyingCounter( long startvalue, long notificationValue )
    {
        this.startValue = startvalue;
        this.current = startvalue;
        this.notificationValue = notificationValue;
    }
}
