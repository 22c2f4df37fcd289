package core;

/**
 * Indicates that a requested element does not exist.
 * 
 */
public final class NoSuchElementException extends ObjectStoreException {

	// Constants
	static final long serialVersionUID = 5841005975082310523L;

	// Constructors/initializers

	/**
	 * Constructs a NoSuchElementException whose detail message names
	 * the element that was not found.
	 * 
	 * @see Throwable#getMessage()
	 */
	public NoSuchElementException(String message) {
		// The message prefixes the missing name, for "x" it reads "Element not found: x".
		super("Element not found: " + message);
	}

	/**
	 * Constructs a NoSuchElementException with no detail message.
	 * 
	 * @see Throwable#getMessage()
	 */
	public NoSuchElementException() {
		super();
	}

	/**
	 * Constructs a NoSuchElementException whose detail message names
	 * the index that was not found.
	 */
	public NoSuchElementException(int index) {
		// The index is formatted the same way, for 3 it reads "Element not found: 3".
		super("Element not found: " + index);
	}

} // class NoSuchElementException
