/*
 * Extends the database settings panel with a printer selection panel obtained from the conduit as
 * a VisualProxy. The database fields sit in _panel at the top and the printer panel fills the
 * centre; the printer panel starts disabled, and setEnabled enables it only while the database
 * name is not DISPLAY_NONE. initializePanel builds the fixed database-type row, and each
 * layoutPanel call replaces the driver-specific fields, using _panelFields to remember what to
 * remove next time. Printer panel events pass through eventOccurred, where event 0 records the
 * selected printers, and synchronize wraps the base synchronization in a monitor whose messages
 * name the service.
 */
package com.dranotia.clientui.database;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class DatabasePanelWithPS extends DatabasePanel
{
    /**
     * Also a JComponent, hence the casts wherever it is enabled, coloured or added.
     */
    VisualProxy _printerPanel;
    /**
     * Starts empty and changes only when super accepts an event of type 0.
     */
    String      _selectedPrinters = "";

    /**
     * Every action is reported as event 2 with an empty string as data.
     */
    public void actionPerformed(ActionEvent e)
    {
        eventOccurred(this, new String(), 2);
    }

    public boolean eventOccurred(Object source, Object data, int eventType)
    {
        // The base class decides whether the event is handled; a rejected event leaves
        // _selectedPrinters unchanged and returns false.
        if (super.eventOccurred(source, data, eventType))
        {
            // Event 0 carries the selected printers.
            if (eventType == 0)
                _selectedPrinters = (String)data;

            return true;
        }
        else
            return false;
    }

    /**
     * With enable true and DISPLAY_NONE selected, the base fields follow super but the printer
     * panel stays disabled.
     */
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        ((JComponent)_printerPanel).setEnabled(enable
                                               && !_databaseName
                                                       .equals(DISPLAY_NONE));
    }

    public void shutDown()
    {
        super.shutDown();
        _printerPanel.shutDown();
    }

    public void synchronize(SynchronizationListener l)
    {
        // The localized service name is the one argument formatted into the applying, finished and
        // error messages.
        Object temp[] = { VisualProxy._labels.getString(_service) };
        // The database panel's synchronization is the monitor's one call.
        SynchronizationMonitor monitor = new SynchronizationMonitor(this, l, MessageFormat
                .format(VisualProxy._labels.getString("ApplyingXChanges"),
                        temp), MessageFormat.format(VisualProxy._labels
                        .getString("FinishedApplyingXChanges"), temp),
                        MessageFormat.format(VisualProxy._labels
                                .getString("ErrorApplyingXChanges"), temp));
        monitor.incrementCalls();
        super.synchronize(monitor);
        // finalCall follows super.synchronize, so the monitor learns its count of one only after
        // that call has been issued.
        monitor.finalCall();
        eventOccurred(this, new String(),
                      3);
    }

    protected void initializePanel()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(10, 10, 10, 10), BorderFactory
                .createLineBorder(Color.darkGray)));

        // Create the panel.
        _panel = new JPanel();
        // Row 0 of this grid holds the database type label, field and help button; the driver
        // fields are added later by layoutPanel.
        _panel.setLayout(new GridBagLayout());
        _panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        _panel.setBackground(Color.white);

        // Create the constraints.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;

        // Add the database type
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.insets = new Insets(0, 0, 5, 5);
        _panel.add( new JLabel(VisualProxy._labels.getString("Database")),
                    constraints);

        constraints.gridx += 1;
        _panel.add(_dbType, constraints);

        _dbTypeHelp = new ChicletHelpButton(_dbType, "Help.Database");
        _dbTypeHelp.setBackground(Color.white);
        constraints.gridx += 1;
        constraints.weightx = 1;
        // weightx 1 on the help column takes the row's spare width.
        constraints.fill = GridBagConstraints.NONE;
        _panel.add(_dbTypeHelp, constraints);

        JLabel spacer = new JLabel("");
        constraints.gridy += 1;
        constraints.weighty = 1;
        _panel.add(spacer, constraints);
        // The spacer on row 1 is tracked in _panelFields, so the first layoutPanel removes it
        // before placing driver fields on that row.
        _panelFields.add(spacer);

        // Add the panel.
        add(_panel, BorderLayout.NORTH);
    }

    /**
     * constraints is reused across the four blocks, so any setting a block does not reset carries
     * over from an earlier block that ran; for example, when the URL block runs, the user id and
     * password fields inherit weighty 1 from it.
     */
    protected void layoutPanel()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;

        // Remove all the old fields.
        for (Enumeration elements = _panelFields.elements(); elements
                .hasMoreElements();)
            _panel.remove((JComponent)elements.nextElement());
        // Removing every tracked component first means a repeat call does not stack a second copy
        // of any field.
        _panelFields.removeAllElements();

        // Exit if there is no database driver.
        DatabaseDriver driver = (DatabaseDriver)_databaseDrivers
                .get(_databaseName);

        // An unknown database name leaves only the database-type row, since the old fields are
        // already gone.
        if (driver == null)
            return;

        JComponent button;

        // Add the url
        if (driver.hasUrl())
        {
            // Add the components.
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // The URL spans columns 1 to 3 of row 1, with its help button in column 4 and a wider
            // right inset separating it from the column 5 fields.
            constraints.gridy = 1;
            constraints.gridx = 0;
            constraints.weighty = 1;
            _panel.add(_urlLabel, constraints);

            constraints.gridx = 1;
            constraints.gridwidth = 3;
            _panel.add(_url, constraints);

            button = new ChicletHelpButton(_url, "Help.URL");
            button.setBackground(Color.white);
            constraints.gridx = 4;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(0, 0, 5, 15);
            _panel.add(button, constraints);

            // Add the components to the vector.
            _panelFields.add(_urlLabel);
            _panelFields.add(_url);
            _panelFields.add(button);
        }

        // Add the user id
        if (driver.hasUserid())
        {
            // Add the components.
            constraints.gridy = 0;
            // The user id goes on row 0 to the right of the database type, in columns 5 to 7.
            constraints.gridx = 5;
            constraints.insets = new Insets(0, 0, 5, 5);
            _panel.add(_userIdLabel, constraints);

            constraints.gridx = 6;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            _panel.add(_userId, constraints);

            button = new ChicletHelpButton(_userId, "Help.UserName");
            button.setBackground(Color.white);
            constraints.gridx = 7;
            constraints.fill = GridBagConstraints.NONE;
            _panel.add(button, constraints);

            // Add the components to the vector.
            _panelFields.add(_userIdLabel);
            _panelFields.add(_userId);
            _panelFields.add(button);
        }

        // Add the password
        if (driver.hasPassword())
        {
            // Add the components.
            constraints.gridy = 1;
            // The password sits under the user id on row 1, in columns 5 to 7.
            constraints.gridx = 5;
            constraints.weightx = 0;
            _panel.add(_passwordLabel, constraints);

            constraints.gridx = 6;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            _panel.add(_password, constraints);

            button = new ChicletHelpButton(_password, "Help.Password");
            button.setBackground(Color.white);
            constraints.gridx = 7;
            constraints.fill = GridBagConstraints.NONE;
            _panel.add(button, constraints);

            // Add the components to the vector.
            _panelFields.add(_passwordLabel);
            _panelFields.add(_password);
            _panelFields.add(button);
        }

        // Add the directory
        if (driver.hasDirectory())
        {
            // Add the components.
            constraints.gridx = 0;
            // The directory label is on row 2 and the directory itself on row 3, spanning columns
            // 0 and 1, with its help button in column 2.
            constraints.gridy = 2;
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.insets = new Insets(0, 0, 5, 5);
            _panel.add(_directoryLabel, constraints);
            _directoryLabel.setBackground(Color.white);

            constraints.gridy += 1;
            constraints.gridwidth = 2;
            _panel.add(_directory, constraints);
            _directory.setBackground(Color.white);

            button = new ChicletHelpButton(_directory, "Help.Directory");
            button.setBackground(Color.white);
            constraints.gridx = 2;
            constraints.weightx = 1;
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            _panel.add(button, constraints);

            // Add the components to the vector.
            _dbType.setNextFocusableComponent(_directory);
            // Tabbing out of the directory returns focus to the database type field.
            _directory.setNextFocusableComponent(_dbType);
            _dbType.setNextFocusableComponent(_dbTypeHelp);
            _panelFields.add(_directory);
            _panelFields.add(_directoryLabel);
            _panelFields.add(button);
        }
    }

    protected DatabasePanelWithPS(OutputConduit conduit, String service,
            String capability)
    {
        super(conduit, service);

        // Create the printer panel.
        HashMap parms = new HashMap(1);
        parms.put("Capability", capability);

        // For the JobAccounting service FolderSelection is passed as false, since new
        // Boolean("no") parses to false; every other service sends only Capability.
        if (service.equals("JobAccounting"))
            parms.put("FolderSelection", new Boolean("no"));
            
        // The proxy is requested by class name from the conduit, with the capability and, when
        // set, the folder selection flag as parameters.
        _printerPanel = _conduit.requestVisualProxy("clientui.database.PrinterSelectionPanel", parms);
        ((JComponent)_printerPanel).setBackground(Color.white);
        // Listen for the printer panel's events.
        _printerPanel.registerForEvent(0,
                                       this);
        _printerPanel.registerForEvent(2, this);
        _printerPanel.registerForEvent(4, this);
        _printerPanel.registerForEvent(5, this);
        _printerPanel.registerForEvent(6, this);
        _printerPanel.registerForEvent(7, this);
        _printerPanel.registerForEvent(8, this);
        _printerPanel.registerForEvent(11, this);
        _printerPanel.registerForEvent(12, this);
        ((JComponent)_printerPanel).setEnabled(false);

        // Add the panels.
        add((JComponent)_printerPanel, BorderLayout.CENTER);
    }
}
