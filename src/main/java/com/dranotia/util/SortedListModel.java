/*
 * Serves as both the data model and the selection model of a Swing list. Items are kept in a
 * SortedLinkedList, and the selection is stored as the selected item objects rather than as
 * indexes. Every index the model reports is recomputed with indexOf, so the anchor, the lead and
 * the selection follow their items when inserts or removals shift positions. Adding and removing
 * items fires list data events, and selection changes fire selection events. While
 * value-is-adjusting is on, the fired ranges are merged, and turning it off sends one event
 * covering all of them.
 */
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

public class SortedListModel implements ListModel, ListSelectionModel
{
	SortedLinkedList		_objects = new SortedLinkedList();
	LinkedList		_selected = new LinkedList();
	/**
	 * Class of the first item ever added; getElementAt uses it to make a fresh instance when an
	 * index is out of range.
	 */
	Class			_class = null;
	LinkedList		_dataListeners = new LinkedList();
	LinkedList		_selectionListeners = new LinkedList();
	Object			_anchor = null, _lead = null;
	boolean			_isAdjusting = false;
	/**
	 * Smallest start and largest end of the selection events fired while adjusting, or -1 when
	 * none are pending.
	 */
	int				_minimumUpdate = -1, _maximumUpdate = -1;
	int				_mode = MULTIPLE_INTERVAL_SELECTION;
	
