package beans;

/** The server was reached but the rule or method called failed. */
public class ServerOperationException extends Exception {
    /**
     * Kept apart from ServerConnectionException so callers can tell a failed call from a server
     * that could not be reached.
     */
    public ServerOperationException(String message) {
        super(message);
    }
}
