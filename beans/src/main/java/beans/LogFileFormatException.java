package beans;

/** The log file does not have the layout of the server's log entries. */
public class LogFileFormatException extends Exception {
    /**
     * The error page recognises this only as a ServletException's root cause, by type.
     */
    public LogFileFormatException(String message) {
        super(message);
    }
}
