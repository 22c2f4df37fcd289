package device;

import core.ObjectStoreException;

/** Thrown when a device found as a print server turns out not to speak NPA. */
public class LxkNonNpaRefinementException extends ObjectStoreException {
    public LxkNonNpaRefinementException() {
        // The message is fixed; as an ObjectStoreException it reaches every handler written for
        // that type.
        super("Device does not support NPA");
    }
}
