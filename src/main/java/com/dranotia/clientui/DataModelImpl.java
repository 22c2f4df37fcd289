/*
 * Routes each asynchronous call to one of three conduits by name: rules by their
 * "AppLaunchConduit." prefix, data reads and writes by isLocal, data removal and data listeners
 * always to the local conduit, and every other call to the server. Each synchronous call is a thin
 * wrapper: a static sync helper starts the asynchronous call with an Answer as its listener, then
 * blocks in Answer.get until the counted answers arrive and returns the result or throws. Two
 * tables are shared across threads: background threads keyed by post id, and the largest preferred
 * size per proxy name, filled in as proxies are requested.
 */
package com.dranotia.clientui;

import com.dranotia.clientui.conduit.AppLaunchConduit;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.util.InternalThread;

import core.Element;
import core.ListElem;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The client's OutputConduit over one server conduit. Rules named "AppLaunchConduit.*" run in the
 * client; data under "LocalSettings." and "SessionBased." is kept by the LocalConduit, other data
 * belongs to the server. Synchronous calls wait for the asynchronous answer. Posted work runs on
 * numbered background threads. Visual proxies are made by name: the class "com.dranotia." + name
 * with a constructor (OutputConduit) or (OutputConduit, parameters), then initialized.
 */
public class DataModelImpl implements OutputConduit, ServerConduit, DataConduit
{
  /**
   * Receives every method and observer call, non-local data reads and writes, and rules without
   * the "AppLaunchConduit." prefix; it also supplies the conduit name.
   */
  ServerConduit _server;
  /**
   * Built over the same server conduit in the constructor; only rules with the "AppLaunchConduit."
   * prefix reach it.
   */
  ServerConduit _appLaunch;
  /**
   * Shared instance from LocalConduit.getInstance(); shutDown shuts it down along with this model.
   */
  LocalConduit _local = LocalConduit.getInstance();
  /**
   * Background threads by post id, made on first use; post guards lookups and inserts with this
   * table's monitor.
   */
  Hashtable _threads = new Hashtable(10);
  /**
   * Proxy name to the largest preferred Dimension measured so far; written on the event thread and
   * read by getMaximumPreferredSize.
   */
  Hashtable _maximumSizes = new Hashtable(10);

  /**
   * Waits for the asynchronous answers (one per call, or one per data path): the result, or the
   * exception to throw.
   */
  static class Answer implements RuleListener, MethodListener, AddObserverListener, RemoveObserverListener, DataListener
  {
    /**
     * Set once the pending count reaches zero; get waits until it is true.
     */
    boolean _done;
    Object _result;
    /**
     * The last failure reported; a later success does not clear it, so one failed answer fails the
     * whole call.
     */
    OutputConduitException _failure;
    /**
     * Entries merged from every dataUpdate; it is the result of a data request.
     */
    Hashtable _data = new Hashtable(2);
    /**
     * Answers still awaited: 1 for a rule or method call, one per object name for observers, one
     * per path for data.
     */
    int _pending;

    /**
     * A count of zero or less is done at once, so get returns null without waiting, as for an
     * empty list of paths or object names.
     */
    Answer(int pending) { _pending = pending; _done = pending <= 0; }

    void done(Object result, OutputConduitException failure)
    {
      done(result, failure, 1);
    }

    /**
     * Each answer lowers the count by how many items it covers, and the one that reaches zero
     * wakes the waiting get. Example: for 3 paths, answers of 2 and then 1 entries leave 1 and
     * then 0 pending.
     */
    synchronized void done(Object result, OutputConduitException failure, int count)
    {
      if (failure != null)
        _failure = failure;
      _result = result;
      _pending -= count;
      if (_pending <= 0)
      {
        _done = true;
        notifyAll();
      }
    }

    /**
     * The loop waits again after any wake-up that comes before the count is done; an interrupt
     * ends the wait with an OutputConduitException.
     */
    synchronized Object get() throws OutputConduitException
    {
      while (!_done)
      {
        try { wait(); } catch (InterruptedException e) { throw new OutputConduitException("Interrupted", e); }
      }
      if (_failure != null)
        throw _failure;
      return _result;
    }

