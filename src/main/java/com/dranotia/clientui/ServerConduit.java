package com.dranotia.clientui;

import core.ListElem;

import java.util.Vector;

/**
 * Asynchronous connection to one server (or local store): rules, methods, observers and data,
 * each answered through its listener.
 */
public interface ServerConduit extends DataConduit
{
  /**
   * There are no blocking forms here. Every answer arrives through the listener, and observers
   * always take a Vector of object names.
   */
  public void callRule(String ruleName, ListElem params, RuleListener listener);
  public void callMethod(String objectName, String methodName, ListElem params, MethodListener listener);
  public void addObserver(Vector objectNames, String eventName, EventListener listener, AddObserverListener aListener);
  public void removeObserver(Vector objectNames, String eventName, EventListener listener, RemoveObserverListener aListener);
  public String getConduitName();
  public void shutDown();
}
