/*
 * Only the asynchronous calls, posting, size lookups, the conduit name and shutDown reach the
 * wrapped conduit. The synchronous forms use DataModelImpl's static sync helpers with this adapter
 * as the conduit, so they block on an Answer until the wrapped conduit answers through this
 * adapter's asynchronous methods. The interface's default methods, such as getParameter or the
 * waiting setData and post, also call this adapter's own methods, so overrides apply to them.
 */
package com.dranotia.clientui;

import core.Element;
import core.ListElem;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Passes every call to the conduit it wraps; subclasses answer some calls themselves. The
 * synchronous calls go through this adapter's asynchronous ones, and proxies are made on this
 * adapter, so an overridden call also serves them.
 */
public class OutputConduitAdapter implements OutputConduit
{
  /**
   * Protected, so subclasses can reach the wrapped conduit directly for the calls they answer
   * themselves.
   */
  protected OutputConduit _conduit;

  /**
   * Passes this adapter to syncRule, so an override of the three-argument callRule also answers
   * both synchronous forms.
   */
  public Element callRule(String ruleName) throws RuleException { return DataModelImpl.syncRule(this, ruleName, new ListElem()); }
  public Element callRule(String ruleName, ListElem params) throws RuleException { return DataModelImpl.syncRule(this, ruleName, params); }
  public void callRule(String ruleName, ListElem params, RuleListener listener) { _conduit.callRule(ruleName, params, listener); }

  public Element callMethod(String objectName, String methodName) throws MethodException { return DataModelImpl.syncMethod(this, objectName, methodName, new ListElem()); }
  public Element callMethod(String objectName, String methodName, ListElem params) throws MethodException { return DataModelImpl.syncMethod(this, objectName, methodName, params); }
  public void callMethod(String objectName, String methodName, ListElem params, MethodListener listener) { _conduit.callMethod(objectName, methodName, params, listener); }

  /**
   * A single name is wrapped by one; the sync helper waits for one answer per name.
   */
  public void addObserver(String objectName, String eventName, EventListener listener) throws AddObserverException { DataModelImpl.syncAddObserver(this, DataModelImpl.one(objectName), eventName, listener); }
  public void addObserver(Vector objectNames, String eventName, EventListener listener) throws AddObserverException { DataModelImpl.syncAddObserver(this, objectNames, eventName, listener); }
  public void addObserver(String objectName, String eventName, EventListener listener, AddObserverListener aListener) { addObserver(DataModelImpl.one(objectName), eventName, listener, aListener); }
  public void addObserver(Vector objectNames, String eventName, EventListener listener, AddObserverListener aListener) { _conduit.addObserver(objectNames, eventName, listener, aListener); }

  public void removeObserver(String objectName, String eventName, EventListener listener) throws RemoveObserverException { DataModelImpl.syncRemoveObserver(this, DataModelImpl.one(objectName), eventName, listener); }
  public void removeObserver(Vector objectNames, String eventName, EventListener listener) throws RemoveObserverException { DataModelImpl.syncRemoveObserver(this, objectNames, eventName, listener); }
  public void removeObserver(String objectName, String eventName, EventListener listener, RemoveObserverListener aListener) { removeObserver(DataModelImpl.one(objectName), eventName, listener, aListener); }
  public void removeObserver(Vector objectNames, String eventName, EventListener listener, RemoveObserverListener aListener) { _conduit.removeObserver(objectNames, eventName, listener, aListener); }

  /**
   * Returns the Element stored under the path in the answer, or null if the answer has none for
   * it.
   */
  public Element getData(String path) throws GetDataException { return (Element)DataModelImpl.syncGetData(this, DataModelImpl.one(path)).get(path); }
  public Hashtable getData(Vector paths) throws GetDataException { return DataModelImpl.syncGetData(this, paths); }
  public void getData(Vector paths, DataListener listener) { _conduit.getData(paths, listener); }
  public void setData(Hashtable pathValuePairs, SetDataListener listener) { _conduit.setData(pathValuePairs, listener); }

  public void post(Runnable runnable) { _conduit.post(runnable); }
  public void post(int threadId, Runnable runnable) { _conduit.post(threadId, runnable); }

  /**
   * This adapter becomes the proxy's conduit, so the proxy's own calls pass through it; the
   * wrapped conduit's requestVisualProxy is skipped, and with it any work it does there, such as
   * DataModelImpl's size measuring.
   */
  public VisualProxy requestVisualProxy(String name) { return DataModelImpl.makeVisualProxy(this, name, null); }
  public VisualProxy requestVisualProxy(String name, Object params) { return DataModelImpl.makeVisualProxy(this, name, params); }
  public Dimension getMaximumPreferredSize(String name) { return _conduit.getMaximumPreferredSize(name); }

  public String getConduitName() { return _conduit.getConduitName(); }
  /**
   * Shuts down the wrapped conduit, with its threads and connections.
   */
  public void shutDown() { _conduit.shutDown(); }

  public OutputConduitAdapter(OutputConduit conduit)
  {
    _conduit = conduit;
  }
}
