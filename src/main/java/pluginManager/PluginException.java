package pluginManager;

import core.Element;
import core.NullElem;

/**
 * A plug-in could not be installed or removed. The message is the error's name (the key of the
 * error in the manager's responses), the data its detail.
 */
public class PluginException extends Exception {
    public enum PluginError {
        INCOMPATIBLE, ALREADY_INSTALLED, INSTALL_FAILURE, INVALID, REQUIRED, NOT_INSTALLED, REMOVE_FAILURE
    }

    private final PluginError _error;
    private final Element _data;

    public PluginException(PluginError error) {
        // Without detail, the data is the NullElem instance, so getData() does not return null
        // here.
        this(error, NullElem.getInstance());
    }

    /**
     * The message is error.name(), for example "NOT_INSTALLED", so getMessage() gives the response
     * key.
     */
    public PluginException(PluginError error, Element data) {
        super(error.name());
        _error = error;
        _data = data;
    }

    public PluginError getError() {
        return _error;
    }

    public Element getData() {
        return _data;
    }

    public String toString() {
        return super.toString() + ": " + _data;
    }
}
