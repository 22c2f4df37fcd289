/*
 * Caches bundles under the "prop/" base path by name, so repeated lookups reuse one loaded bundle.
 */
package com.dranotia.util;

import java.util.Hashtable;
import java.util.ResourceBundle;

/** Loads each resource bundle "prop/<name>" once. */
public class ResourceBundleManager
{
	/**
	 * Keyed by bundle name; the shown code only ever adds entries.
	 */
	static Hashtable _bundles = new Hashtable();

	public static synchronized ResourceBundle getResourceBundle(String name)
	{
		ResourceBundle bundle = (ResourceBundle) _bundles.get(name);
		if (bundle == null)
		{
			bundle = ResourceBundle.getBundle("prop/" + name);
			_bundles.put(name, bundle);
		}
		return bundle;
	}
}
