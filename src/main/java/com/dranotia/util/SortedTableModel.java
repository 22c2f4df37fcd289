/*
 * Keeps a JTable's rows as SortedTableRenderer objects in a LinkedList ordered by one column's
 * value, and serves as both the table's TableModel and its ListSelectionModel. Rows are ordered
 * through SortedLinkedList.compare on the string form of each row's sort-column value. New rows
 * are inserted at their sorted place, and a header click re-sorts the whole list. Selection,
 * anchor and lead are held as renderer objects rather than indices, so they follow a row when it
 * moves. After any reordering, the min/max selection bounds are recomputed from the current rows.
 * Changes reach TableModelListeners as TableModelEvents and reach SortedTableModelListeners as
 * sort-column changes.
 */
package com.dranotia.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

//Contains a LinkedList of rows in a table, sorted by a column value.
public class SortedTableModel implements javax.swing.table.TableModel, javax.swing.ListSelectionModel
{
	/**
	 * Supplies the column count and owns the header that triggers sorting; listener events are
	 * also sourced from it.
	 */
	JTable _table;
	/**
	 * _renderers holds the rows in display order. _classes holds the column classes taken from the
	 * first renderer ever added.
	 */
	LinkedList _renderers, _classes;
	/**
	 * A _sortColumn of -1 makes addRenderer append rows and makes both update methods skip
	 * re-sorting.
	 */
	int _sortColumn, _defaultSortColumn, _mode;
	boolean _ascending, _defaultAscending, _isAdjusting;
	/**
	 * _selected holds renderer objects, not row numbers, so a selection survives sorting.
	 */
	LinkedList _selected, _tableModelListeners, _listeners, _listSelectionListeners;
	SortedTableRenderer _anchor, _lead;
	/**
	 * The selection bounds are row indices and are -1 when nothing is selected. _minimumUpdate and
	 * _maximumUpdate accumulate the union of ranges fired while adjusting, and are -1 when none
	 * are pending.
	 */
	int _minimumSelected, _maximumSelected, _minimumUpdate, _maximumUpdate;

	/**
	 * Notifies listeners immediately, and while adjusting also widens the pending range. For
	 * example, firing 3..5 and then 1..4 leaves 1..5 pending for setValueIsAdjusting(false) to
	 * fire again.
	 */
	protected void fireListSelectionEvent(int firstIndex, int lastIndex)
	{
		Iterator i = _listSelectionListeners.iterator();
		for (; i.hasNext();)
			((ListSelectionListener) i.next()).valueChanged(new ListSelectionEvent(_table, firstIndex, lastIndex, _isAdjusting));

		if (_isAdjusting)
		{
			_minimumUpdate = _minimumUpdate == -1 ? firstIndex : _minimumUpdate < firstIndex ? _minimumUpdate : firstIndex;
			_maximumUpdate = _maximumUpdate == -1 ? lastIndex : _maximumUpdate > lastIndex ? _maximumUpdate : lastIndex;
		}
		else
		{
			_minimumUpdate = -1;
			_maximumUpdate = -1;
		}
	}

	protected void fireTableModelEvent(final javax.swing.event.TableModelEvent event)
	{
		Iterator i = _tableModelListeners.iterator();

		for (; i.hasNext();)
			((javax.swing.event.TableModelListener) i.next()).tableChanged(event);
	}

	/**
	 * Accepts the two ends in either order, and skips indices with no row instead of failing.
	 */
	protected void removeSelection(int firstIndex, int lastIndex)
	{
		int min = firstIndex < lastIndex ? firstIndex : lastIndex;
		int max = firstIndex > lastIndex ? firstIndex : lastIndex;

		for (int i = min; i <= max; i++)
			try
			{
				_selected.remove(_renderers.get(i));
			}catch(IndexOutOfBoundsException e){}

		// The bounds are rebuilt from scratch because the removed rows may have been the extremes.
		// The rebuild uses each remaining renderer's current row.
		_minimumSelected = _maximumSelected = -1;
		Iterator i = _selected.iterator();

		for (; i.hasNext();)
		{
			int selectedRow = _renderers.indexOf((SortedTableRenderer) i.next());
			_minimumSelected = _minimumSelected == -1 ? selectedRow : _minimumSelected < selectedRow ? _minimumSelected : selectedRow;
			_maximumSelected = _maximumSelected == -1 ? selectedRow : _maximumSelected > selectedRow ? _maximumSelected : selectedRow;
		}

		fireListSelectionEvent(min, max);
	}

