/*
 * Wraps another ServerConduit, intercepting one rule by its name and delegating everything else
 * unchanged, including the conduit name, so callers see the wrapped server's name. The intercepted
 * rule is answered at once on the caller's thread rather than through the wrapped conduit.
 */
package com.dranotia.clientui.conduit;

import com.dranotia.clientui.AddObserverListener;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.RemoveDataListener;
import com.dranotia.clientui.RemoveObserverListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SetDataListener;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;
import core.NullElem;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Conduit that runs the client-side rule "AppLaunchConduit.LaunchURL" (open the URL given as the
 * first parameter in the browser) and passes every other call to the conduit it wraps.
 */
public class AppLaunchConduit implements ServerConduit
{
  /**
   * The wrapped conduit; every call except the launch rule and shutDown goes to it.
   */
  ServerConduit _conduit;

  public void callRule(String ruleName, ListElem params, RuleListener listener)
  {
    // The name match is exact; any other rule, including one that differs only in case, goes to
    // the wrapped conduit unchanged.
    if (!ruleName.equals("AppLaunchConduit.LaunchURL"))
    {
      _conduit.callRule(ruleName, params, listener);
      return;
    }
    try
    {
      // Only a failure to read the first parameter or build the URL from it reaches the catch;
      // openPage prints a browser failure itself, so that still counts as success here.
      VisualProxy.openPage(new URL(params.getChild(0).stringValue()));
    }
    catch (Exception e)
    {
      // The return keeps ruleSucceeded from also being called, so the listener hears exactly one
      // outcome.
      listener.ruleFailed(new RuleException(ruleName, params, e));
      return;
    }
    // Called outside the try, so an exception thrown by the listener is not turned into a
    // ruleFailed; the result is NullElem since the rule yields no value.
    listener.ruleSucceeded(ruleName, params, NullElem.getInstance());
  }

  public void callMethod(String objectName, String methodName, ListElem params, MethodListener listener)
  {
    _conduit.callMethod(objectName, methodName, params, listener);
  }

  public void addObserver(Vector objectNames, String eventName, EventListener listener, AddObserverListener aListener)
  {
    _conduit.addObserver(objectNames, eventName, listener, aListener);
  }

  public void removeObserver(Vector objectNames, String eventName, EventListener listener, RemoveObserverListener aListener)
  {
    _conduit.removeObserver(objectNames, eventName, listener, aListener);
  }

  public void addListener(Vector paths, DataListener listener) { _conduit.addListener(paths, listener); }
  public void removeListener(Vector paths, DataListener listener) { _conduit.removeListener(paths, listener); }
  public void getData(Vector paths, DataListener listener) { _conduit.getData(paths, listener); }
  public void setData(Hashtable pathValuePairs, SetDataListener listener) { _conduit.setData(pathValuePairs, listener); }
  public void removeData(Vector paths, RemoveDataListener listener) { _conduit.removeData(paths, listener); }

  public String getConduitName()
  {
    return _conduit.getConduitName();
  }

  /**
   * Leaves the wrapped conduit running; its own shutDown must be called separately to release it.
   */
  public void shutDown()
  {
  }

  public AppLaunchConduit(ServerConduit conduit, JFrame frame)
  {
    _conduit = conduit;
  }
}
