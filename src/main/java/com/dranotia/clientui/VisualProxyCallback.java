package com.dranotia.clientui;

/**
 * The end of a proxy's synchronize (VisualProxy.synchronize(SynchronizationListener)) as two
 * calls: synchronizeComplete when it succeeded, refreshFailed when it failed.
 */
public abstract class VisualProxyCallback implements SynchronizationListener
{
  public abstract void refreshFailed();

  public abstract void synchronizeComplete();

  public void synchronizationSucceeded(VisualProxy proxy) { synchronizeComplete(); }

  /**
   * A failed synchronize is reported as refreshFailed; there is no separate synchronize-failed
   * call.
   */
  public void synchronizationFailed(VisualProxy proxy) { refreshFailed(); }
}