	/**
	 * Rebuilds the list by inserting each row at its sorted place. Rows whose keys tie with the
	 * last row are appended, so equal keys keep their previous relative order.
	 */
	protected void sort()
	{
		// The copy is iterated because _renderers is emptied and refilled during the loop.
		Iterator i = ((LinkedList) _renderers.clone()).iterator();
		_renderers.clear();
		for (; i.hasNext();)
		{
		SortedTableRenderer renderer = (SortedTableRenderer) i.next();

		if (_renderers.size() == 0)
			_renderers.add(_renderers.size(), renderer);
		else if (SortedLinkedList.compare(renderer.getValue(_sortColumn).toString(), ((SortedTableRenderer)_renderers.getLast()).getValue(_sortColumn).toString(), _ascending) >= 0)
			_renderers.add(_renderers.size(), renderer);
		else if (SortedLinkedList.compare(renderer.getValue(_sortColumn).toString(), ((SortedTableRenderer)_renderers.getFirst()).getValue(_sortColumn).toString(), _ascending) < 0)
			_renderers.add(0, renderer);
		else
			try
			{
				// Reached only when the key sorts before the last row but not before the first.
				// This matches compare's precondition and needs at least two rows.
				_renderers.add(compare(renderer, 0, _renderers.size() - 1), renderer);
			}catch(ArrayIndexOutOfBoundsException e) {_renderers.add(_renderers.size(), renderer);}
		}

		// Selected rows may have moved: an index past the end removes nothing, so this only
		// recomputes the selection bounds from the selected rows.
		if (_selected.size() > 0)
			removeSelection(_renderers.size(), _renderers.size());

		// A column of -1 is TableModelEvent.ALL_COLUMNS, so every row and column is reported as
		// updated.
		fireTableModelEvent(new javax.swing.event.TableModelEvent(this, 0, _renderers.size() - 1, -1, javax.swing.event.TableModelEvent.UPDATE));
	}

	public SortedTableModel(JTable table)
	{
		_renderers = new LinkedList();
		_classes = new LinkedList();
		_sortColumn = 0;
		_ascending = true;
		_defaultSortColumn = 0;
		_defaultAscending = true;
		_selected = new LinkedList();
		_anchor = null;
		_lead = null;
		_isAdjusting = false;
		_listSelectionListeners = new LinkedList();
		_tableModelListeners = new LinkedList();
		_listeners = new LinkedList();
		_minimumSelected = _maximumSelected = _minimumUpdate = _maximumUpdate = -1;
		_mode = MULTIPLE_INTERVAL_SELECTION;
		_table = table;
		// Columns are not rebuilt from this model, so getColumnCount depends on the columns the
		// caller adds to the table.
		_table.setAutoCreateColumnsFromModel(false);

		// Each header click sorts by the clicked column and flips the direction, even when the
		// column is different from the current one.
		_table.getTableHeader().addMouseListener(new MouseListener(){
		public void mouseClicked(MouseEvent e) { setSortColumn(_table.columnAtPoint(e.getPoint()), !_ascending); }
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}});
	}