	public void addItem(Object arg)
	{
		_objects.add(arg);
		// Looked up after the add because the list, not the caller, decides where the item goes.
		int index = _objects.indexOf(arg);
		
		if (_class == null) _class = arg.getClass();
		fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index));
	}
	
	public void addItems(Vector args)
	{
		int minindex = -1, maxindex = -1;
		
		Enumeration iter = args.elements();
		while (iter.hasMoreElements())
		{
			Object obj = iter.nextElement();

			_objects.add(obj);
			int index = _objects.indexOf(obj);
			
			if (minindex > index || minindex == -1) minindex = index;
			if (maxindex < index || maxindex == -1) maxindex = index;
			
			if (_class == null) _class = obj.getClass();
		}
		
		// The range spans the smallest and largest indexes seen as each item went in; an empty
		// vector fires nothing.
		if (minindex != -1) fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, minindex, maxindex));
	}
	
	public void addListDataListener(ListDataListener l)
	{
		_dataListeners.add(l);
	}
	
	public void addListSelectionListener(ListSelectionListener l)
	{
		_selectionListeners.add(l);
	}
	
	/**
	 * The cases fall through on purpose. For SINGLE_SELECTION, (2, 5) becomes (5, 5), the old
	 * selection is cleared, only item 5 is selected, and anchor and lead both become item 5.
	 * SINGLE_INTERVAL_SELECTION clears and then selects the whole range.
	 * MULTIPLE_INTERVAL_SELECTION adds to what is already selected. A mode outside these three
	 * changes nothing.
	 */
	public void addSelectionInterval(int index0, int index1)
	{
		switch (_mode)
		{
		case SINGLE_SELECTION:
			index0 = index1;
		case SINGLE_INTERVAL_SELECTION:
			clearSelection();
		case MULTIPLE_INTERVAL_SELECTION:
			int start = index0 < index1 ? index0 : index1;
			int end = index0 > index1 ? index0 : index1;
			
			for (int i=start; i<=end; i++)
			{
				// Indexes out of range are skipped one by one, so a partly valid range still
				// selects its valid items; an item already selected is not added again.
				try {if (!_selected.contains(_objects.get(i))) _selected.add(_objects.get(i));} catch (IndexOutOfBoundsException aioobe) {}
			}
			
			// If index0 is out of range neither field changes; if only index1 is, the anchor moves
			// but the lead keeps its old item.
			try
			{
				_anchor = _objects.get(index0);
				_lead = _objects.get(index1);
			}
			catch (IndexOutOfBoundsException aioobe) {}
			
			fireListSelectionEvent(start, end);
			break;
		}
	}
	
	public void clearSelection()
	{
		if (!_selected.isEmpty())
		{
			// The range is taken before clearing because both bounds are computed from _selected.
			int start = getMinSelectionIndex();
			int end = getMaxSelectionIndex();
			
			_selected.clear();
			
			fireListSelectionEvent(start, end);
		}
	}
	
	public int getAnchorSelectionIndex()
	{
		return (_anchor != null) ? _objects.indexOf(_anchor) : -1;
	}
	
	public Object getElementAt(int index)
	{
		try
		{
			return _objects.get(index);
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			try
			{
				return _class.newInstance();
			}
			catch (InstantiationException ie)
			{
				System.err.println("Error creating sorted list object: " + ie.getClass().getName() + "-" + ie.getMessage());
			}
			catch (IllegalAccessException iae)
			{
				System.err.println("Error creating sorted list object: " + iae.getClass().getName() + "-" + iae.getMessage());
			}
		}
		
		return null;
	}
	
	public int getIndexOf(Object obj)
	{
		return _objects.indexOf(obj);
	}
	
	public int getLeadSelectionIndex()
	{
		return (_lead != null) ? _objects.indexOf(_lead) : -1;
	}
	
	/**
	 * Scans each selected item's current position. For example, items now at 4 and 1 give 4 here
	 * and 1 from getMinSelectionIndex, and an empty selection gives -1 from both.
	 */
	public int getMaxSelectionIndex()
	{
		int index = -1;
		
		Iterator iter = _selected.iterator();
		while (iter.hasNext())
		{
			int tempIndex = _objects.indexOf(iter.next());
			index = (tempIndex > index || index == -1) ? tempIndex : index;
		}
		
		return index;
	}

	public int getMinSelectionIndex()
	{
		int index = -1;
		
		Iterator iter = _selected.iterator();
		while (iter.hasNext())
		{
			int tempIndex = _objects.indexOf(iter.next());
			index = (tempIndex < index || index == -1) ? tempIndex : index;
		}
		
		return index;
	}
	
	public int getSelectionMode()
	{
		return _mode;
	}
	
	public int getSize()
	{
		return _objects.size();
	}
	
	public boolean getValueIsAdjusting()
	{
		return _isAdjusting;
	}
	
	public void insertIndexInterval(int index0, int index1, boolean before) {}
	
	public boolean isSelectedIndex(int index)
	{
		return (index >= 0 && index < _objects.size()) ? _selected.contains(_objects.get(index)) : false;
	}
	
	public boolean isSelectionEmpty()
	{
		return _selected.isEmpty();
	}
	
	public void removeAllItems()
	{
		// Iterates over a copy because removeSelection removes from _selected while the loop walks
		// it. Each selected item fires its own selection event before one removal event covers 0
		// to size - 1.
		Iterator selectedIter = ((LinkedList)_selected.clone()).iterator();
		while (selectedIter.hasNext())
		{
			Object selected = selectedIter.next();

			removeSelection(_objects.indexOf(selected), _objects.indexOf(selected));
		}
		
		int size = _objects.size();
		
		if (size > 0)
		{
			_objects.clear();
			fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, size - 1));
		}
	}
	
	public void removeIndexInterval(int index0, int index1) {}

	public void removeItems(java.util.Collection args)
	{
		for (Iterator i = args.iterator(); i.hasNext();)
			removeItem(i.next());
	}
	
	public boolean removeItem(Object arg)
	{
		boolean wasRemoved = false;
		
		if (_objects.contains(arg))
		{
			wasRemoved = true;
			
			// The index is taken and the item deselected before removal, so both the selection
			// event and the removal event use the position the item had while still present.
			int index = _objects.indexOf(arg);
			
			if (_selected.contains(arg))
				removeSelection(index, index);
			
			_objects.remove(arg);
			fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
		}

		return wasRemoved;
	}
	
	public void removeListDataListener(ListDataListener l)
	{
		_dataListeners.remove(l);
	}
	
	public void removeListSelectionListener(ListSelectionListener l)
	{
		_selectionListeners.remove(l);
	}
	
	public void removeSelectionInterval(int index0, int index1)
	{
		removeSelection(index0, index1);
	}
	
	public void setAnchorSelectionIndex(int index)
	{
		_anchor = _objects.get(index);
	}

	/**
	 * Re-places an item whose ordering may have changed by removing it and adding it back,
	 * restoring its selection at the new position. The work runs inside an adjusting pass, so
	 * selection listeners end with one event over the merged range.
	 */
	public void setItemChanged(Object arg)
	{
		setValueIsAdjusting(true);
		
		// Read before removeItem, which deselects the item.
		boolean isSelected = isSelectedIndex(getIndexOf(arg));
		
		if (removeItem(arg))
		{
			addItem(arg);
			
			if (isSelected)
			{
				int index = getIndexOf(arg);
				
				addSelectionInterval(index, index);
			}
		}
		
		setValueIsAdjusting(false);
	}
	
	public void setLeadSelectionIndex(int index)
	{
		_lead = _objects.get(index);
	}
	
	public void setSelectionInterval(int index0, int index1)
	{
		clearSelection();
		addSelectionInterval(index0, index1);
	}
	
	public void setSelectionMode(int selectionMode)
	{
		_mode = selectionMode;
	}
	
	public void setValueIsAdjusting(boolean isAdjusting)
	{
		_isAdjusting = isAdjusting;
		
		if (!_isAdjusting && _minimumUpdate != -1)
		{
			fireListSelectionEvent(_minimumUpdate, _maximumUpdate);
		}
	}
	
	protected void fireListDataEvent(ListDataEvent ev)
	{
		// a copy: a listener may register another while told (a list's accessibility helper)
		Iterator iter = new LinkedList(_dataListeners).iterator();
		while (iter.hasNext())
		{
			ListDataListener l = (ListDataListener)iter.next();
			
			switch (ev.getType())
			{
			case ListDataEvent.CONTENTS_CHANGED:
				l.contentsChanged(ev);
				break;
			case ListDataEvent.INTERVAL_ADDED:
				l.intervalAdded(ev);
				break;
			case ListDataEvent.INTERVAL_REMOVED:
				l.intervalRemoved(ev);
				break;
			}
		}
	}
	
	/**
	 * Each listener gets its own event carrying the current adjusting flag. While adjusting, the
	 * range is widened: pending (5, 5) then (2, 3) gives (2, 5). Otherwise the pending range is
	 * reset.
	 */
	protected void fireListSelectionEvent(int start, int end)
	{
		Iterator iter = _selectionListeners.iterator();
		while (iter.hasNext())
		{
			ListSelectionListener l = (ListSelectionListener)iter.next();
			l.valueChanged(new ListSelectionEvent(this, start, end, _isAdjusting));
		}
		
		if (_isAdjusting)
		{
			_minimumUpdate = (_minimumUpdate == -1) ? start : (_minimumUpdate < start) ? _minimumUpdate : start;
			_maximumUpdate = (_maximumUpdate == -1) ? end : (_maximumUpdate > end) ? _maximumUpdate : end;
		}
		else
		{
			_minimumUpdate = -1;
			_maximumUpdate = -1;
		}
	}
	
	/**
	 * Indexes out of range are skipped, yet the event still reports the full requested range.
	 */
	protected void removeSelection(int index0, int index1)
	{
		int start = index0 < index1 ? index0 : index1;
		int end = index0 > index1 ? index0 : index1;
		
		for (int i=start; i<=end; i++)
		{
			try {_selected.remove(_objects.get(i));} catch (IndexOutOfBoundsException aioobe) {}
		}
		
		fireListSelectionEvent(start, end);
	}
}
