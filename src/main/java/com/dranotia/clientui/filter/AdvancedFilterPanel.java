package com.dranotia.clientui.filter;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.SortedComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * AdvancedFilterPanel is a panel for building a filter out of a set of conditions, each made of a configuration
 * characteristic, an operation and a value.
 */

public class AdvancedFilterPanel extends MVPanel implements ActionListener {

	/** Font for the majority of the text in the panel. */
	static Font NORMAL_FONT = new Font("SansSerif", Font.PLAIN, 11);
	/** Font for items (e.g. column titles) that want to be a bit bolder. */
	static Font BOLD_FONT = new Font("SansSerif", Font.BOLD, 11);

	/** Collection of all available configuration characteristics. */
	static Hashtable _characteristics = new Hashtable(50);
	static {
		// Fill the characteristics table with configuration characteristics from the database.
		Enumeration keys = VisualProxy._charac.getKeys();
		// Each top-level key is walked recursively with an empty heading; headings accumulate as
		// the recursion descends.
		while (keys.hasMoreElements()) {
			loadCharacteristics((String) keys.nextElement(), "");
		} // while
	}

	static {
		// Load the icon for use in the Delete button.
		try {
			// If the image fails to load, DELETE_ICON stays null and the constructor's call to
			// DELETE_ICON.getIconWidth() will throw.
			DELETE_ICON = new ImageIcon(
					ImageLoader.getImage("/graphics/deleteRow.gif"));
		} catch (IOException e) {
			System.err
					.println("Error loading AdvancedFilterPanel icons: "
							+ e.getMessage());
		} // catch
	} // static

	/**
	 * The viewport height floor used by ConditionTable; declared after the static blocks, but
	 * static field initializers run in textual order and nothing above reads it.
	 */
	static int MINIMUM_TABLEHEIGHT = 200;

	/** Icon for use by the Delete button. */
	static ImageIcon DELETE_ICON;

