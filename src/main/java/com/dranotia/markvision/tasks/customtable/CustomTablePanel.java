package com.dranotia.markvision.tasks.customtable;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.ListPickPanel;
import com.dranotia.util.OrderedListPickPanel;
import com.dranotia.util.OrderedListPickPanelListener;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;
import com.dranotia.util.TipsButton;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
    CustomTablePanel

    PURPOSE:  Display a custom table panel

    METHODS:  getTitle
              initialize
              shutDown
              synchronize
              insertUpdate
              removeUpdate
              changedUpdate
              eventOccurred
              event
              setEnabled
              refresh
              isComplete
              onSortSelection
              actionPerformed
              itemAdded
              itemRemoved
              itemReordered

*/

/* class CustomTablePanel                                                       */
/*                                                                              */
/* An implementation of a custom table panel.                                   */
public class CustomTablePanel extends MVPanel
                              implements EventListener, DocumentListener,
                                         ActionListener, OrderedListPickPanelListener
{
    /* inner class ListItem                                                     */
    /*                                                                          */
    /* An inner class used for interfacing with the list pick panels.           */
    class ListItem
    {
        public String toString()
        {
            return _name;
        }

        public boolean equals(Object obj)
        {
            if (obj instanceof ListItem)
            {
                if (((ListItem) obj).getId().equals(getId()) &&
                    ((ListItem) obj).toString().equals(this.toString()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return super.equals(obj);
            }
        }

        protected String getId()
        {
            return _id;
        }

        protected void setName(String name)
        {
            _name = name;
        }

        protected ListItem(String id)
        {
            this(id, LOADING_DISPLAY);
        }

        protected ListItem(String id, String name)
        {
            _id = id;
            _name = name;
        }

        String _id = new String();
        String _name = new String();
    }

    /* Overridden from MVPanel                                                  */
    public void initialize()
    {
        // Initialize the new panel
        loadColumns();

        try
        {
            // Watch the user preferences
            if (_userData == null)
            {
                // Resolves the per-user persistent data object once; later calls to initialize
                // (from refresh) reuse it and do not register a second observer.
                _userData = _conduit.callRule("GetPersistentData",
                                              new ListElem().add("user")).stringValue();

                _conduit.addObserver(_userData, "MarkVision.FrequentTasks", this);

                try
                {
                    // Feeds the current frequent tasks list through the same event path used for
                    // later notifications, so the check box starts in step with stored
                    // preferences. A MethodException here is ignored and the check box stays
                    // unselected.
                    event(_userData, "MarkVision.FrequentTasks",
                          _conduit.callMethod(_userData, "getData",
                                              new ListElem().add("MarkVision").add("FrequentTasks")));
                }
                catch (MethodException e)
                {}
            }

            // Watch the custom tables container
            if (_globalData == null)
            {
                _globalData = _conduit.callRule("GetPersistentData",
                                                new ListElem().add("global")).stringValue();
            }

            // Get the custom table data
            if (!_newtable)
            {
                // Add the observer
                _conduit.addObserver(_globalData, "MarkVision.CustomTables." + _table, this);
            }

            // The observer is only added for saved tables; a new table has no reference yet, and
            // synchronize adds the observer once getUniqueReference has assigned one.
            if (_newtable)
            {
                if (_table.equals("NewTable"))
                {
                    // Prepare the default table
                    MapElem newTable = new MapElem();
                    newTable.addChild("name", new StringElem(getUniqueName()));
                    newTable.addChild("columns", new ListElem().add("Device.category"));
                    newTable.addChild("sortColumn", new StringElem(_sortColumn));
                    newTable.addChild("ascending", new BooleanElem(_sortAscending));

                    // A null key still reaches the UI update branch of event, because only the
                    // user data source and NullElem are handled differently there.
                    event(_globalData, null, newTable);
                }
                else
                {
                    // For a copy, _table still holds the source reference here, so this reads the
                    // original table before its name is replaced with the localized "CopyOfX"
                    // pattern.
                    Element table = _conduit.callMethod(_globalData, "getData",
                                                        new ListElem().add("MarkVision").
                                                        add("CustomTables." + _table));

                    // Change the name and push it to the global data
                    table.setChild("name", new StringElem(MessageFormat.format(VisualProxy._labels.getString("CopyOfX"),
                                          table.getChild("name").stringValue())));

                    event(_globalData, "MarkVision.CustomTables." + _table, table);
                }

                // Mark the new table as changed so it can be applied
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        actionPerformed(null);
                        // Mode 10 is passed through to MVPanel.eventOccurred; only mode 2 affects
                        // the buttons in this class.
                        eventOccurred(CustomTablePanel.this, new String(), MVEventListener.EVENT_COMPLETE);
                    }
                });
            }
            else
            {
                // Request the table
                event(_globalData, "MarkVision.CustomTables." + _table,
                      _conduit.callMethod(_globalData, "getData",
                                          new ListElem().add("MarkVision").
                                          add("CustomTables." + _table)));
            }

            // Enable as long we successfully got the global data
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Enable the panel
                    setEnabled(true);

                    _name.selectAll();
                    _name.requestFocus();
                }
            });
        }
        catch (OutputConduitException g)
        {
            // Any conduit failure leaves the whole panel disabled, since no table data could be
            // shown.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    setEnabled(false);
                }
            });
        }
    }

    /* Checks whether the form holds enough data to be applied                  */
    public boolean isComplete()
    {
         // The form is complete only with a non-blank name, at least one column in use and a sort
         // column selected.
         return _name.getText().trim().length() > 0 &&
                _columnLists.getRightListContents().size() > 0 &&
                _sortList.getSelectedIndex() != -1;
    }

    /* Overridden from EventListener                                            */
    public void event(String sourceName, String key, final Element data)
    {
        // The user data source carries the frequent tasks list; every other notification is about
        // the custom table itself.
        if (sourceName.equals(_userData))
        {
            _frequentTasks.removeAllElements();

            for (ElementIterator i = data.iterator(); i.hasNext();)
            {
                _frequentTasks.addElement(i.next().stringValue());
            }

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Set the preference accordingly
                    _setOnFrequent.removeActionListener(CustomTablePanel.this);
                    // The listener is removed around setSelected so that reflecting stored
                    // preferences is not taken as a user edit that would mark the panel dirty.
                    _setOnFrequent.setSelected(_frequentTasks.contains(_table));
                    _setOnFrequent.addActionListener(CustomTablePanel.this);
                }
            });
        }
        else if (data instanceof NullElem)
        {
            // Shutdown the panel
            shutDown();
        }
        else
        {
            // Update the UI
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Update the title
                    _name.getDocument().removeDocumentListener(CustomTablePanel.this);
                    _name.setText(data.getChild("name").stringValue());
                    _name.getDocument().addDocumentListener(CustomTablePanel.this);

                    // Allow modifications since we have gotten some data
                    _name.setEnabled(true);

                    // Force the repaint
                    _name.revalidate();
                    _name.repaint();

                    // Update the columns
                    ElementIterator columns = ((ListElem) data.getChild("columns")).iterator();

                    // Remove the sort column list listener
                    _columnLists.removeListener(CustomTablePanel.this);
                    _sortList.removeActionListener(CustomTablePanel.this);

                    // Clear the data
                    ((DefaultListModel) _columnLists.getRightList().getModel()).removeAllElements();
                    ((SortedComboBoxModel) _sortList.getModel()).removeAllItems();

                    // Iterate through the new columns
                    while (columns.hasNext())
                    {
                        String column = columns.next().stringValue();
                        // ListItem equality compares both id and display name, so
                        // removeItemFromLeft matches the entry created by loadColumns only when
                        // displayName returns the same text.
                        ListItem item = new ListItem(column, displayName(column));

                        // Add it to the column list
                        _columnLists.addItemToRight(item);

                        // Remove it from the left list
                        _columnLists.removeItemFromLeft(item);

                        // Add it to the sort list
                        ((SortedComboBoxModel) _sortList.getModel()).addItem(item);
                    }

                    // Set the sort column
                    _sortColumn = data.getChild("sortColumn").stringValue();
                    // Selection works by equality, so a new ListItem with the same id and name
                    // selects the matching entry in the combo box.
                    _sortList.setSelectedItem(new ListItem(_sortColumn, displayName(_sortColumn)));

                    // Add the listeners back to the sort column list
                    _columnLists.addListener(CustomTablePanel.this);
                    _sortList.addActionListener(CustomTablePanel.this);

                    // Set the sort direction
                    _sortAscending = data.getChild("ascending").booleanValue();

                    // Remove the action listener so it won't trigger
                    _sortAscendingButton.removeActionListener(CustomTablePanel.this);
                    _sortDescendingButton.removeActionListener(CustomTablePanel.this);

                    if (_sortAscending)
                    {
                        _sortAscendingButton.setSelected(true);
                    }
                    else
                    {
                        _sortDescendingButton.setSelected(true);
                    }

                    // Add the action listener back in
                    _sortAscendingButton.addActionListener(CustomTablePanel.this);
                    _sortDescendingButton.addActionListener(CustomTablePanel.this);

                    // Enable the set on frequent task check box
                    _setOnFrequent.setEnabled(true);

                    // Disable the apply buttons
                    _undoButton.setEnabled(false);
                    _applyButton.setEnabled(false);

                    // This is not a visible dirty panel
                    eventOccurred(CustomTablePanel.this, new String(), 3);

                    CustomTablePanel.this.revalidate();
                    CustomTablePanel.this.repaint();
                }
            });
        }
    }

    /* Overridden from MVPanel                                                  */
    public boolean eventOccurred(Object listener, Object obj, int mode)
    {
        // The buttons change only when the parent accepts the event; mode 2 means dirty and ready
        // to apply.
        boolean result = super.eventOccurred(listener, obj, mode);

        if (result)
        {
            // Update the apply buttons
            if (mode == 2)
            {
                _applyButton.setEnabled(isComplete());
                _undoButton.setEnabled(true);
            }
        }
        return result;
    }

    /* Overridden from MVPanel                                                  */
    public String getTitle()
    {
        return _name.getText();
    }

    /* Overridden from DocumentListener                                         */
    public void insertUpdate(DocumentEvent evt)
    {
        changedUpdate(evt);
    }

    /* Overridden from MVPanel                                                  */
    public void refresh()
    {
        // Update the dirty panel status
        eventOccurred(this, new String(), 3);

        // Check to see if this was a new table
        if (_newtable)
        {
            // Send the shutdown event message
            eventOccurred(this, new String(), 1);
        }
        else
        {
            // A saved table is reloaded by disabling the panel and running initialize again on the
            // conduit thread; initialize enables the panel again only if loading succeeds.
            setEnabled(false);

            _conduit.post(new Runnable()
            {
                public void run()
                {
                    initialize();
                }
            });

            // Set the initial preference
            _setOnFrequent.setSelected(_frequentTasks.contains(_table));
        }
    }

    /* Overridden from DocumentListener                                         */
    public void removeUpdate(DocumentEvent evt)
    {
        changedUpdate(evt);
    }

    /* Enables or disables the panel and its controls                           */
    public void setEnabled(boolean value)
    {
        // Skipped when the state is unchanged, so repeated calls do not clear the undo and apply
        // buttons again.
        if (isEnabled() != value)
        {
            super.setEnabled(value);

            _name.setEnabled(value);

            _columnLists.setEnabled(value);
            _sortList.setEnabled(value);

            // Disable the undo and apply buttons for now
            _undoButton.setEnabled(false);
            _applyButton.setEnabled(false);
        }
    }

    /* Overridden from MVPanel                                                  */
    public void shutDown()
    {
        super.shutDown();

        // Remove the observers
        RemoveObserverAdapter remove = new RemoveObserverAdapter();

        // Only saved tables have an observer on the global data to remove.
        if (!_newtable)
        {
            try
            {
                // A NullPointerException is swallowed because shutDown can run before initialize
                // has set the data object names.
                _conduit.removeObserver(_globalData, "MarkVision.CustomTables." + _table, this, remove);
            }
            catch (NullPointerException e)
            {}
        }

        // Stop watching the user preferences
        try
        {
            _conduit.removeObserver(_userData, "MarkVision.FrequentTasks", this, remove);
        }
        catch (NullPointerException e)
        {}
    }

    /* Overridden from MVPanel                                                  */
    public void synchronize(final SynchronizationListener listener)
    {
        // Disable the apply buttons
        _undoButton.setEnabled(false);
        _applyButton.setEnabled(false);

        // The messages include the name at the moment apply starts, even if the stored name is
        // later given a numeric suffix.
        final SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener,
                                                                          VisualProxy._labels.getString("ApplyingCustomTableChanges") + ": " +
                                                                          _name.getText(),
                                                                          VisualProxy._labels.getString("FinishedApplyingCustomTableChanges") + ": " +
                                                                          _name.getText(),
                                                                          VisualProxy._labels.getString("ErrorApplyingCustomTableChanges") + ": " +
                                                                          _name.getText());

        _conduit.post(new Runnable()
        {
            public void run()
            {
                // Check to see if this is a new table
                if (_newtable)
                {
                    // Indicate that we are calling the getData and putData method
                    monitor.incrementCalls();

                    try
                    {
                        // Get the next available unique reference
                        _table = getUniqueReference();

                        // This is no longer a new table
                        _newtable = false;

                        // Observe the table in case it changes
                        try
                        {
                            _conduit.addObserver(_globalData, "MarkVision.CustomTables." + _table,
                                                 CustomTablePanel.this);
                        }
                        catch (AddObserverException e)
                        {
                            // If the table cannot be observed, the panel is disabled because later
                            // changes to it would go unseen.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    setEnabled(false);
                                }
                            });
                        }

                        try
                        {
                            // Give privileges on the new table
                            _conduit.callMethod(_conduit.callRule("GetCurrentUser").stringValue(),
                                                "addPrivilege",
                                                new ListElem().add(_table).
                                                add(new MapElem()));
                        }
                        catch (RuleException e)
                        {}

                        // Now that this is a custom table we are ready to receive UI events
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                _undoButton.setText(VisualProxy._labels.getString("Undo"));

                                // Update the panel dirty status
                                eventOccurred(CustomTablePanel.this, _table, 1);

                                // Perform the synchronization
                                _conduit.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        onSynchronize(monitor);
                                    }
                                });
                            }
                        });
                    }
                    catch (MethodException e)
                    {
                        // Update the monitor with the error
                        monitor.methodFailed(e);

                        // We are done
                        monitor.finalCall();
                    }
                }
                else
                {
                    // The count is incremented before onSynchronize, which makes the matching
                    // finalCall.
                    monitor.incrementCalls();
                    onSynchronize(monitor);
                }
            }
        });

        eventOccurred(this, new String(), 3);
    }

    /* onSynchronize                                                            */
    /*                                                                          */
    /* Performs the synchronization required by this panel.                     */
    protected void onSynchronize(SynchronizationMonitor monitor)
    {
        String name = _name.getText();

        try
        {
            Element customTables = _conduit.callMethod(_globalData, "getData",
                                                       new ListElem().add("MarkVision").
                                                       add("CustomTables"));

            // Suffixes start at 2, so a clash on "Sales" is tried as "Sales (2)", then "Sales
            // (3)", always built from the original text and never from an earlier suffixed name.
            int count = 2;
            int i = 0;
            String temp = _name.getText();

            // Check to make sure this name is unique
            while (i == 0)
            {
                // Each pass scans all tables again; the loop ends only after a full pass finds no
                // other table with the candidate name.
                Enumeration tables = null;

                i = 1;
                tables = customTables.getChildNames();

                while (tables.hasMoreElements() && i != 0)
                {
                    String reference = (String) tables.nextElement();

                    // A saved table skips its own entry so keeping the same name is not counted as
                    // a clash. At this point _newtable is always false, because synchronize clears
                    // it before posting onSynchronize.
                    if (_newtable || !reference.equals(_table))
                    {
                        // A clash sets i to 0, which ends this inner loop and makes the outer loop
                        // try the next suffix.
                        if (name.equals(customTables.getChild(reference).getChild("name").stringValue()))
                        {
                            // The name was not unique
                            i = 0;
                        }
                        else
                        {
                            i = 1;
                        }
                    }
                }

                if (i == 0)
                {
                    // Update the temp name
                    name = temp + " (" + count + ")";
                }

                // Try another
                count++;
            }
        }
        catch (MethodException e)
        {}

        // Save the table
        MapElem newTable = new MapElem();

        // Add the table name
        newTable.addChild("name", new StringElem(name));

        // Store the sort direction
        _sortAscending = _sortAscendingButton.isSelected();

        // Get the columns
        Enumeration list = _columnLists.getRightListContents().elements();
        ListElem columns = new ListElem();

        // Iterate through them
        while (list.hasMoreElements())
        {
            // Stores column ids in the order of the in-use list, which is also the order in which
            // event restores them.
            columns.add(new StringElem(((ListItem) list.nextElement()).getId()));
        }

        // Add the columns
        newTable.addChild("columns", columns);

        // Add the sort column and ascending directions
        newTable.addChild("sortColumn", new StringElem(_sortColumn));
        newTable.addChild("ascending", new BooleanElem(_sortAscending));

        // Indicate that we are calling the getData and putData method
        monitor.incrementCalls();

        // The put calls take the monitor, so each reports its result to it; the incrementCalls
        // above counts this write.
        _conduit.callMethod(_globalData, "putData",
                            new ListElem().add("MarkVision").
                            add("CustomTables." + _table).
                            add(newTable), monitor);

        // Get the frequent tasks
        ListElem frequentTasks = new ListElem();

        // Update the frequent tasks list
        if (_setOnFrequent.isSelected())
        {
            // If it is not already in the list add it
            if (!_frequentTasks.contains(_table))
            {
                // The shared vector is updated first so it matches what is written back to the
                // user data.
                _frequentTasks.addElement(_table);
            }
        }
        else
        {
            // If it is in the list, remove it
            if (_frequentTasks.contains(_table))
            {
                _frequentTasks.removeElement(_table);
            }
        }

        // Build the list of frequent tasks
        for (Enumeration i = _frequentTasks.elements(); i.hasMoreElements();)
        {
            frequentTasks.add(i.nextElement());
        }

        _conduit.callMethod(_userData, "putData",
                            new ListElem().add("MarkVision").
                            add("FrequentTasks").add(frequentTasks), monitor);

        // Make the data complete
        monitor.finalCall();
    }

    /* Overridden from DocumentListener                                         */
    public void changedUpdate(DocumentEvent evt)
    {
        // Any edit to the name text is treated like a form action, so the apply button tracks
        // isComplete as the user types.
        actionPerformed(null);
    }

    /* onSortSelection                                                          */
    /*                                                                          */
    /* Called when a selection is made from the sort list.                      */
    protected void onSortSelection()
    {
        if (isComplete())
        {
            // Let the parent know that we are dirty and can synchronize
            eventOccurred(this, new String(), 2);
        }

        // Set the sort column
        try
        {
            // With no selection the cast item is null and the exception is ignored, which leaves
            // _sortColumn unchanged.
            _sortColumn = ((ListItem) _sortList.getSelectedItem()).getId();
        }
        catch (NullPointerException e)
        {}
    }

    /* Overridden from ActionListener                                           */
    public void actionPerformed(ActionEvent evt)
    {
        // If this is a valid form, setup the apply button
        boolean enable = isComplete();

        // Set the apply button
        _applyButton.setEnabled(enable);

        // Enable the undo button
        _undoButton.setEnabled(true);

        // Indicate which button is selected
        _sortAscending = _sortAscendingButton.isSelected();

        // Update the panel status
        eventOccurred(this, new String(), (enable) ? 2 : 3);
    }

    /* Overridden from OrderedListPickPanelListener                             */
    public void itemAdded(ListPickPanel panel, Object item)
    {
        ((SortedComboBoxModel) _sortList.getModel()).addItem(item);

        // If there wasn't a selection make one
        if (_sortList.getSelectedIndex() == -1)
        {
            // The first column added becomes the default sort column when nothing was selected.
            _sortList.setSelectedIndex(0);

            // Update the sort column value
            _sortColumn = ((ListItem) _sortList.getItemAt(0)).getId();
        }

        // Enable synchronization
        if (isComplete())
        {
            // Let the parent know that we are dirty and can synchronize
            eventOccurred(this, new String(), 2);
        }
    }

    /* Overridden from OrderedListPickPanelListener                             */
    public void itemRemoved(ListPickPanel panel, Object item)
    {
        ((SortedComboBoxModel) _sortList.getModel()).removeItem(item);

        // Ensure a selection is made in the sort list
        if (_sortList.getItemCount() != 0)
        {
            // Check to see if the current selection is available
            boolean itemAvailable = false;

            // If the current sort column is still present the selection is kept; otherwise the
            // first remaining entry is selected.
            for (int i = 0; i < _sortList.getItemCount(); i++)
            {
                if (_sortColumn.equals(((ListItem) _sortList.getItemAt(i)).getId()))
                {
                    // Item is available
                    itemAvailable = true;
                    break;
                }
            }

            // If it was not available anymore, pick a new one
            if (!itemAvailable)
            {
                _sortList.setSelectedIndex(0);

                // Update the sort column value
                _sortColumn = ((ListItem) _sortList.getItemAt(0)).getId();
            }
        }
        else
        {
            // Empty the sort value
            _sortColumn = new String();
        }

        // Enable synchronization
        if (isComplete())
        {
            // Let the parent know that we are dirty and can synchronize
            eventOccurred(this, new String(), 2);
        }
    }

    public void itemReordered(OrderedListPickPanel panel, Object item)
    {
        // Enable synchronization
        if (isComplete())
        {
            // Let the parent know that we are dirty and can synchronize
            eventOccurred(this, new String(), 2);
        }
    }

    /* loadColumns                                                              */
    /*                                                                          */
    /* Loads the available columns.                                             */
    private void loadColumns()
    {
        // Update the UI
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Fill in the left list
                Enumeration columns = VisualProxy._core.getKeys("CustomTableColumns");

                // Empty the list before we start adding
                ((SortedListModel) _columnLists.getLeftList().getModel()).removeAllItems();

                while (columns.hasMoreElements())
                {
                    // Each key under "CustomTableColumns" maps to a column id, which becomes the
                    // ListItem id.
                    String column = VisualProxy._core.getValue("CustomTableColumns." +
                                                               (String) columns.nextElement());

                    ListItem item = new ListItem(column, displayName(column));

                    // Add it to the column list
                    _columnLists.addItemToLeft(item);
                }
            }
        });
    }

    /* displayName                                                              */
    /*                                                                          */
    /* Returns the display name for the specified column.                       */
    private String displayName(String column)
    {
        // Set the name to description
        if (column.length() == 0)
        {
            return new String();
        }

        String name = new String();

        // Add the category name
        String category = column;

        // The lookup tries the longest category prefix first and moves one dot segment back after
        // each miss: for "Device.category", "Device.category" is tried and then "Device". The
        // first label found is prefixed with ": ".
        while (category.length() > 0)
        {
            try
            {
                name += VisualProxy._labels.getStringWithException(
                            VisualProxy._core.getValue("AdvancedFilterPanel.categories." +
                                                       category)) + ": ";

                break;
            }
            catch (MissingResourceException e)
            {                                          
                // If there was a problem reduce the category length
                if (category.indexOf('.') != -1)
                {
                    category = category.substring(0, category.lastIndexOf('.'));
                }
                else
                {
                    // The column belongs to no category
                    category = "";
                }
            }
        }

        // Now add the name of the attribute
        try
        {
            // A missing attribute label is left out, so the name may hold only the category prefix
            // or be empty.
            name += VisualProxy._labels.getString(VisualProxy._charac.getValue(column));
        }
        catch (MissingResourceException e)
        {
            // Do not worry about it
        }

        return name;
    }

    /* getUniqueName                                                            */
    /*                                                                          */
    /* Returns a unique default name.                                           */
    private String getUniqueName()
    {
        String name = VisualProxy._labels.getString("CustomTableX");

        try
        {
            Element customTables = _conduit.callMethod(_globalData, "getData",
                                                       new ListElem().add("MarkVision").
                                                       add("CustomTables"));

            int count = 1;

            // Ensure that the new name is unique
            while (true)
            {
                boolean unique = true;
                Enumeration i;
                String tableName;

                // The "CustomTableX" pattern is filled with 1, 2, 3 and so on until no stored
                // table has that name.
                tableName = MessageFormat.format(name, String.valueOf(count));

                // Confirm the name
                for (i = customTables.getChildNames();
                     i.hasMoreElements() && unique; )
                {
                    unique = !tableName.equals(customTables.getChild((String) i.nextElement()).
                                               getChild("name").stringValue());
                }

                // Return the name if its unique
                if (unique)
                {
                    return tableName;
                }

                // Increment the count
                count++;
            }
        }
        catch (MethodException e)
        {
            // If existing tables cannot be read, number 1 is used without checking.
            return MessageFormat.format(name, String.valueOf(1));
        }
    }

    /* getUniqueReference                                                       */
    /*                                                                          */
    /* Returns a new unique reference for the custom table.                     */
    final String getUniqueReference() throws MethodException
    {
        int index;

        // Get the next index
        try
        {
            // A missing or unreadable counter starts the sequence at 1, so the first reference is
            // "CustomTable1".
            index = _conduit.callMethod(_globalData, "getData",
                                        new ListElem().add("MarkVision").add("NextCustomTableIndex")).intValue();
        }
        catch (MethodException e)
        {
            index = 1;
        }

        // Store the following index
        _conduit.callMethod(_globalData, "putData",
                            new ListElem().add("MarkVision").add("NextCustomTableIndex").
                            add(index + 1));

        return "CustomTable" + index;
    }

    /* constructor                                                              */
    public CustomTablePanel(OutputConduit conduit, Hashtable table)
    {
        // A Hashtable supplies the target table reference under the "Target" key.
        this(conduit, (String) table.get("Target"));
    }

    /* constructor                                                              */
    public CustomTablePanel(OutputConduit conduit)
    {
        this(conduit, "NewTable");
    }

    /* constructor                                                              */
    private CustomTablePanel(OutputConduit conduit, String table)
    {
        super(conduit);

        // Get the table id
        _table = table;
        // A target of "NewTable" or one prefixed "CopyOf" is treated as unsaved: no observer is
        // registered for it and a fresh reference is allocated on first apply. For
        // "CopyOfCustomTable3" the prefix is stripped below, so _table becomes "CustomTable3",
        // which is the source table read during initialize.
        _newtable = (_table.equals("NewTable") || _table.startsWith("CopyOf"));

        // Do some trimming on the table id
        if (_table.startsWith("CopyOf"))
        {
            _table = _table.substring("CopyOf".length());
        }

        // set the border
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout());

        // Add the name bar panel
        JPanel nameBar = new JPanel();
        nameBar.setLayout(new GridBagLayout());
        GridBagConstraints nameBarGB = new GridBagConstraints();
        nameBarGB.anchor = GridBagConstraints.NORTHWEST;
        nameBarGB.fill = GridBagConstraints.HORIZONTAL;
        nameBarGB.gridx = 0;
        nameBarGB.weightx = 0.0;
        nameBarGB.gridy = 0;
        nameBarGB.weighty = 0.0;
        nameBarGB.insets = new Insets(0, 3, 5, 2);

        // Add the name field
        nameBar.add(new JLabel(VisualProxy._labels.getString("Name")), nameBarGB);
        _name.getDocument().addDocumentListener(this);
        _name.getAccessibleContext().setAccessibleName("NameTextField");
        _name.setEnabled(false);
        nameBarGB.gridx++;
        nameBarGB.weightx = 1.0;
        nameBar.add(_name, nameBarGB);

        // Add the set on frequents tasks option
        _setOnFrequent = new JCheckBox(VisualProxy._labels.getString("FrequentTask"));
        _setOnFrequent.addActionListener(this);

        // Add in the frequent tasks check box
        nameBarGB.gridx++;
        nameBarGB.anchor = GridBagConstraints.NORTHEAST;
        nameBarGB.insets = new Insets(0, 0, 0, 0);
        nameBar.add(_setOnFrequent, nameBarGB);

        // Add the name bar
        add(nameBar, BorderLayout.NORTH);

        // Add the main panel
        JPanel main = new JPanel();
        main.setLayout(new GridBagLayout());

        _columnLists = new OrderedListPickPanel("", VisualProxy._labels.getString("AvailableColumns"),
	                                        VisualProxy._labels.getString("ColumnsInUse"),
	                                        11, "Help.TableAvailableColumns", "Help.TableColumnsInUse");
	_columnLists.addListener(this);

	// Put the column lists at the top
	GridBagConstraints mainGB = new GridBagConstraints();
	mainGB.anchor = GridBagConstraints.NORTHWEST;
	mainGB.fill = GridBagConstraints.BOTH;
	mainGB.gridx = 0;
	mainGB.gridy = 0;
	mainGB.weightx = 1.0;
	mainGB.weighty = 1.0;

        main.add(_columnLists, mainGB);

        // Create the sort panel
        JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new GridLayout(0, 1));

        JPanel sortLabelPanel = new JPanel();
        sortLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        // Add the label panel
        sortLabelPanel.add(new JLabel(VisualProxy._labels.getString("SortByColumn")));
        sortLabelPanel.add(new ChicletHelpButton(_sortList, "Help.TableSort"));
        sortPanel.add(sortLabelPanel);

        // Add the sort list
        JPanel sortListPanel = new JPanel();
        sortListPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        _sortList.getAccessibleContext().setAccessibleName("SortColumnList");
        _sortList.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
	        onSortSelection();
	    }
	});

	// Two listeners are attached: the first updates the sort column and the second handles the
	// button and dirty state.
	_sortList.addActionListener(this);
	sortListPanel.add(_sortList);
	sortPanel.add(sortListPanel);

	// Add the sort direction
	JPanel direction = new JPanel();
	direction.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
	ButtonGroup group = new ButtonGroup();
	_sortAscendingButton = new JRadioButton(VisualProxy._labels.getString("Ascending"));
	_sortAscendingButton.getAccessibleContext().setAccessibleName("SortAscendingButton");
	_sortAscendingButton.addActionListener(this);
	direction.add(_sortAscendingButton);
	group.add(_sortAscendingButton);

	_sortDescendingButton = new JRadioButton(VisualProxy._labels.getString("Descending"));
	_sortDescendingButton.getAccessibleContext().setAccessibleName("SortDescendingButton");
	_sortDescendingButton.addActionListener(this);
	direction.add(_sortDescendingButton);
	group.add(_sortDescendingButton);
	sortPanel.add(direction);

	// Add this to the bottom of the panel
        mainGB.anchor = GridBagConstraints.SOUTHEAST;
        mainGB.fill = GridBagConstraints.NONE;
        mainGB.gridy++;
	mainGB.weighty = 0.0;
	mainGB.insets = new Insets(5, 0, 0, 0);
	main.add(sortPanel, mainGB);

	// Add the main panel
        add(main, BorderLayout.CENTER);

        // Add the apply buttons at the bottom
        JPanel applyPanel = new JPanel();
        applyPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // For an unsaved table this button acts as Cancel; after the first apply its label changes
        // to Undo.
        _undoButton = new JButton(VisualProxy._labels.getString(_newtable ? "Cancel" : "Undo"));
        _undoButton.setEnabled(false);
        _undoButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                refresh();
            }
        });
        applyPanel.add(_undoButton);

        _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
        _applyButton.setEnabled(false);
        _applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                synchronize();
            }
        });
        applyPanel.add(_applyButton);

        applyPanel.add(new TipsButton("tips_custom_tables"));
        
        add(applyPanel, BorderLayout.SOUTH);
    }

    /*==================*/
    /*  Member Data     */
    /*==================*/
    static String LOADING_DISPLAY = VisualProxy._labels.getString("Loading...");

    String _globalData;
    String _userData;

    String _table;

    JTextField _name = new JTextField(15);

    OrderedListPickPanel _columnLists;
    JComboBox _sortList = new JComboBox(new SortedComboBoxModel());
    JRadioButton _sortAscendingButton;
    JRadioButton _sortDescendingButton;

    String _sortColumn = new String();
    boolean _sortAscending = true;

    JButton _undoButton;
    JButton _applyButton;
    boolean _newtable;

    // Frequent tasks data
    JCheckBox _setOnFrequent;
    Vector _frequentTasks = new Vector(10, 2);
}
