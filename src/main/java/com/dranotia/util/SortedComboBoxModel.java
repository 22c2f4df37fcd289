package com.dranotia.util;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Sorted list model for combo boxes; the selected item is kept apart from the list selection. A
 * change of the selected item is told to a copy of the listener list, since combo boxes change
 * their listeners while handling it.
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
    // Setting an equal item, or null twice, fires nothing.
    if (item == null ? _selectedItem == null : item.equals(_selectedItem))
      return;
    _selectedItem = item;

    // Indexes -1, -1 mark a change of the selected item rather than of list contents, which is how
    // Swing combo boxes read it.
    ListDataEvent ev = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
    Iterator iter = new LinkedList(_dataListeners).iterator();
    while (iter.hasNext())
      ((ListDataListener)iter.next()).contentsChanged(ev);
  }
}
