package com.dranotia.clientui;

import java.util.Vector;

/**
 * SetDataListener that ignores both outcomes.
 */
public class SetDataAdapter implements SetDataListener
{
  /**
   * Subclasses override only the outcome they care about; the other stays a no-op.
   */
  public void setDataSucceeded(Vector paths) {}
  public void setDataFailed(SetDataException e) {}
}
