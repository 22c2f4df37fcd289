/*
 * Told, per object name, whether ending an observation succeeded or failed.
 */
package com.dranotia.clientui;

public interface RemoveObserverListener
{
  public void removeObserverSucceeded(String objectName, String eventName);
  public void removeObserverFailed(RemoveObserverException e);
}
