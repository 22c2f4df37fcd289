package com.dranotia.clientui;

/**
 * AddObserverListener for an observer whose events go to the given object's named method: a
 * failure to add the observer is reported, as that method will then get no events.
 */
public class ObserverAdapter implements AddObserverListener
{
  Object _observer;
  String _method;

  public ObserverAdapter(Object observer, String method)
  {
    _observer = observer;
    _method = method;
  }

  public void addObserverSucceeded(String objectName, String eventName) {}

  public void addObserverFailed(AddObserverException e)
  {
    // This is printed to standard error only, named by the observer's class and method. The caller
    // gets no exception.
    System.err.println(_observer.getClass().getName() + "." + _method + " gets no events: " + e.getMessage());
  }
}