	/** Renderer for table items */
	static TableCellRenderer _tableRenderer = new TableCellRenderer() {
		/**
		 * Get component for this renderer
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// Cells hold the actual Swing components (combo boxes, panels), so the renderer
			// returns the cell value itself; an empty JLabel stands in for a null cell.
			Component retval = value != null ? (Component) value : (Component) new JLabel();
			// Mirrors the table's enabled state onto the shared component each time it is painted.
			retval.setEnabled(table.isEnabled());
			return retval;
		}
	}; // _tableRenderer

	/** Renderer for headers */
	static TableCellRenderer _headerRenderer = new DefaultTableCellRenderer() {
		/**
		 * Get component for this renderer
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// A single DefaultTableCellRenderer instance is reused for every header, so every
			// property is reset on each call.
			setText(value == null ? "" : value.toString());
			setForeground(UIManager.getColor("Button.foreground"));
			setBackground(UIManager.getColor("Button.background"));
			setFont(BOLD_FONT);
			setHorizontalAlignment(SwingConstants.CENTER);
			setEnabled(table.isEnabled());
			return this;
		}
	}; // _headerRenderer

	/**
	 * Collection of FilterCondition objects. FilterCondition objects know how to parse and generate a representation of
	 * themselves, and have a panel for the display of that information.
	 */
	LinkedList _conditions = new LinkedList();
	/**
	 * Conditions that are in _conditions but lack a parameter or a non-empty value; they are left
	 * out of getFilters and keep the New button disabled.
	 */
	LinkedList _incompleteConditions = new LinkedList();
	JTable _conditionTable;
	JButton _newButton;
	FilterTopPanel _filterTopPanel = new FilterTopPanel();
	/**
	 * Monotonic counter used to give each condition's widgets unique accessible names; it is never
	 * reset, even by refresh.
	 */
	int _nextAccessibilityIndex = 1;

	/** Currently-being-constructed FilterCondition object. */
	FilterCondition _newCondition = null;

	/**
	 * Respond to internal events (user-generated).
	 */
	public void actionPerformed(ActionEvent events) {
		// Generate an event for this change.
		broadcastEvent();
	}

	/**
	 * Add a blank condition if there are no conditions yet.
	 */
	public void refresh() {
		// Only adds a blank condition when nothing exists at all, including no device type filter
		// and no condition already under construction.
		if (_conditions.isEmpty() && !(_filterTopPanel.getDeviceTypeFilter().length() > 0) && _newCondition == null) {
			// If there are no conditions (and no device type condition), automatically add a blank one.
			onNew();
		} // if
	}

	/**
	 * Rebuild the displayed conditions from the given filter.
	 * 
	 * @param filter
	 *            is a String (unfortunately, this parameter must be of Object type) containing a pre-formatted filter
	 *            specification.
	 */
	public void refresh(Object filter) {
		// Defaults to "all" (AND) when the filter has zero or one condition, because no conjoiner
		// token is read in that case.
		boolean currentConjoiner = true;
		// Tidy up before we leave.
		if (_conditionTable.isEditing()) {
			// Editing is stopped first so the editor does not hold onto a component from a row
			// that is about to be removed.
			_conditionTable.getCellEditor().stopCellEditing();
		} // if

		if (_newCondition != null) {
			_newCondition.shutDown();
			_newCondition = null;
		} // if
		for (Iterator i = _conditions.iterator(); i.hasNext();) {
			((FilterCondition) i.next()).shutDown();
		} // for
		_conditions.clear();
		_incompleteConditions.clear();
		DefaultTableModel dtm = (DefaultTableModel) _conditionTable.getModel();
		// Rows are removed from the front until none remain, leaving the columns in place.
		while (dtm.getRowCount() > 0) {
			dtm.removeRow(0);
		} // while

		// Make sure we don't get spurious events from the old values.
		_filterTopPanel.removeActionListener(this);
		// _filterTopPanel strips its own part of the filter and returns the rest; listeners are
		// detached so this does not broadcast a half-built state.
		String tempFilter = _filterTopPanel.refresh((String) filter);
		// Restore event generation.
		_filterTopPanel.addActionListener(this);

		// If there conditions specified, add them all.
		if (!tempFilter.equals("false\n")) {
			// Delimiters are returned as tokens so that an empty line between two "\n" still
			// yields an empty string token, keeping positions aligned.
			StringTokenizer tokenized = new StringTokenizer(tempFilter, "\n", true);
			LinkedList<String> tokens = new LinkedList<String>();

			String current = "";
			// Splits the text into one string per line; text after the final "\n" with no
			// terminator is dropped.
			for (int i = tokenized.countTokens(), j = 0; tokenized.hasMoreTokens(); j++) {
				String element = tokenized.nextToken();
				if (element.equals("\n")) {
					tokens.add(current);
					current = "";
				} else {
					current = element;
				} // else
			} // for

			// Every condition after the first is followed by its conjoiner.
			for (int i = 0, j = 0; i < tokens.size(); j++) {
				// Each condition consumes its own tokens through setFilter and returns the next
				// index; for example, with tokens [A, x, B, y, AND], the second condition ends at
				// index 4 and "AND" is then read as the conjoiner.
				FilterCondition newCondition = new FilterCondition(_nextAccessibilityIndex++);
				int start = i;
				i = newCondition.setFilter(tokens, i);
				_conditions.add(newCondition);
				// A condition whose characteristic is unknown reads no token; it is left
				// incomplete and the rest of the filter is not read.
				if (i == start) {
					_incompleteConditions.add(newCondition);
					break;
				} // if
				if (j > 0) {
					// The last conjoiner read wins; all conditions share a single AND/OR setting.
					currentConjoiner = tokens.get(i++).equals("AND");
				} // if
			} // for
		} // if

		_filterTopPanel.removeActionListener(this);
		_filterTopPanel.setAll(currentConjoiner);
		_filterTopPanel.addActionListener(this);
		_filterTopPanel.setConditions(_conditions.size());

		// Re-applies enablement after the rebuild; no condition is under construction at this
		// point.
		_newButton.setEnabled(isEnabled());

		revalidate();
		repaint();
	}

	/**
	 * Set the enabled state of this component.
	 * 
	 * @param enabled
	 *            is a boolean indicating whether the component should be enabled (true) or disabled (false).
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_conditionTable.setEnabled(enabled);
		// New is only offered when no condition is being built and every existing one is complete.
		_newButton.setEnabled(enabled && _newCondition == null && _incompleteConditions.size() == 0);
		_filterTopPanel.setEnabled(enabled);
	} // setEnabled

	/**
	 * Shutdown method.
	 */
	public void shutDown() {
		super.shutDown();
		for (Iterator i = _conditions.iterator(); i.hasNext();) {
			((FilterCondition) i.next()).shutDown();
		} // for
	} // shutDown

	/** Generate an event that reflects the current filter state. */
	protected void broadcastEvent() {
		// 10 when all conditions are complete, 9 otherwise.
		eventOccurred(this, new String(), (_incompleteConditions.isEmpty() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE));

		// Pass the filter information on.
		eventOccurred(this, getFilters(), 0);
	}

	/**
	 * Assemble all configuration value specification components into a single string.
	 */
	protected String getFilters() {
		// Conditions are written in postfix form: the conjoiner follows each operand after the
		// first. For example, "A", "B" gives "A B AND".
		String conj = _filterTopPanel.getConjoiner();
		String retval = "";

		boolean firstTime = true;
		for (Iterator vfi = _conditions.iterator(); vfi.hasNext();) {
			FilterCondition ActiveCondition = (FilterCondition) vfi.next();

			if (!_incompleteConditions.contains(ActiveCondition)) {
				// Incomplete conditions are skipped, so the firstTime flag tracks the first
				// complete condition, not the first in the list.
				retval += ActiveCondition.getFilter() + (firstTime ? "" : conj);
				firstTime = false;
			} // if

		} // for

		String deviceFilter = _filterTopPanel.getDeviceTypeFilter();
		// The device type filter is joined to the other conditions with AND; with neither present,
		// the result is the constant "false\n".
		return (deviceFilter.length() > 0 ? (retval + deviceFilter + (retval.length() > 0 ? "AND\n" : ""))
				: retval.length() > 0 ? retval : new String("false\n"));
	} // getFilters

	/**
	 * Implement response to depression of the New button. Empty filter conditions are now giving the user the power to
	 * create a new condition from scratch. This construction occurs in a separate fashion, and this function sets that
	 * construction going.
	 */
	protected void onNew() {
		// Create a new empty filter condition.
		_newCondition = new FilterCondition(_nextAccessibilityIndex++);
		// Make sure they don't try to create another one until this one
		// is complete.
		_newButton.setEnabled(false);
	} // onNew

	/**
	 * Traverse the VisualProxy's configuration store and extract the list of characteristics, putting the included ones
	 * into _characteristics keyed by their headed label.
	 * 
	 * @param current
	 *            character specification within the configuration store.
	 */
	private static void loadCharacteristics(String current, String heading) {
		try {
			Enumeration e = VisualProxy._charac.getKeys(current);
			try {
				// Adds this category's label to the heading if one is configured; a missing label
				// leaves the heading unchanged.
				heading += VisualProxy._labels.getString(VisualProxy._core.getValue("AdvancedFilterPanel.categories."
						+ current))
						+ ": ";
			} catch (MissingResourceException mre) {
			} // catch

			while (e.hasMoreElements()) {
				String characteristic = (String) e.nextElement();

				// Keys ending in "-Options" are not descended into as characteristics.
				if (!characteristic.endsWith("-Options")) {
					// A leaf is detected when getKeys throws MissingResourceException, which is
					// handled in the outer catch.
					loadCharacteristics(current + "." + characteristic, heading);
				} // if

			} // while

		} catch (MissingResourceException mre2) {
			// No sub-keys: this is a single characteristic.
			try {
				heading += VisualProxy._labels.getString(VisualProxy._core.getValue("AdvancedFilterPanel.categories."
						+ current))
						+ ": ";
			} catch (MissingResourceException mre) {
			} // catch

			try {
				// A missing include setting throws and skips the characteristic; any value other
				// than "true" excludes it.
				Boolean include = new Boolean(VisualProxy._core.getValue("AdvancedFilterPanel.include." + current));

				if (include.booleanValue()) {
					// The key is the display label, so two characteristics with the same heading
					// and label collide, and the later one replaces the earlier.
					_characteristics.put(heading
							+ VisualProxy._labels.getString(VisualProxy._charac.getValue(current)), current);
				} // if

			} catch (MissingResourceException mre) {
			} // catch

		} // catch

	} // loadCharacteristics

	/**
	 * Construct an instance of AdvancedFilterPanel.
	 * 
	 * @param conduit
	 *            OutputConduit for use in generating appropriate AdvancedFilterValue objects.
	 */
	public AdvancedFilterPanel(OutputConduit conduit, String filter) {
		super(conduit);

		setLayout(new BorderLayout());
		setBackground(Color.white);

		JPanel top = new JPanel();
		top.setLayout(new GridBagLayout());
		top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		top.setBackground(Color.white);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.weightx = 1;

		_filterTopPanel.addActionListener(this);
		gbc.gridy = 0;
		gbc.weighty = 0;
		top.add(_filterTopPanel, gbc);

		// The New button starts a condition; onNew disables it until that condition is complete.
		_newButton = new InsetButton(VisualProxy._labels.getString("New"));
		_newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNew();
			} // actionPerformed
		});

