package com.dranotia.util;

import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;

/**
 * Static cache of configuration resources read from /prop/<name>.properties; a list of names is
 * read into one resource and cached under the names joined by '+'.
 */
public class ConfigResourceManager
{
  static Hashtable _resources = new Hashtable(5);

  public static ConfigResource getConfigResource(String name)
  {
    return getConfigResource(new String[] { name });
  }

  public static ConfigResource getConfigResource(String[] names)
  {
    // The cache key depends on order, so {"a","b"} and {"b","a"} are separate entries, as they
    // should be, since the last file wins.
    String key = String.join("+", names);

    // The lock is held while the files are read, so concurrent callers wait rather than read the
    // same files twice.
    synchronized (_resources)
    {
      ConfigResource resource = (ConfigResource)_resources.get(key);

      if (resource == null)
      {
        try
        {
          resource = new ConfigResource(names);
        }
        catch (IOException | NullPointerException e)
        {
          // A failed load is not cached, so a later call tries again.
          throw new MissingResourceException("Missing configuration: " + key, ConfigResource.class.getName(), key);
        }
        _resources.put(key, resource);
      }
      return resource;
    }
  }
}
