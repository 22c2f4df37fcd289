/*
 * Listener for calls whose outcome is not needed; subclasses may override either method.
 */
package com.dranotia.clientui;

import core.Element;
import core.ListElem;

/**
 * MethodListener that ignores both outcomes.
 */
public class MethodAdapter implements MethodListener
{
  public void methodSucceeded(String objectName, String methodName, ListElem params, Element result) {}
  public void methodFailed(MethodException e) {}
}
