/*
 * Receives the outcome of an asynchronous method call: its result or its failure.
 */
package com.dranotia.clientui;

import core.Element;
import core.ListElem;

public interface MethodListener
{
  public void methodSucceeded(String objectName, String methodName, ListElem params, Element result);
  public void methodFailed(MethodException e);
}
