package com.dranotia.clientui;

/**
 * Observing (or ending the observation of) a server object's event failed.
 */
public class RemoveObserverException extends OutputConduitException
{
  public RemoveObserverException(String objectName, String eventName, Exception cause)
  {
    // Without a cause the message is only the object and event names.
    super(objectName + ": " + eventName + (cause == null ? "" : ": " + cause.getMessage()), cause);
  }
}
