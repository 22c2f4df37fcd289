/*
 * Both bodies are empty, so a subclass overrides only the outcome it needs to handle.
 */
package com.dranotia.clientui;

/**
 * RemoveObserverListener that ignores both outcomes.
 */
public class RemoveObserverAdapter implements RemoveObserverListener
{
  public void removeObserverSucceeded(String objectName, String eventName) {}
  public void removeObserverFailed(RemoveObserverException e) {}
}
