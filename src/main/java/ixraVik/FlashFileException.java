package ixraVik;

/** A flash file that cannot be used or described. */
public class FlashFileException extends RuntimeException {
    /**
     * This exception is unchecked, so callers need not declare it.
     */
    public FlashFileException(String message) {
        super(message);
    }
}
