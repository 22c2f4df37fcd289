/*
 * Event source whose listeners subscribe and unsubscribe by event id.
 */
package com.dranotia.clientui;

public interface MVEventSource extends MVEventListener
{
  public void registerForEvent(int eventID, MVEventListener listener);
  public void unregisterForEvent(int eventID, MVEventListener listener);
}
