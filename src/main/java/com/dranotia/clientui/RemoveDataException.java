package com.dranotia.clientui;

import java.util.Hashtable;

/**
 * Data paths that failed, each with its exception.
 */
public class RemoveDataException extends OutputConduitException
{
  Hashtable _failed;

  public Hashtable getFailed() { return _failed; }

  public RemoveDataException(Hashtable failed)
  {
    // failed must not be null. The message lists its keys, and each path's exception stays in the
    // table.
    super("Failed: " + failed.keySet(), null);
    _failed = failed;
  }
}
