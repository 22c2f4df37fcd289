package com.dranotia.clientui;

import com.dranotia.util.SoftHashMap;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.StringElem;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * In-memory tree of data addressed by dot-separated paths, whose nodes are SoftHashMap or Element,
 * with listeners registered per exact path string.
 */
public class Cache implements DataConduit
{
  //Passed to listeners for paths that are not in the cache
  protected static NoSuchElementException NSE_EXCEPTION = new NoSuchElementException("Not Cached");

  /**
   * Either a SoftHashMap or a MapElem, depending on the constructor used.
   */
  protected Object _root;
  //Maps a data path to listeners interested in being notified
  //of events related to that data
  protected HashMap _dataListeners = new HashMap(20);

  public void
  addListener(Vector paths,
              DataListener listener)
  {
    LinkedList firstDataListeners = new LinkedList();

    //For each path, add the data listener and check
    //to see if we just got our first
    for (String path : (Vector<String>) paths)
    {
      // The same listener added twice to one path is stored twice and will be told of updates
      // twice.
      if (!_dataListeners.containsKey(path))
      {
        _dataListeners.put(path, new LinkedList());
        firstDataListeners.add(path);
      }
      ((LinkedList)_dataListeners.get(path)).add(listener);
    }

    //If we got our first, call the onFirstDataListener method
    if (firstDataListeners.size() > 0)
    {
      // Called once with every path that had no listener before; subclasses can use it to start
      // fetching.
      onFirstDataListener(firstDataListeners, listener);
    }
  }

  public void
  getData(Vector paths,
          DataListener listener)
  {
    //Set aside hashtables for successful and failed path-value pairs
    Hashtable pathValuePairs = new Hashtable(paths.size());
    Hashtable pathExceptionPairs = new Hashtable(paths.size());

    //Try to get the data for each element
    for (String path : (Vector<String>) paths)
    {
      try
      {
        //Parse path, and retrieve the corresponding element
        //from the tree structure
        java.util.StringTokenizer st = new java.util.StringTokenizer(path, ".");
        Object result = _root;
        // A null at any level stops the walk and the path is reported as not cached.
        while (st.hasMoreTokens() && result != null)
          if (result instanceof SoftHashMap)
            result = ((SoftHashMap)result).get(st.nextToken());
          else
            result = ((Element)result).getChild(st.nextToken());
        if (result != null && result instanceof Element)
          pathValuePairs.put(path, result);
        else
          pathExceptionPairs.put(path, NSE_EXCEPTION);
      }
      catch (core.ObjectStoreException exception)
      {
        //add the path exception pair
        pathExceptionPairs.put(path, NSE_EXCEPTION);
      }
    }

    if (pathValuePairs.size() > 0)
      listener.dataUpdate(pathValuePairs);

    if (pathExceptionPairs.size() > 0)
      listener.dataRequestFailed(new GetDataException(pathExceptionPairs));
  }

  public MapElem
  getRoot()
  {
    return (_root instanceof MapElem) ? (MapElem)_root : null;
  }

  public void
  removeData(Vector paths, RemoveDataListener listener)
  {
    Vector succeeded = new Vector(paths.size(), 1);
    Hashtable setPathsValues = new Hashtable(paths.size());
    Hashtable failed = new Hashtable(paths.size());

    //Try to remove the data for each element
    for (String path : (Vector<String>) paths)
    {
      try
      {
        java.util.StringTokenizer st = new java.util.StringTokenizer(path, ".");
        Object result = _root;
        Object lastParent;
        String elementName;
        // The do-while means an empty path throws NoSuchElementException from nextToken, which is
        // caught below and reported as a failure.
        do
        {
          lastParent = result;
          elementName = st.nextToken();
          if (result instanceof SoftHashMap)
            result = ((SoftHashMap)result).get(elementName);
          else
            result = ((Element)result).getChild(elementName);
        }
        while (st.hasMoreTokens() && result != null);
        // Only the last path segment is removed; intermediate maps stay even when emptied.
        if (result != null)
        {
          if (lastParent instanceof SoftHashMap)
            ((SoftHashMap)lastParent).remove(elementName);
          else
            ((Element)lastParent).removeChild(elementName);
          succeeded.add(path);
        }
        else
          failed.put(path, NSE_EXCEPTION);
      }
      catch (Exception exception)
      {
        failed.put(path, exception);
      }
    }

    if (succeeded.size() > 0)
    {
      listener.removeDataSucceeded(succeeded);
      updateDataListeners(succeeded);
    }

    if (failed.size() > 0)
    {
      listener.removeDataFailed(new RemoveDataException(failed));
    }

    // setPathsValues is never filled here, so this branch does not run.
    if (setPathsValues.size() > 0)
      setData(setPathsValues, new SetDataAdapter());
  }

