package com.dranotia.clientui;

import core.Element;
import core.ListElem;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What the client's pages talk to: synchronous and asynchronous rule and method calls, observers,
 * data, background posting and the visual proxy factory.
 */
public interface OutputConduit
{
  public Element callRule(String ruleName) throws RuleException;
  public Element callRule(String ruleName, ListElem params) throws RuleException;
  public void callRule(String ruleName, ListElem params, RuleListener listener);

  public Element callMethod(String objectName, String methodName) throws MethodException;
  public Element callMethod(String objectName, String methodName, ListElem params) throws MethodException;
  public void callMethod(String objectName, String methodName, ListElem params, MethodListener listener);
  /** An asynchronous call without arguments. */
  public default void callMethod(String objectName, String methodName, MethodListener listener) { callMethod(objectName, methodName, new ListElem(), listener); }

  public void addObserver(String objectName, String eventName, EventListener listener) throws AddObserverException;
  public void addObserver(Vector objectNames, String eventName, EventListener listener) throws AddObserverException;
  public void addObserver(String objectName, String eventName, EventListener listener, AddObserverListener aListener);
  public void addObserver(Vector objectNames, String eventName, EventListener listener, AddObserverListener aListener);
  public void removeObserver(String objectName, String eventName, EventListener listener) throws RemoveObserverException;
  public void removeObserver(Vector objectNames, String eventName, EventListener listener) throws RemoveObserverException;
  public void removeObserver(String objectName, String eventName, EventListener listener, RemoveObserverListener aListener);
  public void removeObserver(Vector objectNames, String eventName, EventListener listener, RemoveObserverListener aListener);

  public Element getData(String path) throws GetDataException;
  public Hashtable getData(Vector paths) throws GetDataException;
  public void getData(Vector paths, DataListener listener);
  /**
   * The one path is wrapped in a Vector, and the listener answers as for the Vector form, so
   * results stay keyed by path.
   */
  public default void getData(String path, DataListener listener) { Vector paths = new Vector(1); paths.add(path); getData(paths, listener); }
  /**
   * The new Vector copies the array's contents, so changing paths afterwards does not affect the
   * call.
   */
  public default void getData(String[] paths, DataListener listener) { getData(new Vector(java.util.Arrays.asList(paths)), listener); }
  public void setData(Hashtable pathValuePairs, SetDataListener listener);
  /** setData that waits for the answer; a path that could not be set fails it. */
  public default void setData(Hashtable pathValuePairs) throws SetDataException
  {
    // A one-slot array lets the anonymous listener hand the failure back, since it can only
    // capture effectively final locals.
    final SetDataException[] failure = new SetDataException[1];
    // countDown happens-before await returns, so a failure written before it is visible to the
    // waiting thread.
    final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    setData(pathValuePairs, new SetDataListener() {
      public void setDataSucceeded(Vector paths) { done.countDown(); }
      public void setDataFailed(SetDataException e) { failure[0] = e; done.countDown(); }
    });
    // An interrupt ends the wait early and is flagged again on the thread. If no failure has been
    // recorded yet, the method returns as if the set succeeded.
    try { done.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    if (failure[0] != null)
      throw failure[0];
  }

  public void post(Runnable runnable);
  public void post(int threadId, Runnable runnable);
  /** post(threadId, runnable) that, with wait, returns only once the runnable has run. */
  public default void post(int threadId, final Runnable runnable, boolean wait)
  {
    if (!wait) { post(threadId, runnable); return; }
    final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    // countDown sits in finally so a runnable that throws still releases the waiting caller.
    post(threadId, new Runnable() { public void run() { try { runnable.run(); } finally { done.countDown(); } } });
    try { done.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }
  /** A thread id for post(int, Runnable) that no other caller has been given (ids from 10 on). */
  public default int getFreeThread() { return _freeThreads.getAndIncrement(); }
  /**
   * Interface fields are static and final, so this one counter is shared by every conduit.
   * Starting at 10 keeps clear of the 0 to 9 ids that AccessFolders picks at random.
   */
  java.util.concurrent.atomic.AtomicInteger _freeThreads = new java.util.concurrent.atomic.AtomicInteger(10);

  /** A parameter of the session: "Root" is the path of the global persistent-data object (which keeps the saved filters). */
  public default Object getParameter(String name)
  {
    // Any other name gives null, and so does a failed rule call.
    try { return name.equals("Root") ? callRule("GetPersistentData", new ListElem().add("global")).stringValue() : null; }
    catch (RuleException e) { return null; }
  }

  public VisualProxy requestVisualProxy(String name);
  public VisualProxy requestVisualProxy(String name, Object params);
  public Dimension getMaximumPreferredSize(String name);

  public String getConduitName();
  public void shutDown();
}
