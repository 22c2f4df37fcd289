package com.dranotia.clientui.filter;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPTable;
import com.dranotia.util.SortedComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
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
import java.util.List;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AdvancedFilterPanel extends MVPanel implements ActionListener {

    static {
        try {
            DELETE_ICON = new ImageIcon(ImageLoader
                    .getImage("/graphics/deleteRow.gif"));
        } catch (IOException ioe) {
            System.err.println("Error loading AdvancedFilterPanel icons: "
                    + ioe.getMessage());
        }
    }

    // Used from within FilterCondition through the outer instance.
    MVPTable _conditionTable;

    // The current new condition is kept in its own field, while the
    // existing conditions are kept in this list.
    List _conditions = new LinkedList();

    // A separate list is required for incomplete filters so that
    // we do not pick up condition rows that have not been filled in yet.
    List _incompleteConditions = new LinkedList();

    // The panel that contains the AND/OR selection and other
    // control parameters.
    FilterTopPanel _filterTopPanel = new FilterTopPanel();

    // Maps the parameter labels to their characteristic names; filled by
    // recursively parsing the characteristics category list.
    static Hashtable _characteristics = new Hashtable(50);
    static {
        Enumeration chars = VisualProxy._charac.getKeys();
        while (chars.hasMoreElements()) {
            String charGroup = (String) chars.nextElement();
            loadCharacteristics(charGroup, "");
        }
    }

    MVPButton _newButton;

    // A serial number for the condition table, used for creating
    // unique names for the accessibility panel so the screen
    // reader can tell which value is being changed right now.
    int _nextAccessibilityIndex = 1;

    FilterCondition _newCondition = null;

    // This method loads a single selection option and its children into
    // the map of options.
    private static void loadCharacteristics(String group, String prefix) {
        try {
            Enumeration subOptionEnum = VisualProxy._charac.getKeys(group);

            try {
                String groupCategory = VisualProxy._core
                        .getValue("AdvancedFilterPanel.categories." + group);
                
                prefix += VisualProxy._labels.getString(groupCategory) + ": ";
            } catch (MissingResourceException mre) {
            }

            // Look for other nested groups
            while (subOptionEnum.hasMoreElements()) {
                String subOptionName = (String) subOptionEnum.nextElement();

                if (!subOptionName.endsWith("-Options")) {
                    loadCharacteristics(group + "." + subOptionName, prefix);
                }
            }
        } catch (MissingResourceException mre) {

            try {
                String groupCategory = VisualProxy._core
                        .getValue("AdvancedFilterPanel.categories." + group);
                          
                prefix += VisualProxy._labels.getString(groupCategory) + ": ";
            } catch (MissingResourceException mre2) {
            }

             // This is a leaf in the tree -- find its label            
            try {
                // A leaf is listed only if its include property parses as true. A missing property
                // skips the leaf, and the label plus prefix becomes the key mapped to the
                // characteristic name. Two leaves with the same label overwrite each other.
                Boolean useOption = new Boolean(VisualProxy._core
                .getValue("AdvancedFilterPanel.include." + group));
                if (useOption.booleanValue()) {
                    _characteristics.put(prefix
                            + VisualProxy._labels.getString(VisualProxy._charac
                                    .getValue(group)), group);
                }
            } catch (MissingResourceException mre3) {
            }
            
        }
    }

    class FilterCondition implements MVEventListener, ActionListener {

        // Selects the characteristic this row filters on.
        LimitedWidthComboBox _parameter = new LimitedWidthComboBox(
                new SortedComboBoxModel());

        // The value editor for the selected parameter.
        AdvancedFilterValue _currentValue;

        // This field holds the column 2 value editor, based on the
        // selection in _parameter.
        JPanel _valuePanel;

        // Holds the operations offered by the current value editor.
        LimitedWidthComboBox _operation = new LimitedWidthComboBox();

        // A unique ID for this condition's parameter field.
        int _accessibilityIndex;

        public void actionPerformed(ActionEvent ae) {
            // One of the subordinate components has changed.  Just call right
            // through to our listener and let the parent business logic
            // decide what to do with it.
            eventOccurred(this, new String(), 2);
        }

        public boolean eventOccurred(Object source, Object data, int eventID) {
            
            // A row is complete only when a parameter is chosen and its editor returns a non-empty
            // filter. Incomplete rows stay in _conditions but are tracked here, so getFilters can
            // leave them out of the result.
            boolean validCondition = _parameter.getSelectedIndex() != -1
                    && _currentValue.getFilter().length() > 0;
            if (validCondition) {
                _incompleteConditions.remove(this);
            } else if (!_incompleteConditions.contains(this)) {
                _incompleteConditions.add(this);
            }
            // New stays disabled while a blank new row exists or any row is incomplete, so at most
            // one unfinished row can be added at a time.
            _newButton.setEnabled(_newCondition == null
                    && _incompleteConditions.size() == 0);
            broadcastEvent();
            return true;
        }

        protected String getFilter() {
            return (_parameter.getSelectedIndex() == -1 ? null
                    : _currentValue.getFilter());
        }

        protected void onDelete() {
            // An active cell edit is stopped before the row is removed, because the editor
            // component belongs to the row that is about to go away.
            if (_conditionTable.isEditing()) {
                _conditionTable.getCellEditor().stopCellEditing();
            }

            shutDown();

            // Get rid of ourselves
            if (_newCondition == this) {
                DefaultTableModel tableModel = (DefaultTableModel) (_conditionTable
                        .getModel());
                tableModel.removeRow(_conditionTable.getRowCount() - 1);
                _newCondition = null;

            } else {
                DefaultTableModel tableModel = (DefaultTableModel) (_conditionTable
                        .getModel());
                tableModel.removeRow(_conditions.indexOf(this));
                _incompleteConditions.remove(this);
                _conditions.remove(this);
            }

            // Update other controls
            _newButton.setEnabled(_newCondition == null
                    && _incompleteConditions.size() == 0);
            _filterTopPanel.setConditions(_conditions.size());
            broadcastEvent();
        }

        protected void onParameterSelection() {

            // The previous value editor of this row is no longer used.
            _currentValue.shutDown();

            String selParam = (String) _characteristics.get((String) _parameter
                    .getSelectedItem());
            // If this is a new condition, stick it into the condition list
            // as an incomplete condition.
            if (this == _newCondition) {
                _conditions.add(this);
                _incompleteConditions.add(this);
                _filterTopPanel.setConditions(_conditions.size());

                _newCondition = null;

                broadcastEvent();
            }

            // Use the value editor configured for this parameter, or the
            // standard one if none is configured.
            try {
                // The editor class name is looked up per characteristic. A missing key falls back
                // to the standard value editor.
                String valuePropertyEditor = VisualProxy._core
                        .getValue("AdvancedFilterPanel.useProxy." + selParam);
                _currentValue = (AdvancedFilterValue) _conduit
                        .requestVisualProxy(valuePropertyEditor, selParam);

            } catch (MissingResourceException mre) {
                _currentValue = (AdvancedFilterValue) _conduit
                        .requestVisualProxy(
                                "clientui.filter.AdvancedFilterStandardValue",
                                selParam);
            }

            _currentValue.setAccessibleIndex(_accessibilityIndex);

            _currentValue.registerForEvent(2, this);
            _currentValue.setFont(NORMAL_FONT);

            _valuePanel.removeAll();
            _valuePanel.add(_currentValue, BorderLayout.CENTER);

            // The operation listener is removed while the combo box is refilled, so removing and
            // adding items does not fire row change events.
            _operation.removeActionListener(this);
            _operation.removeAllItems();

            Iterator operations = _currentValue.getOperations().iterator();
            while (operations.hasNext()) {
                _operation.addItem(operations.next());
            }
            _operation.setSelectedItem(_currentValue.getOperation());
            _operation.addActionListener(this);
            _operation.setEnabled(true);
            // Make the scrollbar reflect changes if there are any.
            _conditionTable.revalidate();
            _conditionTable.repaint();
        }

        protected int setFilter(LinkedList tokens, int index) {

            // Policy conformance filters are recognised by the token
            // following the current one, so check for them first.

            if (tokens.size() > index + 1
                    && ((String) tokens.get(index + 1)).equals("POLICYCONFORM")) {

                // Listeners are detached around programmatic selection so that loading a saved
                // filter does not report row changes while it is still being parsed. The item
                // listener stays attached, so onParameterSelection still installs the matching
                // value editor before setFilter is called on it.
                _parameter.removeActionListener(this);
                _parameter.setSelectedItem(VisualProxy._labels
                        .getString("PolicyConformance"));
                _parameter.addActionListener(this);

                index = _currentValue.setFilter(tokens, index);

                _operation.removeActionListener(this);
                _operation.setSelectedItem(_currentValue.getOperation());
                _operation.addActionListener(this);

                return index;
            }

            String temp = (String) tokens.get(index);

            Enumeration iter = _characteristics.keys();

            while (iter.hasMoreElements()) {
                String tmpStr = (String) iter.nextElement();

                // This is a suffix match on the characteristic name, so the first key in Hashtable
                // order whose name ends with the token is chosen. If no name matches, the
                // parameter stays unselected and the index is returned unchanged.
                if (((String) _characteristics.get(tmpStr)).endsWith(temp)) {

                    _parameter.removeActionListener(this);
                    _parameter.setSelectedItem(tmpStr);
                    _parameter.addActionListener(this);
                    index = _currentValue.setFilter(tokens, index + 1);

                    _operation.removeActionListener(this);
                    _operation.setSelectedItem(_currentValue.getOperation());
                    _operation.addActionListener(this);
                    break;
                }
            }

            return index;
        }

        protected void shutDown() {
            _currentValue.shutDown();
        }

        protected FilterCondition(int accessibilityID) {

            _accessibilityIndex = accessibilityID;

            Vector list = new Vector(_characteristics.size(), 1);

            Enumeration iter = _characteristics.keys();
            while (iter.hasMoreElements()) {
                list.addElement((String) iter.nextElement());
            }

            _parameter.getAccessibleContext().setAccessibleName(
                    "Parameter " + _accessibilityIndex);
            ((SortedComboBoxModel) _parameter.getModel()).addItems(list);
            _parameter.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 0, 0, 0), _parameter
                            .getBorder()));
            _parameter.setBackground(Color.white);
            _parameter.addActionListener(this);
            _parameter.setFont(NORMAL_FONT);
            _parameter.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    if (ie.getStateChange() == ItemEvent.SELECTED) {
                        onParameterSelection();
                    }
                }
            });

            _operation.getAccessibleContext().setAccessibleName(
                    "Operation " + _accessibilityIndex);
            _operation.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 0, 0, 0), _operation
                            .getBorder()));
            _operation.setBackground(Color.white);
            _operation.setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object val,
                        int index, boolean selected, boolean focus) {
                    super.getListCellRendererComponent(list, val, index, selected,
                            focus);
                    setBackground(selected ? _operation.getSelectionBackground()
                            : _operation.getBackground());
                    setForeground(selected ? _operation.getSelectionForeground()
                            : _operation.getForeground());

                    // Items in the operation list are Character codes. An unknown code is shown as
                    // an empty label.
                    if (val == null) {
                        setText("");
                        return this;
                    }
                    char operation = ((Character) val).charValue();
                    setText(operation == AdvancedFilterValue.EQUAL ? VisualProxy._labels
                            .getString("Equals")
                            : operation == AdvancedFilterValue.NOTEQUAL ? VisualProxy._labels
                                    .getString("NotEquals")
                                    : operation == AdvancedFilterValue.GREATERTHAN ? VisualProxy._labels
                                            .getString("GreaterThan")
                                            : operation == AdvancedFilterValue.LESSTHAN ? VisualProxy._labels
                                                    .getString("LessThan")
                                                    : "");
                    return this;
                }
            });
            _operation.setFont(NORMAL_FONT);
            // Initially disabled until a parameter is selected
            _operation.setEnabled(false);
            // And listen for selections from it.
            _operation.addActionListener(this);
            _operation.addItemListener(new ItemListener() {
                // Pass the selected operation on to the value editor
                public void itemStateChanged(ItemEvent ie) {
                    if (ie.getStateChange() == ItemEvent.SELECTED) {
                        _currentValue.setOperation(ie.getItem());
                    }
                }
            });

            _valuePanel = new JPanel() {
                // The bounds rectangle is filled in the parent's colour when this panel is not
                // opaque. The panel's own background is restored before the normal paint.
                public void paint(Graphics g) {
                    // Always fill the background.
                    Color oldBackground = getBackground();
                    setBackground(isOpaque() ? getBackground()
                            : ((JComponent) getParent()).getBackground());
                    g.setColor(getBackground());
                    g.fillRect(getX(), getY(), getWidth(), getHeight());
                    setBackground(oldBackground);
                    super.paint(g);
                }
            };

            _valuePanel.getAccessibleContext().setAccessibleName(
                    "Value " + _accessibilityIndex);
            _valuePanel.setLayout(new BorderLayout());
            _valuePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0,
                    0));
            // Necessary to make the background white.
            _valuePanel.setBackground(Color.white);

            _currentValue = new AdvancedFilterValue();
            _currentValue.setFont(NORMAL_FONT);
            _valuePanel.add(_currentValue, BorderLayout.CENTER);

            MVPButton deleteButton = new MVPButton(DELETE_ICON,
                    "AdvancedFilterDelete");
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    onDelete();
                }
            });

            JPanel deletePanel = new JPanel() {
                public void paint(Graphics g) {
                    // Always fill the background.
                    Color oldBackground = getBackground();
                    setBackground(isOpaque() ? getBackground()
                            : ((JComponent) getParent()).getBackground());
                    g.setColor(getBackground());
                    g.fillRect(getX(), getY(), getWidth(), getHeight());
                    setBackground(oldBackground);
                    super.paint(g);
                }
            };
            deletePanel.getAccessibleContext().setAccessibleName(
                    "Delete " + _accessibilityIndex);
            deletePanel.setBackground(Color.white);
            deletePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0,
                    0));
            deletePanel.setLayout(new BorderLayout());
            deletePanel.add(deleteButton);

            ((DefaultTableModel) _conditionTable.getModel())
                    .addRow(new Object[] { _parameter, _operation,
                            _valuePanel, deletePanel });

            // Grow the row height so the combo boxes fit, with 5 pixels to spare.
            if (_conditionTable.getRowHeight() < _parameter
                    .getPreferredSize().height + 5) {
                _conditionTable.setRowHeight(_parameter.getPreferredSize().height + 5);
            }
        }
    } // FilterCondition

    static int MINIMUM_TABLEHEIGHT = 200;

    public void actionPerformed(ActionEvent ae) {
        // Just pass it right through.
        broadcastEvent();
    }

    public void refresh() {
        // If there are no conditions when we refresh, perform an implicit
        // New operation so the user has a blank row to start with.
        if (_conditions.isEmpty()
                && _filterTopPanel.getDeviceTypeFilter().length() == 0
                && _newCondition == null) {
            onNew();
        }

    }

    // For re-initializing the controls after changing jobs.
    public void refresh(Object data) {

        // The panel is reset completely before the new filter is parsed. This covers the open
        // edit, the unfinished new row, every condition's editor, both lists and all table rows.
        if (_conditionTable.isEditing()) {
            _conditionTable.getCellEditor().stopCellEditing();
        }

        if (_newCondition != null) {
            _newCondition.shutDown();
            _newCondition = null;
        }

        Iterator removeIter = _conditions.iterator();
        while (removeIter.hasNext()) {
            ((FilterCondition) removeIter.next()).shutDown();
        }

        _conditions.clear();
        _incompleteConditions.clear();

        DefaultTableModel conditionTableModel = (DefaultTableModel) (_conditionTable
                .getModel());

        while (conditionTableModel.getRowCount() > 0) {
            conditionTableModel.removeRow(0);
        }

        // Remove ourselves as a listener while we're issuing setXX() calls
        // to suppress refresh()-related events
        _filterTopPanel.removeActionListener(this);

        // The top panel returns the filter text holding the conditions.
        String component = _filterTopPanel.refresh((String) data);

        // Restore the listener after we're done.
        _filterTopPanel.addActionListener(this);

        // If there is no filter (as opposed to some sort of invalid
        // filter), reset all radio buttons to the default values.
        boolean filterAND = true;
        if (!component.equals("false\n")) {

            // Split the filter into its lines

            StringTokenizer sTok = new StringTokenizer(component, "\n",
                    true);
            LinkedList tokens = new LinkedList();
            String tempStr = "";
            int numTokens = 0;

            while (sTok.hasMoreTokens()) {
                String tempTok = sTok.nextToken();
                if (tempTok.equals("\n")) {
                    tokens.add(tempStr);
                    tempStr = "";
                } else {
                    tempStr = tempTok;
                }

                numTokens++;
            }

            int conditionCount = 0;

            // The index is advanced by setFilter and by the conjoiner read below, not by the loop
            // header. Each condition consumes its own tokens and returns the position of the next
            // unread one.
            for (int index = 0; index < tokens.size();) {

                FilterCondition tempCondition = new FilterCondition(
                        _nextAccessibilityIndex++);
                int startIndex = index;
                index = tempCondition.setFilter(tokens, index);
                _conditions.add(tempCondition);
                if (index == startIndex) {
                    _incompleteConditions.add(tempCondition);
                    break;
                }

                // every condition after the first is followed by the
                // AND/OR conjoiner
                if (conditionCount > 0) {
                    filterAND = ((String) tokens.get(index++)).equals("AND");
                }
                conditionCount += 1;
            }
        }
        _filterTopPanel.removeActionListener(this);
        _filterTopPanel.setAll(filterAND);
        
        _filterTopPanel.addActionListener(this);

        _filterTopPanel.setConditions(_conditions.size());
        _newButton.setEnabled(isEnabled());

        // Make everything reflect the new setting.
        revalidate();
        repaint();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _conditionTable.setEnabled(enabled);
        _newButton.setEnabled(enabled && _newCondition == null
                && _incompleteConditions.size() == 0);
        _filterTopPanel.setEnabled(enabled);
    }

    public void shutDown() {
        super.shutDown();
        Iterator removeIter = _conditions.iterator();
        while (removeIter.hasNext()) {
            ((FilterCondition) removeIter.next()).shutDown();
        }

    }

    protected void broadcastEvent() {
        // First report whether all conditions are complete, then send
        // the current filters.
        boolean complete = _incompleteConditions.isEmpty();
        // Completeness is reported first, as event 10 when all rows are complete and 9 otherwise.
        // The filter string follows as event 0.
        eventOccurred(this, new String(),
                complete ? 10
                        : 9);
        eventOccurred(this, getFilters(), 0);
    }

    /**
     * Only complete conditions are used, in list order. Each filter after the first is followed by
     * the conjoiner line, for example "A" then "B" + "AND\n". The device type filter is appended
     * last, with an AND only if conditions came before it.
     */
    protected String getFilters() {
        String result = "";
        // The conjoiner is presumably a full line such as "AND\n", because it is appended directly
        // after each condition's filter.
        String conjoiner = _filterTopPanel.getConjoiner();
        boolean firstCondition = true;
        Iterator conditions = _conditions.iterator();
        FilterCondition condition;

        // Build the string from the complete conditions; every condition
        // after the first is followed by the AND/OR conjoiner.

        while (conditions.hasNext()) {
            condition = (FilterCondition) conditions.next();
            if (!_incompleteConditions.contains(condition)) {
                result += condition.getFilter()
                        + (firstCondition ? "" : conjoiner);
                firstCondition = false;
            }
        }

        // This device type filter comes straight from _filterTopPanel
        String deviceTypeFilter = _filterTopPanel.getDeviceTypeFilter();
        if (deviceTypeFilter.length() > 0) {

            // It follows the conditions and is always combined with AND

            return result
                    + deviceTypeFilter
                    + (result.length() > 0 ? "AND\n" : "");

        } else if (result.length() > 0) {

            return result;

        } else {
            // The "false\n" result means there is no filter, and refresh(Object) checks for this
            // exact text to skip parsing.
            return new String("false\n");
        }
    }

    protected void onNew() {
        // Add a new line to the list of conditions.
        // This will be called by the Panel's NewButton's
        // actionPerformed(). We disable the NewButton when
        // we go to create a new line, and enable it again
        // when the new parameter on the last line has a value.

        _newCondition = new FilterCondition(_nextAccessibilityIndex++);

        // just created a line - the user can't have a
        // param/value filter combination yet
        _newButton.setEnabled(false);
    }

    static TableCellRenderer _tableRenderer = new TableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Table cells hold the actual Swing components, and the renderer returns them
            // directly. A null cell is drawn as an empty label.
            Component result = (value != null ? (Component) value
                    : new JLabel());
            result.setEnabled(table.isEnabled());
            return result;
        }
    };

    static class FilterEditor extends AbstractCellEditor implements
            TableCellEditor {
        Object _value;

        /**
         * The editor also returns the cell's component, so clicking a cell interacts with the live
         * combo box or button.
         */
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            _value = value;
            return (Component) value;
        }

        public Object getCellEditorValue() {
            return _value;
        }
    } // FilterEditor

    static Font NORMAL_FONT = new Font("SansSerif", Font.PLAIN, 11);

    static ImageIcon DELETE_ICON; // init'ed in static{} block

    static Font BOLD_FONT = new Font("SansSerif", Font.BOLD, 11);

    static TableCellRenderer _headerRenderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            setText(value == null ? "" : value.toString());
            setForeground(UIManager.getColor("Button.foreground"));
            setBackground(UIManager.getColor("Button.background"));
            setFont(BOLD_FONT);
            setHorizontalAlignment(CENTER);
            setEnabled(table.isEnabled());
            return this;
        }
    };

    public AdvancedFilterPanel(OutputConduit conduit, String queryName) {
        super(conduit);

        setLayout(new BorderLayout());
        setBackground(Color.white);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new GridBagLayout());
        northPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        northPanel.setBackground(Color.white);
        GridBagConstraints northConstraints = new GridBagConstraints();
        northConstraints.anchor = GridBagConstraints.NORTHWEST;
        northConstraints.gridx = 0;
        northConstraints.weightx = 1;

        _filterTopPanel.addActionListener(this);
        northConstraints.gridy = 0;
        northConstraints.weighty = 0;
        northPanel.add(_filterTopPanel, northConstraints);

        _newButton = new MVPButton("New") {
            public void paint(Graphics g) {
                // Make certain the new button is removed from
                // the queue of keyboard focusables if it is disabled
                if (!isEnabled() && hasFocus()) {
                    transferFocus();
                }

                super.paint(g);
            }
        };
        _newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                onNew();
            }
        });
        northConstraints.gridy++;
        northConstraints.weighty = 1;
        northPanel.add(_newButton, northConstraints);
        add(northPanel, BorderLayout.NORTH);

        DefaultTableModel conditionModel = new DefaultTableModel();
        _conditionTable = new MVPTable(conditionModel, "AdvancedFilterConditionTable");
        _conditionTable.setShowGrid(false);
        // Columns are built by hand with per-column renderers and widths. Auto-creation would
        // replace them whenever the model changes.
        _conditionTable.setAutoCreateColumnsFromModel(false);

        FilterEditor editor = new FilterEditor();
        String[] cellHeaders = { VisualProxy._labels.getString("Parameter"),
                VisualProxy._labels.getString("Operation"),
                VisualProxy._labels.getString("Value"), "" };
        int[] sizes = { 200, 125, 125 };

        // Only the first three columns get preferred widths, because the sizes array has three
        // entries.
        for (int index = 0; index < 3; index++) {
            TableColumn tableColumn = new TableColumn(index);
            tableColumn.setHeaderValue(cellHeaders[index]);
            tableColumn.setHeaderRenderer(_headerRenderer);
            tableColumn.setCellRenderer(_tableRenderer);
            tableColumn.setCellEditor(editor);
            tableColumn.setPreferredWidth(sizes[index]);
            _conditionTable.addColumn(tableColumn);
            conditionModel.addColumn(tableColumn.getIdentifier());
        }

        // Make the deletion column slightly bigger than the icon size

        TableColumn tableColumn = new TableColumn(3);
        tableColumn.setHeaderValue(cellHeaders[3]);
        tableColumn.setHeaderRenderer(_headerRenderer);
        tableColumn.setCellRenderer(_tableRenderer);
        tableColumn.setCellEditor(editor);
        // DELETE_ICON is null if the icon failed to load in the static block, and this line
        // depends on it being set.
        tableColumn.setMaxWidth(DELETE_ICON.getIconWidth() + 5);
        _conditionTable.addColumn(tableColumn);
        conditionModel.addColumn(tableColumn.getIdentifier());

        JScrollPane scrollPane = new JScrollPane(_conditionTable);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(5, 5, 5, 5), BorderFactory
                .createLineBorder(Color.black)));
        scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setBackground(Color.white);
        add(scrollPane, BorderLayout.CENTER);

        // The initial query is loaded only after the table and New button exist, because refresh
        // uses both.
        refresh(queryName);
    }
}
