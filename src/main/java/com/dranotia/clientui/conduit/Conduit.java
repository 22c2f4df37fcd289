/*
 * callRule, callMethod, both observer calls, getData and setData queue their work on a pool of
 * daemon threads and return at once, so their listeners are called on those threads. Observer
 * registrations share one table keyed by object and event, guarded by synchronizing on it, and the
 * server holds one registration per key however many local listeners share it. getData and setData
 * go path by path and report successes and failures separately, so one request can reach both
 * listener methods. shutDown ends the session, the observer's export and the pool.
 */
package com.dranotia.clientui.conduit;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.AddObserverListener;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.RemoveDataException;
import com.dranotia.clientui.RemoveDataListener;
import com.dranotia.clientui.RemoveObserverException;
import com.dranotia.clientui.RemoveObserverListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SetDataException;
import com.dranotia.clientui.SetDataListener;

import core.Element;
import core.ListElem;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import purple.CoreObserverImpl;
import purple.CoreService;
import purple.CoreSession;

/**
 * RMI connection to a server: a session of the server's CoreService (looked up in the registry on
 * the host at port rmi.registry.port, default 9188, or at the port a "host:port" names). Each call
 * runs on a thread of its own and answers through its listener; events come back through one
 * observer object, which passes them to the listeners registered for the object and event. Server
 * data paths are "<object>.<attribute>". With logging each call is printed, with tracing its answer
 * too.
 */
