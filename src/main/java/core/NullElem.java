package core;

/**
 * A NullElem is a terminal Element that represents nothing.  It is
 * coded as a Singleton, since every instance of the NullElem class
 * is essentially identical.
 * 
 */
public final class NullElem extends DataElem {

	// Constants
	static final long serialVersionUID = 205072207526361350L;

	// Private static vars
	private static Element _instance = new NullElem();

	// Public methods

	/**
	 * Attempts to convert this NullElem to a Number object.  This will
	 * always throw a NumberFormatException, since a NullElem has no numeric
	 * value.
	 * 
	 * @see Element
	 */
	public Number numberValue() throws NumberFormatException {
		
		// A NullElem has no numeric value, so both numeric conversions throw
		// NumberFormatException.
		throw new NumberFormatException();
		
	} // numberValue()

	/**
	 * Attempts to convert this NullElem to a String object.  This
	 * will always result in a null reference, since this is our
	 * data.
	 * 
	 * @see Element
	 */
	public String stringValue() {
		// Unlike the numeric conversions, string and object conversions return null and
		// booleanValue returns false rather than throwing.
		return null;
	}

	/**
	 * Attempts to convert this NullElem to an <code>int</code>.  This will
	 * always throw a NumberFormatException, since a NullElem has no numeric
	 * value.
	 * 
	 * @see Element
	 */
	public int intValue() throws NumberFormatException {
		
		throw new NumberFormatException();
		
	} // intValue()

	/**
	 * @see Element
	 */
	public Object objectValue() throws NotSupportedException {
		return null;
	}

	/**
	 * @see Element
	 */
	public boolean booleanValue() throws NotSupportedException {
		return false;
	}

	/**
	 * @see Element
	 */
	public boolean equals(Object compObj) {
		// Identity comparison is enough because the private constructor limits instances to the
		// single shared one.
		return (this == compObj);
	}

	/**
	 * Returns the hash code value for this NullElem.
	 */
	public int hashCode() {
		
		// Why not?	 Arbitrarily chosen, don't read anything into it.
		return 629;
		
	} // hashCode()

	/**
	 * Returns a string representation of this NullElem.
	 */
	public String toString() {
		
		return (super.toString() + ": null");
		
	} // toString()

	/**
	 * @see Element
	 */
	public String getRepresentation() {
		return "<null>";
	}

	/**
	 * Returns the single instance of NullElem.
	 */
	public static Element getInstance() {
		// Every caller gets the same shared instance, which equals() relies on.
		return _instance;
	}

	/**
	 * The test case for this class.
	 * 
	 * @param args The command line arguments.
	 */
	public static void main(String args[]) {

		Element e1 = getInstance();
		System.out.println(e1.equals(getInstance()) ? "passed" : "failed");
		try {
			// Expected to print "passed", since an empty StringElem is a different object from the
			// shared null.
			System.out.println(e1.equals(new StringElem("")) ? "failed" : "passed");
		} catch(Exception e) {
			e.printStackTrace();
		}

	} // main()

	// Constructors/initializers

	/**
	 * Initializes a newly instantiated <code>NullElem</code> object.
	 * 
	 * @see Object
	 */
	private NullElem() {
		// Private so that getInstance holds the only instance.
		super();
	} // NullElem()

} // class NullElem