  public void
  removeListener(Vector paths,
                 DataListener listener)
  {
    //Set aside list of paths that may have no data listeners
    //After removing the specified data listener, we must check to see
    //if that was the last listener for the current path.
    LinkedList listenerlessPaths = new LinkedList();

    for (String path : (Vector<String>) paths)
    {
      try
      {
        // For a path with no listeners this is null, and the resulting NullPointerException is
        // caught below.
        LinkedList listeners = (LinkedList)_dataListeners.get(path);
        listeners.remove(listener);
        if (listeners.size() == 0)
        {
          _dataListeners.remove(path);
          listenerlessPaths.add(path);
        }
      }
      catch (NullPointerException e)
      {
        //The list could be null if there are no listeners
        //of the data type we're working with.  This is also OK, because
        //the whole point was to purge the path of its listeners, and it
        //already doesn't have any
      }
    }

    //Call any implementation-specific methods that need to be
    //called when the "last listener" for a given path is removed - that is,
    //for the given path, we will no longer have data listeners
    if (listenerlessPaths.size() > 0)
      onLastDataListener(listenerlessPaths);
  }

  public void
  setData(Hashtable pathValuePairs,
          SetDataListener listener)
  {
    Vector succeeded = new Vector(pathValuePairs.size(), 1);
    Hashtable setPathsValues = new Hashtable(pathValuePairs.size());
    Hashtable failed = new Hashtable(pathValuePairs.size());

    //Access the new data objects in the hashtable
    for (String path : (Set<String>) pathValuePairs.keySet())
    {
      try
      {
        java.util.StringTokenizer st = new java.util.StringTokenizer(path, ".");
        Object result = _root;
        Object lastParent;
        Object previousResult;
        String elementName;
        do
        {
          lastParent = result;
          elementName = st.nextToken();
          // Intermediate segments are walked or created; the last segment gets the new value.
          if (st.hasMoreTokens())
          {
            try
            {
              previousResult = result;
              if (result instanceof SoftHashMap)
                result = ((SoftHashMap)result).get(elementName);
              else
                result = ((Element)result).getChild(elementName);
              // Missing intermediates under a SoftHashMap become new SoftHashMaps; the cast fails
              // if the parent is an Element, and the catch below records the path as failed.
              if (result == null)
              {
                //Create a SoftHashMap as a placeholder
                result = new SoftHashMap(10);
                //Add the SoftHashMap to this path
                ((SoftHashMap)previousResult).put(elementName, result);
              }
            }
            // If the child doesn't exist at all, create an empty placeholder
            catch (core.NoSuchElementException exc)
            {
              // Under an Element tree, a missing child becomes an empty MapElem.
              result = new MapElem();
              ((Element)lastParent).addChild(elementName, (Element)result);
            }
          }
          else if (lastParent instanceof SoftHashMap)
            ((SoftHashMap)lastParent).put(elementName, (Element)pathValuePairs.get(path));
          else
            ((Element)lastParent).addChild(elementName, (Element)pathValuePairs.get(path));
        }
        while (st.hasMoreTokens());
        succeeded.add(path);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        failed.put(path, exception);
      }
    }

    if (succeeded.size() > 0)
    {
      listener.setDataSucceeded(succeeded);
      // Listeners are told only after the caller's own callback has run.
      updateDataListeners(succeeded);
    }

    if (failed.size() > 0)
    {
      listener.setDataFailed(new SetDataException(failed));
    }

    if (setPathsValues.size() > 0)
      setData(setPathsValues, new SetDataAdapter());
  }

