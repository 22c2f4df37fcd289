package com.dranotia.clientui;

/**
 * Receives the server's events on an observed object.
 */
public interface EventListener
{
  public void event(String objectName, String eventName, core.Element data);
}