		gbc.gridy++;
		gbc.weighty = 1;
		top.add(_newButton, gbc);

		add(top, BorderLayout.NORTH);

		TableModel model = new DefaultTableModel();
		_conditionTable = new ConditionTable(model);
		_conditionTable.getAccessibleContext().setAccessibleName("ConditionTable");
		_conditionTable.setShowGrid(false);
		// Columns are added by hand below, so automatic creation is off to keep the model from
		// replacing them.
		_conditionTable.setAutoCreateColumnsFromModel(false);

		TableCellEditor tce = new FilterEditor();
		final String[] columnHeaders = { VisualProxy._labels.getString("Parameter"),
				VisualProxy._labels.getString("Operation"), VisualProxy._labels.getString("Value") };
		final int[] columnWidths = { 200, 125, 125 };

		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn tc = new TableColumn(i);

			tc.setHeaderValue(columnHeaders[i]);
			tc.setHeaderRenderer(_headerRenderer);
			tc.setCellRenderer(_tableRenderer);
			// The same editor is shared by all columns; it just hands back the cell's stored
			// component, which keeps the widgets interactive.
			tc.setCellEditor(tce);
			tc.setPreferredWidth(columnWidths[i]);

			_conditionTable.addColumn(tc);
			((DefaultTableModel) model).addColumn(tc.getIdentifier());
		} // for

		// An extra narrow, unlabeled fourth column holds each row's delete button.
		TableColumn tc = new TableColumn(columnHeaders.length);
		tc.setHeaderValue("");
		tc.setHeaderRenderer(_headerRenderer);
		tc.setCellRenderer(_tableRenderer);
		tc.setCellEditor(tce);
		// Requires DELETE_ICON to have loaded.
		tc.setMaxWidth(DELETE_ICON.getIconWidth() + 5);
		_conditionTable.addColumn(tc);
		((DefaultTableModel) model).addColumn(tc.getIdentifier());

		JScrollPane jsp = new JScrollPane(_conditionTable);
		jsp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory
				.createLineBorder(Color.black)));
		jsp.getViewport().setBackground(Color.white);
		jsp.setBackground(Color.white);
		add(jsp, BorderLayout.CENTER);

		// If we were given an incoming filter, now is the time to apply it
		// and construct the filter conditions that we need.
		refresh(filter);
	} // construct AdvancedFilterPanel

	/**
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * FilterEditor is an instance of <code>TableCellEditor</code> that hands out the components stored in the table
	 * cells themselves.
	 * 
	 * See <code>TableCellEditor</code> for further information.
	 */
	static class FilterEditor extends AbstractCellEditor implements TableCellEditor {
		/** Value to be returned to caller. */
		Object _value;

		/**
		 * Provide the component to be placed in the table at the specified row and column.
		 * 
		 * @see javax.swing.table.TableCellEditor
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The component is both the editor and the value, so committing an edit leaves the
			// cell unchanged.
			_value = value;
			return (Component) value;
		} // getTableCellEditorComponent

		/**
		 * Return the current value of this cell.
		 * 
		 * @see javax.swing.table.TableCellEditor
		 */
		public Object getCellEditorValue() {
			return _value;
		} // getCellEditorValue

	} // class FilterEditor

	/**
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * FilterCondition is an internal class used to encapsulate a number of things related to this specification, such
	 * as the configuration item for which this is a condition, the operation or operations associated with that item,
	 * and the appropriate method for gathering what is to be used as the specification for that item.
	 */
	class FilterCondition implements ActionListener, MVEventListener {
		/** Name of the configuration item to be used in this condition. */
		LimitedWidthComboBox _parameter = new LimitedWidthComboBox(new SortedComboBoxModel());
		/** Current value component. */
		AdvancedFilterValue _currentValue;
		/** Panel in which the value component will be contained. */
		JPanel _valuePanel;
		/** Name of the operation to be performed on the parameter in this condition. Primarily for visual reference. */
		LimitedWidthComboBox _operation = new LimitedWidthComboBox();
		int _accessibilityIndex;

		/**
		 * Respond to internal events (user-generated events).
		 * 
		 * @see ActionEvent
		 */
		public void actionPerformed(ActionEvent events) {
			// Event 2 marks a user change and re-evaluates completeness through the override
			// below.
			eventOccurred(this, new String(), 2);
		}

		/**
		 * Respond to external events (dispatched from VisualProxies) by keeping track of our incomplete conditions and
		 * generating the proper event based upon that information.
		 * 
		 * @see MVEventListener
		 */
		public boolean eventOccurred(Object sourceObject, Object eventObject, int eventID) {
			// A condition is complete once it has a parameter and a non-empty
			// value; the New button is only available while all conditions
			// are complete.
			if (_parameter.getSelectedIndex() != -1 && _currentValue.getFilter().length() > 0)
				_incompleteConditions.remove(this);
			else if (!_incompleteConditions.contains(this))
				_incompleteConditions.add(this);

			// The same enablement rule as setEnabled, except that the panel's own enabled state is
			// ignored.
			_newButton.setEnabled(_newCondition == null && _incompleteConditions.size() == 0);
			broadcastEvent();
			return true;
		}

		/**
		 * Get the local filter value.
		 * 
		 * @return String containing filter specification
		 */
		protected String getFilter() {
			// Null means no parameter has been chosen yet.
			return _parameter.getSelectedIndex() != -1 ? (_currentValue.getFilter()) : null;
		}

		/** Delete this condition. */
		@SuppressWarnings("unchecked")
		protected void onDelete() {
			if (_conditionTable.isEditing()) {
				_conditionTable.getCellEditor().stopCellEditing();
			} // if

			shutDown();

			// The condition under construction always occupies the last row;
			// any other condition's row matches its position in _conditions.
			if (_newCondition == this) {
				((DefaultTableModel) _conditionTable.getModel()).removeRow(_conditionTable.getRowCount() - 1);
				_newCondition = null;
			} else {
				((DefaultTableModel) _conditionTable.getModel()).removeRow(_conditions.indexOf(this));
				_incompleteConditions.remove(this);
				_conditions.remove(this);
			} // else

			_newButton.setEnabled(_newCondition == null && _incompleteConditions.size() == 0);
			_filterTopPanel.setConditions(_conditions.size());
			broadcastEvent();
		}

		/** Handle the selection of a parameter from the parameter list. */
		@SuppressWarnings("unchecked")
		protected void onParameterSelection() {
			// Releases the previous value proxy before it is replaced.
			_currentValue.shutDown();

			// Retain a copy of the characteristic ID.
			String ccID = (String) _characteristics.get((String) _parameter.getSelectedItem());

			// If this is the "new" condition, it is no longer so; it becomes a
			// regular condition that is still incomplete.
			if (this == _newCondition) {
				// Moving the condition into _conditions here is why refresh(filter) and onDelete
				// can rely on each row index matching its list index.
				_conditions.add(this);
				_incompleteConditions.add(this);
				_filterTopPanel.setConditions(_conditions.size());

				_newCondition = null;

				// Generate an event to revalidate the filter condition
				broadcastEvent();
			} // if

			// Now replace the current value
			try {
				// Uses the proxy class configured for this characteristic, falling back to the
				// standard value proxy when none is set.
				_currentValue = (AdvancedFilterValue) _conduit.requestVisualProxy(
						VisualProxy._core.getValue("AdvancedFilterPanel.useProxy." + ccID), ccID);
			} catch (MissingResourceException e) {
				_currentValue = (AdvancedFilterValue) _conduit.requestVisualProxy(
						"clientui.filter.AdvancedFilterStandardValue", ccID);
			} // catch

			_currentValue.setAccessibleIndex(_accessibilityIndex);
			// Listens for value changes so that completeness is re-checked whenever the value is
			// edited.
			_currentValue.registerForEvent(2, this);
			_currentValue.setFont(NORMAL_FONT);

			// On Windows, briefly show and hide a frame holding a focused text field.
			if (System.getProperty("os.name").startsWith("Windows")) {
				// Frame for this panel
				JFrame tempFrame = new JFrame();

				// A text field to take the focus
				JTextField tempText = new JTextField();
				// A zero-size frame is shown with a focused text field and then hidden at once; it
				// is Windows-only and the frame is never disposed.
				tempFrame.getContentPane().add(tempText);

				tempFrame.setSize(new Dimension(0, 0));
				tempFrame.setVisible(true);
				tempText.grabFocus();
				tempFrame.setVisible(false);

			} // if

			_valuePanel.removeAll();
			_valuePanel.add(_currentValue, BorderLayout.CENTER);

			// The listener is detached while the list is repopulated so the interim selections do
			// not fire change events.
			_operation.removeActionListener(this);
			_operation.removeAllItems();

			for (Iterator i = _currentValue.getOperations().iterator(); i.hasNext();) {
				_operation.addItem(i.next());
			} // for

			_operation.setSelectedItem(_currentValue.getOperation());
			_operation.addActionListener(this);
			_operation.setEnabled(true);
			_conditionTable.revalidate();
			_conditionTable.repaint();
		}

		/**
		 * Set local filter value.
		 * 
		 * @param incomingFilter
		 *            is a String containing filter specification
		 * @return int current location in incomingFilters vector
		 */
		@SuppressWarnings("unchecked")
		protected int setFilter(LinkedList incomingFilter, int i) {
			// Characteristic named at the current position.
			String nextElement = (String) incomingFilter.get(i);

			// First, inventory the available printer tree items and find the
			// one that matches.
			for (Enumeration e = _characteristics.keys(); e.hasMoreElements();) {
				// Hashtable order is unspecified, so if several IDs end with the token, which one
				// is chosen is arbitrary.
				String localKey = ((String) e.nextElement());

				// Skip characteristics that don't match; use the first one
				// that does.
				if (((String) _characteristics.get(localKey)).endsWith(nextElement)) {
					_parameter.removeActionListener(this);
					_parameter.setSelectedItem(localKey);
					_parameter.addActionListener(this);

					// The value proxy consumes its own tokens starting after the characteristic
					// token; if nothing matches, i is returned unchanged.
					i = _currentValue.setFilter(incomingFilter, i + 1);
					_operation.removeActionListener(this);
					_operation.setSelectedItem(_currentValue.getOperation());
					_operation.addActionListener(this);
					break;
				} // if

			} // for

			return i;
		} // setFilter

		/** Shutdown any loose ends. */
		protected void shutDown() {
			_currentValue.shutDown();
		} // shutDown

		/**
		 * Construct a FilterCondition object.
		 */
		@SuppressWarnings("unchecked")
		protected FilterCondition(int accessibilityIndex) {
			_accessibilityIndex = accessibilityIndex;

			// A capacity increment of 1 grows the vector one slot at a time, though it is
			// pre-sized to fit.
			Vector localCharacteristics = new Vector(_characteristics.size(), 1);

			for (Enumeration e = _characteristics.keys(); e.hasMoreElements();)
				localCharacteristics.addElement(((String) e.nextElement()));

			// Initialize parameter chooser
			_parameter.getAccessibleContext().setAccessibleName("Parameter " + _accessibilityIndex);

			((SortedComboBoxModel) _parameter.getModel()).addItems(localCharacteristics);
			_parameter.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0),
					_parameter.getBorder()));
			_parameter.setBackground(Color.white);
			_parameter.addActionListener(this);
			_parameter.setFont(NORMAL_FONT);
			// The ItemListener fires only on SELECTED, so deselecting the old item does not
			// rebuild the value.
			_parameter.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (ie.getStateChange() == ItemEvent.SELECTED) {
						onParameterSelection();
					} // if
				} // itemStateChanged
			});

			// Initialize operation chooser
			_operation.getAccessibleContext().setAccessibleName("Operation " + _accessibilityIndex);

			_operation.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0),
					_operation.getBorder()));
			_operation.setBackground(Color.white);
			_operation.setRenderer(new ListCellRenderer() {
				JList _list;

				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// The first list seen is cached; it is not read again here.
					if (_list == null) {
						_list = list;
					} // if

					JLabel jl = new JLabel();
					jl.setOpaque(true);
					jl.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
					jl.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
					// Index -1 is the combo's closed display, which gets the same top inset as the
					// other cells.
					jl.setBorder(index == -1 ? BorderFactory.createEmptyBorder(5, 0, 0, 0) : BorderFactory
							.createEmptyBorder(2, 2, 2, 2));
					jl.setFont(NORMAL_FONT);
					jl.setText((String) value);
					jl.setEnabled(list.isEnabled());
					return jl;
				} // getListCellRendererComponent
			});
			_operation.setFont(NORMAL_FONT);
			// The operation list stays disabled until a parameter has been chosen.
			_operation.setEnabled(false);
			_operation.addActionListener(this);

			_operation.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (ie.getStateChange() == ItemEvent.SELECTED) {
						_currentValue.setOperation((String) _operation.getSelectedItem());

						// Generate an event so that the filter can be updated.
						eventOccurred(this, new String(), 2);
					} // if

				} // itemStateChanged

			});

			// "No current value" component
			_valuePanel = new JPanel() {
				// Propagates enablement to the child value component, which the table renderer
				// alone would not reach.
				public void setEnabled(boolean newvalue) {
					super.setEnabled(newvalue);
					for (int i = 0; i < getComponentCount(); i++)
						getComponent(i).setEnabled(newvalue);
				} // setEnabled
			};
			_valuePanel.getAccessibleContext().setAccessibleName("Value " + _accessibilityIndex);

			_valuePanel.setLayout(new BorderLayout());
			_valuePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			_valuePanel.setBackground(Color.white);

			// A placeholder value with no characteristic; it is replaced in onParameterSelection.
			_currentValue = new AdvancedFilterValue();
			_currentValue.setFont(NORMAL_FONT);
			_valuePanel.add(_currentValue, BorderLayout.CENTER);

			// Button to delete this condition.
			JButton deleteButton = new JButton(DELETE_ICON);
			deleteButton.getAccessibleContext().setAccessibleName("DeleteButton " + _accessibilityIndex);
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onDelete();
				} // actionPerformed
			});

			// Panel used to contain the delete button in the last column.
			JPanel deletePanel = new JPanel() {
				public void setEnabled(boolean newvalue) {
					super.setEnabled(newvalue);
					for (int i = 0; i < getComponentCount(); i++)
						getComponent(i).setEnabled(newvalue);
				} // setEnabled

			};
			deletePanel.getAccessibleContext().setAccessibleName("Delete " + _accessibilityIndex);

			deletePanel.setBackground(Color.white);
			deletePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			deletePanel.setLayout(new BorderLayout());
			deletePanel.add(deleteButton);

			((DefaultTableModel) _conditionTable.getModel()).addRow(new Object[] { _parameter, _operation, _valuePanel,
					deletePanel });

			// Make sure the rows are high enough so the combo boxes don't
			// clip.
			if (_conditionTable.getRowHeight() < (_parameter.getPreferredSize().height + 5)) {
				// Sets one row height for the whole table; it only ever grows.
				_conditionTable.setRowHeight(_parameter.getPreferredSize().height + 5);
			} // if

		} // construct FilterCondition
	} // class FilterCondition

} // class AdvancedFilterPanel
