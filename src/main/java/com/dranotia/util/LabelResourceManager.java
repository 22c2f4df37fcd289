/*
 * Keeps a process-wide cache of label bundles, loaded under the prop/ base name for the default
 * locale, along with a sorted list of each bundle's keys. getLabelResource and addResource load
 * bundles and register them through add. getString and getStringWithException search every
 * registered key list for a key and fetch the text from the first bundle that has it. They differ
 * only in how a miss is reported.
 */
package com.dranotia.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class LabelResourceManager
{
	static Hashtable _resources = new Hashtable(5, 0.75F);
	static Hashtable _resourceKeys = new Hashtable(5, 0.75F);

	public static LabelResource getLabelResource(String resource)
	{
		synchronized (_resources)
		{
			// The check and the load run under the same lock, so two callers asking for the same
			// name load the bundle once.
			if (!_resources.containsKey(resource))	
				add(resource, new LabelResource(
					ResourceBundle.getBundle(
						new StringBuffer().append("prop/").append( resource).toString()
					, Locale.getDefault()
					))
				);
			
		return (LabelResource)_resources.get(resource);
		}
	}

	private static void add(String key, LabelResource resource)
	{
		_resources.put(key, resource);
	 
		// Keys are copied into a Vector and sorted in natural order; the lookup methods only test
		// membership.
		Enumeration keys = resource.getKeys();
		Vector resoureceKeys = new Vector();

		while (keys.hasMoreElements())
		{
			  resoureceKeys.add(keys.nextElement());
		 }

		Collections.sort(resoureceKeys);

		_resourceKeys.put(key, resoureceKeys);
	}

	public static void addResource(String resource)
	{
    	System.out.println(new StringBuffer().append("Add label resource: ").append( resource).toString());

		try
		{
			// Only the text before the first '.' names the bundle, but the full string is the
			// cache key, so "Label.x" loads prop/Label and stores it as "Label.x". A name without
			// '.' makes substring throw, which is caught and printed.
			add(resource, new LabelResource(
				ResourceBundle.getBundle(
					new StringBuffer().append( "prop/").append( resource.substring(0, resource.indexOf('.'))).toString(),
					Locale.getDefault()
				))
			);
		}
		catch (Exception ex)
		{
	    		System.out.println(new StringBuffer().append("addResource() failed, ").append( ex.toString()).toString());
		}
	}

	public static String getString(String key)
	{
		// Hashtable enumeration order is unspecified, so when several bundles hold the key, which
		// one answers is not fixed. A miss returns the key wrapped as "*** key ***".
		Enumeration resources = _resourceKeys.keys();
		String resource;

		while (resources.hasMoreElements())
		{
			resource = (String)resources.nextElement();

   		if (((Vector)_resourceKeys.get(resource)).contains(key))
			try
			{
 				return (((LabelResource)_resources.get(resource)).getLabelString(key));
			}
			catch (MissingResourceException ex)
			{
				return (new StringBuffer().append( "*** ").append(key).append(" ***").toString());
			}
		}

		return (new StringBuffer().append( "*** ").append(key).append(" ***").toString());
	}

	public static String getStringWithException(String key)
	{
		Enumeration resources = _resourceKeys.keys();
		String resource;

		while (resources.hasMoreElements())
		{
			resource = (String)resources.nextElement();

			if (((Vector)_resourceKeys.get(resource)).contains(key))
				return (((LabelResource)_resources.get(resource)).getLabelString(key));
		}

		// Unlike getString, a key absent from every list throws MissingResourceException with an
		// empty class name.
		throw new MissingResourceException(new String(), "String", key);
	}
}
