package pluginManager.security;

/**
 * A plug-in file could not be checked.
 */
public class PluginSecurityException extends Exception {
    /**
     * Only a message is kept; there is no constructor that takes a cause.
     */
    public PluginSecurityException(String message) {
        super(message);
    }
}
