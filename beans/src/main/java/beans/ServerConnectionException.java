package beans;

/** The server could not be reached (no core session, remote failure, console port closed). */
public class ServerConnectionException extends Exception {
    /**
     * This is a checked exception, so every caller must handle an unreachable server or declare
     * it.
     */
    public ServerConnectionException(String message) {
        super(message);
    }
}
