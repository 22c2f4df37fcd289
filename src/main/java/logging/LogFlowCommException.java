package logging;

/**
 * Thrown when a log item cannot be passed along the message flow.
 */
public class LogFlowCommException extends Exception {
    /**
     * This exception carries only a message and keeps no cause.
     */
    public LogFlowCommException(String message) {
        super(message);
    }
}
