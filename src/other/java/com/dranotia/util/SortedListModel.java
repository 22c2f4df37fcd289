package com.dranotia.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <P>SortedListModel is the model that is used by lists to dynamically sort the contents of
 * their list.  It supports all of the methods to the <code>ListModel</code>, and 
 * <code>ListSelectionModel</code> interfaces to allow the UI classes to interact
 * with the data.</P>
 * 
 * <P>An instance of the class <code>SortedLinkedList</code> is used to perform the actual
 * management of the data.</P>
 */
public class SortedListModel
    implements ListModel, ListSelectionModel
{
    /**
     * The list of sorted objects.
     */
    SortedLinkedList _objects = new SortedLinkedList();
    /**
     * The list of selected items.
     */
    LinkedList _selected = new LinkedList();
    /**
     * The class of the objects being stored.
     */
    Class _class = null;
    /**
     * The list of list data listeners.
     */
    LinkedList _dataListeners = new LinkedList();
    /**
     * The list of list selection listeners.
     */
    LinkedList _selectionListeners = new LinkedList();
    /**
     * The item that is being used as a boundary when selecting ranges.
     */
    Object _anchor = null;
    /**
     * The item that is being used as the lead item in a selection range.
     */
    Object _lead = null;
    /**
     * Whether the data is in the process of changing.
     */
    boolean _isAdjusting = false;
    /**
     * The minimum index of the data being updated.
     */
    int _minimumUpdate = -1;
    /**
     * The maximum index of the data being updated.
     */
    int _maximumUpdate = -1;
    /**
     * The selection mode.
     * 
     * @see <code>ListSelectionModel</code>
     */
    int _mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    /**
     * Adds an item to the list.  The item is added to the list in the correct place
     * according to the sorting of the list.
     *
     * @param   o   The object that is to be added to the list.
     */
    public void addItem(Object o)
    {
        _objects.add(o);
        // Index is found after the sorted insert, so it reflects the item's sorted place; with
        // equal items indexOf may return an earlier duplicate.
        int index = _objects.indexOf(o);
        if (_class == null)
        {
            // The class of the first item added is remembered.
            _class = o.getClass();
        }
        fireListDataEvent(new ListDataEvent(this,ListDataEvent.INTERVAL_ADDED,index,index));
    }
    
    /**
     * Adds a vector containing items to the list.  The items are added to the list in the correct place 
     * according to the sorting of the list.
     *
     * @param   objects  The <code>Vector</code> of objects to be added to the list.
     */
    public void addItems(Vector objects)
    {
        int minimum = -1;
        int maximum = -1;
        // Go through each item and add it to the list.
        for (Enumeration e = objects.elements(); e.hasMoreElements(); )
        {
            Object o = e.nextElement();
            _objects.add(o);
            int index = _objects.indexOf(o);
            // The range spans the lowest and highest sorted positions seen, but later inserts can
            // shift items placed earlier, so it may not cover every moved item.
            if ((minimum > index) || (minimum == -1))
            {
                minimum = index;
            }
            if ((maximum < index) || (maximum == -1))
            {
                maximum = index;
            }
            if (_class == null)
            {
                _class = o.getClass();
            }
        }
        // On AIX the event is skipped when nothing was added.
        if (minimum != -1 || !System.getProperty("os.name").startsWith("AIX"))
           fireListDataEvent(new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,minimum,maximum));
    }
    
    /**
     * Adds an list data listener to the list.
     * 
     * @param   listener    The listener to be added to the list model.
     */
    public void addListDataListener(ListDataListener listener)
    {
        _dataListeners.add(listener);
    }
    
    /**
     * Adds a list selection listener to the list.
     * 
     * @param listener  The listener to be added.
     */
    public void addListSelectionListener(ListSelectionListener listener)
    {
        _selectionListeners.add(listener);
    }
    
    /**
     * Adds an item to the list of selected items.
     * 
     * @param index0    The starting index of the range.
     * @param index1    The ending index to the range.
     */
    public void addSelectionInterval(int index0, int index1)
    {
        switch (_mode)
        {
            // The case fall-through is deliberate: single selection collapses to one index, then
            // both single modes clear before adding, and multiple mode only adds.
            case ListSelectionModel.SINGLE_SELECTION: index0 = index1;
            case ListSelectionModel.SINGLE_INTERVAL_SELECTION: clearSelection();
            case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
                int min = index0 < index1 ? index0 : index1;
                int max = index0 > index1 ? index0 : index1;
                for (int count = min; count <= max; count++)
                {
                    try
                    {
                        // Selection is kept as objects, not indexes, so it follows items when
                        // sorting moves them; an item that is already selected is not added
                        // again.
                        Object item = _objects.get(count);
                        if (!_selected.contains(item))
                        {
                            _selected.add(item);
                        }
                    }
                    catch (IndexOutOfBoundsException AIOOBE)
                    {
                        // Indexes outside the list are not added.
                    }
                }
                try
                {
                    _anchor = _objects.get(index0);
                    _lead = _objects.get(index1);
                }
                catch (IndexOutOfBoundsException AIOOBE)
                {
                    
                }
                // Listeners get the requested range even if part of it was outside the list.
                fireListSelectionEvent(min,max);
                break;
        }
    }
    
    /**
     * Removes all items from the list of selected elements.
     */
    public void clearSelection()
    {
        if (!_selected.isEmpty())
        {
            int first = getMinSelectionIndex();
            int last = getMaxSelectionIndex();
            _selected.clear();
            fireListSelectionEvent(first,last);
        }
    }
    
    /**
     * Returns the anchor selection index.
     * 
     * @return  The index of the anchor item.
     */
    public int getAnchorSelectionIndex()
    {
        return _anchor != null ? _objects.indexOf(_anchor) : -1;
    }
    
    /**
     * Returns the object at a specific index.
     * 
     * @param   index   The index of the object to be returned.
     * @return  The object at the specified index.
     */
    public Object getElementAt(int index)
    {
        if (index < 0)
        {
            return null;
        }
        try
        {
            return _objects.get(index);
        }
        catch (ArrayIndexOutOfBoundsException noObject)
        {
            // If the index doesn't exist, create a new instance of the list's class.
            try
            {
                // A missing index returns a new instance of the list's own class rather than an
                // element or null.
                return _objects.getClass().newInstance();
            }
            catch (InstantiationException ie)
            {
                System.err.println("Error creating sorted list object: "+ie.getClass().getName()+"-"+ie.getMessage());
            }
            catch (IllegalAccessException iae)
            {
                System.err.println("Error creating sorted list object: "+iae.getClass().getName()+"-"+iae.getMessage());
            }
            return null;
        }
    }
    
    /**
     * Returns the index of an object in the list.
     * 
     * @param   o       The object whose index is needed.
     * @return  The index of the object.  If the object is not in the list a -1 is returned.
     */
    public int getIndexOf(Object o)
    {
        return _objects.indexOf(o);
    }
    
    /**
     * Returns the index of the item selected in a range.
     * 
     * @return  The selected index.
     */
    public int getLeadSelectionIndex()
    {
        return _lead != null ? _objects.indexOf(_lead) : -1;
    }
    
    /**
     * Returns the maximum selected index.
     * 
     * @return  The index at which the maximum selected index is stored.
     */
    public int getMaxSelectionIndex()
    {
        int max = -1;
        for (Iterator i = _selected.iterator(); i.hasNext(); )
        {
            int in = _objects.indexOf(i.next());
            // Selected objects are re-looked up each call, so cost grows with selection size times
            // list size.
            max = in > max || max == -1 ? in : max;
        }
        return max;
    }
    
    /**
     * Returns the minimum selected index.
     * 
     * @return  The index at which the minimum selected index is stored.
     */
    public int getMinSelectionIndex()
    {
        int min = -1;
        for (Iterator i = _selected.iterator(); i.hasNext(); )
        {
            int in = _objects.indexOf(i.next());
            min = in < min || min == -1 ? in : min;
        }
        return min;
    }
    
    /**
     * Returns the selection mode.
     * 
     * @return  The selection mode.
     * 
     * @see  <code>ListSelectionModel</code>
     */
    public int getSelectionMode()
    {
        return _mode;
    }
    
    /**
     * Returns the number of items in the list.
     * 
     * @return  The size of the list of items.
     */
    public int getSize()
    {
        return _objects.size();
    }
    
    /**
     * Returns whether the data in the list is being modified at this time.
     * 
     * @return  The adjusting property.
     * 
     * @see     <code>ListSelectionModel</code>
     */
    public boolean getValueIsAdjusting()
    {
        return _isAdjusting;
    }
    
    /**
     * Not implemented yet.
     * 
     * @param index0
     * @param index1
     * @param direction
     */
    public void insertIndexInterval(int index0, int index1, boolean direction)
    {
        
    }
    
    /**
     * Returns whether a specific index is selected.
     * 
     * @param index The index to be checked.
     * @return      Whether the specified index is selected.
     */
    public boolean isSelectedIndex(int index)
    {
        return index >= 0 && index < _objects.size() && _selected.contains(_objects.get(index));
    }
    
    /**
     * Returns whether no items are selected.
     * 
     * @return  Whether any items are selected.
     */
    public boolean isSelectionEmpty()
    {
        return _selected.isEmpty();
    }
    
    /**
     * Removes all the items from the list.
     */
    public void removeAllItems()
    {
        // Works on a copy because removeSelection changes _selected while iterating.
        LinkedList selection = (LinkedList) _selected.clone();
        // Iterate through the selected items and remove them.
        for (Iterator i = selection.iterator(); i.hasNext(); )
        {
            Object o = i.next();
            removeSelection(_objects.indexOf(o), _objects.indexOf(o));
        }
        int size = _objects.size();
        _objects.clear();
        // Always true, so INTERVAL_REMOVED fires even for an empty list, with range 0 to 0.
        if (size >= 0)
        {
            fireListDataEvent(new ListDataEvent(this,ListDataEvent.INTERVAL_REMOVED,0,Math.max(size-1,0)));
        }
    }
    
    /**
     * Not implemented yet.
     * 
     * @param index0
     * @param index1
     */
    public void removeIndexInterval(int index0, int index1)
    {
        
    }
    
    /**
     * Removes an item from the list of objects.
     * 
     * @param   o   The object to be removed from the list.
     * @return  Whether the object was found and removed.
     */
    public boolean removeItem(Object o)
    {
        if (_objects.contains(o))
        {
            // The index is taken before removal so the event names the position the item held.
            int index = _objects.indexOf(o);
            if (_selected.contains(o))
            {
                removeSelection(index,index);
            }
            _objects.remove(o);
            // On AIX, removing the last item fires no event.
            if ((_objects.size() > 0) || !System.getProperty("os.name").startsWith("AIX"))
               fireListDataEvent(new ListDataEvent(this,ListDataEvent.INTERVAL_REMOVED,index,index));
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes the specified list data listener.
     * 
     * @param   listener    The listener to be removed from the list data listeners.
     */
    public void removeListDataListener(ListDataListener listener)
    {
        _dataListeners.remove(listener);
    }
    
    /**
     * Removes the specified list selection listener.
     * 
     * @param   listener    The listener to be removed from the list selection listeners.
     */
    public void removeListSelectionListener(ListSelectionListener listener)
    {
        _selectionListeners.remove(listener);
    }
    
    /**
     * Removes a selection interval.
     * 
     * @param index0    The starting index of the range of items to be removed.
     * @param index1    The ending index of the range of items to be removed.
     */
    public void removeSelectionInterval(int index0,int index1)
    {
        removeSelection(index0,index1);
    }
    
    /**
     * Sets the anchor selection index.
     * 
     * @param   index   The new anchor selection index.
     */
    public void setAnchorSelectionIndex(int index)
    {
        if (index >= 0 && index < _objects.size())
        {
            _anchor = _objects.get(index);
        }
    }
    
    /**
     * Updates an existing item in the list by removing it and adding it again, keeping its selection.
     * 
     * @param   o   The object that has changed.
     */
    public void setItemChanged(Object o)
    {
        setValueIsAdjusting(true);
        // Check to see if the item was in the list as either selected, not selected.
        boolean selected = isSelectedIndex(getIndexOf(o));
        // Remove the old object and add the new object to the list.
        if (removeItem(o))
        {
            addItem(o);
            // If it was selected add it to the list of selected objects.
            if (selected)
            {
                int index = getIndexOf(o);
                addSelectionInterval(index,index);
            }
        }
        setValueIsAdjusting(false);
    }
    
    /**
     * Sets the lead selection index.
     */
    public void setLeadSelectionIndex(int index)
    {
        // No range check here, unlike setAnchorSelectionIndex; a bad index throws.
        _lead = _objects.get(index);
    }
    
    /** 
     * Sets the interval to be selected.  All selected values are cleared first.
     *
     * @param   index0  The starting index of the interval.
     * @param   index1  The ending index of the interval.
     */
    public void setSelectionInterval(int index0, int index1)
    {
        clearSelection();
        addSelectionInterval(index0,index1);
    }
    
    /**
     * Sets the mode that is being used to select items.
     * 
     * @param   mode    The new selection mode.
     * 
     * @see     <code>ListSelectionModel</code>
     */
    public void setSelectionMode(int mode)
    {
        _mode = mode;
    }
    
    /**
     * Sets whether the data in the list is being adjusted.  When the property is set to false all 
     * selection listeners are notified of indexes that have changed since the property changed from
     * false to true.
     * 
     * @param   adjusting   Whether the values are adjusting.
     */
    public void setValueIsAdjusting(boolean adjusting)
    {
        _isAdjusting = adjusting;
        // When adjusting ends, one event covers the whole range changed meanwhile; this event
        // itself resets the stored range since _isAdjusting is now false.
        if (!_isAdjusting && _minimumUpdate != -1)
        {
            fireListSelectionEvent(_minimumUpdate, _maximumUpdate);
        }
    }    
    
    /**
     * Notifies the list data listeners of an event.
     * 
     * @param   dataEvent   The event object that represents the event.
     */
    protected void fireListDataEvent(ListDataEvent dataEvent)
    {
        for (Iterator i = _dataListeners.iterator(); i.hasNext(); )
        {
            ListDataListener ldl = (ListDataListener) i.next();
            switch (dataEvent.getType())
            {
                case ListDataEvent.CONTENTS_CHANGED:
                    ldl.contentsChanged(dataEvent);
                    break;
                case ListDataEvent.INTERVAL_ADDED:
                    ldl.intervalAdded(dataEvent);
                    break;
                case ListDataEvent.INTERVAL_REMOVED:
                    ldl.intervalRemoved(dataEvent);
                    break;
            }
        }
    }
    
    /**
     * Notifies the list selection listeners of a selection change.
     * 
     * @param   firstIndex   The first index of the changed range.
     * @param   lastIndex    The last index of the changed range.
     */
    protected void fireListSelectionEvent(int firstIndex, int lastIndex)
    {
        for (Iterator i = _selectionListeners.iterator(); i.hasNext(); )
        {
            ListSelectionListener lsl = (ListSelectionListener) i.next();
            // Listeners are told at once even while adjusting; the range is also accumulated for
            // the closing event.
            lsl.valueChanged(new ListSelectionEvent(this,firstIndex,lastIndex,_isAdjusting));
        }
        if (_isAdjusting)
        {
            // Widens the stored range, e.g. stored 3 to 5 then 1 to 4 gives 1 to 5.
            _minimumUpdate = (_minimumUpdate == -1) ?  firstIndex: _minimumUpdate < firstIndex ? _minimumUpdate : firstIndex;
            _maximumUpdate = (_maximumUpdate == -1) ? lastIndex : _maximumUpdate > lastIndex? _maximumUpdate:lastIndex;
        }
        else
        {
            _minimumUpdate = -1;
            _maximumUpdate = -1;
        }
    }
    
    /**
     * Removes the objects within a range from the list of selected objects.
     * 
     * @param index0
     * @param index1
     */
    protected void removeSelection(int index0, int index1)
    {
        int min = index0 < index1 ? index0 : index1;
        int max = index0 > index1 ? index0 : index1;
        for (int count = min; count <= max; count++)
        {
            try
            {
                _selected.remove(_objects.get(count));
            }
            catch (IndexOutOfBoundsException AIOOBE)
            {
                // Indexes outside the list are skipped.
            }
        }
        fireListSelectionEvent(min,max);
    }
}
