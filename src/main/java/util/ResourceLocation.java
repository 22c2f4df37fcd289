package util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Extends the ResourceBundle class by adding some methods for ease of use
 */
public class ResourceLocation extends ResourceBundle {
	// Our ResourceBundle
	private ResourceBundle _bundle;
	
	/**
	 * Gets an object for a key
	 * 
	 * @param key the key for the object
	 * @return the object for the key, or the key itself if it is missing
	 * @throws MissingResourceException
	 */
	protected Object handleGetObject(final String key) throws MissingResourceException {
        // A missing key returns the key itself instead of throwing, so callers always get a
        // displayable value.
        try {
        	return _bundle.getObject(key);
        }
        catch (MissingResourceException e) {
        	return key;
        }
	}

    /**
     * Gets the keys for the bundle
     * 
     * @return a list of the keys
     */
	public Enumeration getKeys() {
		// add each key for this Handler to a vector and return the vector
        Vector vec = new Vector(100, 50);

        // Parent bundle keys can repeat, so duplicates are dropped before returning.
        Enumeration enu = _bundle.getKeys();

        Object obj;

        while (enu.hasMoreElements()) {
                obj = enu.nextElement();
                if (!vec.contains(obj)) {
               		vec.addElement(obj);
				}
        }

        return vec.elements();
	}

    /**
     * Constructor
     * 
     * @param base the base name of the bundle
     * @param loc locale for the bundle
     */
	public ResourceLocation(String base, Locale loc) {
  		// Throws MissingResourceException if no bundle for base exists.
  		_bundle = ResourceBundle.getBundle(base, loc);
	}
}
