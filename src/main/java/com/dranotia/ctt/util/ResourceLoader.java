package com.dranotia.ctt.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** ResourceLoader
  **/
public final class ResourceLoader
{
  /** logger
    **/
  Logger logger = Logger.getLogger(ResourceLoader.class);

  /** getResources
    * @param resourceName
    * @return Enumeration
   **/
  public static Enumeration getResources(String resourceName) throws IOException
  {
    ClassLoader classLoader = ResourceLoader.class.getClassLoader();
    return classLoader.getResources(resourceName);
  }

  /** getResource
    * @param resourceName
    * @return URL
    * @see ClassLoader.getResource
   **/
  public static URL getResource(String resourceName)
  {
    ClassLoader classLoader = ResourceLoader.class.getClassLoader();
    return classLoader.getResource(resourceName);
  }

  /** getResourceAsStream
    * @param resourceName  Resource's name
    * @return  InputStream
    * @see ClassLoader.getResourceAsStream
   **/
  public static InputStream getResourceAsStream(String resourceName)
  {
    return getResourceAsStream(resourceName, false);
  }

  /** getResourceAsStream
    * @param resourceName  Resource's name
    * @param quietMode     Be quiet
    * @return  InputStream
    * @see ClassLoader.getResourceAsStream
   **/
  public static InputStream getResourceAsStream(String resourceName, boolean quietMode)
  {
    // This returns null when the resource is missing. quietMode only turns off the info message;
    // null is still returned.
    ClassLoader classLoader = ResourceLoader.class.getClassLoader();
    InputStream resourceStream = classLoader.getResourceAsStream(resourceName);
    if (!quietMode && resourceStream == null)
    {
      Logger logger = Logger.getLogger(ResourceLoader.class);
      if (logger.isInfoEnabled())
      {
        logger.info("Resource was null: "+resourceName);
      }
    }
    return resourceStream;
  }

  /** getProperties
    * @param resourceName  Property's name
    * @return  Properties
    * @see loadProperties
   **/
  public static Properties getProperties(String resourceName) throws IOException
  {
    Properties props = new Properties();
    // Properties from every copy of the resource on the class path are merged into one new object,
    // and the caller gets it back.
    ResourceLoader.loadProperties(props, resourceName);
    return props;
  }

  /** loadProperties
    * @param props Properties to initialize
    * @param resourceName Property's name
   **/
  public static void loadProperties(Properties props, String resourceName) throws IOException
  {
    InputStream is = null;

    Vector urlList = new Vector();
    for (Enumeration e = getResources(resourceName); e.hasMoreElements();)
    {
      urlList.add(e.nextElement());
    }

    // Entries are loaded from last to first, so a key found in several copies keeps the value from
    // the copy the class loader lists first.
    while (!urlList.isEmpty())
    {
      // A copy that fails to open or parse is logged and skipped, and the rest are still loaded.
      // Keys it loaded before the failure stay in props.
      try
      {
        URL url = (URL)urlList.lastElement();
        urlList.remove(urlList.size()-1);

        is = url.openStream();
        if (is == null)
        {
          //  Fall back to reading the resource directly as a file.
          is = new FileInputStream(url.getFile());
        }
        props.load(is);
      }
      catch (Exception ex)
      {
        Logger logger = Logger.getLogger(ResourceLoader.class);
        if (logger.isEnabledFor(Level.ERROR))
        {
          logger.error("Exception in ResourceLoader.loadProperties", ex);
        }
      }
      finally
      {
        // The stream is closed after every copy, whether or not it loaded.
        try {if (is != null) is.close();} catch (Exception e) {}
      }
    }
  }
}
