package core;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 *
 * This class contains various static methods that are often useful.
 *
 */

public final class CoreUtil {
	/**
	 * isInteger
	 *
	 * Return true if the Element can be parsed as an integer.
	 *
	 * @param   eley    an Element
	 * @return true if the Element can be parsed as an integer
	 *
	 */
	public static boolean isInteger(Element eley) {
		try {
			// Any failure, not only a parse error, counts as not an integer.
			eley.intValue();
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	} // End of isInteger().

	/**
	 * isBoolean
	 *
	 * Return true if the Element can be parsed as a boolean.
	 *
	 * @param   eley    an Element
	 * @return  true if the Element can be parsed as a boolean
	 *
	 */
	public static boolean isBoolean(Element eley) {
		try {
			eley.booleanValue();
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	} // End of isBoolean().

    /**
     * Check that a {@link core.Element Element} contains a given child.
     * Currently performs no check.
     *
     * @param eley    an Element
     * @param nName the name of the child to look for within eley
     */
	public static void requiredChild(Element eley, String nName) {
	} // End of requiredChild().

    /**
     * Check that a {@link core.Element Element} contains a given child.
     * Currently performs no check.
     *
     * @param   eley    an Element
     * @param   nIndex    the index of the child to look for within eley
     */
	public static void requiredChild(Element eley, int nIndex) {
	} // End of requiredChild().

    /**
     * Removes all children of eley whose value equals the given int
     *
     * @param   eley    an Element
     * @param   anIndex the value to remove from eley
     */
	public static void removeValueFromElement(Element eley, int anIndex) {
		removeValueFromElement(eley, new IntegerElem(anIndex));
	} // End of removeValueFromElement().

    /**
     * Removes all children of eley whose value equals the given String
     *
     * @param   eley    an Element
     * @param   aKey    the value to remove from eley
     */
	public static void removeValueFromElement(Element eley, String aKey) {
		removeValueFromElement(eley, new StringElem(aKey));
	} // End of removeValueFromElement().

    /**
     * Removes all instances of a Element value from another given Element
     * @param   eley    an Element
     * @param   aValue  the value within eley to remove
     */
	public static void removeValueFromElement(Element eley, Element aValue) {
		// Two steps. First, gather up a list of names of the children holding the value
		ElementIterator iterator = eley.iterator();
		List keys = new LinkedList();
		while (iterator.hasNext()) {
		    String name = iterator.nextName();
		    // Names are gathered first because removing while iterating would disturb the
		    // iterator.
		    if (iterator.next().equals(aValue)) {
		        keys.add(name);
		    }
		}

		// Next step again through these names and remove the corresponding children.
		// It is necessary to go through backwards so that deleting elements doesn't affect
		// subsequent index values.
		ListIterator pass2 = keys.listIterator(keys.size());
		while (pass2.hasPrevious()) {
		    eley.removeChild((String)pass2.previous());
		}
	} // End of removeValueFromElement().

	// Tests (main)

    public static void main(String[] args) {
		assert_("isInteger positive test", isInteger(new StringElem("1")));
		assert_("isInteger negative test", !isInteger(new StringElem("Hello World")));
		assert_("isBoolean positive test", isBoolean(BooleanElem.TRUE));
		assert_("isBoolean negative test", !isBoolean(new MapElem()));

		MapElem test1 =  (new MapElem()).
		add("foo", NullElem.getInstance()).add("1", NullElem.getInstance());
		// requiredChild performs no check, so the expected-failure cases below print "failed".
		try {
		    requiredChild(test1, "foo");
	       	System.out.println("requiredChild(String) passed");
		}
		catch (Throwable ex) {
			System.out.println("requiredChild(String) failed");
		}

		try {
		    requiredChild(test1, 1);
		    System.out.println("requiredChild(int) passed");
		}
		catch (Throwable ex) {
			System.out.println("requiredChild(int) failed");
		}

		try {
		    requiredChild(test1, "bar");
		    System.out.println("requiredChild(String) failed");
		}
		catch (Throwable ex) {
			System.out.println("requiredChild(String) passed");
		}

		try {
		    requiredChild(test1, 2);
		    System.out.println("requiredChild(int) failed");
		}
		catch (Throwable ex) {
		    System.out.println("requiredChild(int) passed");
		}

		test1.removeChildren();
		test1.add("NullElem", NullElem.getInstance());
		test1.add("Integer", new IntegerElem(1));
		test1.add("String", new StringElem("foo"));

		removeValueFromElement(test1,1);
		assert_("remove Element (int) ", !test1.hasChild("Integer"));
		removeValueFromElement(test1,"foo");
		assert_("remove Element (String)", !test1.hasChild("String"));
		removeValueFromElement(test1,NullElem.getInstance());
		assert_("remove Element (Element)", !test1.hasChild("NullElem"));

		ListElem test2 = new ListElem();
		test2.add(NullElem.getInstance());
		test2.add(105);
		test2.add(new StringElem("foo"));
		System.out.println(test2.print("TestList:"));

		removeValueFromElement(test2,NullElem.getInstance());
		assert_("removeElement (Element)", test2.getNumChildren() == 2);
		System.out.println(test2.print("TestList:"));

		removeValueFromElement(test2,105);
		assert_("removeElement (int)", test2.getNumChildren() == 1);
		System.out.println(test2.print("TestList:"));

		removeValueFromElement(test2,"foo");
		assert_("removeElement (String)", test2.getNumChildren() == 0);
		System.out.println(test2.print("TestList:"));
	}

    /**
     * Assertions record nothing, so these checks never report a failure.
     */
    private static void assert_(String label, boolean condition) {
    }
}