public class Conduit implements ServerConduit
{
  /**
   * The name given to the constructor, possibly "host:port"; printed in log lines and returned as
   * the conduit name.
   */
  String _host;
  boolean _logging;
  boolean _tracing;
  /**
   * Opened in the constructor; every server call goes through this session.
   */
  CoreSession _session;
  /**
   * Created on the first observer registration and shared by all later ones; null until then,
   * which shutDown checks.
   */
  Observer _observer;
  /**
   * Maps "object\nevent" to the Vector of local EventListeners; a key exists only while its Vector
   * is non-empty and the server holds a registration for it.
   */
  Hashtable _listeners = new Hashtable(20);
  /**
   * Starts a thread per concurrent call and reuses idle ones; daemon threads do not keep the JVM
   * running once the client's other threads end.
   */
  ExecutorService _calls = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "Conduit");
    t.setDaemon(true);
    return t;
  });

  /**
   * The single remote callback object the server calls for every observed event.
   */
  class Observer extends CoreObserverImpl
  {
    Observer() throws RemoteException {}

    public void event(String objectName, String eventName, Element data)
    {
      trace("event " + objectName + " " + eventName, data);
      // Same key form as addObserver builds; an event with no registered listeners is dropped.
      Vector listeners = (Vector)_listeners.get(objectName + "\n" + eventName);

      if (listeners != null)
      {
        // Iterates a copy, so a listener added or removed on another thread, or by a listener
        // during the event, cannot disturb the enumeration.
        Enumeration e = ((Vector)listeners.clone()).elements();
        while (e.hasMoreElements())
          ((EventListener)e.nextElement()).event(objectName, eventName, data);
      }
    }
  }

  /**
   * Logging prints every call, failures included; tracing adds the result only when one is given,
   * and failures pass null.
   */
  void trace(String call, Element result)
  {
    if (_logging)
      System.out.println(_host + ": " + call);
    if (_tracing && result != null)
      System.out.println(result.print("  =>"));
  }

  /**
   * Returns at once; the rule runs on a pool thread and the listener is called there exactly once.
   */
  public void callRule(final String ruleName, final ListElem params, final RuleListener listener)
  {
    _calls.execute(() -> {
      Element result;
      try
      {
        result = _session.callRule(ruleName, params);
        trace("rule " + ruleName + " " + params, result);
      }
      catch (Exception e)
      {
        trace("rule " + ruleName + " failed: " + e, null);
        listener.ruleFailed(new RuleException(ruleName, params, e));
        return;
      }
      // Outside the try, so an exception thrown by the listener is not reported back as
      // ruleFailed.
      listener.ruleSucceeded(ruleName, params, result);
    });
  }

  /**
   * Same pattern as callRule: one outcome per call, delivered on a pool thread.
   */
  public void callMethod(final String objectName, final String methodName, final ListElem params, final MethodListener listener)
  {
    _calls.execute(() -> {
      Element result;
      try
      {
        result = _session.callMethod(objectName, methodName, params);
        trace("method " + objectName + "." + methodName + " " + params, result);
      }
      catch (Exception e)
      {
        trace("method " + objectName + "." + methodName + " failed: " + e, null);
        listener.methodFailed(new MethodException(objectName, methodName, params, e));
        return;
      }
      listener.methodSucceeded(objectName, methodName, params, result);
    });
  }

  /**
   * Each object name is handled and answered separately, so one failing name does not stop the
   * rest; a Vector of three names gives three answers.
   */
  public void addObserver(final Vector objectNames, final String eventName, final EventListener listener, final AddObserverListener aListener)
  {
    _calls.execute(() -> {
      for (int i = 0; i < objectNames.size(); i++)
      {
        String objectName = (String)objectNames.elementAt(i);
        String key = objectName + "\n" + eventName;
        try
        {
          // Holding the table's lock across the server call keeps two threads from both finding no
          // entry and registering the same key twice on the server.
          synchronized (_listeners)
          {
            Vector listeners = (Vector)_listeners.get(key);

            if (listeners == null)
            {
              // A RemoteException from creating the observer is reported as this name's failure.
              if (_observer == null)
                _observer = new Observer();
              // Done before the table entry is made, so if the server refuses, no empty entry is
              // left and a later call tries the server again.
              _session.addObserver(objectName, eventName, _observer);
              listeners = new Vector(2, 2);
              _listeners.put(key, listeners);
            }
            // The same listener added twice is held twice and gets each event twice.
            listeners.addElement(listener);
          }
          trace("addObserver " + objectName + " " + eventName, null);
        }
        catch (Exception e)
        {
          aListener.addObserverFailed(new AddObserverException(objectName, eventName, e));
          continue;
        }
        aListener.addObserverSucceeded(objectName, eventName);
      }
    });
  }

  /**
   * Ends the server registration only when the last local listener for a key goes; otherwise only
   * this listener is dropped.
   */
  public void removeObserver(final Vector objectNames, final String eventName, final EventListener listener, final RemoveObserverListener aListener)
  {
    _calls.execute(() -> {
      for (int i = 0; i < objectNames.size(); i++)
      {
        String objectName = (String)objectNames.elementAt(i);
        String key = objectName + "\n" + eventName;
        try
        {
          synchronized (_listeners)
          {
            Vector listeners = (Vector)_listeners.get(key);

            // removeElement drops the first occurrence only, so a listener added twice must be
            // removed twice; a listener never registered is still answered with success.
            if (listeners != null && listeners.removeElement(listener) && listeners.isEmpty())
            {
              _listeners.remove(key);
              // The entry is removed before the server call, so if that call fails the server may
              // still send events, which Observer.event then drops for lack of listeners.
              _session.removeObserver(objectName, eventName, _observer);
            }
          }
        }
        catch (Exception e)
        {
          aListener.removeObserverFailed(new RemoveObserverException(objectName, eventName, e));
          continue;
        }
        aListener.removeObserverSucceeded(objectName, eventName);
      }
    });
  }

  /**
   * Splits each path at its last dot into object and attribute: "Printer1.status" reads attribute
   * "status" of "Printer1", and "a.b.c" reads "c" of object "a.b".
   */
  public void getData(final Vector paths, final DataListener listener)
  {
    _calls.execute(() -> {
      Hashtable values = new Hashtable(paths.size());
      Hashtable failed = new Hashtable(1);

      for (int i = 0; i < paths.size(); i++)
      {
        String path = (String)paths.elementAt(i);
        // A path with no dot gives -1, so substring throws and that path lands in failed.
        int dot = path.lastIndexOf('.');
        try
        {
          values.put(path, _session.getAttribute(path.substring(0, dot), path.substring(dot + 1)));
        }
        catch (Exception e)
        {
          failed.put(path, e);
        }
      }
      // Successes go out before failures; an empty paths Vector calls neither.
      if (values.size() > 0)
        listener.dataUpdate(values);
      if (failed.size() > 0)
        listener.dataRequestFailed(new GetDataException(failed));
    });
  }

  /**
   * Same path split as getData; each path is reported exactly once, as succeeded or failed, which
   * lets SynchronizationMonitor count one answer per path.
   */
  public void setData(final Hashtable pathValuePairs, final SetDataListener listener)
  {
    _calls.execute(() -> {
      Vector succeeded = new Vector(pathValuePairs.size());
      Hashtable failed = new Hashtable(1);
      Enumeration paths = pathValuePairs.keys();

      while (paths.hasMoreElements())
      {
        String path = (String)paths.nextElement();
        int dot = path.lastIndexOf('.');
        try
        {
          // A value that is not an Element fails with ClassCastException for that path only.
          _session.setAttribute(path.substring(0, dot), path.substring(dot + 1), (Element)pathValuePairs.get(path));
          succeeded.addElement(path);
        }
        catch (Exception e)
        {
          failed.put(path, e);
        }
      }
      if (succeeded.size() > 0)
        listener.setDataSucceeded(succeeded);
      if (failed.size() > 0)
        listener.setDataFailed(new SetDataException(failed));
    });
  }

  /**
   * Server data cannot be removed.
   */
  public void removeData(Vector paths, RemoveDataListener listener)
  {
    // Runs on the caller's thread and fails every path; an empty Vector still yields
    // removeDataFailed with an empty table.
    Hashtable failed = new Hashtable(paths.size());

    for (int i = 0; i < paths.size(); i++)
      failed.put(paths.elementAt(i), new UnsupportedOperationException());
    listener.removeDataFailed(new RemoveDataException(failed));
  }

  /**
   * Server data changes reach the client only through observers, so data listeners are not kept.
   */
  public void addListener(Vector paths, DataListener listener) {}

  public void removeListener(Vector paths, DataListener listener) {}

  public String getConduitName()
  {
    return _host;
  }

  /**
   * Each step swallows its own failure so the following steps still run.
   */
  public void shutDown()
  {
    try
    {
      _session.releaseSession();
    }
    catch (Exception e)
    {
    }
    if (_observer != null)
    {
      try
      {
        // With force true the observer is unexported even while calls to it are in progress.
        UnicastRemoteObject.unexportObject(_observer, true);
      }
      catch (Exception e)
      {
      }
    }
    // Queued calls still run, but execute rejects calls made after this with
    // RejectedExecutionException.
    _calls.shutdown();
  }

  public Conduit(String host, boolean logging, boolean tracing) throws RemoteException, NotBoundException
  {
    _host = host;
    _logging = logging;
    _tracing = tracing;

    // "host:port" (as a server found by Browse... is named) gives the registry's port
    int colon = host.indexOf(':');
    // "srv:1099" gives host "srv" and port 1099; a plain "srv" uses the system property
    // rmi.registry.port, or 9188; a non-numeric port throws NumberFormatException from the
    // constructor.
    int port = colon < 0 ? Integer.getInteger("rmi.registry.port", 9188) : Integer.parseInt(host.substring(colon + 1));
    // lookup throws NotBoundException when nothing is bound under "CoreService" in that registry.
    CoreService service = (CoreService)LocateRegistry.getRegistry(colon < 0 ? host : host.substring(0, colon), port).lookup("CoreService");

    _session = service.requestSession("");
  }
}
