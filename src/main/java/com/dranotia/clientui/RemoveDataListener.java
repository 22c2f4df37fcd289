/*
 * Receives a removeData outcome: the paths removed, or each failure.
 */
package com.dranotia.clientui;

import java.util.Vector;

public interface RemoveDataListener
{
  public void removeDataSucceeded(Vector paths);
  public void removeDataFailed(RemoveDataException e);
}
