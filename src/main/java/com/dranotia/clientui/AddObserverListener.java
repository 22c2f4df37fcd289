/*
 * Callbacks reporting whether observing an object's event succeeded or failed.
 */
package com.dranotia.clientui;

public interface AddObserverListener
{
  public void addObserverSucceeded(String objectName, String eventName);
  public void addObserverFailed(AddObserverException e);
}
