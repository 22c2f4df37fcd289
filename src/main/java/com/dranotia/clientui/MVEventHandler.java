/*
 * Routes events by number to listeners, creating one EventHandler per number on first registration
 * in an array of NUMBER_EVENTS slots; numbers outside that range throw. An EventHandler remembers
 * the last param object it sent and refuses that same object again, which stops an event looping
 * between objects that listen to each other. With no EventHandler for a number, eventOccurred
 * returns true and alreadyHandled returns false.
 */
package com.dranotia.clientui;

import java.util.Enumeration;
import java.util.Vector;

public class MVEventHandler implements MVEventListener, MVEventSource
{
  EventHandler[] _eventHandlers = new EventHandler[NUMBER_EVENTS];

  public boolean alreadyHandled(Object param, int eventID)
  {
    if (_eventHandlers[eventID] != null)
    {
      return _eventHandlers[eventID].alreadyHandled(param);
    }
    else
    {
      return false;
    }
  }

  public boolean eventOccurred(Object src, Object param, int eventID)
  {
    if (_eventHandlers[eventID] != null)
    {
      return _eventHandlers[eventID].eventOccurred(src, param);
    }
    else
    {
      return true;
    }
  }

  public void registerForEvent(int eventID, MVEventListener listener)
  {
    if (_eventHandlers[eventID] == null)
    {
      _eventHandlers[eventID] = new EventHandler(eventID);
    }

    _eventHandlers[eventID].registerForEvent(listener);
  }

  /**
   * An event number that never had a listener leaves a null slot; the caught NullPointerException
   * makes unregistering from it a no-op.
   */
  public void unregisterForEvent(int eventID, MVEventListener listener)
  {
    try
    {
      _eventHandlers[eventID].unregisterForEvent(listener);
    }
    catch (NullPointerException npe)
    {
    }
  }

  class EventHandler
  {
    int _event;

    Object _param = null;

    Vector _listeners = new Vector(3, 3);

    public boolean alreadyHandled(Object param)
    {
      // Compares by identity, not equals: a new String with the same text counts as a new event.
      return (param == _param);
    }

    protected boolean eventOccurred(Object source, Object param)
    {
      if (!alreadyHandled(param))
      {
        _param = param;

        MVEventListener listener;

        // A copy is iterated so listeners may register or unregister during dispatch; the source
        // itself is skipped.
        Enumeration listeners = ((Vector)_listeners.clone()).elements();

        while (listeners.hasMoreElements())
        {
          listener = (MVEventListener)listeners.nextElement();

          if (listener != source)
          {
            listener.eventOccurred(source, param, _event);
          }
        }
        
        return true;
      }
      
      return false;
    }

    protected void registerForEvent(MVEventListener listener)
    {
      _listeners.addElement(listener);
    }

    protected void unregisterForEvent(MVEventListener listener)
    {
      _listeners.removeElement(listener);
    }

    protected EventHandler(int event)
    {
      _event = event;
    }
  }
}