    public void ruleSucceeded(String rule, ListElem params, Element result) { done(result, null); }
    public void ruleFailed(RuleException e) { done(null, e); }
    public void methodSucceeded(String objectName, String methodName, ListElem params, Element result) { done(result, null); }
    public void methodFailed(MethodException e) { done(null, e); }
    public void addObserverSucceeded(String objectName, String eventName) { done(null, null); }
    public void addObserverFailed(AddObserverException e) { done(null, e); }
    public void removeObserverSucceeded(String objectName, String eventName) { done(null, null); }
    public void removeObserverFailed(RemoveObserverException e) { done(null, e); }
    /**
     * Merges the entries under the lock, then counts one answer per entry, so a table covering two
     * paths counts as two; the result is the merged table.
     */
    public void dataUpdate(Hashtable data) { synchronized (this) { _data.putAll(data); } done(_data, null, data.size()); }
    /**
     * Counts each failed path; paths answered so far stay in _data, but get then throws this
     * exception instead of returning them.
     */
    public void dataRequestFailed(GetDataException e) { done(_data, e, e.getFailed().size()); }
  }

  /**
   * One-element Vector, so single-name calls share the list-based code.
   */
  static Vector one(Object o)
  {
    Vector v = new Vector(1);
    v.addElement(o);
    return v;
  }

  /**
   * The prefix includes the dot: "LocalSettings.width" is local, while a bare "LocalSettings" goes
   * to the server.
   */
  static boolean isLocal(String path)
  {
    return path.startsWith("LocalSettings.") || path.startsWith("SessionBased.");
  }

  // Synchronous calls over a conduit's asynchronous ones (also used by OutputConduitAdapter)

  static Element syncRule(OutputConduit c, String ruleName, ListElem params) throws RuleException
  {
    // Starts the asynchronous rule with an Answer as listener and blocks until it answers; a
    // failure that is not a RuleException, such as the interrupt, is wrapped in one naming the
    // rule.
    Answer answer = new Answer(1);
    c.callRule(ruleName, params, answer);
    try
    {
      return (Element)answer.get();
    }
    catch (OutputConduitException e)
    {
      throw e instanceof RuleException ? (RuleException)e : new RuleException(ruleName, params, e);
    }
  }

  static Element syncMethod(OutputConduit c, String objectName, String methodName, ListElem params) throws MethodException
  {
    // Same as syncRule for a method call; other failures are wrapped in a MethodException naming
    // the object and method.
    Answer answer = new Answer(1);
    c.callMethod(objectName, methodName, params, answer);
    try
    {
      return (Element)answer.get();
    }
    catch (OutputConduitException e)
    {
      throw e instanceof MethodException ? (MethodException)e : new MethodException(objectName, methodName, params, e);
    }
  }

  static void syncAddObserver(OutputConduit c, Vector objectNames, String eventName, EventListener listener) throws AddObserverException
  {
    // One answer is awaited per object name, so the call returns only once every name has
    // succeeded or failed.
    Answer answer = new Answer(objectNames.size());
    c.addObserver(objectNames, eventName, listener, (AddObserverListener)answer);
    try
    {
      answer.get();
    }
    catch (OutputConduitException e)
    {
      throw e instanceof AddObserverException ? (AddObserverException)e : new AddObserverException(objectNames.toString(), eventName, e);
    }
  }

  static void syncRemoveObserver(OutputConduit c, Vector objectNames, String eventName, EventListener listener) throws RemoveObserverException
  {
    Answer answer = new Answer(objectNames.size());
    c.removeObserver(objectNames, eventName, listener, (RemoveObserverListener)answer);
    try
    {
      answer.get();
    }
    catch (OutputConduitException e)
    {
      throw e instanceof RemoveObserverException ? (RemoveObserverException)e : new RemoveObserverException(objectNames.toString(), eventName, e);
    }
  }

  static Hashtable syncGetData(OutputConduit c, Vector paths) throws GetDataException
  {
    // One answer per path; the returned table merges the entries from each listener callback,
    // local and server alike.
    Answer answer = new Answer(paths.size());
    c.getData(paths, answer);
    try
    {
      return (Hashtable)answer.get();
    }
    catch (OutputConduitException e)
    {
      throw (GetDataException)e;
    }
  }

  /**
   * The short form sends an empty ListElem; both forms go through this object's asynchronous
   * callRule, so routing by prefix still applies.
   */
  public Element callRule(String ruleName) throws RuleException { return syncRule(this, ruleName, new ListElem()); }
  public Element callRule(String ruleName, ListElem params) throws RuleException { return syncRule(this, ruleName, params); }

  /**
   * Rules starting with "AppLaunchConduit." go to the app-launch conduit; any other rule goes to
   * the server.
   */
  public void callRule(String ruleName, ListElem params, RuleListener listener)
  {
    (ruleName.startsWith("AppLaunchConduit.") ? _appLaunch : _server).callRule(ruleName, params, listener);
  }

  public Element callMethod(String objectName, String methodName) throws MethodException { return syncMethod(this, objectName, methodName, new ListElem()); }
  public Element callMethod(String objectName, String methodName, ListElem params) throws MethodException { return syncMethod(this, objectName, methodName, params); }

