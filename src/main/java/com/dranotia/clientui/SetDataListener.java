/*
 * Told which setData paths were stored and which failed, possibly both.
 */
package com.dranotia.clientui;

import java.util.Vector;

public interface SetDataListener
{
  public void setDataSucceeded(Vector paths);
  public void setDataFailed(SetDataException e);
}
