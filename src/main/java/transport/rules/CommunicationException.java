package transport.rules;

import core.ObjectStoreException;

/** A device did not answer, or answered wrongly, while an operation talked to it. */
public class CommunicationException extends ObjectStoreException {
    /**
     * The cause keeps the underlying failure for the caller.
     */
    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
