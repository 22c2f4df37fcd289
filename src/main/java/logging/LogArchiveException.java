package logging;

/**
 * Thrown when a log leaf cannot archive (write, truncate, rename) its log.
 */
public class LogArchiveException extends Exception {
    /**
     * LogSyncFile turns every write failure into this exception, keeping only a message.
     */
    public LogArchiveException(String message) {
        super(message);
    }
}
