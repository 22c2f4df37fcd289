package com.dranotia.clientui;

import core.Element;
import core.ListElem;

/** MethodListener that calls finished() when the call ends, whether it succeeded or failed. */
public class CallbackAdapter implements MethodListener
{
  /**
   * Override to run one step after either outcome; it does nothing here.
   */
  public void finished() {}

  public void methodSucceeded(String objectName, String methodName, ListElem params, Element result) { finished(); }

  public void methodFailed(MethodException e) { finished(); }
}
