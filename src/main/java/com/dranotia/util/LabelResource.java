/*
 * Wraps one ResourceBundle for label lookup, with a forgiving and a throwing way to read a key.
 */
package com.dranotia.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Label texts of one resource bundle; an unknown key reads as "*** key ***" instead of throwing.
 */
public class LabelResource
{
  ResourceBundle _bundle;

  public String getString(String key)
  {
    try
    {
      return getLabelString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key shows up in the interface, e.g. key Error gives "*** Error ***".
      return "*** " + key + " ***";
    }
  }

  public String getStringWithException(String key) throws MissingResourceException
  {
    return getLabelString(key);
  }

  public String getLabelString(String key) throws MissingResourceException
  {
    // Throws MissingResourceException when neither the bundle nor its parents hold the key.
    return _bundle.getString(key);
  }

  public Enumeration getKeys()
  {
    return _bundle.getKeys();
  }

  public Locale getCurrentLocale()
  {
    return _bundle.getLocale();
  }

  public LabelResource(ResourceBundle bundle)
  {
    _bundle = bundle;
  }
}
