package com.dranotia.clientui;

import java.util.Hashtable;

/**
 * Receives data (path to Element) read from or changed in a data conduit.
 */
public interface DataListener
{
  /**
   * One request may bring several calls, each holding some of the requested paths.
   */
  public void dataUpdate(Hashtable data);
  public void dataRequestFailed(GetDataException e);
}