//javax.swing.ListSelectionModel Interface Methods
	public void addSelectionInterval(int anchor, int lead)
	{
		// The cases fall through. SINGLE_SELECTION collapses the interval to the lead and then
		// clears, SINGLE_INTERVAL_SELECTION only clears, and every mode then adds. An unrecognised
		// mode does nothing.
		switch (_mode)
		{
		case SINGLE_SELECTION:
			anchor = lead;
		case SINGLE_INTERVAL_SELECTION:
			clearSelection();
		case MULTIPLE_INTERVAL_SELECTION:
		int min = anchor < lead ? anchor : lead;
		int max = anchor > lead ? anchor : lead;

		for(int i = min; i <= max; i++)
			try
			{
				Object renderer = _renderers.get(i);
				if (!_selected.contains(renderer))
					_selected.add(renderer);
			}catch(IndexOutOfBoundsException e){}

		// The bounds widen by the requested min and max, which are not clamped to the row count.
		_minimumSelected = _minimumSelected == -1 ? min : _minimumSelected < min ? _minimumSelected : min;
		_maximumSelected = _maximumSelected == -1 ? max : _maximumSelected > max ? _maximumSelected : max;

		// An index with no row throws here, which leaves the anchor or lead not yet set at its
		// earlier value.
		try
		{
			setAnchorSelectionIndex(anchor);
			setLeadSelectionIndex(lead);
		}catch(IndexOutOfBoundsException e){}

		fireListSelectionEvent(min, max);
		}
	}

	/**
	 * Listeners hear of a clear only if something was selected. The event reports the bounds saved
	 * before they are reset.
	 */
	public void clearSelection()
	{
		if (_selected.size() > 0)
		{
			_selected.clear();
			int min = _minimumSelected;
			int max = _maximumSelected;
			_minimumSelected = _maximumSelected = -1;
			fireListSelectionEvent(min, max);
		}
	}

	/**
	 * Resolves the stored renderer to its current row, so the result follows sorting. It is -1 if
	 * the row was removed.
	 */
	public int getAnchorSelectionIndex()
	{	return _anchor != null ? _renderers.indexOf(_anchor) : -1;	}

	public int getLeadSelectionIndex()
	{	return _lead != null ? _renderers.indexOf(_lead) : -1;	}

	public int getMinSelectionIndex()
	{	return _minimumSelected;	}

	public int getMaxSelectionIndex()
	{	return _maximumSelected;	}

	public int getSelectionMode()
	{	return _mode;	}

	public void insertIndexInterval(int index, int length, boolean before){}

	public boolean isSelectedIndex(int index)
	{
		try
		{
			return index >= 0 && index < _renderers.size() ? _selected.contains(_renderers.get(index)) : false;
		}
		catch(ArrayIndexOutOfBoundsException e)
		{	return false;	}
	}

	public boolean isSelectionEmpty()
	{	return _selected.size() == 0;	}

	public void removeIndexInterval(int index, int length){}

	public void removeSelectionInterval(int index0, int index1)
	{
		removeSelection(index0, index1);
	}

	public void setAnchorSelectionIndex(int index)
	{	_anchor = index < 0 ? null : (SortedTableRenderer) _renderers.get(index);	}

	public void setLeadSelectionIndex(int index)
	{	_lead = index < 0 ? null : (SortedTableRenderer) _renderers.get(index);	}

	public void setSelectionInterval(int index0, int index1)
	{
		clearSelection();
		addSelectionInterval(index0, index1);
	}

	/**
	 * Ending an adjustment fires the accumulated range once. The fire then resets the pending
	 * range because _isAdjusting is already false.
	 */
	public void setValueIsAdjusting(boolean isAdjusting)
	{
		_isAdjusting = isAdjusting;
		if (!_isAdjusting && _minimumUpdate != -1)
			fireListSelectionEvent(_minimumUpdate, _maximumUpdate);
	}

	public void addListSelectionListener(ListSelectionListener listener)
	{	_listSelectionListeners.add(listener);	}

	public void removeListSelectionListener(ListSelectionListener listener)
	{	_listSelectionListeners.remove(listener);	}

	public void setSelectionMode(int selectionMode)
	{	_mode = selectionMode;	}

	public boolean getValueIsAdjusting()
	{	return _isAdjusting;	}

