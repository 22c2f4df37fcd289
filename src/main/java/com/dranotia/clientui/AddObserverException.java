package com.dranotia.clientui;

/**
 * Observing (or ending the observation of) a server object's event failed.
 */
public class AddObserverException extends OutputConduitException
{
  public AddObserverException(String objectName, String eventName, Exception cause)
  {
    // With a null cause the message is only the object name and event name, joined by ": ".
    super(objectName + ": " + eventName + (cause == null ? "" : ": " + cause.getMessage()), cause);
  }
}
