package logging;

/**
 * Thrown when the logging framework cannot carry out a request.
 */
public class LogWriterException extends Exception {
    /**
     * Only a message is stored, so wrapped exceptions pass on their text but not themselves as a
     * cause.
     */
    public LogWriterException(String message) {
        super(message);
    }
}