//javax.swing.table.TableModel Interface Methods
	public void addTableModelListener(TableModelListener listener)
	{	_tableModelListeners.add(listener);	}

	public int getColumnCount()
	{	return _table.getColumnCount();}

	/**
	 * Only valid after the first addRenderer has filled _classes.
	 */
	public Class getColumnClass(int columnIndex)
	{	return (Class) _classes.get(columnIndex);	}

	/**
	 * Produces spreadsheet-style letters. For example, 0 gives A and 25 gives Z, while 26 gives A
	 * and then i=0 gives AA, and 27 gives AB.
	 */
	public String getColumnName(int columnIndex)
	{
		String name = "";
		int i = columnIndex;

		while (i >= 0)
		{
			name = ((char) ('A' + (i % 26))) + name;
			i = (i / 26) - 1;
		}

		return name;
	}

	public int getRowCount()
	{	return _renderers.size();	}

	/**
	 * On ArrayIndexOutOfBoundsException the method returns a new no-argument instance of the
	 * column's class. If that cannot be created, it returns an empty string.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		try
		{
			return ((SortedTableRenderer) _renderers.get(rowIndex)).getValue(columnIndex);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
		try
		{
			return getColumnClass(columnIndex).newInstance();
		}
		catch (InstantiationException e1)
		{ String errorVal = "Error creating renderer in table: " + e1 + "-" + e1.getMessage();
		  System.err.println(errorVal); }
		catch (IllegalAccessException e1)
		{ String errorVal1 = "Error creating renderer in table: " + e1 + "-" + e1.getMessage();
		  System.err.println(errorVal1); }
		catch (NoSuchMethodError e2) {}

		return new String();
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		try
		{
			return ((SortedTableRenderer) _renderers.get(rowIndex)).isEditable(columnIndex);
		}
		catch(ArrayIndexOutOfBoundsException e){}

		return false;
	}

	public void removeTableModelListener(TableModelListener listener)
	{	_tableModelListeners.remove(listener);	}

	public void setValueAt(Object value, int rowIndex, int colmnIndex)
	{
		((SortedTableRenderer) _renderers.get(rowIndex)).setValue(colmnIndex, value);
	}

//SortedTableRenderer
	public void addRenderer(SortedTableRenderer renderer)
	{
		// Uses the same fast paths as sort. The row is appended when unsorted, empty, or not
		// before the last row; it goes to the front when it sorts before the first row, and
		// otherwise compare finds the place.
		int index;

		if (_sortColumn != -1 && _renderers.size() != 0 && SortedLinkedList.compare(renderer.getValue(_sortColumn).toString(), ((SortedTableRenderer)_renderers.getLast()).getValue(_sortColumn).toString(), _ascending) < 0)
			index = SortedLinkedList.compare(renderer.getValue(_sortColumn).toString(), ((SortedTableRenderer)_renderers.getFirst()).getValue(_sortColumn).toString(), _ascending) < 0 ? 0 : compare(renderer, 0, _renderers.size() - 1);
		else
			index = _renderers.size();

		_renderers.add(index, renderer);
		// Inserting shifts later rows down, so the selection bounds are recomputed through an
		// index with no row.
		if (_selected.size() > 0)
			removeSelection(_renderers.size(), _renderers.size());

		// The first renderer fixes the class of every column counted at that moment, and later
		// renderers are not consulted.
		if (_classes.size() == 0)
			for (int i = 0; i < getColumnCount(); i++)
				_classes.add(renderer.getColumnClass(i));

		// The event covers just the inserted row.
		fireTableModelEvent(new javax.swing.event.TableModelEvent(this, index, index, -1, javax.swing.event.TableModelEvent.INSERT));
	}

	public void addListener(SortedTableModelListener listener)
	{	_listeners.add(listener);	}

	/** Told which rows changed; iLastRow is one past the last row. */
	public interface Listener
	{
		void rowsRemoved(int iFirstRow, int iLastRow);
		void rowsInserted(int iFirstRow, int iLastRow);
		void rowsUpdated(int iFirstRow, int iLastRow);
		void tableChanged(int iFirstRow, int iLastRow);
		void dataChanged(int iFirstRow, int iLastRow);
		void structureChanged();
	}

	/**
	 * Wraps the listener as a TableModelListener and turns the inclusive last row into an
	 * exclusive one. For example, a sort of 5 rows reports rowsUpdated(0, 5). Only the three rows*
	 * methods are ever called.
	 */
	public void addListener(final Listener listener)
	{
		addTableModelListener(new javax.swing.event.TableModelListener() {
			public void tableChanged(javax.swing.event.TableModelEvent e)
			{
				if (e.getType() == javax.swing.event.TableModelEvent.INSERT)
					listener.rowsInserted(e.getFirstRow(), e.getLastRow() + 1);
				else if (e.getType() == javax.swing.event.TableModelEvent.DELETE)
					listener.rowsRemoved(e.getFirstRow(), e.getLastRow() + 1);
				else
					listener.rowsUpdated(e.getFirstRow(), e.getLastRow() + 1);
			}});
	}

	public SortedTableRenderer getRenderer(int index)
	{	return (SortedTableRenderer) _renderers.get(index);	}

	public int getRow(SortedTableRenderer renderer)
	{	return _renderers.indexOf(renderer);	}

	/**
	 * Binary search for an insertion index between min and max. The key must not sort before row
	 * min and must sort before row max. For example, with keys a, c, e, g and d: the 0..3 range
	 * checks middle c and goes to 1..3, then checks e and goes to 1..2, which returns 2.
	 */
	protected int compare(SortedTableRenderer renderer, int min, int max)
	{			
		int middle = (min+max)/2;
		int index = middle;

		try
		{
		// Adjacent bounds end the search, and max is the slot just before the first row the key
		// sorts ahead of.
		if (max - min == 1)
			index = max;
		else if (SortedLinkedList.compare(renderer.getValue(_sortColumn).toString(),
			((SortedTableRenderer) _renderers.get(middle)).getValue(_sortColumn).toString(), _ascending) < 0)
			index = compare(renderer, min, middle);
		else
			index = compare(renderer, middle, max);
		}catch(ArrayIndexOutOfBoundsException e){}

		return index;
	}

	public void removeAllRenderers()
	{
		// A copy is iterated because removeSelection takes renderers out of _selected. Each
		// selected row is deselected with its own selection event.
		Iterator i = ((LinkedList) _selected.clone()).iterator();
		for (; i.hasNext();)
		{
			SortedTableRenderer renderer = (SortedTableRenderer) i.next();
			removeSelection(_renderers.indexOf(renderer), _renderers.indexOf(renderer));
		}

		// An empty model fires no DELETE event.
		if (_renderers.size() > 0)
		{
		int rows = _renderers.size() - 1;
		_renderers.clear();
		fireTableModelEvent(new javax.swing.event.TableModelEvent(this, 0, rows, -1, javax.swing.event.TableModelEvent.DELETE));
		}
	}

	public void removeListener(SortedTableModelListener listener)
	{	_listeners.remove(listener);	}

	public void removeRenderer(SortedTableRenderer renderer)
	{
		// Deselects before removal, while the renderer's index is still valid.
		if (_selected.contains(renderer))
			removeSelection(_renderers.indexOf(renderer), _renderers.indexOf(renderer));

		int index = _renderers.indexOf(renderer);
		_renderers.remove(renderer);
		// Later rows have moved up one place, so the bounds are recomputed.
		if (_selected.size() > 0)
			removeSelection(_renderers.size(), _renderers.size());
		fireTableModelEvent(new javax.swing.event.TableModelEvent(this, index, index, -1, javax.swing.event.TableModelEvent.DELETE));
	}

	/**
	 * Stored only for the getters below. Sorting always uses _sortColumn.
	 */
	public void setDefaultSortColumn(int columnIndex, boolean ascending)
	{
		_defaultSortColumn = columnIndex;
		_defaultAscending = ascending;
	}

	public void setSortColumn(int columnIndex, boolean ascending)
	{
		_sortColumn = columnIndex;
		_ascending = ascending;
		Iterator i = _listeners.iterator();

		// SortedTableModelListeners hear the new column and direction before the rows are
		// re-sorted.
		for (; i.hasNext();)
			((SortedTableModelListener) i.next()).sortedColumnChanged(this, _sortColumn, _ascending);

		sort();
	}

	public void update(SortedTableRenderer renderer, int fromColumn, int toColumn)
	{
		if (_renderers.contains(renderer))
		{
			// If the sort column is outside the changed columns, the row cannot move, so each
			// changed cell is reported separately. Otherwise the whole table is re-sorted.
			if (_sortColumn == -1 || _sortColumn < fromColumn || _sortColumn > toColumn)
			{
			int row = _renderers.indexOf(renderer);

			for(int i = fromColumn; i <= toColumn; i++)
				fireTableModelEvent(new javax.swing.event.TableModelEvent(this, row, row, i, javax.swing.event.TableModelEvent.UPDATE));
			}
			else
				sort();
		}
	}

	public void update(SortedTableRenderer renderer)
	{	
		// Any column may have changed, so the table is re-sorted whenever a sort column is set.
		// Renderers not in the model are ignored.
		if (_renderers.contains(renderer))
			if (_sortColumn != -1)
				sort();
			else
				fireTableModelEvent(new javax.swing.event.TableModelEvent(this, _renderers.indexOf(renderer),
						_renderers.indexOf(renderer), javax.swing.event.TableModelEvent.ALL_COLUMNS,
						javax.swing.event.TableModelEvent.UPDATE));
	}

	public int getSortColumn()
	{	return _sortColumn;	}

	public int getDefaultSortColumn()
	{	return _defaultSortColumn;	}

	public boolean isAscendingSort()
	{	return _ascending;	}

	public boolean isDefaultAscendingSort()
	{	return _defaultAscending;	}
}