  public void callMethod(String objectName, String methodName, ListElem params, MethodListener listener)
  {
    // Method calls have no local routing and always go to the server.
    _server.callMethod(objectName, methodName, params, listener);
  }

  public void addObserver(String objectName, String eventName, EventListener listener) throws AddObserverException { syncAddObserver(this, one(objectName), eventName, listener); }
  public void addObserver(Vector objectNames, String eventName, EventListener listener) throws AddObserverException { syncAddObserver(this, objectNames, eventName, listener); }
  /**
   * The single name is wrapped by one and passed to the list form.
   */
  public void addObserver(String objectName, String eventName, EventListener listener, AddObserverListener aListener) { addObserver(one(objectName), eventName, listener, aListener); }

  public void addObserver(Vector objectNames, String eventName, EventListener listener, AddObserverListener aListener)
  {
    _server.addObserver(objectNames, eventName, listener, aListener);
  }

  public void removeObserver(String objectName, String eventName, EventListener listener) throws RemoveObserverException { syncRemoveObserver(this, one(objectName), eventName, listener); }
  public void removeObserver(Vector objectNames, String eventName, EventListener listener) throws RemoveObserverException { syncRemoveObserver(this, objectNames, eventName, listener); }
  public void removeObserver(String objectName, String eventName, EventListener listener, RemoveObserverListener aListener) { removeObserver(one(objectName), eventName, listener, aListener); }

  public void removeObserver(Vector objectNames, String eventName, EventListener listener, RemoveObserverListener aListener)
  {
    _server.removeObserver(objectNames, eventName, listener, aListener);
  }

  /**
   * Returns the Element stored under that path in the answer, or null if the answer holds none for
   * it.
   */
  public Element getData(String path) throws GetDataException { return (Element)syncGetData(this, one(path)).get(path); }
  public Hashtable getData(Vector paths) throws GetDataException { return syncGetData(this, paths); }

  public void getData(Vector paths, DataListener listener)
  {
    // Splits paths by prefix. Example: ["LocalSettings.a", "Foo.b"] sends the first to the local
    // conduit and the second to the server, and the same listener gets both answers.
    Vector local = new Vector(), server = new Vector();
    for (int i = 0; i < paths.size(); i++)
      (isLocal((String)paths.elementAt(i)) ? local : server).addElement(paths.elementAt(i));
    // A side gets no call at all when none of the paths belongs to it.
    if (!local.isEmpty())
      _local.getData(local, listener);
    if (!server.isEmpty())
      _server.getData(server, listener);
  }

  public void setData(Hashtable pathValuePairs, SetDataListener listener)
  {
    // Same split as getData, by key; the one listener may be called by both sides, once each.
    Hashtable local = new Hashtable(), server = new Hashtable();
    Enumeration e = pathValuePairs.keys();
    while (e.hasMoreElements())
    {
      String path = (String)e.nextElement();
      (isLocal(path) ? local : server).put(path, pathValuePairs.get(path));
    }
    if (!local.isEmpty())
      _local.setData(local, listener);
    if (!server.isEmpty())
      _server.setData(server, listener);
  }

  public void removeData(Vector paths, RemoveDataListener listener)
  {
    // Every path goes to the local conduit, whatever its prefix.
    _local.removeData(paths, listener);
  }

  public void addListener(Vector paths, DataListener listener)
  {
    // Listeners are registered with the local conduit for every path, whatever its prefix.
    _local.addListener(paths, listener);
  }

  public void removeListener(Vector paths, DataListener listener)
  {
    _local.removeListener(paths, listener);
  }

  // Posting

  public void post(Runnable runnable)
  {
    // Posts without an id all share thread -1.
    post(-1, runnable);
  }

  public void post(int threadId, Runnable runnable)
  {
    InternalThread thread;

    synchronized (_threads)
    {
      // Lookup, creation and insert happen under one lock, so two callers with the same new id
      // share one thread instead of making two.
      thread = (InternalThread)_threads.get(Integer.valueOf(threadId));
      if (thread == null)
      {
        thread = new InternalThread("DataModelImpl-" + threadId);
        _threads.put(Integer.valueOf(threadId), thread);
      }
    }
    // Handed over outside the lock, so pushCall never delays other callers' thread lookups.
    thread.pushCall(runnable);
  }

  // Visual proxies

  public VisualProxy requestVisualProxy(String name)
  {
    // With no parameters, only a one-argument (OutputConduit) constructor can match.
    return requestVisualProxy(name, null);
  }

