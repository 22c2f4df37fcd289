/*
 * Manages one printer storage device through an OutputConduit: it shows the device's size and free
 * space, runs file and device actions (move, copy, rename, delete, format, optimize, lock,
 * unlock), and for disks edits the ports to buffer, the buffer partition size and billable job
 * accounting. The constructor builds every control disabled; initialize records the device's
 * capabilities as "Supported" client properties and queues refresh, which reads current values.
 * setEnabled recomputes every control from those flags, the lock button and _selectedFiles. Edits
 * set "Changed" properties, and synchronize writes the changed disk settings, then resets the
 * printer.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.LimitInputCharactersDocument;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPCheckBox;
import com.dranotia.util.PressedButtonModel;
import com.dranotia.util.StorageSize;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NumberElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel listens to three sources itself: actionPerformed is registered only on the job
 * accounting check box, stateChanged only on the buffer size slider, and itemStateChanged only on
 * the port combo boxes. The toolbar and Apply buttons use their own anonymous listeners. Each of
 * the three handlers marks its control "Changed", enables Apply and reports EVENT_DIRTY.
 */
public class StorageDevicePanel
	extends MVPanel
	implements ActionListener, ChangeListener, ItemListener
{
    /**
     * Toolbar icons, loaded once for the class by the static block below and shared by every panel
     * instance.
     */
    static ImageIcon MOVE_ICON;
    static ImageIcon COPY_ICON;
    static ImageIcon RENAME_ICON;
    static ImageIcon DELETE_ICON;
    static ImageIcon REFRESH_ICON;
    static ImageIcon LOCK_ICON;
    static ImageIcon UNLOCK_ICON;
    static ImageIcon FORMAT_ICON;
    static ImageIcon OPTIMIZE_ICON;
    static
    {
        // All icons load inside one try, so an IOException stops the block at the failing image:
        // that icon and every icon assigned after it stay null.
        try
        {
            MOVE_ICON     = new ImageIcon(ImageLoader.getImage("/graphics/storage/Move.gif"));
            COPY_ICON     = new ImageIcon(ImageLoader.getImage("/graphics/storage/Copy.gif"));
            RENAME_ICON   = new ImageIcon(ImageLoader.getImage("/graphics/storage/Rename.gif"));
            DELETE_ICON   = new ImageIcon(ImageLoader.getImage("/graphics/storage/Delete.gif"));
            REFRESH_ICON  = new ImageIcon(ImageLoader.getImage("/graphics/storage/Refresh.gif"));
            LOCK_ICON     = new ImageIcon(ImageLoader.getImage("/graphics/storage/Lock.gif"));
            UNLOCK_ICON   = new ImageIcon(ImageLoader.getImage("/graphics/storage/Unlock.gif"));
            FORMAT_ICON   = new ImageIcon(ImageLoader.getImage("/graphics/storage/Format.gif"));
            OPTIMIZE_ICON = new ImageIcon(ImageLoader.getImage("/graphics/storage/Optimize.gif"));
        }
        catch (IOException e) { System.err.println("Error loading storage device icons: " + e.getMessage()); }
    }

    /**
     * Device path prefix for every conduit query and method call, such as _target +
     * ".storageManagement.devices". It is also the target of the printer-wide calls: getName,
     * reset and the nvram variable calls.
     */
    String _target;
    /**
     * Storage device name as the printer reports it. Its prefix selects the kind of panel: names
     * starting with "Disk" get the buffering and job accounting controls, and names starting with
     * "Flash" get the optimize button.
     */
    String _device;
    /**
     * Localized device title, used in the border and in every status and error message.
     */
    String _deviceName;
    /**
     * Names of all storage devices on the printer, this one included, read as Strings. More than
     * one entry makes copy and move available, and selectTargetDevice picks their destination from
     * this list.
     */
    LinkedList _allDevices;

    JLabel          _totalLabel, _freeLabel, _filesLabel;
    /**
     * File table of this device. Its selections arrive through eventOccurred; setEnabled and
     * shutDown check it for null before use.
     */
    VisualProxy     _storageDeviceTable;

    MVPButton       _refreshButton, _moveButton, _copyButton, _renameButton, _deleteButton, _formatButton, _optimizeButton, _lockButton, _unlockButton;
    JSlider         _bufferSizeSlider;
    JPanel          _bufferPortsPanel;
    /**
     * Port combo boxes keyed by translated port label, filled by initialize.
     */
    HashMap         _comboHolder;
    /**
     * Raw port name as the printer reports it, mapped to its translated label, which is the key
     * into _comboHolder. The raw name is what setPortBuffering receives and what
     * getBufferingSummary lists.
     */
    HashMap         _ports;
    MVPButton       _bufferApplyButton;
    MVPCheckBox     _enableJobAccounting;
    /**
     * Selected file names joined by ";", which every tokenizer splits on, or empty when nothing is
     * selected. Copy, move and delete read it inside their posted tasks, so they use the value it
     * has when the task runs.
     */
    String          _selectedFiles;
    
    /**
     * Constructor.
     *
     * This panel manages a single storage device.
     *
     * @param conduit The conduit this is associated with.
     * @param parms Holds the following parameters needed for configuring this panel.
     *      <ul>
     *      <li>Target - Device path</li>
     *      <li>StorageDevice - The storage device to manage</li>
     *      <li>StorageDevices - The list of all storage devices</li>
     *      </ul>
     */
    public StorageDevicePanel(OutputConduit conduit, HashMap parms)
    {
        super(conduit);
        // Size and free space show "--" until refresh has read the device.
        _totalLabel = new JLabel(VisualProxy._labels.getString("Size") + ": --");
        _freeLabel = new JLabel(VisualProxy._labels.getString("Free") + ": --", JLabel.CENTER);
        _filesLabel = new JLabel(VisualProxy._labels.getString("Files") + ": --", JLabel.RIGHT);
        _selectedFiles = "";
        _refreshButton = new MVPButton(REFRESH_ICON, "StorageDeviceRefresh");
        _moveButton = new MVPButton(MOVE_ICON, "StorageDeviceMove");
        _copyButton = new MVPButton(COPY_ICON, "StorageDeviceCopy");
        _renameButton = new MVPButton(RENAME_ICON, "StorageDeviceRename");
        _deleteButton = new MVPButton(DELETE_ICON, "StorageDeviceDelete");
        _formatButton = new MVPButton(FORMAT_ICON, "StorageDeviceFormat");
        _lockButton = new MVPButton(LOCK_ICON, "StorageDeviceLock");
        _unlockButton = new MVPButton(UNLOCK_ICON, "StorageDeviceUnlock");
        // Both maps are filled by initialize; the capacity of 5 is only a starting size.
        _comboHolder = new HashMap(5);
        _ports = new HashMap(5);

        // The input parameters...
        _target = (String) parms.get("Target");
        _device = (String) parms.get("StorageDevice");
        // Any name starting with "Flash" shares the "FlashMemory" label, and other names are
        // looked up as they are. For example, "Flash2" shows the FlashMemory text and "Disk" shows
        // the text stored under "Disk".
        _deviceName = VisualProxy._labels.getString(((_device.startsWith("Flash"))? "FlashMemory" : _device));
        _allDevices = (LinkedList) parms.get("StorageDevices");

        // The Storage Panel
        setLayout(new BorderLayout());
        // The title sits in an empty border that is wrapped around a gray line border.
        setBorder(
            BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                _deviceName),
            BorderFactory.createLineBorder(Color.gray)));
        setBackground(Color.white);

        //////////////////////////////////////////////////////////////////////
        // The North (Stats & Toolbar)
        //////////////////////////////////////////////////////////////////////

        JPanel tmpPanel, northPanel = new JPanel();
        // Two rows: the size, free and files labels first, then the toolbar.
        northPanel.setLayout(new GridLayout(2,1));
        northPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        northPanel.setBackground(Color.white);

        // Statistics Panel
        tmpPanel = new JPanel();
        tmpPanel.setLayout(new GridLayout(1,3));
        tmpPanel.setBackground(Color.white);
        tmpPanel.add(_totalLabel);
        tmpPanel.add(_freeLabel);
        tmpPanel.add(_filesLabel);
        northPanel.add(tmpPanel);

        // ToolBar
        JToolBar toolbar = new JToolBar();
        toolbar.setBackground(Color.white);
        toolbar.setBorderPainted(false);
        toolbar.setFloatable(false);

        // Every toolbar button starts disabled, and setEnabled turns the buttons on once refresh
        // has read the device. Each button is fixed at 24 by 24 through its preferred and maximum
        // sizes.
        _moveButton.setEnabled(false);
        _moveButton.setPreferredSize(new Dimension(24, 24));
        _moveButton.setMaximumSize(new Dimension(24, 24));
        // Each file button calls its on... method directly on the event dispatch thread. These
        // methods post their device work to the conduit.
        _moveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { onMove(); }
        });
        toolbar.add(_moveButton);

        _copyButton.setEnabled(false);
        _copyButton.setPreferredSize(new Dimension(24, 24));
        _copyButton.setMaximumSize(new Dimension(24, 24));
        _copyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { onCopy(); }
        });
        toolbar.add(_copyButton);

        _renameButton.setEnabled(false);
        _renameButton.setPreferredSize(new Dimension(24, 24));
        _renameButton.setMaximumSize(new Dimension(24, 24));
        _renameButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { onRename(); }
        });
        toolbar.add(_renameButton);

        _deleteButton.setEnabled(false);
        _deleteButton.setPreferredSize(new Dimension(24, 24));
        _deleteButton.setMaximumSize(new Dimension(24, 24));
        _deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { onDelete(); }
        });
        toolbar.add(_deleteButton);

        toolbar.addSeparator();

        // Unlike the plain refresh that follows every other action, the toolbar refresh goes
        // through refresh(true), which drops the device's file cache first.
        _refreshButton.setEnabled(false);
        _refreshButton.setPreferredSize(new Dimension(24, 24));
        _refreshButton.setMaximumSize(new Dimension(24, 24));
        _refreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { refresh(true); }
        });
        toolbar.add(_refreshButton);

        _formatButton.setEnabled(false);
        _formatButton.setPreferredSize(new Dimension(24, 24));
        _formatButton.setMaximumSize(new Dimension(24, 24));
        _formatButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { onFormat(); }
        });
        toolbar.add(_formatButton);

        // The optimize button is built only for Flash devices; for any other device
        // _optimizeButton stays null. setEnabled touches it only in its Flash branch, and
        // initialize touches it only in its non-Disk branch.
        if (_device.startsWith("Flash"))
        {
            _optimizeButton = new MVPButton(OPTIMIZE_ICON, "StorageDeviceOptimize");
            _optimizeButton.setEnabled(false);
            _optimizeButton.setPreferredSize(new Dimension(24, 24));
            _optimizeButton.setMaximumSize(new Dimension(24, 24));
            _optimizeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                    { onOptimize(); }
            });
            toolbar.add(_optimizeButton);
        }

        // Lock and unlock share a ButtonGroup, so selecting one deselects the other.
        // _lockButton.isSelected() is the panel's test for a locked device: refresh selects it
        // when a write password is set, and setEnabled and eventOccurred then keep the file
        // actions off.
        ButtonGroup bg = new ButtonGroup();
        toolbar.addSeparator();

        _lockButton.setModel(new PressedButtonModel());
        _lockButton.setEnabled(false);
        _lockButton.setToolTipText(VisualProxy._labels.getString("Lock"));
        _lockButton.setPreferredSize(new Dimension(24, 24));
        _lockButton.setMaximumSize(new Dimension(24, 24));
        _lockButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { onLock(); }
        });
        bg.add(_lockButton);
        toolbar.add(_lockButton);

        _unlockButton.setModel(new PressedButtonModel());
        _unlockButton.setEnabled(false);
        _unlockButton.setToolTipText(VisualProxy._labels.getString("Unlock"));
        _unlockButton.setPreferredSize(new Dimension(24, 24));
        _unlockButton.setMaximumSize(new Dimension(24, 24));
        _unlockButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
                { onUnlock(); }
        });
        bg.add(_unlockButton);
        toolbar.add(_unlockButton);

        northPanel.add(toolbar);
        add(northPanel, BorderLayout.NORTH);

        //////////////////////////////////////////////////////////////////////
        // The South (Managed Disk Only)
        //////////////////////////////////////////////////////////////////////

        if (_device.startsWith("Disk"))
        {
            // The south area, with buffering and job accounting, is built only for names starting
            // with "Disk". For every other device the slider, ports panel, check box and Apply
            // button stay null.
            JPanel southPanel = new JPanel(new GridBagLayout());
            southPanel.setBackground(Color.white);
            southPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
            GridBagConstraints c = new GridBagConstraints();
            // Grid layout: the ports list is at column 0, row 0; the slider is at column 1,
            // spanning two columns; the check box is on row 1, spanning two columns; Apply is at
            // column 2, row 1.
            c.anchor = GridBagConstraints.NORTHWEST;

            // Ports
            _bufferPortsPanel = new JPanel(new GridBagLayout());
            _bufferPortsPanel.setBackground(Color.white);
            _bufferPortsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
            tmpPanel = new JPanel();
            tmpPanel.setLayout(new BorderLayout());
            tmpPanel.setBackground(Color.white);
            tmpPanel.add(new JLabel(VisualProxy._labels.getString("PortsToBuffer")), BorderLayout.NORTH);
            tmpPanel.add(new InnerScrollPane(_bufferPortsPanel, true), BorderLayout.CENTER);
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(0, 0, 5, 10);
            southPanel.add(tmpPanel, c);

            // Buffer
            _bufferSizeSlider = new JSlider(0, 100, 0);
            _bufferSizeSlider.setBackground(Color.white);
            _bufferSizeSlider.setEnabled(false);
            _bufferSizeSlider.createStandardLabels(50);
            _bufferSizeSlider.setPaintLabels(true);
            _bufferSizeSlider.setPaintTicks(true);
            // With labels already painted and no label table yet, setMajorTickSpacing installs
            // standard labels every 25, at 0, 25, 50, 75 and 100. The next two lines replace the
            // end labels with "0%" and "100%", and setLabelTable re-installs the edited table so
            // that the slider picks up the change.
            _bufferSizeSlider.setMajorTickSpacing(25);
            _bufferSizeSlider.setMinorTickSpacing(5);
            _bufferSizeSlider.getLabelTable().put(new Integer(0), new JLabel("0%", JLabel.CENTER));
            _bufferSizeSlider.getLabelTable().put(new Integer(100), new JLabel("100%", JLabel.CENTER));
            _bufferSizeSlider.setLabelTable(_bufferSizeSlider.getLabelTable());
            _bufferSizeSlider.setToolTipText(VisualProxy._labels.getString("DiskBufferPercentageTip"));
            // Setting the minimum size to the preferred size keeps the grid from shrinking the
            // slider below it.
            _bufferSizeSlider.setMinimumSize(_bufferSizeSlider.getPreferredSize());
            // Registered here; refresh removes and re-adds it around loading the device value.
            _bufferSizeSlider.addChangeListener(this);
            tmpPanel = new JPanel();
            tmpPanel.setLayout(new BorderLayout());
            tmpPanel.setBackground(Color.white);
            tmpPanel.add(new JLabel(VisualProxy._labels.getString("DiskBuffer")), BorderLayout.NORTH);
            tmpPanel.add(_bufferSizeSlider, BorderLayout.CENTER);
            c.weightx = 1.0;
            c.gridwidth = 2;
            c.gridx++;
            southPanel.add(tmpPanel, c);

            // Enable job accounting
            _enableJobAccounting = new MVPCheckBox("EnableBillableJA");
            _enableJobAccounting.setBackground(Color.white);
            _enableJobAccounting.setEnabled(false);
            _enableJobAccounting.addActionListener(this);
            c.gridy++;
            c.weighty = 1.0;
            c.gridx = 0;
            c.gridwidth = 2;
            southPanel.add(_enableJobAccounting, c);

            // Apply button
            _bufferApplyButton = new MVPButton("Apply", 4);
            _bufferApplyButton.setEnabled(false);
            _bufferApplyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                    { synchronize(); }
            });
            // Apply takes the lower right cell and hugs its south-east corner.
            c.insets = new Insets(5, 5, 0, 0);
            c.anchor = GridBagConstraints.SOUTHEAST;
            c.gridwidth = 1;
            c.gridx = 2;
            southPanel.add(_bufferApplyButton, c);

            add(southPanel, BorderLayout.SOUTH);
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    // Event Handlers
    //////////////////////////////////////////////////////////////////////

    /**
     * Event handler for the job accounting check box.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Every click enables Apply and marks the box "Changed", even a click that returns it to
        // the value loaded from the device. Checking job accounting disables Format and unchecking
        // enables it, the same rule that setEnabled applies.
        _bufferApplyButton.setEnabled(true);
        _enableJobAccounting.putClientProperty("Changed", new Boolean(true));
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
        if (_enableJobAccounting.isSelected())
            _formatButton.setEnabled(false);
        else
            _formatButton.setEnabled(true);
    }

    /**
     * Event handler for the storage device table.
     *
     * @param source The event source.
     * @param data Data for the event.
     * @param type The type of event received.
     * @return True if the event was processed, false otherwise.
     */
    public boolean eventOccurred(Object source, Object data, int type)
    {
        // Only selection events from the file table are handled here. Every other event goes to
        // the superclass, including the EVENT_SELECTION with "" that the actions send with this
        // panel as source. data is the new ";"-joined file list.
        if (type == MVEventListener.EVENT_SELECTION && source == _storageDeviceTable)
        {
            _selectedFiles = (String) data;
            // Example: "a.prn;b.prn" on an unlocked device with two devices listed enables move,
            // copy, rename and delete. With only one device listed, copy lacks "Supported", so
            // only rename and delete are enabled.
            boolean selected = !_lockButton.isSelected() && _selectedFiles.length() > 0;
            // The localized "None" text counts as no selection, even though it is not empty.
            if (_selectedFiles.equals(VisualProxy._labels.getString("None")))
                selected = false;
            // Move and copy both depend on the copy button's "Supported" flag, which initialize
            // sets when more than one device exists.
            _moveButton.setEnabled(selected && _copyButton.getClientProperty("Supported") != null);
            _copyButton.setEnabled(selected && _copyButton.getClientProperty("Supported") != null);
            _renameButton.setEnabled(selected);
            _deleteButton.setEnabled(selected);
            return true;
        }
        return super.eventOccurred(source, data, type);
    }
    
    /**
     * Initializes the GUI.
     */
    public void initialize()
    {
        // Each capability is read in its own try, so a failed query affects only that capability.
        if (_device.startsWith("Disk"))
        {
            // Supports locking?
            try
            {
                // Locking is offered unless the device reports disableLock as true. If the value
                // cannot be read at all, locking is still marked supported.
                if (!_conduit.getData(_target + ".capabilities.storageManagement.Disk.disableLock").booleanValue())
                    _lockButton.putClientProperty("Supported", new Boolean(true));
            }
            catch (GetDataException e) { _lockButton.putClientProperty("Supported", new Boolean(true)); }

            // Supports basic buffering?
            try
            {
                // Port buffering needs basicJobBuffering to be true. The slider is marked
                // supported only inside this branch, when jobBufferingVersion is 1, so slider
                // support never comes without port support. A GetDataException partway through
                // keeps whatever was already set: the ports panel stays "Supported" even if the
                // port list or the version read fails.
                if (_conduit.getData(_target + ".capabilities.storageManagement.Disk.basicJobBuffering").booleanValue())
                {
                    _bufferPortsPanel.putClientProperty("Supported", new Boolean(true));
                    Vector ports = new Vector(3, 3);
                    // Each element of physicalPorts.id supplies one port through its "name" child.
                    // The Vector holds translated labels in the order the printer lists the ports.
                    for (ElementIterator itr = _conduit.getData(_target + ".configuration.physicalPorts.id").iterator(); itr.hasNext();)
    		        {
                        Element item = itr.next();
                        String portName = item.getChild("name").stringValue();
                        // Ports whose name contains "Internal" get no combo box, and synchronize
                        // never writes them.
                        if (portName.indexOf("Internal") == -1)
                        {
							// The translated label goes into the Vector for the combo rows and
							// into _ports for lookups from the raw name. If two raw names
							// translate to the same label, the later combo box replaces the
							// earlier one in _comboHolder, and both raw names then resolve to it.
							String translated = VisualProxy._labels.getString(portName);
							ports.addElement(translated);
                            _ports.put(portName, translated);
                        }
    		        }
	
		            // With no external ports the panel stays empty, although it is still marked
		            // "Supported".
		            if (ports.size() > 0)
                    {
						GridBagConstraints c = new GridBagConstraints();
						c.anchor = GridBagConstraints.NORTHWEST;
						c.weightx = 0.0;
						c.weighty = 0.0;
						c.gridx = 0;
						c.gridy = 0;
						// These choices are the literal strings that synchronize sends to
						// setPortBuffering and that refresh matches against the buffering summary.
						Object[] list = {"Yes", "No", "Auto"};
                        c.insets = new Insets(0, 0, 5, 10);
						// One row per port, with the combo box in column 0 and the label in column
						// 1.
						for (int i = 0; i < ports.size(); i++)
                        {
							JComboBox combo = new JComboBox(list);
                            combo.setFont(_bufferPortsPanel.getFont());
							String label = (String) ports.elementAt(i);
                            _comboHolder.put(label, combo);
							_bufferPortsPanel.add(combo, c);
							c.gridx++;
							_bufferPortsPanel.add(new JLabel(label), c);
							c.gridx = 0;
							c.gridy++;
					    }
                    }

                    // Supports advanced buffering?
                    if (_conduit.getData(_target + ".capabilities.storageManagement.Disk.jobBufferingVersion").intValue() == 1)
                        _bufferSizeSlider.putClientProperty("Supported", new Boolean(true));
                }
            }
            catch (GetDataException e) { /* Do nothing. */ }

            // Supports job accounting?
            try
            {
                // Support only makes the check box available; refresh reads its value.
                if (_conduit.getData(_target + ".capabilities.storageManagement.Disk.jobAccounting").booleanValue())
                    _enableJobAccounting.putClientProperty("Supported", new Boolean(true));
            }
            catch (GetDataException e) { /* Do nothing. */ }
        }
        else
        {
            // Supports locking?
            try
            {
                // The same rule as for disks, read from the Flash capability path.
                if (!_conduit.getData(_target + ".capabilities.storageManagement.Flash.disableLock").booleanValue())
                    _lockButton.putClientProperty("Supported", new Boolean(true));
            }
            catch (GetDataException e) { _lockButton.putClientProperty("Supported", new Boolean(true)); }

            // Supports flash optimization?
            try
            {
                // The optimize button is enabled on the event dispatch thread as soon as support
                // is found. That update is queued ahead of the first refresh, which then switches
                // the button off and on again through setEnabled.
                if (_conduit.getData(_target + ".capabilities.storageManagement.Flash.optimize").booleanValue())
                {
                    _optimizeButton.putClientProperty("Supported", new Boolean(true));
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                            { _optimizeButton.setEnabled(true); }
                    });
                }
            }
            catch (GetDataException e) { /* Do nothing. */ }
        }

        // Supports copy?
        if (_allDevices.size() > 1)
            _copyButton.putClientProperty("Supported", new Boolean(true));
    
        // Copy and move need a second device to send files to. The first refresh is queued on the
        // event dispatch thread after any Swing update queued above.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
                { refresh(); }
        });
    }

    /**
     * Public interface to refresh the contents of this panel.
     */
    public void refresh()
    {
        // The panel stays disabled while the device is queried. setEnabled(true) is queued once
        // the queries in the try block have finished or one of them has failed.
        setEnabled(false);
        // The device reads run inside this posted task. Each Swing update they lead to is queued
        // with invokeLater, so the updates run in the order they are queued here.
        _conduit.post(new Runnable() {
        public void run() {
        try
        {
            // Get the size & free space.
            final StorageSize total = new StorageSize(_conduit.getData(_target + ".configuration.options.name." + _device + ".size").numberValue().longValue(), 2, 1.0);
            final StorageSize free = new StorageSize(_conduit.getData(_target + ".configuration.options.name." + _device + ".freeSpace").numberValue().longValue(), 1, 1.0);
            // The labels are set on the event dispatch thread from the final values captured
            // above.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    _totalLabel.setText(VisualProxy._labels.getString("Size") + ": " + total);
                    _freeLabel.setText(VisualProxy._labels.getString("Free") + ": " + free);
                }
            });

            // The lock state is read only when locking is supported. Otherwise the lock button
            // stays unselected, and the device counts as unlocked everywhere in the panel.
            if (_lockButton.getClientProperty("Supported") != null)
            {
                // Is the disk password protected?
                final boolean protect = _conduit.callMethod(_target + ".storageManagement.devices", "isPasswordSet", new ListElem().add(_device).add("write")).booleanValue();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // A write password means the device is locked: lock is selected and
                        // disabled and unlock is enabled. The setEnabled(true) queued at the end
                        // of this task runs later and sets both buttons' enabled state again.
                        _unlockButton.setSelected(!protect);
                        _lockButton.setSelected(protect);
                        _lockButton.setEnabled(!protect);
                        _unlockButton.setEnabled(protect);
                    }
                });
            }

            // Buffering and job accounting values are read only for disks.
            if (_device.startsWith("Disk"))
            {
                if (_bufferPortsPanel.getClientProperty("Supported") != null)
                {
                    // What ports should we buffer?
                    Element summary = _conduit.callMethod(_target + ".storageManagement.devices", "getBufferingSummary");
                    // The summary's "ports" child has one child per raw port name, each with an
                    // "isBufferedAfterNextPor" string value. Names with no combo box are skipped.
                    Element ports = summary.getChild("ports");
                    LinkedList selected = new LinkedList();
                    Enumeration keys = ports.getChildNames();
                    while (keys.hasMoreElements())
                    {
                        String key = (String) keys.nextElement();
                        String value = ports.getChild(key).getChild("isBufferedAfterNextPor").stringValue();
                        // Summary keys are raw port names. The combo is found through the
                        // translated label in _ports, and ports without a combo are skipped.
                        JComboBox cBox = (JComboBox) _comboHolder.get(_ports.get(key));
                        if (cBox == null)
                            continue;
                        // The combo box is not editable, so a value other than Yes, No or Auto
                        // leaves its current selection unchanged.
                        cBox.setSelectedItem(value);
                        // The item listener is attached only after the loaded value has been set,
                        // so the first load does not mark the ports changed.
                        cBox.addItemListener(StorageDevicePanel.this);
                    }
                    // Clearing "Changed" here discards any mark made while loading, including one
                    // fired by a listener attached during an earlier refresh. This line runs
                    // inside the conduit task, not through invokeLater.
                    _bufferPortsPanel.putClientProperty("Changed", null);

                    // What percentage of the disk is being utilized for buffering?
                    if (_bufferSizeSlider.getClientProperty("Supported") != null)
                    {
                        // bufferPartitionSize comes from the same summary and is used directly as
                        // the slider percentage.
                        final int percentage = summary.getChild("bufferPartitionSize").intValue();
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // The listener is removed around setValue so a value that came
                                // from the device is not marked as "Changed".
                                _bufferSizeSlider.removeChangeListener(StorageDevicePanel.this);
                                _bufferSizeSlider.setValue(percentage);
                                _bufferSizeSlider.addChangeListener(StorageDevicePanel.this);
                                // On a locked device the slider stays disabled.
                                _bufferSizeSlider.setEnabled(!_lockButton.isSelected());
                            }
                        });
                    }
                    else
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            { _bufferSizeSlider.setEnabled(false); }
                        });
                }
                // The job accounting state is read from the printer's nvram.jobAccountingFromDisk
                // variable through getVariable.
                if (_enableJobAccounting.getClientProperty("Supported") != null)
                {
                    final boolean jobAccounting = _conduit.callMethod(_target, "getVariable", new ListElem().add("nvram.jobAccountingFromDisk")).getChild("nvram.jobAccountingFromDisk").booleanValue();
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            _enableJobAccounting.setSelected(jobAccounting);
                        }
                    });
                }
            }
            // Queued last, so it runs after every update above and recomputes each control from
            // the state those updates leave.
            SwingUtilities.invokeLater(new Runnable()
                { public void run()
                    { setEnabled(true); } });
        }
        catch (OutputConduitException e)
        {
            // Any conduit failure stops the remaining reads and reports one error that names the
            // device. The panel is still re-enabled.
            eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("Error") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
            SwingUtilities.invokeLater(new Runnable()
                { public void run()
                    { setEnabled(true); } });
        }
        }});
        // The file listing and its table (LoadFileListing) are read after the device data;
        // the new table starts with no file selected.
        _selectedFiles = "";
        // The file listing is a separate task, posted after the device task. _selectedFiles is
        // cleared first on the calling thread, so move, copy, rename and delete stay off until a
        // new selection arrives.
        _conduit.post(new LoadFileListing(this, false));
        // EVENT_CLEAN is sent, and handled by the superclass, as soon as both tasks are posted and
        // before either has finished.
        eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
    }

    /**
     * StorageDevices asks for "Table" when files were copied or moved here from another device.
     */
    public void refresh(Object params)
    {
        // The argument is ignored; this call does the same full refresh.
        refresh();
    }

    /**
     * Utility method to enable/disable all the appropriate components.
     *
     * @param enable  Enable if true, disable otherwise.
     */
    public void setEnabled(boolean enable)
    {
        // This is the one place that derives every control's state. It is called with false at the
        // start of each action and with true at the end of refresh, so a state set directly
        // elsewhere lasts only until the next call.
        super.setEnabled(enable);
        
        // Stats
        _totalLabel.setEnabled(enable);
        _freeLabel.setEnabled(enable);
        _filesLabel.setEnabled(enable);

        // Toolbar
        if (_storageDeviceTable != null)
            ((JComponent)_storageDeviceTable).setEnabled(enable);
        // A locked device allows no refresh and no file action, and every file action also needs a
        // non-empty selection.
        _refreshButton.setEnabled(enable && !_lockButton.isSelected());
        // Example: panel enabled, device unlocked, two devices, _selectedFiles "a.prn": move,
        // copy, rename and delete are all on. With _selectedFiles "", all four are off.
        _moveButton.setEnabled(enable && !_lockButton.isSelected() && _copyButton.getClientProperty("Supported") != null && _selectedFiles.length() > 0);
        _copyButton.setEnabled(enable && !_lockButton.isSelected() && _copyButton.getClientProperty("Supported") != null && _selectedFiles.length() > 0);
        _renameButton.setEnabled(enable && !_lockButton.isSelected() && _selectedFiles.length() > 0);
        _deleteButton.setEnabled(enable && !_lockButton.isSelected() && _selectedFiles.length() > 0);
        // Job accounting exists only for disks.
        _formatButton.setEnabled(enable && !_lockButton.isSelected() && (_enableJobAccounting == null || !_enableJobAccounting.isSelected()));
        // Lock and unlock are both enabled whenever the panel is enabled and locking is supported;
        // the ButtonGroup selection shows which state holds.
        _lockButton.setEnabled(enable && _lockButton.getClientProperty("Supported") != null);
        _unlockButton.setEnabled(enable && _lockButton.getClientProperty("Supported") != null);

        // Buffering
        if (!_device.startsWith("Flash"))
        {
            // This branch uses controls that are built only for "Disk" names. The slider follows
            // its "Supported" flag and the lock state, and every label component in its table is
            // switched as well, so the label text matches the slider's state.
            boolean bufferEnable = enable && _bufferSizeSlider.getClientProperty("Supported") != null && !_lockButton.isSelected();
            _bufferSizeSlider.setEnabled(bufferEnable);
            Enumeration labels = _bufferSizeSlider.getLabelTable().elements();
            while (labels.hasMoreElements())
                ((Component) labels.nextElement()).setEnabled(bufferEnable);
            // Only the panel itself is switched here; disablePortsToBuffer switches the combo
            // boxes inside it.
            _bufferPortsPanel.setEnabled(enable && _bufferPortsPanel.getClientProperty("Supported") != null && !_lockButton.isSelected());
            _enableJobAccounting.setEnabled(enable && _enableJobAccounting.getClientProperty("Supported") != null && !_lockButton.isSelected());
            // Apply stays enabled while any edit is still pending, so an action or refresh in
            // between does not hide unapplied changes. synchronize clears each flag after writing
            // it.
            _bufferApplyButton.setEnabled(enable && (_bufferSizeSlider.getClientProperty("Changed") != null ||
                                                     _bufferPortsPanel.getClientProperty("Changed") != null ||
                                                     _enableJobAccounting.getClientProperty("Changed") != null));
        }
        else
            _optimizeButton.setEnabled(enable && !_lockButton.isSelected());
    }

    /**
     * Public interface to shut down this panel.
     */
    public void shutDown()
    {
        // Also shuts down the file table, if one exists.
        super.shutDown();
        if (_storageDeviceTable != null) _storageDeviceTable.shutDown();
    }

    /**
     * Event handler for the JSlider.
     */
    public void stateChanged(ChangeEvent e)
    {
        // Any slider movement made while the listener is attached marks the buffer size changed
        // and enables Apply.
        _bufferApplyButton.setEnabled(true);
        _bufferSizeSlider.putClientProperty("Changed", new Boolean(true));
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
    }

    //////////////////////////////////////////////////////////////////////
    // Synchronization
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Saves all settings to the device.
     *
     * @param listener The component to be notified when the task is completed.
     */
    public void synchronize(final SynchronizationListener listener)
    {
        // Only disks have settings to write. Every other device reports success at once, on the
        // calling thread.
        if (!_device.startsWith("Disk"))
            listener.synchronizationSucceeded(this);
        else
        {
            _conduit.post(new Runnable() { public void run() {
                // A changed buffer size gets the buffer confirmation, and any other apply is
                // confirmed as a device reset. Declining reports success without writing anything
                // and leaves every "Changed" flag set, so the edits stay pending.
                boolean changes = (_bufferSizeSlider.getClientProperty("Changed") != null);
                String message = VisualProxy._labels.getString((changes)? "VerifyBuffer" : "VerifyDeviceReset");
                String title = VisualProxy._labels.getString((changes)? "ConfirmBuffer" : "ConfirmDeviceReset");
                if (JOptionPane.showConfirmDialog(StorageDevicePanel.this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                {
                    // changed records whether anything was written in this pass, and the printer
                    // is reset only if it is true. Each step sits in a try nested inside the
                    // previous one, so a failed step skips all later steps, including the reset,
                    // and reports its own error and synchronizationFailed.
                    boolean changed = false;
                    try
                    {
                        if (changes)
                        {
                            eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("SettingBufferPartitionSize") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                            // A false result is turned into a MethodException so that it takes the
                            // same error path as a thrown one.
                            if (!_conduit.callMethod(_target + ".storageManagement.devices", "setBufferPartitionSize", new ListElem().add(_bufferSizeSlider.getValue())).booleanValue())
                                throw new MethodException(null, null, null, null);
                            changed = true;
                            // The flag is cleared only after a successful write.
                            _bufferSizeSlider.putClientProperty("Changed", null);
                            eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("FinishedSettingBufferPartitionSize") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                        }
                        try
                        {
                            // Port settings are sent only if they changed and the disk has a
                            // buffer to use, meaning the slider is unsupported or its value is
                            // above 0. Example: with the slider supported and set to 0 and the
                            // ports changed, no port calls are made and the ports' "Changed" flag
                            // stays set.
                            if (_bufferPortsPanel.getClientProperty("Changed") != null &&
                                (_bufferSizeSlider.getClientProperty("Supported") == null || _bufferSizeSlider.getValue() > 0))
                            {
                                eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("SettingPortsToBuffer") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                                String port, value;
                                // Every port in _ports is sent, changed or not, using its raw name
                                // and its combo box's current choice. The first refused port
                                // aborts the rest.
                                for (Iterator iterator = _ports.keySet().iterator(); iterator.hasNext();)
                                {
                                    port = (String)iterator.next();
                                    // The combo boxes are keyed by the translated port name.
                                    value = (String)((JComboBox) _comboHolder.get(_ports.get(port))).getSelectedItem();
                                    if (!_conduit.callMethod(_target + ".storageManagement.devices", "setPortBuffering", new ListElem().add(port).add(value)).booleanValue())
                                        throw new MethodException(null, null, null, null);
                                }
                                changed = true;
                                // The combo boxes are disabled after a write and enabled again
                                // only after a successful reset or a successful lock password.
                                disablePortsToBuffer(true);
                                _bufferPortsPanel.putClientProperty("Changed", null);
                                eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("FinishedSettingPortsToBuffer") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                            }
                            try
                            {
                                if (_enableJobAccounting.getClientProperty("Changed") != null)
                                {
                                    // The value written is 2 when the box is checked and 0 when it
                                    // is not. It is compared with the variable's current value
                                    // first: an equal value is not written and does not count as a
                                    // change, but the flag is still cleared.
                                    int value = (_enableJobAccounting.isSelected())? 2 : 0;
                                    Element info = _conduit.callMethod(_target, "getNvramVariableInfo", new ListElem().add("English").add("nvram.jobAccountingFromDisk")).getChild("nvram.jobAccountingFromDisk");
                                    if (info.getChild("current").intValue() != value)
                                    {
                                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ApplyingBillableJobAccountingChanges") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                                        // The offline write passes back the variableInformation
                                        // just read. Success is judged by the result having a
                                        // child named after the variable.
                                        if (!_conduit.callMethod(_target, "setOfflineNvramVariable", new ListElem().add("").add("nvram.jobAccountingFromDisk").add(info.getChild("variableInformation")).add(new NumberElem(new Integer(value)))).hasChild("nvram.jobAccountingFromDisk"))
                                            throw new MethodException(null, null, null, null);
                                        changed = true;
                                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("FinishedApplyingBillableJobAccountingChanges") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                                    }
                                    _enableJobAccounting.putClientProperty("Changed", null);
                                }
                                try
                                {
                                    // The printer is reset only when a buffer size, port or job
                                    // accounting setting was written in this pass.
                                    if (changed)
                                    {
                                        // The printer's name is read only for the reset messages.
                                        String printerAlias = _conduit.callMethod(_target, "getName").stringValue();
                                        try
                                        {
                                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("ResetingX"), printerAlias), MVEventListener.EVENT_STATUSMESSAGE);
                                            _conduit.callMethod(_target, "reset");
                                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("FinishedResetingX"), printerAlias), MVEventListener.EVENT_STATUSMESSAGE);
                                            disablePortsToBuffer(false);
                                        }
                                        catch (MethodException f)
                                        {
                                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("ErrorResetingX"), printerAlias), MVEventListener.EVENT_ERRORMESSAGE);
                                            // Rethrown after the reset error message, so the catch
                                            // just below reports synchronizationFailed. The combo
                                            // boxes then stay disabled.
                                            throw f;
                                        }
                                    }
                                    // Reached when nothing was written, so no reset is needed, or
                                    // when the reset succeeded.
                                    listener.synchronizationSucceeded(StorageDevicePanel.this);
                                }
                                catch (MethodException e)
                                    { listener.synchronizationFailed(StorageDevicePanel.this); }
                            }
                            catch (MethodException e)
                            {
                                eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorApplyingBillableJobAccountingChanges") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
                                listener.synchronizationFailed(StorageDevicePanel.this);
                            }
                        }
                        catch (MethodException e)
                        {
                            eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorSettingPortsToBuffer") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
                            listener.synchronizationFailed(StorageDevicePanel.this);
                        }
                    }
                    catch (MethodException e)
                    {
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorSettingBufferPartitionSize") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
                        listener.synchronizationFailed(StorageDevicePanel.this);
                    }
                }
                else
                    listener.synchronizationSucceeded(StorageDevicePanel.this);
            }});
        }
    }

    /**
     * Event handler for the Ports ComboBoxes.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Called on any item change of any port combo box, for deselection and selection alike.
        _bufferApplyButton.setEnabled(true);
        _bufferPortsPanel.putClientProperty("Changed", new Boolean(true));
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
    }

    //////////////////////////////////////////////////////////////////////
    // Actions
    //////////////////////////////////////////////////////////////////////

    protected void onCopy()
    {
        // The panel is disabled before the destination is chosen; when a destination exists, the
        // refresh at the end of the posted task enables it again.
        setEnabled(false);
        // The destination is the first other device in _allDevices; the user is not offered a
        // choice.
        final String destDevice = selectTargetDevice();
        if (destDevice != null)
        {
            // Copy the selected files from the selected storage device to the target storage device.
            _conduit.post(new Runnable() { public void run() {
                try
                {
                    // Each ";"-separated name is copied under the same name to the destination.
                    // Example: _selectedFiles "a.prn;b.prn" with destination "Flash" gives two
                    // copy calls, reported as Flash:/a.prn and Flash:/b.prn.
                    StringTokenizer st = new StringTokenizer(_selectedFiles, ";");
                    String srcFile;
                    String name;
                    while (st.hasMoreTokens())
                    {
                        srcFile = st.nextToken();
                        name = destDevice + ":/" + srcFile;
                        // Every copy and move message names the destination first and the source
                        // second.
                        eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("CopyingXToX"), name, _deviceName + ":/" + srcFile), MVEventListener.EVENT_STATUSMESSAGE);
                        // The argument order is (source device and file, target device and file). A
                        // refused copy is logged and the loop goes on to the next file.
                        if (_conduit.callMethod(_target + ".storageManagement.files", "copy", new ListElem().add(_device).add(srcFile).add(destDevice).add(srcFile)).booleanValue())
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("FinishedCopyingXToX"), name, _deviceName + ":/" + srcFile), MVEventListener.EVENT_STATUSMESSAGE);
                        else
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("ErrorCopyingXToX"), name, _deviceName + ":/" + srcFile), MVEventListener.EVENT_ERRORMESSAGE);
                    }
                }
                catch (OutputConduitException e) { }
                // The target device's panel reads its files anew (StorageDevices, event type 2; a new
                // String each time, as a repeated event object is not passed on again).
                eventOccurred(StorageDevicePanel.this, new String(destDevice), MVEventListener.EVENT_DIRTY);
                // Runs whether the copies succeeded, failed or were cut short by a conduit
                // exception, which ends the loop without a message.
                refresh();
            }});
        }
    }

    protected void onDelete()
    {
        // Confirmation is asked on the calling thread before anything is disabled; declining
        // changes nothing.
        if (JOptionPane.showConfirmDialog(this,
            VisualProxy._labels.getString("VerifyDelete"),
            VisualProxy._labels.getString("ConfirmDelete"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
            setEnabled(false);

            // Delete the selected files.
            _conduit.post(new Runnable() { public void run() {
                // failed is declared outside the try, so names collected before a conduit
                // exception are still shown. The exception itself ends the loop without a message.
                StringBuffer failed = null;
                try
                {
                    StringTokenizer st = new StringTokenizer(_selectedFiles, ";");
                    String fileName;
                    while (st.hasMoreTokens())
                    {
                        fileName = st.nextToken();
                        eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("DeletingX"), fileName), MVEventListener.EVENT_STATUSMESSAGE);
                        if (_conduit.callMethod(_target + ".storageManagement.files", "delete", new ListElem().add(_device).add(fileName)).booleanValue())
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("FinishedDeletingX"), fileName), MVEventListener.EVENT_STATUSMESSAGE);
                        else
                        {
                            // Accumulate the names of all failed files.
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("ErrorDeletingX"), fileName), MVEventListener.EVENT_ERRORMESSAGE);
                            // Example: deleting "a.prn;b.prn;c.prn" with a and c refused gives
                            // failed "a.prn;c.prn". This is appended after the DeleteFailed text,
                            // in which each "@" becomes a line break.
                            if (failed == null)
                                failed = new StringBuffer(fileName);
                            else
                                failed.append(";" + fileName);
                        }
                    }
                }
                catch (OutputConduitException e) { }
                
                // Display a message box indicating what files failed if necessary.
                if (failed != null)
                    JOptionPane.showMessageDialog(StorageDevicePanel.this,
                        VisualProxy._labels.getString("DeleteFailed").replace('@', '\n') + failed,
                        VisualProxy._labels.getString("Error"), JOptionPane.ERROR_MESSAGE);

                // The message dialog is modal, so refresh runs only after it is closed, whatever
                // the outcome.
                refresh();
            }});
        }
    }

    protected void onFormat()
    {
        if (JOptionPane.showConfirmDialog(this,
            VisualProxy._labels.getString("VerifyFormat"),
            VisualProxy._labels.getString("ConfirmFormat"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
            setEnabled(false);
            // The start message is sent on the calling thread; the result messages come from the
            // posted task.
            eventOccurred(this, VisualProxy._labels.getString("Formatting") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
            _conduit.post(new Runnable() { public void run() {
                try
                {
                    if (_conduit.callMethod(_target + ".storageManagement.devices", "format", new ListElem().add(_device)).booleanValue())
                    {
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("FinishedFormatting") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                        // A successful format clears the selection with an empty EVENT_SELECTION,
                        // which eventOccurred passes to the superclass because its source is this
                        // panel.
                        eventOccurred(StorageDevicePanel.this, "", MVEventListener.EVENT_SELECTION);
                    }
                    else
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorFormatting") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
                }
                catch (OutputConduitException e) { eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorFormatting") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE); }
                refresh();
            }});
        }
    }

    protected void onLock()
    {
        // A cancelled password dialog returns null. The unlock button is then selected again, so
        // the group goes back to showing the unlocked state.
        String password = getPassword();
        if (password != null)
        {
            final String newPassword = password;
            this.setEnabled(false);
            eventOccurred(this, VisualProxy._labels.getString("SettingPassword") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
            _conduit.post(new Runnable() { public void run() {
                try
                {
                    // Sets this device's "write" password; the refresh that follows reads
                    // isPasswordSet for "write" to show the lock.
                    if (_conduit.callMethod(_target + ".storageManagement.devices", "setPassword", new ListElem().add(_device).add("write").add(newPassword)).booleanValue())
                    {
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("FinishedSettingPassword") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                        // A successful lock on a disk with port buffering enables the port combo
                        // boxes again.
                        if (_bufferPortsPanel != null && _bufferPortsPanel.getClientProperty("Supported") != null)
                            disablePortsToBuffer(false);
                    }
                    else
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorSettingPassword") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
                }
                catch (OutputConduitException e) { eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorSettingPassword") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE); }
                refresh();
            }});
        }
        else
            _unlockButton.setSelected(true);
    }

    protected void onMove()
    {
        // Same flow as copy: disable, pick the first other device, post the work, then mark the
        // destination dirty and refresh.
        setEnabled(false);
        final String destDevice = selectTargetDevice();
        if (destDevice != null)
        {
            // Move the selected files from the selected storage device to the target storage device.
            _conduit.post(new Runnable() { public void run() {
                try
                {
                    // Here failed is declared inside the try, so after a conduit exception no
                    // failure dialog appears, unlike in delete.
                    StringBuffer failed = null;
                    StringTokenizer st = new StringTokenizer(_selectedFiles, ";");
                    String srcFile;
                    String newFile;
                    while (st.hasMoreTokens())
                    {
                        srcFile = st.nextToken();
                        newFile = destDevice + ":/" + srcFile;
                        eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("MovingXToX"), newFile, _deviceName + ":/" + srcFile), MVEventListener.EVENT_STATUSMESSAGE);
                        // A move is a "move" call from this device to the destination under the
                        // same file name. Rename uses the same call with the same device on both
                        // sides.
                        if (_conduit.callMethod(_target + ".storageManagement.files", "move", new ListElem().add(_device).add(srcFile).add(destDevice).add(srcFile)).booleanValue())
                        {
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("FinishedMovingXToX"), newFile, _deviceName + ":/" + srcFile), MVEventListener.EVENT_STATUSMESSAGE);
                            // Each successful move sends an empty EVENT_SELECTION, which goes to
                            // the superclass handler.
                            eventOccurred(StorageDevicePanel.this, "", MVEventListener.EVENT_SELECTION);
                        }
                        else
                        {
                            // Accumulate the names of all failed files.
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("ErrorMovingXToX"), newFile, _deviceName + ":/" + srcFile), MVEventListener.EVENT_ERRORMESSAGE);
                            if (failed == null)
                                failed = new StringBuffer(srcFile);
                            else
                                failed.append(";" + srcFile);
                        }
                    }

                    // Display a message box indicating what files failed if necessary.
                    if (failed != null)
                        JOptionPane.showMessageDialog(StorageDevicePanel.this,
                            VisualProxy._labels.getString("MoveFailed").replace('@', '\n') + failed,
                            VisualProxy._labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
                catch (OutputConduitException e) { }

                // Sent even after failures, naming the destination device.
                eventOccurred(StorageDevicePanel.this, new String(destDevice), MVEventListener.EVENT_DIRTY);
                refresh();
            }});
        }
    }

    protected void onOptimize()
    {
        // Same flow as format: confirm, disable, send a status message, post the device call, then
        // refresh.
        if (JOptionPane.showConfirmDialog(this,
            VisualProxy._labels.getString("VerifyOptimize"),
            VisualProxy._labels.getString("ConfirmOptimize"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
            setEnabled(false);
            eventOccurred(this, VisualProxy._labels.getString("Optimizing") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
            _conduit.post(new Runnable() { public void run() {
                try
                {
                    if (_conduit.callMethod(_target + ".storageManagement.devices", "optimize", new ListElem().add(_device)).booleanValue())
                    {
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("FinishedOptimizing") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                        eventOccurred(StorageDevicePanel.this, "", MVEventListener.EVENT_SELECTION);
                    }
                    else
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorOptimizing") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
                }
                catch (OutputConduitException e) { eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorOptimizing") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE); }
                refresh();
            }});
        }
    }

    protected void onRename()
    {
        // One content panel and text field are reused for every selected file, reset to that
        // file's name each time.
        final JPanel content = new JPanel(new GridBagLayout());
        final JLabel oldNameLabel = new JLabel();
        final JTextField newNameField = new JTextField(20);
        newNameField.setDocument(new LimitInputCharactersDocument(127));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 5, 10);
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy = 0;
        c.weighty = 0.0;
        content.add(new JLabel(VisualProxy._labels.getString("RenameOldName")), c);
        c.gridx++;
        c.weightx = 1.0;
        content.add(oldNameLabel, c);
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy++;
        c.weighty = 1.0;
        content.add(new JLabel(VisualProxy._labels.getString("RenameNewName")), c);
        c.gridx++;
        c.weightx = 1.0;
        content.add(newNameField, c);

        // Maps old name to new name. A file listed twice in the selection keeps only its last
        // answer, and the renames run in the map's iteration order, not in selection order.
        HashMap files = new HashMap(10);
        StringTokenizer st = new StringTokenizer(_selectedFiles, ";");
        String fileName;
        while (st.hasMoreTokens())
        {
            fileName = st.nextToken();

            // Get the new file name.
            oldNameLabel.setText(fileName);
            newNameField.setText(fileName);
            // A new modal option pane is built for each file, and show blocks until it closes.
            JOptionPane pane = new JOptionPane(content, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            Dialog dialog = pane.createDialog(this, VisualProxy._labels.getString("Rename"));
            dialog.setModal(true);
            dialog.show();
            try
            {
                // getValue is null when the dialog is closed without a button, so intValue throws
                // the NullPointerException that is caught below. A blank or whitespace-only name
                // also skips the file. The name stored is the text as typed, untrimmed.
                if (((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION &&
                    newNameField.getText().trim().length() > 0)
                        files.put(fileName, newNameField.getText());
            }
            catch (NullPointerException e) { /* The dialog was closed without a choice, ignore this file. */ }
        }

        // Rename the selected files.
        if (files.size() > 0)
        {
            // If every dialog was cancelled or left blank, nothing is disabled or posted.
            setEnabled(false);
            // A final copy so that the posted task can read the map.
            final HashMap finalFiles = files;
            _conduit.post(new Runnable() { public void run() {
                // As in delete, failed is declared outside the try, but here the dialog call is
                // inside it, so after a conduit exception no dialog appears.
                StringBuffer failed = null;
                try
                {
                    String oldName, newName;
                    for (Iterator iterator = finalFiles.keySet().iterator(); iterator.hasNext();)
                    {
                        oldName = (String)iterator.next();
                        newName = (String)finalFiles.get(oldName);
                        eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("RenamingXToX"), oldName, newName), MVEventListener.EVENT_STATUSMESSAGE);
                        // Renaming is a move within the same device.
                        if (_conduit.callMethod(_target + ".storageManagement.files", "move", new ListElem().add(_device).add(oldName).add(_device).add(newName)).booleanValue())
                        {
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("FinishedRenamingXToX"), oldName, newName), MVEventListener.EVENT_STATUSMESSAGE);
                            eventOccurred(StorageDevicePanel.this, "", MVEventListener.EVENT_SELECTION);
                        }
                        else
                        {
                            // Accumulate the names of all failed files.
                            eventOccurred(StorageDevicePanel.this, MessageFormat.format(VisualProxy._labels.getString("ErrorRenamingXToX"), oldName, newName), MVEventListener.EVENT_ERRORMESSAGE);
                            if (failed == null)
                                failed = new StringBuffer(oldName);
                            else
                                failed.append(";" + oldName);
                        }
                    }

                    // Display a message box indicating what files failed if necessary.
                    if (failed != null)
                        JOptionPane.showMessageDialog(StorageDevicePanel.this,
                            VisualProxy._labels.getString("RenameFailed").replace('@', '\n') + failed,
                            VisualProxy._labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
                catch (OutputConduitException e) { }
                refresh();
            }});
        }
    }

    protected void onUnlock()
    {
        // Cancelling selects the lock button again, so the group goes back to showing the locked
        // state.
        String password = getPassword();
        if (password != null)
        {
            final String newPassword = password;
            this.setEnabled(false);
            eventOccurred(this, VisualProxy._labels.getString("Unlocking") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
            _conduit.post(new Runnable() { public void run() {
                try
                {
                    // Unlocking takes the write password, then clears the password for "write",
                    // "read" and "all" in that order, and stops at the first false result.
                    String[] options = new String[] {"write", "read", "all"};
                    // Example: a wrong password makes unlock return false, so no setPassword call
                    // is made and ErrorUnlocking is sent.
                    boolean error = !_conduit.callMethod(_target + ".storageManagement.devices", "unlock", new ListElem().add(_device).add("write").add(newPassword)).booleanValue();
                    for (int i = 0; !error && i < options.length; i++)
                        if (!_conduit.callMethod(_target + ".storageManagement.devices", "setPassword", new ListElem().add(_device).add(options[i]).add("")).booleanValue())
                        {
                            error = true;
                            break;
                        }
                    if (!error)
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("FinishedUnlocking") + ": " + _deviceName, MVEventListener.EVENT_STATUSMESSAGE);
                    else
                        eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorUnlocking") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE);
                }
                catch (OutputConduitException e) { eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("ErrorUnlocking") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE); }
                refresh();
            }});
        }
        else
            _lockButton.setSelected(true);
    }

    //////////////////////////////////////////////////////////////////////
    // Utility Methods
    //////////////////////////////////////////////////////////////////////

    /**
     * Utility method to refresh the contents of this panel.
     *
     * @param dropCache If true, report the refresh and drop the device's file cache.
     */
    protected void refresh(final boolean dropCache)
    {
        // dropCache is true for the toolbar refresh. With false, this only posts a task that runs
        // the plain refresh.
        setEnabled(false);
        if (dropCache) eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("RefreshingX"), _deviceName), MVEventListener.EVENT_STATUSMESSAGE);
        _conduit.post(new Runnable() { public void run() {
            try
            {
                // The result of the cache drop is not checked. A conduit exception is reported,
                // and the refresh below runs in either case.
                if (dropCache)
                    _conduit.callMethod(_target + ".storageManagement.devices", "dropFspCache");
            }
            catch (OutputConduitException e) { eventOccurred(StorageDevicePanel.this, VisualProxy._labels.getString("Error") + ": " + _deviceName, MVEventListener.EVENT_ERRORMESSAGE); }
            // Calls the no-argument refresh from inside the posted task; it calls
            // setEnabled(false) again and posts its own tasks.
            StorageDevicePanel.this.refresh();
        }});
    }

    /**
     * Helper routine used to generate a dialog box for receiving a password.
     *
     * @return The entered password, or null if the dialog was not confirmed.
     */
    private String getPassword()
    {
        // Builds a modal dialog on the calling thread and blocks until the dialog closes.
        JPanel content = new JPanel();
        content.setLayout(new FlowLayout(FlowLayout.LEFT));
        content.add(new JLabel(VisualProxy._labels.getString("Password")));
        JPasswordField passwordField = new JPasswordField(8);
        passwordField.setDocument(new LimitInputCharactersDocument(8));
        content.add(passwordField);
        JOptionPane pane =  new JOptionPane(content, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        // Hints that focus should move from the option pane to the password field;
        // setNextFocusableComponent is a deprecated JComponent focus method.
        pane.setNextFocusableComponent(passwordField);
        Dialog dialog = pane.createDialog(this, VisualProxy._labels.getString("PasswordRequired"));
        dialog.setModal(true);
        dialog.show();

        // Get the password.
        try
        {
            // OK returns the typed characters as a String, which may be empty, and Cancel returns
            // null. Closing the window makes getValue null, so intValue throws and the catch also
            // leads to null.
            if (((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION)
                return String.valueOf(passwordField.getPassword());
        }
        catch (NullPointerException e) { /* The dialog was closed without a choice. */ }
  
        return null;
    }

    /**
     * Returns the first storage device other than the one managed by this panel.
     *
     * @return The selected device, or null if there is none.
     */
    private String selectTargetDevice()
    {
        // Example: _allDevices ["Disk", "Flash"] with _device "Flash" returns "Disk"; a list that
        // holds only this device returns null.
        String item;
        Iterator itr = _allDevices.iterator();
        while (itr.hasNext())
        {
            item = (String)itr.next();
            if (!item.equals(_device))
                return item;
        }
        return null;
    }

    /**
     * Disables all JComboBoxes associated with the Ports to Buffer.
     *
     * @param disable disables all ports if true, enables all ports if false.
     */
    private void disablePortsToBuffer(boolean disable)
    {
        // Switches every combo box in _comboHolder and leaves _bufferPortsPanel itself unchanged.
        Map.Entry pair;
        JComboBox combo;
        for (Iterator iterator = _comboHolder.entrySet().iterator(); iterator.hasNext();)
        {
            pair = (Map.Entry) iterator.next();
            combo = (JComboBox) pair.getValue();
            // Component.disable and enable are the deprecated forms of setEnabled(false) and
            // setEnabled(true).
            if (disable)
                combo.disable();
            else
                combo.enable();
        }
    }
}
