/*
 * Empty AddObserverListener: subclass it and override only the outcome you need.
 */
package com.dranotia.clientui;

/**
 * AddObserverListener that ignores both outcomes.
 */
public class AddObserverAdapter implements AddObserverListener
{
  public void addObserverSucceeded(String objectName, String eventName) {}
  public void addObserverFailed(AddObserverException e) {}
}