  /**
   * Stands in the place of a page whose class cannot be made, naming the page and the cause.
   */
  static class UnavailableProxy extends MVPanel
  {
    UnavailableProxy(OutputConduit conduit, String name, Throwable cause)
    {
      super(conduit);
      // The HTML body width makes long text wrap at 250 pixels; the format gets the page name and
      // the cause's string form as arguments 0 and 1.
      add(new JLabel("<html><body style='width:250px'>" + MessageFormat.format(VisualProxy._labels.getString("PageXNotAvailable"), new Object[] { name, String.valueOf(cause) })));
    }
  }

  /**
   * A page that cannot be made (missing class or constructor, or the constructor fails) is
   * replaced by an UnavailableProxy, and the cause is printed.
   */
  public VisualProxy requestVisualProxy(final String name, Object params)
  {
    // The page is made and initialized on the calling thread; only the size measurement moves to
    // the event thread.
    final VisualProxy proxy = makeVisualProxy(this, name, params);

    // Only proxies that are AWT Components are measured; others leave the size table unchanged.
    if (proxy instanceof Component)
    {
      // Measured on the event thread: a page made on its own thread may meanwhile be changed there
      // (its text set), and measuring takes the tree lock before the text's lock.
      Runnable measure = () -> {
        Dimension size = ((Component)proxy).getPreferredSize();
        Dimension max = getMaximumPreferredSize(name);
        // Keeps the larger width and the larger height separately. Example: a stored 300x200 and a
        // new 250x260 give 300x260.
        _maximumSizes.put(name, new Dimension(Math.max(size.width, max.width), Math.max(size.height, max.height)));
      };
      // Runs at once on the event thread and is queued otherwise, so a getMaximumPreferredSize
      // call right after may not yet include this proxy.
      if (SwingUtilities.isEventDispatchThread())
        measure.run();
      else
        SwingUtilities.invokeLater(measure);
    }
    return proxy;
  }

  /**
   * Makes and initializes the named proxy on the given conduit.
   */
  static VisualProxy makeVisualProxy(OutputConduit conduit, String name, Object params)
  {
    VisualProxy proxy;
    try
    {
      // The name must hold the rest of the class path after "com.dranotia.".
      Class proxyClass = Class.forName("com.dranotia." + name);
      Constructor[] constructors = proxyClass.getConstructors();
      proxy = null;

      // Takes the first public constructor, in getConstructors order, that fits: its first type
      // must be OutputConduit or a supertype, and with params the second must accept params'
      // runtime class, so a Hashtable fits (OutputConduit, Map) or (OutputConduit, Object).
      for (int i = 0; i < constructors.length && proxy == null; i++)
      {
        Class[] types = constructors[i].getParameterTypes();

        if (types.length == 1 && params == null && types[0].isAssignableFrom(OutputConduit.class))
          proxy = (VisualProxy)constructors[i].newInstance(conduit);
        else if (types.length == 2 && params != null && types[0].isAssignableFrom(OutputConduit.class) && types[1].isInstance(params))
          proxy = (VisualProxy)constructors[i].newInstance(conduit, params);
      }
      // With no fitting constructor, the NoSuchMethodException names the signature sought and
      // falls into the catch below like any other failure.
      if (proxy == null)
        throw new NoSuchMethodException(name + (params == null ? "(OutputConduit)" : "(OutputConduit, " + params.getClass().getName() + ")"));
    }
    catch (Exception | LinkageError e)
    {
      // LinkageError is caught too, as when a class cannot be loaded; a constructor's own
      // exception arrives wrapped in InvocationTargetException and is unwrapped, so the log and
      // the page show it.
      Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
      System.err.println("Cannot create visual proxy " + name + ":");
      cause.printStackTrace();
      return new UnavailableProxy(conduit, name, cause);
    }
    // initialize runs only on a proxy that was made, and outside the try, so its exceptions reach
    // the caller; an UnavailableProxy is returned without it.
    proxy.initialize();
    return proxy;
  }

  /**
   * The largest preferred size seen so far of the proxies made under this name.
   */
  public Dimension getMaximumPreferredSize(String name)
  {
    Dimension max = (Dimension)_maximumSizes.get(name);
    // Returns a copy, so callers may change it without touching the stored size; 0x0 for a name
    // not yet measured.
    return max == null ? new Dimension(0, 0) : new Dimension(max);
  }

  public String getConduitName()
  {
    return _server.getConduitName();
  }

  public void shutDown()
  {
    // Background threads are shut down first, then the server and the local conduit.
    Enumeration e = _threads.elements();
    while (e.hasMoreElements())
      ((InternalThread)e.nextElement()).shutDown();
    _server.shutDown();
    _local.shutDown();
  }

  public DataModelImpl(ServerConduit server)
  {
    _server = server;
    _appLaunch = new AppLaunchConduit(server, null);
  }
}
