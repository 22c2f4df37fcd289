package accounts;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;

public final class AccountUtil {
	
	/**
	 * Gets the name of the current user. If the current user cannot be
	 * looked up, then the name "Administrator" is returned.
	 */
	public static String getCurrentUsername() {
		String name;
		try {
			// The stored user reference is another object name; both lookups must succeed or the
			// fallback name is returned.
			Element userRef = ObjectStore.callMethod("accounts", 
					"_getCurrentUser", ListElem.EMPTY_LIST);
			Element userName = ObjectStore.callMethod(userRef.stringValue(), 
											"getName", ListElem.EMPTY_LIST);
			name = userName.stringValue();
		} catch (ObjectStoreException ose) {
			name = "Administrator";
		}
		return name;
	}

}
