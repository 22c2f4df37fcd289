package com.dranotia.clientui;

import java.util.Hashtable;

/**
 * Data paths that failed, each with its exception.
 */
public class GetDataException extends OutputConduitException
{
  Hashtable _failed;

  /**
   * Returns the stored map itself; getParams returns the same map.
   */
  public Hashtable getFailed() { return _failed; }

  /** The failed data paths as keys, each with its exception. */
  public Hashtable getParams() { return _failed; }

  public GetDataException(Hashtable failed)
  {
    // The message lists the failed paths; no cause is attached.
    super("Failed: " + failed.keySet(), null);
    _failed = failed;
  }
}
