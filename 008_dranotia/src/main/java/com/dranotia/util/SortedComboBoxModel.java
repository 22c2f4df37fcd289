package com.dranotia.util;

import javax.swing.ComboBoxModel;

/**
 * Sorted list model for combo boxes; the selected item is kept apart from the list selection.
 */
public class SortedComboBoxModel extends SortedListModel implements ComboBoxModel
{
  Object _selectedItem;

  public Object getSelectedItem()
  {
    return _selectedItem;
  }

  public void setSelectedItem(Object item)
  {
    _selectedItem = item;
    fireListDataEvent(new javax.swing.event.ListDataEvent(this, javax.swing.event.ListDataEvent.CONTENTS_CHANGED, -1, -1));
  }
}