  public void
  shutDown()
  {
    if (_dataListeners.size() > 0)
    {
      LinkedList keys = new LinkedList();

      for (Object key : _dataListeners.keySet())
        keys.add(key);

      onLastDataListener(keys);
    }
  }

  protected void
  onFirstDataListener(LinkedList paths,
                      DataListener firstListener)
  {}

  protected void
  onLastDataListener(LinkedList paths)
  {}

  private Element
  getElement(String path)
    throws core.ObjectStoreException
  {
    java.util.StringTokenizer st = new java.util.StringTokenizer(path, ".");
    Object result = _root;
    do
    {
      if (result instanceof SoftHashMap)
        result = ((SoftHashMap)result).get(st.nextToken());
      else
        result = ((Element)result).getChild(st.nextToken());
    }
    while (st.hasMoreTokens() && result != null);
    if (result != null && result instanceof Element)
      return (Element)result;
    else
      throw new core.ObjectStoreException(path);
  }

  private void
  updateDataListeners(Vector dataPaths)
  {
    LinkedList noMoreDataListeners = new LinkedList();
    HashMap failedUpdates = new HashMap(10);
    HashMap successfulUpdates = new HashMap(10);
    Enumeration e = dataPaths.elements();
    while (e.hasMoreElements())
    {
      String path = (String)e.nextElement();
      // The map is cloned because the failure branch below removes entries from _dataListeners
      // while the keys are being iterated.
      Set keys = ((HashMap)_dataListeners.clone()).keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        String listenerPath = (String)it.next();
        // The prefix test stops at a dot boundary, so path a.b does not match a listener on a.bc.
        if (listenerPath.equals(path) || listenerPath.startsWith(path + ".")) // example: listenerPath = a.b.c.d, and path = a.b.c
        {
          try
          {
            // reacquire the value at the listeners path
            Element element = getElement(listenerPath);

            // add the current updates at the listeners path to each of the listeners affected
            Iterator jt = ((LinkedList)_dataListeners.get(listenerPath)).iterator();
            while (jt.hasNext())
            {
              DataListener listener = (DataListener)jt.next();
              if (!successfulUpdates.containsKey(listener))
                successfulUpdates.put(listener, new Hashtable(dataPaths.size()));
              ((Hashtable)successfulUpdates.get(listener)).put(listenerPath, element);
            }
          }
          catch (core.ObjectStoreException unused)
          {
            // the current listeners path does not exist in the cache, so notify the listeners
            // of the failed request
            Iterator jt = ((LinkedList)_dataListeners.get(listenerPath)).iterator();
            while (jt.hasNext())
            {
              DataListener listener = (DataListener)jt.next();
              if (!failedUpdates.containsKey(listener))
                failedUpdates.put(listener, new Hashtable(dataPaths.size()));
              ((Hashtable)failedUpdates.get(listener)).put(listenerPath, NSE_EXCEPTION);
            }

            // A listener path that no longer resolves loses all of its listeners, and subclasses
            // are told through onLastDataListener.
            _dataListeners.remove(listenerPath);
            noMoreDataListeners.add(listenerPath);
          }
        }
        else if (path.startsWith(listenerPath)) // example: path = a.b.c.d, and listenerPath = a.b.c
        {
          try
          {
            // reacquire the value at the listeners path
            Element element = getElement(listenerPath);

            // add the current updates at the listeners path to each of the listeners affected
            Iterator jt = ((LinkedList)_dataListeners.get(listenerPath)).iterator();
            while (jt.hasNext())
            {
              DataListener listener = (DataListener)jt.next();
              if (!successfulUpdates.containsKey(listener))
                successfulUpdates.put(listener, new Hashtable(dataPaths.size()));
              ((Hashtable)successfulUpdates.get(listener)).put(listenerPath, element);
            }
          }
          catch (core.ObjectStoreException unused)
          { // don't notify the listeners of the non-existent path.. if a parent of listenerPath doesn't exist
            // it means that listenerPath doesn't exist either, so there is no
            // reason to notify listeners of its absence
          }
        }
      }
    }

