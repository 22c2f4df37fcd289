package logging;

/**
 * Thrown when a log item was filtered out of the message flow.
 */
public class LogFilteredException extends Exception {
    /**
     * This exception carries only a message and keeps no cause.
     */
    public LogFilteredException(String message) {
        super(message);
    }
}
