package com.dranotia.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides easy access to application configuration settings.
 * It reads a properties file of key/value pairs:<BR>
 *     Key1=Value1<BR>
 *     Key2=Value2<BR>
 *     ...<BR>
 * A key followed by [ ... ] opens a nested section, and # starts a comment
 * that runs to the end of the line.  Values enclosed in double quotes have
 * the quotes removed.  For example:
 * <PRE>
 * Options[
 *     Type="Laser 5 Mono"
 *     Page[
 *         top="2.5"
 *     ]
 * ]
 * </PRE>
 * can be accessed using getValue("Options.Page.top"), and
 * getSettings("Options") returns a hashtable whose values are
 * Strings or nested hashtables.
 */

public class ConfigResource
{

  /**
   * The hashtables containing all the key-value pairs.
   */
  Hashtable _settings = new Hashtable(10);

  /**
   * A hashtable which contains an enumeration of the keys
   * at each level.
   */
  Hashtable _keys = new Hashtable(50);

	/**
	 * Returns true if the specified key exists in the set of hashtables.
	 */

  public boolean containsKey(String key)
  {
		// Keys loaded through a stream or file are registered in _keys under "Root." plus their
		// dotted path, so a fast lookup hits before the walk below.
		if(_keys.containsKey("Root." + key))
			return true;

		StringTokenizer tokens = null;
		Hashtable table = _settings;
		tokens = new StringTokenizer(key, ".");

		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			// Descend only while the token names a nested table. Otherwise the rest of the path is
			// joined back with dots, since a leaf key may itself contain dots.
			if (table.containsKey(token) && table.get(token) instanceof Hashtable)
				table = (Hashtable)table.get(token);
      else
			{
				while (tokens.hasMoreTokens())
					token = token + "." + tokens.nextToken();
        // Once the remainder is joined the token loop is exhausted, so at most one leaf lookup
        // happens per call.
        if (table.containsKey(token))
          return true;
			}
		}
    return false;
  }

  /**
   * Returns an iterator that returns a set of the subkeys
   * in the specified property or throws a MissingResourceException
   * if this key is wrong.
   */
  public Enumeration getKeys(String key)
    throws MissingResourceException
  {
		// _keys holds one Vector of child names for each section, stored under "Root" and the
		// section's dotted path.
		if(_keys.containsKey("Root."+key))
		{
			return ((Vector)_keys.get("Root."+key)).elements();
		}
    throw new MissingResourceException("Missing Resource: "+key, getClass().getName(), key);
  }

  /**
   * Returns an iterator that returns a set of the subkeys
   * at the root level.
   */
  public Enumeration getKeys()
  {
    // Only set once a source has been read or a table passed in, so an instance with no
    // configuration files makes this throw on the null entry.
    return ((Vector)_keys.get("Root")).elements();
  }

	/**
	 * Accesses the specified key from a set of hashtables.  Throws a
	 * MissingResourceException if the key is not found.
	 */

  public Hashtable getSettings(String key)
		throws MissingResourceException
	{
    // Any failure in the walk, such as a missing middle section or a leaf String cast to
    // Hashtable, is caught here and reported as MissingResourceException.
    try
    {
  		Hashtable table = _settings;
  		StringTokenizer tokens = new StringTokenizer(key, ".");


  		while (tokens.hasMoreTokens())
  		{
  			String token = tokens.nextToken();
  			if (tokens.hasMoreTokens())
  			{
  				table = (Hashtable)table.get(token);
  			}
        else if (table.containsKey(token))
          return getSettings((Hashtable)table.get(token));

  		}
    } catch(Exception e) { }
    throw new MissingResourceException("Missing Resource: "+key, getClass().getName(), key);
  }

	/**
	 * Accesses the specified key from a set of hashtables.  Throws a
	 * MissingResourceException if the key is not found.
	 */

  public String getValue (String key)
	{
		Hashtable table = _settings;

		StringTokenizer tokens = new StringTokenizer(key, ".");

		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			// Same walk as containsKey. With "Options.Page.top", "Options" and "Page" descend, and
			// "top" is looked up as a leaf.
			if (table.containsKey(token) && table.get(token) instanceof Hashtable)
				table = (Hashtable)table.get(token);
      else
			{
				while (tokens.hasMoreTokens())
					token = token + "." + tokens.nextToken();
        if (table.containsKey(token))
          return (String)table.get(token);
			}
		}

		throw new MissingResourceException("Missing Resource: "+key, getClass().getName(), key);
  }
  /**
   * Adds a configuration file to the Config setttings.
   */
  public void addResource(String filename)
    throws IOException
  {
    System.out.println("Add config resource: "+filename);
    DataInputStream datain = new DataInputStream(
                               new BufferedInputStream(
                                 getClass().getResourceAsStream("/prop/"+filename)));
    addSettings(datain);
    datain.close();
  }

  private void addSettings(DataInputStream datain)
    throws IOException
  {
    // The stream is read to its end, whatever available() reports.
    ByteArrayOutputStream bytesout = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int count;
    while ((count = datain.read(buffer)) != -1)
      bytesout.write(buffer, 0, count);
    byte[] datachunk = bytesout.toByteArray();
    // Delimiters are returned as tokens so the parser can tell section brackets, '=', comments and
    // line ends apart from names and values.
    StringTokenizer tokens = new StringTokenizer(new String(datachunk), "[]=#\n\r\t", true);
    // Every source merges into the same _settings table, so a later file overwrites earlier values
    // for the same key.
    readSettings(tokens, "Root", _settings);
  }

  /**
   * Rebuilds the key index for a ready-made table, recursing so each nested section gets its own
   * sorted list under its dotted path.
   */
  private void buildKeyTable(Hashtable hash, String rootName)
  {
    SortedLinkedList thisList = new SortedLinkedList();
    Enumeration keys = hash.keys();
    while (keys.hasMoreElements())
		{
      String thisToken = (String)keys.nextElement();
      Object value = hash.get(thisToken);
      thisList.add(thisToken);
			if (value instanceof Hashtable)
				buildKeyTable((Hashtable)value, rootName+"."+thisToken);
		}
    _keys.put(rootName, new Vector(thisList));
  }

  private Hashtable getSettings(Hashtable table)
  {
    Hashtable thisKeys = new Hashtable(table.size());

    Enumeration keys = table.keys();
    while (keys.hasMoreElements())
		{
      String thisToken = (String)keys.nextElement();
      Object value = table.get(thisToken);
      thisKeys.put(thisToken, value instanceof Hashtable ?
                    getSettings((Hashtable)value) : value);
		}
    return thisKeys;
  }

  private void readSettings(StringTokenizer tokens, String keyNames, Hashtable table)
	{

		Vector thisSettings;
    String value = "", token = "";

    // The existing list is reused so that a section seen again, in this file or an earlier one,
    // keeps its earlier key names.
    if (_keys.containsKey(keyNames))
      thisSettings = (Vector)_keys.get(keyNames);
    else
      thisSettings = new Vector(10,10);

		while (tokens.hasMoreTokens())
		{
			token = tokens.nextToken();
			if (token.equals("["))
			{
				/* start of another set of attributes */
				if (!table.containsKey(value))
				{
					/* build a new <key, hashtable> pair for the table */
					table.put(value, new Hashtable(10));
          // The name is listed only when the section is first created, so a reopened section is
          // not listed twice.
          thisSettings.addElement(value);
				}
        // Recursion returns on the matching ']' or at the end of input, and parsing then carries
        // on in this section.
        readSettings(tokens, keyNames + "." + value, (Hashtable)table.get(value));
			}
      else if (token.equals("]"))
			{
        break;
			}
			else if (token.equals("="))
			{
				// The value is the single token after '=', ending at the next delimiter. So
				// "a=b=c" stores only "b", and a value cannot hold '#', '[' or ']'.
				token = tokens.nextToken().trim();
        if (token.length()>0 && token.charAt(0)=='"' && token.charAt(token.length()-1)=='"')
          token = token.substring(1, token.length()-1);
				table.put(value, token);
        if (!thisSettings.contains(value))
          thisSettings.addElement(value);
			}
      else if (token.equals("#"))
			{
        /*comment*/
        while (tokens.hasMoreTokens() && !(token.equals("\n") || token.equals("\r")))
				{
					token = tokens.nextToken();
				}
			}
      else if (!(token.equals("\n") || token.equals("\r") || token.equals("\t")))
			{
        // Blank runs between delimiters leave the previous name in place, so spaces before '=' or
        // '[' do not wipe the key.
        value = (token.trim().length() > 0) ? token.trim() : value;
        if (value.length() > 0 && value.charAt(0) == '"' && value.charAt(value.length()-1) == '"')
          value = value.substring(1,value.length()-1);
			}
		}
    // Stored even when the loop ends with no ']', so an unclosed section still gets its key list.
    _keys.put(keyNames, thisSettings);
	}

  /**
   * This constructor should be passed a list of
   * configuration filenames (located in /prop/ on the classpath)
   */
  public ConfigResource(String [] configFiles)
    throws IOException
  {
    for (int i = 0; i < configFiles.length; i++)
    {
      DataInputStream datain = new DataInputStream(
                                 new BufferedInputStream(
                                   getClass().getResourceAsStream(
                                     "/prop/"+configFiles[i]+".properties")));
      addSettings(datain);
      datain.close();
    }
  }

  /**
   * Given an already populated input stream (with a configuration resource),
   * create a new ConfigResource that reads from that stream.
   */
  public ConfigResource(InputStream datain)
    throws IOException
  {
    addSettings(new DataInputStream(new BufferedInputStream(datain)));
  }

  /**
   * Creates a ConfigResource from an already built settings table.
   */
  public ConfigResource(Hashtable props)
  {
    _settings = props;
    // _keys is rebuilt from the given table, since it was not parsed.
    buildKeyTable(_settings, "Root");
  }

}
