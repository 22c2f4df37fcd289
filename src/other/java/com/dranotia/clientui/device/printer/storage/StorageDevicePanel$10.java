/*
 * Checkbox list whose scroll viewport size equals its full preferred size.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.util.CheckBoxList;

import java.awt.Dimension;

import javax.swing.ListModel;

class StorageDevicePanel$10
  extends CheckBoxList
{
  private final StorageDevicePanel panel;
  
  /**
   * A surrounding scroll pane therefore asks for room to show every row.
   */
  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }
  
  StorageDevicePanel$10(StorageDevicePanel storagePanel, ListModel model)
  {
    super(model);panel = storagePanel;
    init(storagePanel, model);
  }
  
  private final void init(StorageDevicePanel storagePanel, ListModel model) {}
}
