package com.dranotia.clientui;

import core.Element;
import core.ListElem;

import java.util.Vector;

/**
 * Follows the calls that apply a proxy's changes: each call is counted (incrementCalls) and
 * answered through this listener; after finalCall, the last answer tells the synchronization
 * listener whether all calls succeeded. With messages, the start, finish or error message (plus
 * the first failure's text) goes to the proxy's listeners as a status or error message.
 */
public class SynchronizationMonitor implements MethodListener, RuleListener, SynchronizationListener, SetDataListener
{
  VisualProxy _proxy;
  SynchronizationListener _listener;
  String _finished;
  String _error;
  /**
   * Counts calls that have been made but not yet answered. It can reach zero before finalCall, so
   * _final is needed as well.
   */
  int _pending;
  boolean _final;
  /**
   * Set once, under the lock, so the outcome is reported at most once even when answers race
   * finalCall.
   */
  boolean _done;
  /**
   * Only the first failure's text is kept; later failures just lower the count.
   */
  String _failure;
  boolean _refresh;

  public synchronized void incrementCalls()
  {
    _pending++;
  }

  /** Counts calls answered once per data path, such as a setData of that many paths. */
  public synchronized void incrementCalls(int calls)
  {
    _pending += calls;
  }

  public void finalCall()
  {
    synchronized (this)
    {
      _final = true;
    }
    // If no calls were counted, finalCall itself reports success here.
    check();
  }

  void answered(String failure)
  {
    answered(failure, 1);
  }

  void answered(String failure, int calls)
  {
    synchronized (this)
    {
      _pending -= calls;
      if (failure != null && _failure == null)
        _failure = failure;
    }
    check();
  }

  void check()
  {
    synchronized (this)
    {
      // The outcome is decided under the lock, but the messages and listener calls below run
      // outside it.
      if (_done || !_final || _pending > 0)
        return;
      _done = true;
    }
    if (_failure == null)
    {
      if (_finished != null)
        _proxy.eventOccurred(this, _finished, MVEventListener.EVENT_STATUSMESSAGE);
      _listener.synchronizationSucceeded(_proxy);
      if (_refresh)
        _proxy.refresh();
    }
    else
    {
      if (_error != null)
        _proxy.eventOccurred(this, _error + (_failure.length() > 0 ? ": " + _failure : ""), MVEventListener.EVENT_ERRORMESSAGE);
      _listener.synchronizationFailed(_proxy);
    }
  }

  public void methodSucceeded(String objectName, String methodName, ListElem params, Element result) { answered(null); }
  public void methodFailed(MethodException e) { answered(String.valueOf(e.getMessage())); }
  public void ruleSucceeded(String rule, ListElem params, Element result) { answered(null); }
  public void ruleFailed(RuleException e) { answered(String.valueOf(e.getMessage())); }
  public void synchronizationSucceeded(VisualProxy proxy) { answered(null); }
  /**
   * This is empty rather than null, so a failed nested synchronize still counts as a failure.
   */
  public void synchronizationFailed(VisualProxy proxy) { answered(""); }
  /**
   * One counted call is settled per path, matching incrementCalls(n) for a setData of n paths.
   */
  public void setDataSucceeded(Vector paths) { answered(null, paths.size()); }
  public void setDataFailed(SetDataException e) { answered(String.valueOf(e.getMessage()), e.getFailed().size()); }

  public SynchronizationMonitor(VisualProxy proxy, SynchronizationListener listener)
  {
    _proxy = proxy;
    _listener = listener;
  }

  public SynchronizationMonitor(VisualProxy proxy, SynchronizationListener listener, String started, String finished, String error)
  {
    this(proxy, listener);
    _finished = finished;
    _error = error;
    // The started message is sent at construction, before any call is counted.
    proxy.eventOccurred(this, started, MVEventListener.EVENT_STATUSMESSAGE);
  }

  /** With refresh, the proxy is refreshed after all calls succeeded. */
  public SynchronizationMonitor(VisualProxy proxy, SynchronizationListener listener, boolean refresh)
  {
    this(proxy, listener);
    _refresh = refresh;
  }

  public SynchronizationMonitor(VisualProxy proxy, SynchronizationListener listener, String started, String finished, String error, boolean refresh)
  {
    this(proxy, listener, started, finished, error);
    _refresh = refresh;
  }
}
