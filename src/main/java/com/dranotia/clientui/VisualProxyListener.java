/*
 * Told when a proxy shuts down; registered through VisualProxy.addListener.
 */
package com.dranotia.clientui;

public interface VisualProxyListener
{
  public void visualProxyShutDown(VisualProxy proxy);
}
