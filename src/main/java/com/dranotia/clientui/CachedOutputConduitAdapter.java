/*
 * Memoizes conduit values per path. getData() answers cached paths at once and asks the wrapped
 * conduit only for the rest, caching its replies. setData() drops the written paths before passing
 * the write on, so the next read fetches them again. One request may therefore reach the listener
 * twice.
 */
package com.dranotia.clientui;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the data read or written through it, so a path already known is answered without asking
 * the wrapped conduit again.
 */
public class CachedOutputConduitAdapter extends OutputConduitAdapter
{
  /**
   * Shared between callers and the wrapped conduit's callbacks, so every access locks it.
   */
  HashMap _cache = new HashMap(50);

  public void getData(Vector paths, final DataListener listener)
  {
    Hashtable known = new Hashtable(paths.size());
    Vector unknown = new Vector(paths.size());

    synchronized (_cache)
    {
      for (int i = 0; i < paths.size(); i++)
      {
        Object value = _cache.get(paths.elementAt(i));
        // A null value counts as not cached and is requested again.
        if (value != null)
          known.put(paths.elementAt(i), value);
        else
          unknown.addElement(paths.elementAt(i));
      }
    }
    // Cached values are delivered first; fetched values follow in a second dataUpdate().
    if (!known.isEmpty())
      listener.dataUpdate(known);
    if (!unknown.isEmpty())
    {
      super.getData(unknown, new DataListener()
      {
        public void dataUpdate(Hashtable data)
        {
          synchronized (_cache)
          {
            _cache.putAll(data);
          }
          listener.dataUpdate(data);
        }

        public void dataRequestFailed(GetDataException e)
        {
          listener.dataRequestFailed(e);
        }
      });
    }
  }

  public void setData(Hashtable pathValuePairs, SetDataListener listener)
  {
    synchronized (_cache)
    {
      // Removing the entries, rather than storing the written values, keeps the cache from holding
      // values the write might not set.
      for (Enumeration e = pathValuePairs.keys(); e.hasMoreElements(); )
        _cache.remove(e.nextElement());
    }
    super.setData(pathValuePairs, listener);
  }

  public CachedOutputConduitAdapter(OutputConduit conduit)
  {
    super(conduit);
  }
}
