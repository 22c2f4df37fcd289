package core;

/**
 * A <code>NotSupportedException</code> indicates that an
 * Element is not the type that would be necessary to perform the
 * operation being requested on it.  For example, an attempt to get
 * the <code>stringValue</code> of a <code>ListElem</code> would result in
 * a <code>NotSupportedException</code>.
 * 
 */
public final class NotSupportedException extends ObjectStoreException {

	// Constants
	static final long serialVersionUID = -2122474825557848099L;

	// Constructors/initializers
	
	/**
	 * Creates a new <code>NotSupportedException</code> with
	 * the given detail message.
	 */
	public NotSupportedException(String message) {
		// Detail message is kept as given, without a prefix.
		super(message);
	}
	
	/**
	 * Creates a new <code>NotSupportedException</code> with
	 * no detail message.
	 */
	public NotSupportedException() {
		// Creates the exception with no detail message.
		super();
	}

} // class NotSupportedException
