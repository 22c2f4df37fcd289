package com.dranotia.clientui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Data addressed by dot-separated paths: read, written, removed and listened to.
 */
public interface DataConduit
{
  public void addListener(Vector paths, DataListener listener);
  public void removeListener(Vector paths, DataListener listener);
  /**
   * The answer arrives through the listener rather than as a return value.
   */
  public void getData(Vector paths, DataListener listener);
  public void setData(Hashtable pathValuePairs, SetDataListener listener);
  public void removeData(Vector paths, RemoveDataListener listener);
}
