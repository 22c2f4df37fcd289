/*
 * Told whether a proxy's synchronize ended in success or in failure.
 */
package com.dranotia.clientui;

public interface SynchronizationListener
{
  public void synchronizationSucceeded(VisualProxy proxy);
  public void synchronizationFailed(VisualProxy proxy);
}