    // Failures are delivered before updates, and each listener receives one batched Hashtable for
    // each kind.
    Iterator jt = failedUpdates.keySet().iterator();
    while (jt.hasNext())
    {
      DataListener listener = (DataListener)jt.next();
      listener.dataRequestFailed(new GetDataException((Hashtable)failedUpdates.get(listener)));
    }

    jt = successfulUpdates.keySet().iterator();
    while (jt.hasNext())
    {
      DataListener listener = (DataListener)jt.next();
      listener.dataUpdate((Hashtable)successfulUpdates.get(listener));
    }

    if (noMoreDataListeners.size() > 0)
      onLastDataListener(noMoreDataListeners);
  }

  /**
   * Deep copy of an Element tree; a type not listed here copies as null.
   */
  public // static method to copy an Element
  static Element
  copyElement(Element element)
  {
    if (element instanceof ListElem)
    {
      ListElem list = new ListElem();
      ElementIterator it = element.iterator();
      int i = 0;
      while (it.hasNext())
      {
        list.addChild(i++, copyElement(it.next()));
      }
      return list;
    }
    else if (element instanceof MapElem)
    {
      MapElem map = new MapElem();
      Enumeration keys = element.getChildNames();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        map.addChild(key, copyElement(element.getChild(key)));
      }
      return map;
    }
    else if (element instanceof BooleanElem)
      return new BooleanElem(element.booleanValue());
    else if (element instanceof IntegerElem)
      return new IntegerElem(element.intValue());
    else if (element instanceof NullElem)
      return NullElem.getInstance();
    else if (element instanceof StringElem)
      return new StringElem(element.stringValue());
    else if (element instanceof NumberElem)
      return new NumberElem(new Long(element.stringValue()));
    else
      return null;
  }

  public static
  void
  displayParams(Element elem)
  {
    displayParams(elem, 0);
  }

  private static void
  displayParams(Element elem,
                int depth)
  {
    String strOffset = "";

    for (int i = 0; i < depth; i++)
      strOffset = strOffset + " ";

    if (elem instanceof ListElem)
    {
      String strTemp = strOffset + "ListElem";
      System.err.println(strTemp);

      ElementIterator it = elem.iterator();
      while (it.hasNext())
      {
        Element tempElem = it.next();
        displayParams(tempElem, depth + 1);
      }
    }
    else if (elem instanceof MapElem)
    {
      System.err.println(strOffset + "MapElem");

      ElementIterator it = elem.iterator();
      while (it.hasNext())
      {
        while (it.hasNext())
        {
          String strSpacer = "";
          for (int i = 0; i < depth + 1; i++)
             strSpacer = strSpacer + " ";

          System.err.println(strSpacer + it.nextName());

          Element tempElem = it.next();
          displayParams(tempElem, depth + 2);
        }
      }
    }
    else
    {
      System.err.println(strOffset + elem.stringValue());
    }
  }

  public
  Cache()
  {
    // A cache built this way has a SoftHashMap root, so getRoot returns null for it.
    this(true);
  }

  public
  Cache(boolean soft)
  {
    _root = soft ? new SoftHashMap(10) : new MapElem();
  }

  public //construct a cache with this root
  Cache(MapElem what)
  {
    _root = what;
  }
}
