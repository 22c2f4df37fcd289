/*
 * Shows one printer storage device's size, free space and file count, and lets the user copy,
 * move, rename, delete, format, optimize, lock and unlock its contents; disk devices also get
 * job-buffering and billable-accounting settings. The constructor builds the widgets, all
 * disabled. initialize then probes printer capabilities and records them as "Supported" client
 * properties before scheduling a refresh. Refresh reads the device through the conduit in a posted
 * job and applies the figures on the Swing thread. setEnabled recomputes every control from those
 * flags, the Lock state and the current file selection. User edits set "Changed" flags, and
 * synchronize writes them back in stages, possibly ending with a printer reset.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.CheckBoxList;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.LimitInputCharactersDocument;
import com.dranotia.util.PressedButtonModel;
import com.dranotia.util.SortedListModel;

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
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is its own listener for the slider's ChangeEvents, the port list's selection events
 * and the accounting checkbox's ActionEvents; each of those handlers only marks its control as
 * changed and enables Apply. Capability and pending-edit state live in Swing client properties: a
 * non-null "Supported" or "Changed" value means the flag is set, and this class only ever tests
 * those values against null.
 */
public class StorageDevicePanel extends MVPanel implements
                                                ChangeListener,
                                                ListSelectionListener,
                                                ActionListener {
    /**
     * Toolbar icons are loaded once for the class by the static block below. When loading fails
     * they stay null, and the buttons are built without images.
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

    static {
        // One try covers all nine loads, so an IOException on one icon leaves it and every later
        // icon null. The error is only printed and class loading continues.
        try {
            MOVE_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Move.gif"));
            COPY_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Copy.gif"));
            RENAME_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Rename.gif"));
            DELETE_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Delete.gif"));
            REFRESH_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Refresh.gif"));
            LOCK_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Lock.gif"));
            UNLOCK_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Unlock.gif"));
            FORMAT_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Format.gif"));
            OPTIMIZE_ICON = new ImageIcon(
                    ImageLoader.getImage("/graphics/storage/Optimize.gif"));
        } catch (IOException ioe) {
            System.err.println("Error loading storage device icons: "
                               + ioe.getMessage());
        }
    }

    /**
     * Prefix for every conduit path and method target, for example _target +
     * ".storageManagement.devices" for file operations.
     */
    String _target;
    /**
     * Device key from the "StorageDevice" value. It is placed inside the devices[...] path, and
     * its Disk or Flash prefix decides which widgets exist and which capabilities are probed.
     */
    String _device;
    /**
     * Localized title. Every key starting with Flash shares the FlashMemory label; other keys are
     * looked up as their own label names.
     */
    String _deviceName;
    /**
     * All device keys on the printer. More than one entry enables Move and Copy, and
     * selectTargetDevice chooses the destination from this list.
     */
    LinkedList _allDevices;
    /**
     * The figure labels start with "--" placeholders, which the first refresh replaces.
     */
    JLabel _totalLabel = new JLabel(VisualProxy._labels.getString("Size") +
                                    ": --");
    JLabel _freeLabel = new JLabel(VisualProxy._labels.getString("Free") +
                                   ": --",
                                   JLabel.CENTER);
    JLabel _filesLabel = new JLabel(VisualProxy._labels.getString("Files") +
                                    ": --", JLabel.RIGHT);
    /**
     * File table view. Its type-0 events carry the selection string that eventOccurred stores in
     * _selectedFiles.
     */
    VisualProxy _storageDeviceTable;
    JButton _refreshButton = new JButton(REFRESH_ICON);
    JButton _moveButton = new JButton(MOVE_ICON);
    JButton _copyButton = new JButton(COPY_ICON);
    JButton _renameButton = new JButton(RENAME_ICON);
    JButton _deleteButton = new JButton(DELETE_ICON);
    JButton _formatButton = new JButton(FORMAT_ICON);
    /**
     * Created only for Flash keys and stays null for disks, so only flash code paths touch it.
     */
    JButton _optimizeButton;
    /**
     * Lock and Unlock share a ButtonGroup, and the rest of the class reads the Lock button's
     * selected state as "device is locked".
     */
    JButton _lockButton = new JButton(LOCK_ICON);
    JButton _unlockButton = new JButton(UNLOCK_ICON);
    /**
     * The slider, port list, Apply button and accounting checkbox are created only when the key
     * starts with Disk.
     */
    JSlider _bufferSizeSlider;
    CheckBoxList _bufferPortsList;
    /**
     * Maps each raw port name from the printer to its localized label. The list shows labels, so
     * refresh uses this map to turn port ids into labels, and synchronize uses it to turn keys
     * into list indexes.
     */
    HashMap _ports = new HashMap(5);
    JButton _bufferApplyButton;
    JCheckBox _enableJobAccounting;
    /**
     * File names from the table, separated by semicolons. An empty string means nothing is
     * selected, which keeps the per-file buttons disabled.
     */
    String _selectedFiles = "";

    /**
     * Registered only on the accounting checkbox. A click marks the checkbox as changed, so Apply
     * is enabled now and again on the next setEnabled pass.
     */
    public void actionPerformed(ActionEvent e) {
        _bufferApplyButton.setEnabled(true);
        _enableJobAccounting.putClientProperty("Changed",
                                               new Boolean(true));
        // The panel is the source, not the table, so this type-2 notice falls through
        // eventOccurred to the superclass.
        eventOccurred(this, new String(), 2);
    }

    /**
     * Only type-0 events from the file table are handled here; everything else, including the
     * panel's own progress reports, goes to MVPanel. It returns true once the new selection has
     * been stored and the buttons updated.
     */
    public boolean eventOccurred(Object source, Object param, int type) {
        if (type != 0 || source !=
                _storageDeviceTable) {
            return super.eventOccurred(source, param, type);
        }
        _selectedFiles = (String)param;
        // Example: "a.prn;b.prn" while unlocked enables the file buttons, while an empty string or
        // a selected Lock disables them.
        boolean enabled = !_lockButton.isSelected()
                          && (_selectedFiles.length() > 0);
        // The localized "None" label counts as no selection even though the string is non-empty.
        if (_selectedFiles.equals(VisualProxy._labels.getString("None"))) {
            enabled = false;
        }
        // Move checks the Copy button's Supported flag, because initialize sets only that one
        // property for both operations.
        _moveButton.setEnabled(enabled
                               && (_copyButton.getClientProperty("Supported")
                               != null));
        _copyButton.setEnabled(enabled
                               && (_copyButton.getClientProperty("Supported")
                               != null));
        _renameButton.setEnabled(enabled);
        _deleteButton.setEnabled(enabled);

        return true;
    }

    /**
     * Probes capabilities through the conduit and stores them as Supported flags before anything
     * is enabled. It reads the disk-only or flash-only widgets, so it must run after the
     * constructor has built them. It ends by scheduling the first refresh.
     */
    public void initialize() {
        if (_device.startsWith("Disk")) {
            try {
                // Locking counts as supported unless the printer reports disableLock as true. If
                // the value cannot be read at all, locking is allowed as well.
                if (!_conduit.getData(_target
                                      + ".capabilities.storageManagement.Disk.disableLock").booleanValue())
                    _lockButton.putClientProperty("Supported",
                                                  new Boolean(true));
            } catch (GetDataException gde) {
                /*
                 * Locking is assumed to be supported when the capability
                 * cannot be read.
                 */
                _lockButton.putClientProperty("Supported",
                                              new Boolean(true));
            }

            try {
                // The buffering controls depend on basicJobBuffering. If it is false, or its read
                // fails, neither the port list nor the slider is marked supported.
                if (_conduit.getData(_target
                                     + ".capabilities.storageManagement.Disk.basicJobBuffering").booleanValue()) {
                    _bufferPortsList.putClientProperty("Supported",
                                                       new Boolean(true));

                    // Ports are collected on this thread and handed to the Swing thread in one
                    // batch. The vector is final so the Runnable can capture it.
                    final Vector ports = new Vector(3, 3);

                    ElementIterator ports2 = _conduit.getData(_target
                                             + ".configuration.physicalPorts.id").iterator();

                    while (ports2.hasNext()) {
                        String port = ports2.next().getChild("name").stringValue();

                        // Ports whose name contains "Internal" are left out of both the list and
                        // _ports, so they are never shown or sent to setPortBuffering.
                        if (port.indexOf("Internal") == -1) {
                            String label = VisualProxy._labels.getString(port);
                            ports.addElement(label);
                            _ports.put(port, label);
                        }
                    }

                    // The model is filled through invokeLater so it changes on the Swing thread.
                    // The step is skipped when no external ports remain.
                    if (ports.size() > 0)
                        SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            ((SortedListModel)_bufferPortsList.getModel()).addItems(ports);
                        }
                    });

                    // The size slider is supported only when jobBufferingVersion equals 1; other
                    // versions keep port selection alone. If this read fails, the catch below
                    // leaves the port list marked supported, because that flag was set earlier.
                    if (_conduit.getData(_target
                                         + ".capabilities.storageManagement.Disk.jobBufferingVersion").intValue()
                        == 1)
                        _bufferSizeSlider.putClientProperty("Supported",
                                                            new Boolean(true));
                }
            } catch (GetDataException gde) {
                /*
                 * The device doesn't support job buffering.
                 */
            }
            try {
                // The billable-accounting checkbox is enabled only if jobAccounting reads true. A
                // failed read leaves it unsupported.
                if (_conduit.getData(_target
                                     + ".capabilities.storageManagement.Disk.jobAccounting").booleanValue()) {
                    _enableJobAccounting.putClientProperty("Supported",
                                                           new Boolean(true));
                }
            } catch (GetDataException gde) {
                /*
                 * The device doesn't support job accounting.
                 */
            }

        } else {
            try {
                // Same lock rule as for disks, read from the Flash capability branch.
                if (!_conduit.getData(_target
                                      + ".capabilities.storageManagement.Flash.disableLock").booleanValue())
                    _lockButton.putClientProperty("Supported",
                                                  new Boolean(true));
            } catch (GetDataException gde) {
                /*
                 * Locking is assumed to be supported when the capability
                 * cannot be read.
                 */
                _lockButton.putClientProperty("Supported",
                                              new Boolean(true));
            }
            try {
                // When optimize is supported, the button is also enabled right away on the Swing
                // thread instead of waiting for setEnabled.
                if (_conduit.getData(_target
                                     + ".capabilities.storageManagement.Flash.optimize").booleanValue()) {
                    _optimizeButton.putClientProperty("Supported",
                                                      new Boolean(true));
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            _optimizeButton.setEnabled(true);
                        }
                    });
                }
            } catch (GetDataException gde) {
                /*
                 * The device doesn't support optimization.
                 */
            }
        }
        // Move and Copy need a second device as destination. With a single device their shared
        // flag stays unset and both buttons remain disabled.
        if (_allDevices.size() > 1) {
            /*
             * Move and Copy requires another device.
             */
            _copyButton.putClientProperty("Supported",
                                          new Boolean(true));
        }
        // The initial load is deferred to the Swing thread so that refresh's first
        // setEnabled(false) runs there.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                refresh();
            }
        });
    }

    /**
     * Loads the device node's "._all" view in a job handed to the conduit, then applies the
     * results on the Swing thread. The panel is disabled first and re-enabled only after the data
     * or the error message has been shown, which blocks user actions while the request is pending.
     */
    public void refresh() {
        setEnabled(false);
        _conduit.post(new Runnable() {

            public void run() {
                try {
                    // A GetDataException from any read in this block skips to the catch below,
                    // which reports the message and leaves the labels as they were.
                    final Element e = _conduit.getData(_target
                                                              + ".storageManagement.devices["
                                                              + _device
                                                              + "]._all");
                    final String total = e.getChild("totalSize").stringValue();
                    final String free = e.getChild("freeSize").stringValue();
                    final String files = e.getChild("fileCount").stringValue();
                    final Vector ports = new Vector(3, 3);

                    // Buffering port ids are translated to the list's labels through _ports, so
                    // they can be found in the sorted model later.
                    if (e.hasChild("bufferingPorts")) {
                        ElementIterator i = e.getChild("bufferingPorts").iterator();

                        while (i.hasNext())
                            ports.addElement(_ports.get(i.next().stringValue()));
                    }

                    // This is null when the device has no nominalBufferPartitionSize child, and a
                    // null value leaves the slider untouched.
                    final String maxBufferSize =
                            e.hasChild("nominalBufferPartitionSize") ? e.getChild(
                            "nominalBufferPartitionSize").stringValue() : null;
                    boolean accounting = false;

                    // Accounting state is read only for disks whose capability was marked
                    // supported, and a MethodException counts as off. Any non-zero current value
                    // counts as on; synchronize writes 2 for on and 0 for off.
                    if (_device.startsWith("Disk")
                        && _enableJobAccounting.getClientProperty("Supported") != null) {
                        try {
                            accounting = _conduit.callMethod(_target,
                                                             "getNvramVariableInfo",
                                                             new ListElem().add("English").add("nvram.jobAccountingFromDisk"))
                                    .getChild("nvram.jobAccountingFromDisk")
                                    .getChild("current").intValue() != 0;
                        } catch (MethodException mee) {
                            accounting = false;
                        }
                    }
                    // Copied into a final local so the Swing Runnable can capture it.
                    final boolean jobAccounting = accounting;

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            String label = VisualProxy._labels.getString("Size")
                                           + ": ";

                            _totalLabel.setText(label + total + "MB");
                            label = VisualProxy._labels.getString("Free") + ": ";
                            _freeLabel.setText(label + free + "MB");
                            label = VisualProxy._labels.getString("Files") + ": ";
                            _filesLabel.setText(label + files);
                            // Only disk keys have the buffering widgets, so flash panels update
                            // just the three labels.
                            if (_device.startsWith("Disk")) {
                                // A value equal to that fixed string is skipped, leaving the
                                // slider where it was.
                                if (maxBufferSize != null
                                    && !maxBufferSize.equals("18446744073709551615")) {
                                    try {
                                        // The buffer partition is shown as a whole percentage of
                                        // the total size. For example, 512 of 2048 gives
                                        // 100f*512/2048 = 25.0, shown as 25. Float arithmetic
                                        // keeps the fraction until the int cast truncates it, so
                                        // 100 of 3000 gives 3.33 and shows 3. Values that do not
                                        // parse as int keep the old setting.
                                        _bufferSizeSlider.setValue((int)(100f
                                                * Integer.parseInt(maxBufferSize)
                                                / Integer.parseInt(total)));
                                    } catch (NumberFormatException nfe) {
                                        // Unknown size: keep the current value.
                                    }
                                }
                                // Port selection is rebuilt from scratch: it is cleared, then each
                                // buffering port's label is found in the sorted model and selected
                                // as a one-row interval.
                                SortedListModel model = (SortedListModel)_bufferPortsList.getModel();

                                _bufferPortsList.clearSelection();
                                for (Iterator i = ports.iterator();
                                             i.hasNext(); ) {
                                    int index = model.getIndexOf(i.next());

                                    _bufferPortsList.addSelectionInterval(index, index);
                                }
                                _enableJobAccounting.setSelected(jobAccounting);
                                // Setting the slider and the list above fires stateChanged and
                                // valueChanged, which mark those controls as changed. Clearing all
                                // three flags afterwards makes the loaded values count as
                                // unchanged, so the setEnabled(true) below leaves Apply disabled.
                                _bufferSizeSlider.putClientProperty("Changed",
                                                                    null);
                                _bufferPortsList.putClientProperty("Changed",
                                                                   null);
                                _enableJobAccounting.putClientProperty("Changed",
                                                                       null);
                            }
                            setEnabled(true);
                        }
                    });
                } catch (GetDataException gde) {
                    // The message is copied into a final local for the Swing Runnable. The panel
                    // is re-enabled even on failure, so the user can try again.
                    final String message = gde.getMessage();

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            eventOccurred(StorageDevicePanel.this, message, 5);
                            setEnabled(true);
                        }
                    });
                }
            }
        });

        // This runs on the calling thread right after the job is posted, so it happens before the
        // data is shown.
        eventOccurred(this, new String(), 3);
    }

    /**
     * Recomputes every control from the master flag, the Supported flags, the Lock state and the
     * current selection; a control is enabled only when all of its conditions hold. Operations
     * call it with false before starting, and refresh calls it with true once results arrive.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _totalLabel.setEnabled(enabled);
        _freeLabel.setEnabled(enabled);
        _filesLabel.setEnabled(enabled);
        // The table view may be unset. When it is set, it is cast to a component and follows the
        // panel's state.
        if (_storageDeviceTable != null) {
            ((JComponent)_storageDeviceTable).setEnabled(enabled);
        }
        // While Lock is selected, all content operations are off. Only Lock and Unlock stay
        // usable, so the device can still be unlocked.
        _refreshButton.setEnabled(enabled && !_lockButton.isSelected());
        _moveButton.setEnabled(enabled && !_lockButton.isSelected()
                               && _copyButton.getClientProperty("Supported")
                               != null
                               && (_selectedFiles.length() > 0));
        _copyButton.setEnabled(enabled && !_lockButton.isSelected()
                               && _copyButton.getClientProperty("Supported")
                               != null
                               && (_selectedFiles.length() > 0));
        _renameButton.setEnabled(enabled && !_lockButton.isSelected()
                                 && (_selectedFiles.length() > 0));
        _deleteButton.setEnabled(enabled && !_lockButton.isSelected()
                                 && (_selectedFiles.length() > 0));
        _formatButton.setEnabled(enabled && !_lockButton.isSelected());
        // Unlock uses the Lock button's Supported flag, because initialize sets only that one.
        _lockButton.setEnabled(enabled
                               && _lockButton.getClientProperty("Supported")
                               != null);
        _unlockButton.setEnabled(enabled
                                 && _lockButton.getClientProperty("Supported")
                                 != null);
        // Flash keys use only the optimize button. Any other key takes the disk branch, which
        // reads widgets the constructor builds only for keys starting with Disk.
        if (_device.startsWith("Flash")) {
            _optimizeButton.setEnabled(enabled && !_lockButton.isSelected());
        } else {
            // The slider and each component in its label table share one flag, so the percentage
            // labels grey out together with the track.
            boolean ePart = enabled
                            && _bufferSizeSlider.getClientProperty("Supported")
                            != null && !_lockButton.isSelected();

            _bufferSizeSlider.setEnabled(ePart);
            Enumeration labels = _bufferSizeSlider.getLabelTable().elements();

            while (labels.hasMoreElements())
                ((Component)labels.nextElement()).setEnabled(ePart);
            _bufferPortsList.setEnabled(enabled
                                        && _bufferPortsList.getClientProperty(
                    "Supported") != null
                                        && !_lockButton.isSelected());
            _enableJobAccounting.setEnabled(enabled
                                            && _enableJobAccounting.getClientProperty(
                    "Supported") != null
                                            && !_lockButton.isSelected());
            // Apply is enabled only while at least one control is marked changed. After a refresh
            // clears the flags, it stays off until the user edits something.
            _bufferApplyButton.setEnabled(
                    enabled
                    && ((_bufferSizeSlider.getClientProperty(
                    "Changed") != null)
                        || (_bufferPortsList.getClientProperty("Changed")
                        != null)
                        || (_enableJobAccounting.getClientProperty(
                    "Changed") != null)));
        }
    }

    /**
     * After the superclass shutdown, the file table view is also shut down when one is set.
     */
    public void shutDown() {
        super.shutDown();
        if (_storageDeviceTable != null) {
            _storageDeviceTable.shutDown();
        }
    }

    /**
     * Slider change listener. A programmatic setValue during refresh also fires it, and refresh's
     * later flag clear cancels that mark.
     */
    public void stateChanged(ChangeEvent ce) {
        _bufferApplyButton.setEnabled(true);
        _bufferSizeSlider.putClientProperty("Changed",
                                            new Boolean(true));
        eventOccurred(this, new String(), 2);
    }

    /**
     * Writes pending disk settings in stages inside a posted job: buffer size, then port
     * buffering, then billable accounting, then an optional printer reset. A failure in any stage
     * is caught by that stage's handler, reported with its own message, and sent to the listener
     * as synchronizationFailed; the later stages do not run. Flash panels, and a No answer to the
     * prompt, report success without writing anything.
     */
    public void synchronize(final SynchronizationListener listener) {
        if (_device.startsWith("Disk")) {
            _conduit.post(new Runnable() {

                public void run() {
                    // The dialog wording depends only on whether the slider changed. Pending port
                    // or accounting edits get the device-reset wording.
                    boolean change =
                            _bufferSizeSlider.getClientProperty("Changed")
                            != null;

                    if (javax.swing.JOptionPane.showConfirmDialog(
                            StorageDevicePanel.this,
                            VisualProxy._labels.getString(
                            change ? "VerifyBuffer" : "VerifyDeviceReset"),
                            VisualProxy._labels.getString(
                            change ? "ConfirmBuffer" : "ConfirmDeviceReset"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE)
                        == JOptionPane.YES_OPTION) {
                        boolean needReset = false;

                        try {
                            if (change) {
                                eventOccurred(StorageDevicePanel.this,
                                        VisualProxy._labels.getString(
                                        "SettingBufferPartitionSize") + ": "
                                        + _deviceName,
                                        7);
                                // The slider's percentage, 0 to 100, is sent unchanged. A false
                                // result is turned into a MethodException so that the outermost
                                // handler reports a buffer-size error.
                                if (_conduit.callMethod(_target
                                                + ".storageManagement.devices",
                                                "setBufferPartitionSize",
                                                new ListElem()
                                        .add(_bufferSizeSlider.getValue()))
                                    .booleanValue()) {
                                    // A successful size change requests a printer reset at the end
                                    // and clears the slider's changed flag.
                                    needReset = true;
                                    _bufferSizeSlider.putClientProperty(
                                            "Changed",
                                            null);
                                    eventOccurred(StorageDevicePanel.this,
                                            VisualProxy._labels.getString(
                                            "FinishedSettingBufferPartitionSize") +
                                                    ": " + _deviceName,
                                                  7);
                                } else {
                                    throw new MethodException(null, null, null,
                                            null);
                                }
                            }
                            try {
                                // Ports are sent only if the list changed and either there is no
                                // supported slider or its value is above zero. With a supported
                                // slider at 0, the port edit stays pending and the listener can
                                // still hear success.
                                if ((_bufferPortsList.getClientProperty(
                                        "Changed")
                                     != null)
                                    && ((_bufferSizeSlider.getClientProperty(
                                        "Supported") == null)
                                        || (_bufferSizeSlider.getValue() > 0))) {
                                    eventOccurred(StorageDevicePanel.this,
                                            VisualProxy._labels.getString(
                                            "SettingPortsToBuffer") + ": "
                                            + _deviceName,
                                    7);
                                    SortedListModel model = (SortedListModel)_bufferPortsList.getModel();

                                    // Every known port is sent, not only the changed ones, with
                                    // its checkbox state found by mapping key to label and label
                                    // to model index. The first false result throws and stops the
                                    // loop, so ports already sent keep their new state.
                                    for (Iterator i = _ports.keySet()
                                                             .iterator();
                                                 i.hasNext(); ) {
                                        String port = (String)i.next();

                                        if (!_conduit.callMethod(_target
                                                        + ".storageManagement.devices",
                                                        "setPortBuffering",
                                                        new ListElem()
                                                .add(port)
                                                .add(_bufferPortsList.isSelectedIndex(model.getIndexOf(_ports.get(
                                                port)))))
                                                .booleanValue()) {
                                            throw new MethodException(null,
                                                    null, null, null);
                                        }
                                    }
                                    needReset = true;
                                    _bufferPortsList.putClientProperty(
                                            "Changed",
                                            null);
                                    eventOccurred(StorageDevicePanel.this,
                                            VisualProxy._labels.getString(
                                            "FinishedSettingPortsToBuffer") +
                                                    ": " + _deviceName,
                                                  7);
                                }
                                try {
                                    if (_enableJobAccounting.getClientProperty(
                                            "Changed")
                                        != null) {
                                        // The printer stores 2 for on and 0 for off. The current
                                        // variable is read first, so nothing is written when it
                                        // already matches.
                                        int value =
                                                _enableJobAccounting.isSelected() ? 2
                                                : 0;
                                        Element e3 =
                                                _conduit.callMethod(_target,
                                                "getNvramVariableInfo",
                                                        new ListElem().add(
                                                "English")
                                                .add("nvram.jobAccountingFromDisk")).getChild(
                                                "nvram.jobAccountingFromDisk");

                                        if (e3.getChild("current").intValue()
                                            != value) {
                                            eventOccurred(StorageDevicePanel.this,
                                                    VisualProxy._labels.getString(
                                                    "ApplyingBillableJobAccountingChanges") +
                                                            ": " + _deviceName,
                                                          7);
                                            // The write passes back the variableInformation child
                                            // read above together with the new number. A result
                                            // lacking the variable child is treated as a failure.
                                            if (!_conduit.callMethod(_target,
                                                     "setOfflineNvramVariable",
                                                             new ListElem().add("").add(
                                                    "nvram.jobAccountingFromDisk")
                                                    .add(e3.getChild(
                                                    "variableInformation"))
                                                    .add(
                                                    new NumberElem(
                                                            new Integer(value))))
                                                    .hasChild(
                                                    "nvram.jobAccountingFromDisk")) {
                                                throw new MethodException(null,
                                                        null, null, null);
                                            }
                                            // From here on, no reset runs even if the size or port
                                            // stage asked for one.
                                            needReset = false; // Billable Job Accounting
                                                               // checkbox
                                                               // successfuly changed
                                            eventOccurred(StorageDevicePanel.this,
                                                    VisualProxy._labels.getString(
                                                    "FinishedApplyingBillableJobAccountingChanges") +
                                                            ": " + _deviceName,
                                                          7);
                                        }
                                        // The flag is cleared once the stage completes, including
                                        // when the value already matched and nothing was written.
                                        _enableJobAccounting.putClientProperty(
                                                "Changed",
                                                null);
                                    }
                                    try {
                                        // The printer name is fetched only to label the reset
                                        // messages. If fetching it fails, control goes to the
                                        // failure handler below without a message of its own.
                                        if (needReset) {
                                            String printerName =
                                                _conduit.callMethod(_target,
                                                "getName").stringValue();

                                            try {
                                                eventOccurred(StorageDevicePanel.this,
                                                        MessageFormat.format(
                                                        VisualProxy._labels.getString(
                                                        "ResetingX"),
                                                        printerName),
                                                              7);
                                                // A failing reset is reported with the printer name
                                                // and then rethrown, so the enclosing handler tells
                                                // the listener about the failure.
                                                _conduit.callMethod(_target,
                                                        "reset");
                                                eventOccurred(StorageDevicePanel.this,
                                                        MessageFormat.format(VisualProxy._labels.getString(
                                                "FinishedResetingX"),
                                        printerName),
                                7);
                } catch (com.dranotia.clientui.MethodException me) {
                    eventOccurred(StorageDevicePanel.this,
                                  MessageFormat.format(VisualProxy._labels.getString("ErrorResetingX"), printerName),
                                  5);
                    throw me;
                    }
                }
                // Reached only when every stage either finished or was skipped without an
                // exception.
                listener.synchronizationSucceeded(StorageDevicePanel.this);
            } catch (com.dranotia.clientui.MethodException me) {
                listener.synchronizationFailed(StorageDevicePanel.this);
            }
        } catch (com.dranotia.clientui.MethodException me) {
            // The accounting stage failed after the size and port stages may already have been
            // applied, with their flags cleared. The checkbox stays marked as changed.
            eventOccurred(StorageDevicePanel.this,
                  VisualProxy._labels.getString("ErrorApplyingBillableJobAccountingChanges") + ": " +
                          _deviceName, 5);
            listener.synchronizationFailed(StorageDevicePanel.this);
        }
    } catch(com.dranotia.clientui.MethodException me)
    {
        // The port stage failed partway through. Ports sent before the failure keep their new
        // state, and the list stays marked as changed for another Apply.
        eventOccurred(StorageDevicePanel.this,
              VisualProxy._labels.getString("ErrorSettingPortsToBuffer") + ": " + _deviceName,
              5);
        listener.synchronizationFailed(StorageDevicePanel.this);
    }
    } catch (com.dranotia.clientui.MethodException me) {
        // The buffer-size write failed, so none of the later stages ran and the slider stays
        // marked as changed.
        eventOccurred(StorageDevicePanel.this,
                      VisualProxy._labels.getString(
                "ErrorSettingBufferPartitionSize") +
                              ": " + _deviceName, 5);
                        listener.synchronizationFailed(StorageDevicePanel.this);
                    }
                } else {
                    // On No, nothing is written and the Changed flags stay set, yet the listener
                    // is still told the synchronization succeeded.
                    listener.synchronizationSucceeded(StorageDevicePanel.this);
                }
            }
        });
    } else {
        // Flash panels have no settings to write.
        listener.synchronizationSucceeded(this);
    }
}

/**
 * Port list listener. The selection rebuild during refresh also fires it, and the later flag clear
 * cancels that mark.
 */
public void valueChanged(ListSelectionEvent e) {
    _bufferApplyButton.setEnabled(true);
    _bufferPortsList.putClientProperty("Changed", new Boolean(true));
    eventOccurred(this, new String(), 2);
    }

    /**
     * Copies each selected file to one destination device with one conduit call per file, so a
     * failure on one file does not stop the rest. The panel is disabled before the destination is
     * looked up.
     */
    protected void onCopy() {
        setEnabled(false);
        // The destination is the first other device in _allDevices; the user is not offered a
        // choice.
        final String target = selectTargetDevice();

        if (target != null) {
            _conduit.post(new Runnable() {

                public void run() {
                    // StringTokenizer drops empty tokens, so "a;;b" yields two names and an empty
                    // selection yields none.
                    StringTokenizer items = new StringTokenizer(_selectedFiles,
                                                                ";");
                    int successCount = 0;
                    int errorCount = 0;

                    eventOccurred(StorageDevicePanel.this,
                                  VisualProxy._labels.getString("Copying")
                                          + ": " + _deviceName + ":"
                                          + _selectedFiles + " "
                                          + VisualProxy._labels.getString("To")
                                          + ": " + target, 7);
                    while (items.hasMoreTokens()) {
                        String name = items.nextToken();

                        try {
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("CopyX"), new Object[] {
                            name }),
                            7);
                            // Each call passes the file name and the destination key. Only a
                            // MethodException counts as an error for that file.
                            _conduit.callMethod(_target
                                            + ".storageManagement.devices",
                                            "copy",
                                            new ListElem().add(name).add(target));
                            successCount++;
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("FinishedCopyingX"), new Object[] {
                            name }),
                            7);
                        } catch (MethodException e) {
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("ErrorCopyingX"), new Object[] {
                            name }),
                            5);
                            errorCount++;
                        }
                    }
                    // If every file succeeded, FinishedCopying is reported. Otherwise
                    // ErrorCopyingFiles receives the success and failure counts; for example,
                    // three files with one failure gives {2, 1}.
                    if (errorCount == 0) {
                        eventOccurred(StorageDevicePanel.this,
                                      VisualProxy._labels.getString("FinishedCopying"),
                                      7);
                    } else {
                        eventOccurred(StorageDevicePanel.this,
                                      MessageFormat.format(
                                VisualProxy._labels.getString("ErrorCopyingFiles"),
                                new Object[] {
                                              new Integer(successCount),
                                new Integer(errorCount) }),
                        5);
                        }
                        // A refresh without a status message loads the new counts and re-enables
                        // the panel.
                        refresh(false);
                    }
                });
        }
    }

    /**
     * Asks for confirmation first, so declining changes nothing. It then deletes the selected
     * files one at a time, counting successes and failures as onCopy does.
     */
    protected void onDelete() {
        if (JOptionPane.showConfirmDialog(this,
                                          VisualProxy._labels.getString(
                        "VerifyDelete"),
                                          VisualProxy._labels.getString(
                        "ConfirmDelete"),
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE)
            == JOptionPane.YES_OPTION) {
            setEnabled(false);
            _conduit.post(new Runnable() {

                public void run() {
                    StringTokenizer items = new StringTokenizer(_selectedFiles,
                                                                ";");
                    int successCount = 0;
                    int errorCount = 0;

                    eventOccurred(StorageDevicePanel.this,
                                  VisualProxy._labels.getString("Deleting")
                                          + ": " + _deviceName + ":"
                                          + _selectedFiles, 7);
                    while (items.hasMoreTokens()) {
                        String name = items.nextToken();

                        try {
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("DeletingX"), new Object[] { name }),
                            7);
                            // Each file is deleted by name. A failure is counted and the loop goes
                            // on to the next name.
                            _conduit.callMethod(_target
                                            + ".storageManagement.devices",
                                            "delete", new ListElem().add(name));
                            successCount++;
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("FinishedDeletingX"), new Object[] { name }),
                            7);
                        } catch (MethodException e) {
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("ErrorDeletingX"),
                        new Object[] {
                        name }),
                        5);
                        errorCount++;
                        }
                        }
                // The summary uses the same counts as the copy summary: FinishedDeleting when
                // nothing failed, otherwise the success and error counts.
                if (errorCount == 0) {
                    eventOccurred(StorageDevicePanel.this,
                                  VisualProxy._labels.getString("FinishedDeleting"),
                                  7);
                } else {
                    eventOccurred(StorageDevicePanel.this,
                                  MessageFormat.format(
                            VisualProxy._labels.getString("ErrorDeletingFiles"),
                                              new Object[] {
                                              new Integer(successCount),
                            new Integer(errorCount) }),
                    5);
                    }
                    // Re-enables the panel and reloads the figures after the batch.
                    refresh(false);
                }
            });
        }
    }

    /**
     * Asks for confirmation, then posts a single format call for the whole device. Success and
     * failure both end with a refresh that re-enables the panel.
     */
    protected void onFormat() {
        if (javax.swing.JOptionPane.showConfirmDialog(this,
                                                      VisualProxy._labels.getString(
                        "VerifyFormat"),
                                                      VisualProxy._labels.getString(
                        "ConfirmFormat"),
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE)
            == JOptionPane.YES_OPTION) {
            setEnabled(false);
            eventOccurred(this,
                          VisualProxy._labels.getString("Formatting") + ": "
                                  + _deviceName, 7);
            _conduit.post(new Runnable() {

                public void run() {
                    try {
                        // No arguments are passed; the device comes from the method target path
                        // alone.
                        _conduit.callMethod(_target
                                        + ".storageManagement.devices",
                                        "format");
                        eventOccurred(StorageDevicePanel.this,
                                      VisualProxy._labels.getString(
                                "FinishedFormatting") + ": "
                                        + _deviceName,
                                      7);
                    } catch (MethodException e) {
                        eventOccurred(StorageDevicePanel.this,
                                      VisualProxy._labels.getString(
                                "ErrorFormatting") + ": "
                                        + _deviceName,
                                      5);
                    }
                    refresh(false);
                }
            });
        }
    }

    /**
     * Asks for a password and posts a lock call. A failing lock is ignored, and the refresh that
     * follows re-enables the panel.
     */
    protected void onLock() {
        final String password = getPassword();

        if (password != null) {
            setEnabled(false);
            eventOccurred(this,
                          VisualProxy._labels.getString("SettingPassword")
                                  + ": " + _deviceName,
                          7);
            _conduit.post(new Runnable() {

                public void run() {
                    try {
                        _conduit.callMethod(_target
                                        + ".storageManagement.devices",
                                        "lock",
                                        new ListElem().add(password));
                    } catch (MethodException e) {
                    }
                    refresh(false);
                }
            });
        } else {
            // Cancelling the prompt selects Unlock again, undoing the group selection that the
            // Lock click made.
            _unlockButton.setSelected(true);
        }
    }

    /**
     * Moves the selected files to the first other device, one call per file, with the same
     * per-file counting and summary as onCopy. The panel is disabled before the destination is
     * looked up.
     */
    protected void onMove() {
        setEnabled(false);
        final String target = selectTargetDevice();

        if (target != null) {
            _conduit.post(new Runnable() {

                public void run() {
                    StringTokenizer items = new StringTokenizer(_selectedFiles,
                                                                ";");
                    int successCount = 0;
                    int errorCount = 0;

                    eventOccurred(StorageDevicePanel.this,
                                  VisualProxy._labels.getString("Moving")
                                          + ": " + _deviceName + ":"
                                          + _selectedFiles + " "
                                          + VisualProxy._labels.getString("To")
                                          + ": " + target, 7);
                    while (items.hasMoreTokens()) {
                        String name = items.nextToken();

                        try {
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("MoveX"), new Object[] {
                            name }),
                            7);
                            // Each call passes the file name and the destination key. A failure is
                            // counted and the loop continues.
                            _conduit.callMethod(_target
                                            + ".storageManagement.devices",
                                            "move",
                                            new ListElem().add(name).add(target));
                            successCount++;
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("FinishedMovingX"), new Object[] {
                            name }),
                            7);
                        } catch (MethodException e) {
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("ErrorMovingX"), new Object[] {
                            name }),
                            5);
                            errorCount++;
                        }
                    }
                    // If every file succeeded, FinishedMoving is reported. Otherwise
                    // ErrorMovingFiles receives the success and failure counts.
                    if (errorCount == 0) {
                        eventOccurred(StorageDevicePanel.this,
                                      VisualProxy._labels.getString("FinishedMoving"),
                                      7);
                    } else {
                        eventOccurred(StorageDevicePanel.this,
                                      MessageFormat.format(
                                VisualProxy._labels.getString("ErrorMovingFiles"),
                                new Object[] {
                                              new Integer(successCount),
                                new Integer(errorCount) }),
                        5);
                        }
                        refresh(false);
                    }
                });
        }
    }

    /**
     * Asks for confirmation, then posts one optimize call for the device. Success and failure both
     * end with a refresh that re-enables the panel.
     */
    protected void onOptimize() {
        if (javax.swing.JOptionPane.showConfirmDialog(this,
                                                      VisualProxy._labels.getString(
                        "VerifyOptimize"),
                                                      VisualProxy._labels.getString(
                        "ConfirmOptimize"),
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE)
            == JOptionPane.YES_OPTION) {
            setEnabled(false);
            eventOccurred(this,
                          VisualProxy._labels.getString("Optimizing") + ": "
                                  + _deviceName, 7);
            _conduit.post(new Runnable() {

                public void run() {
                    try {
                        _conduit.callMethod(_target
                                        + ".storageManagement.devices",
                                        "optimize");
                        eventOccurred(StorageDevicePanel.this,
                                      VisualProxy._labels.getString(
                                "FinishedOptimizing") + ": "
                                        + _deviceName,
                                      7);
                    } catch (MethodException e) {
                        eventOccurred(StorageDevicePanel.this,
                                      VisualProxy._labels.getString(
                                "ErrorOptimizing") + ": "
                                        + _deviceName,
                                      5);
                    }
                    refresh(false);
                }
            });
        }
    }

    /**
     * Asks for a new name for each selected file, reusing one dialog panel whose fields are reset
     * every time. It then renames all accepted entries in one posted job.
     */
    protected void onRename() {
        JPanel renamePanel = new JPanel(new GridBagLayout());
        JLabel originalName = new JLabel();
        JTextField newName = new JTextField(20);

        // The new-name field uses a document built with a limit of 127.
        newName.setDocument(new LimitInputCharactersDocument(127));

        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 5, 10);
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy = 0;
        c.weighty = 0.0;
        renamePanel.add(new JLabel(VisualProxy._labels.getString("RenameOldName")),
                        c);
        c.gridx++;
        c.weightx = 1.0;
        renamePanel.add(originalName, c);
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy++;
        c.weighty = 1.0;
        renamePanel.add(new JLabel(VisualProxy._labels.getString("RenameNewName")),
                        c);
        c.gridx++;
        c.weightx = 1.0;
        renamePanel.add(newName, c);

        // Maps each old name to its new name. An old name that appears twice in the selection
        // keeps only the last answer, and HashMap iteration order decides the rename order.
        final HashMap files = new HashMap(10);
        String name;

        for (StringTokenizer i = new StringTokenizer(_selectedFiles, ";");
                     i.hasMoreTokens(); ) {
            name = i.nextToken();
            originalName.setText(name);
            newName.setText(name);

            JOptionPane optionPane = new JOptionPane(renamePanel,
                    JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION);
            Dialog dialog = optionPane.createDialog(this,
                    VisualProxy._labels.getString("Rename"));

            dialog.setModal(true);
            dialog.show();
            try {
                // Closing the dialog leaves the value null, and the NullPointerException from
                // unboxing it is caught and treated like Cancel.
                if (((Integer)optionPane.getValue()).intValue()
                        == JOptionPane.OK_OPTION) {
                    // Blank or whitespace-only names are skipped. An accepted name is stored as
                    // typed, without trimming.
                    if (newName.getText().trim().length() > 0)
                        files.put(name, newName.getText());
                }
            } catch (NullPointerException e) {
            }
        }
        // With no accepted names, nothing is posted and the panel keeps its current enabled state.
        if (files.size() > 0) {
            setEnabled(false);
            _conduit.post(new Runnable() {

                public void run() {
                    int successCount = 0;
                    int errorCount = 0;

                    eventOccurred(StorageDevicePanel.this,
                                  VisualProxy._labels.getString("Renaming")
                                          + ": " + _deviceName,
                                  7);
                    for (Iterator names = files.keySet().iterator();
                                 names.hasNext(); ) {
                        String name = (String)names.next();

                        try {
                            eventOccurred(StorageDevicePanel.this,
                                        MessageFormat.format(
                                            VisualProxy._labels.getString("RenameX"),
                                                    new Object[] { name}),
                                                  7);
                            // The call passes the old name and the new name, in that order.
                            _conduit.callMethod(_target
                                        + ".storageManagement.devices",
                                        "rename",
                                        new ListElem().add(name)
                                                .add((String)files.get(name)));
                            successCount++;
                            eventOccurred(StorageDevicePanel.this,
                                          MessageFormat.format(
                                    VisualProxy._labels.getString("FinishedRenameX"),
                        new Object[] {
                        name }), 7);
                } catch (MethodException e) {
                    eventOccurred(StorageDevicePanel.this,
                                  MessageFormat.format(VisualProxy._labels.getString("ErrorRenameX"),
                                          new Object[] { name }),
                                  5);
                    errorCount++;
                    }
                    }
                    // The summary uses the success and error counts, as the other batch operations
                    // do.
                    if (errorCount == 0) {
                        eventOccurred(StorageDevicePanel.this,
                                      VisualProxy._labels.getString("FinishedRenaming"),
                                      7);
                    } else {
                        eventOccurred(StorageDevicePanel.this,
                                      MessageFormat.format(
                                VisualProxy._labels.getString("ErrorRenamingFiles"),
                                new Object[] {
                                              new Integer(successCount),
                                new Integer(errorCount) }),
                        5);
                        }
                        refresh(false);
                    }
                });
        }
    }

    /**
     * Asks for a password and posts an unlock call. On failure Lock is selected again on the Swing
     * thread, so setEnabled keeps the content operations off.
     */
    protected void onUnlock() {
        final String password = getPassword();

        if (password != null) {
            setEnabled(false);
            eventOccurred(this,
                          VisualProxy._labels.getString("Unlocking") + ": "
                                  + _deviceName, 7);
            _conduit.post(new Runnable() {

                public void run() {
                    try {
                        _conduit.callMethod(_target
                                        + ".storageManagement.devices",
                                        "unlock",
                                        new ListElem().add(password));
                    } catch (MethodException e) {
                        // The device stays locked, so Lock is selected again.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                _lockButton.setSelected(true);
                            }
                        });
                    }
                    refresh(false);
                }
            });
        } else {
            // Cancelling the prompt selects Lock again, undoing the group selection that the
            // Unlock click made.
            _lockButton.setSelected(true);
        }
    }

    /**
     * Loads the same data as refresh() but from the device node without "._all", and sends no
     * type-3 event. Each posted operation calls it with false; the Refresh button calls it with
     * true to announce the refresh first.
     */
    protected void refresh(boolean status) {
        setEnabled(false);
        if (status) {
            eventOccurred(this,
                          MessageFormat.format(VisualProxy._labels.getString("RefreshingX"),
                                  new Object[] { _deviceName }),
                          7);
        }
        _conduit.post(new Runnable() {

            public void run() {
                try {
                    // Any failed read skips to the catch below, which reports the message and
                    // re-enables the panel.
                    Element e = _conduit.getData(_target
                                                         + ".storageManagement.devices["
                                                         + _device + "]");

                    final String size = e.getChild("totalSize")
                                                .stringValue();
                    final String free = e.getChild("freeSize").stringValue();
                    final String files = e.getChild("fileCount")
                                                 .stringValue();
                    final Vector ports = new Vector(3, 3);

                    if (e.hasChild("bufferingPorts")) {
                        ElementIterator j = e.getChild("bufferingPorts").iterator();

                        while (j.hasNext())
                            ports.addElement(_ports.get(j.next().stringValue()));
                    }

                    final String maxBufferSize =
                            e.hasChild("nominalBufferPartitionSize") ? e.getChild(
                            "nominalBufferPartitionSize").stringValue() : null;
                    boolean accounting = false;

                    if (_device.startsWith("Disk")
                        && _enableJobAccounting.getClientProperty("Supported") != null) {
                        try {
                            // Same accounting read as in refresh(): any non-zero current value
                            // means on, and a MethodException means off.
                            accounting = _conduit.callMethod(_target,
                                    "getNvramVariableInfo",
                                    new ListElem().add("English").add("nvram.jobAccountingFromDisk"))
                                    .getChild("nvram.jobAccountingFromDisk")
                                    .getChild("current").intValue() != 0;
                        } catch (MethodException mee) {
                            accounting = false;
                        }
                    }
                    final boolean jobAccounting = accounting;

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            String label = VisualProxy._labels.getString("Files") + ": ";

                            _filesLabel.setText(label + files);
                            label = VisualProxy._labels.getString("Free") + ": ";
                            _freeLabel.setText(label + free + "MB");
                            label = VisualProxy._labels.getString("Size") + ": ";
                            _totalLabel.setText(label + size + "MB");
                            if (_device.startsWith("Disk")) {
                                if (maxBufferSize != null
                                    && !maxBufferSize.equals("18446744073709551615")) {
                                    try {
                                        // Same percentage formula as refresh(); a value that does
                                        // not parse keeps the slider where it was.
                                        _bufferSizeSlider.setValue((int) (100f * Integer.parseInt(
                                                maxBufferSize) / Integer.parseInt(size)));
                                    } catch (NumberFormatException nfe) {
                                        // Unknown size: keep the current value.
                                    }
                                }
                                SortedListModel model = (SortedListModel) _bufferPortsList.getModel();

                                // Selection is cleared and rebuilt from the device's buffering
                                // ports, mapped to labels through _ports.
                                _bufferPortsList.clearSelection();
                                for (Iterator i = ports.iterator();
                                             i.hasNext(); ) {
                                    int index = model.getIndexOf(i.next());

                                    _bufferPortsList.addSelectionInterval(index, index);
                                }
                                _enableJobAccounting.setSelected(jobAccounting);
                                // Clearing these flags cancels the change marks fired by the
                                // updates above, so Apply ends up disabled.
                                _bufferSizeSlider.putClientProperty("Changed", null);
                                _bufferPortsList.putClientProperty("Changed", null);
                                _enableJobAccounting.putClientProperty("Changed", null);
                            }
                            setEnabled(true);
                        }
                    });
                } catch (GetDataException gde) {
                    final String message = gde.getMessage();

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            eventOccurred(StorageDevicePanel.this, message, 5);
                            setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a modal password prompt. It returns the typed text on OK, and null on Cancel or when
     * the dialog is closed.
     */
    private String getPassword() {
        JPanel contentPane = new JPanel();

        contentPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        contentPane.add(new JLabel(VisualProxy._labels.getString("Password")));
        JPasswordField password = new JPasswordField(8);

        // The field uses a document built with a limit of 8, the same as its column count.
        password.setDocument(new LimitInputCharactersDocument(8));
        contentPane.add(password);
        JOptionPane options = new JOptionPane(contentPane,
                                              JOptionPane.QUESTION_MESSAGE,
                                              JOptionPane.OK_CANCEL_OPTION);

        options.setNextFocusableComponent(password);
        Dialog dialog = options.createDialog(this,
                                              VisualProxy._labels.getString("PasswordRequired"));

        dialog.setModal(true);
        dialog.show();
        try {
            // The value is null when the dialog is closed. The NullPointerException from unboxing
            // is caught and returned as null, the same as Cancel.
            return ((Integer)options.getValue()).intValue() ==
                    JOptionPane.OK_OPTION ? String.valueOf(password.getPassword()) :
                                            null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Returns the first key in _allDevices that differs from this panel's key, or null if there is
     * none. Example: ["Disk0", "Flash0"] seen from "Disk0" gives "Flash0".
     */
    private String selectTargetDevice() {
        Iterator i = _allDevices.iterator();

        do {
            if (!i.hasNext()) {
                break;
            }
            String device = (String)i.next();

            if (!device.equals(_device)) {
                return device;
            }
        } while (true);

        return null;
    }

    /**
     * Builds the panel from the values map, reading "Target", "StorageDevice" and "StorageDevices"
     * (a LinkedList). Every action button starts disabled; initialize and setEnabled turn them on.
     * Disk keys get a buffering section at the bottom, and Flash keys get an optimize button.
     */
    public StorageDevicePanel(OutputConduit conduit, HashMap values) {
        super(conduit);
        _target = (String)values.get("Target");
        _device = (String)values.get("StorageDevice");
        _deviceName = VisualProxy._labels.getString(
                _device.startsWith("Flash") ? "FlashMemory" :
                                        _device);
        _allDevices = (LinkedList)values.get("StorageDevices");
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
                _deviceName), BorderFactory.createLineBorder(Color.gray)));
        setBackground(Color.white);

        JPanel capacityPanel = new JPanel();

        // Two rows: the three figure labels on top, the toolbar below.
        capacityPanel.setLayout(new GridLayout(2, 1));
        capacityPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        capacityPanel.setBackground(Color.white);

        JPanel labelPanel = new JPanel();

        labelPanel.setLayout(new GridLayout(1, 3));
        labelPanel.setBackground(Color.white);
        labelPanel.add(_totalLabel);
        labelPanel.add(_freeLabel);
        labelPanel.add(_filesLabel);
        capacityPanel.add(labelPanel);

        JToolBar toolBar = new JToolBar();

        toolBar.setBackground(Color.white);
        toolBar.setBorderPainted(false);
        toolBar.setFloatable(false);

        _moveButton.setEnabled(false);
        _moveButton.setToolTipText(VisualProxy._labels.getString("Move"));
        // Preferred and maximum sizes are both fixed at 24 by 24, so the toolbar cannot stretch
        // the icon buttons.
        _moveButton.setPreferredSize(new Dimension(24, 24));
        _moveButton.setMaximumSize(new Dimension(24, 24));
        _moveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                onMove();
            }
        });
        toolBar.add(_moveButton);

        _copyButton.setEnabled(false);
        _copyButton.setToolTipText(VisualProxy._labels.getString("Copy"));
        _copyButton.setPreferredSize(new Dimension(24, 24));
        _copyButton.setMaximumSize(new Dimension(24, 24));
        _copyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                onCopy();
            }
        });
        toolBar.add(_copyButton);

        _renameButton.setEnabled(false);
        _renameButton.setToolTipText(VisualProxy._labels.getString("Rename"));
        _renameButton.setPreferredSize(new Dimension(24, 24));
        _renameButton.setMaximumSize(new Dimension(24, 24));
        _renameButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                onRename();
            }
        });
        toolBar.add(_renameButton);

        _deleteButton.setEnabled(false);
        _deleteButton.setToolTipText(VisualProxy._labels.getString("Delete"));
        _deleteButton.setPreferredSize(new Dimension(24, 24));
        _deleteButton.setMaximumSize(new Dimension(24, 24));
        _deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                onDelete();
            }
        });
        toolBar.add(_deleteButton);
        toolBar.addSeparator();

        _refreshButton.setEnabled(false);
        _refreshButton.setToolTipText(VisualProxy._labels.getString("Refresh"));
        _refreshButton.setPreferredSize(new Dimension(24, 24));
        _refreshButton.setMaximumSize(new Dimension(24, 24));
        _refreshButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // This is the only call in the class that asks refresh for its status message.
                refresh(true);
            }
        });
        toolBar.add(_refreshButton);

        _formatButton.setEnabled(false);
        _formatButton.setToolTipText(VisualProxy._labels.getString("Format"));
        _formatButton.setPreferredSize(new Dimension(24, 24));
        _formatButton.setMaximumSize(new Dimension(24, 24));
        _formatButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                onFormat();
            }
        });
        toolBar.add(_formatButton);

        if (_device.startsWith("Flash")) {
            _optimizeButton = new JButton(OPTIMIZE_ICON);
            _optimizeButton.setEnabled(false);
            _optimizeButton.setToolTipText(VisualProxy._labels.getString(
                    "Optimize"));
            _optimizeButton.setPreferredSize(new Dimension(24, 24));
            _optimizeButton.setMaximumSize(new Dimension(24, 24));
            _optimizeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    onOptimize();
                }
            });
            toolBar.add(_optimizeButton);
        }

        ButtonGroup buttonGroup = new ButtonGroup();

        toolBar.addSeparator();

        // The ButtonGroup allows only one of Lock and Unlock to be selected at a time. The
        // handlers reselect the other button when a prompt is cancelled or an unlock fails.
        _lockButton.setModel(new PressedButtonModel());
        _lockButton.setEnabled(false);
        _lockButton.setToolTipText(VisualProxy._labels.getString("Lock"));
        _lockButton.setPreferredSize(new Dimension(24, 24));
        _lockButton.setMaximumSize(new Dimension(24, 24));
        _lockButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                onLock();
            }
        });
        buttonGroup.add(_lockButton);
        toolBar.add(_lockButton);

        _unlockButton.setModel(new PressedButtonModel());
        _unlockButton.setEnabled(false);
        _unlockButton.setToolTipText(VisualProxy._labels.getString("Unlock"));
        _unlockButton.setPreferredSize(new Dimension(24, 24));
        _unlockButton.setMaximumSize(new Dimension(24, 24));
        _unlockButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                onUnlock();
            }
        });
        buttonGroup.add(_unlockButton);
        toolBar.add(_unlockButton);

        capacityPanel.add(toolBar);
        add(capacityPanel, BorderLayout.NORTH);

        if (_device.startsWith("Disk")) {
            JPanel bufferingPanel = new JPanel(new GridBagLayout());

            bufferingPanel.setBackground(Color.white);
            bufferingPanel.setBorder(BorderFactory.createEmptyBorder(
                    0, 10, 10, 10));

            GridBagConstraints c = new GridBagConstraints();

            c.anchor = GridBagConstraints.NORTHWEST;
            // The override reports the list's own enabled state, so checkbox selection follows
            // whatever setEnabled decided.
            _bufferPortsList = new CheckBoxList(new SortedListModel()) {

                public boolean isSelectionEnabled() {
                    return _bufferPortsList.isEnabled();
                }
            };
            _bufferPortsList.setEnabled(false);
            // Selection changes reach valueChanged, which marks the list as changed.
            _bufferPortsList.addListSelectionListener(this);

            JPanel portsPanel = new JPanel();

            portsPanel.setLayout(new BorderLayout());
            portsPanel.setBackground(Color.white);
            portsPanel.add(new JLabel(VisualProxy._labels.getString(
                    "PortsToBuffer")),
                           BorderLayout.NORTH);
            portsPanel.add(new InnerScrollPane(_bufferPortsList, true),
                           BorderLayout.CENTER);
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(0, 0, 5, 10);
            bufferingPanel.add(portsPanel, c);

            // Percentage scale from 0 to 100, starting at 0 until refresh loads the device's
            // value.
            _bufferSizeSlider = new JSlider(0, 100, 0);
            _bufferSizeSlider.setBackground(Color.white);
            _bufferSizeSlider.setEnabled(false);
            _bufferSizeSlider.createStandardLabels(50);
            _bufferSizeSlider.setPaintLabels(true);
            _bufferSizeSlider.setPaintTicks(true);
            _bufferSizeSlider.setMajorTickSpacing(25);
            _bufferSizeSlider.setMinorTickSpacing(5);
            // The 0 and 100 entries are replaced with "0%" and "100%" labels, and the table is set
            // back so the slider uses the edited version.
            _bufferSizeSlider.getLabelTable()
                    .put(new Integer(0),
                         new JLabel("0%", JLabel.CENTER));
            _bufferSizeSlider.getLabelTable()
                    .put(new Integer(100),
                         new JLabel("100%", JLabel.CENTER));
            _bufferSizeSlider.setLabelTable(_bufferSizeSlider.getLabelTable());
            _bufferSizeSlider.setToolTipText(VisualProxy._labels.getString(
                    "DiskBufferPercentageTip"));
            // The minimum size equals the preferred size, so GridBagLayout cannot shrink the
            // slider below its labelled width.
            _bufferSizeSlider.setMinimumSize(_bufferSizeSlider.getPreferredSize());
            _bufferSizeSlider.addChangeListener(this);

            JPanel bufferSizePanel = new JPanel();

            bufferSizePanel.setLayout(new BorderLayout());
            bufferSizePanel.setBackground(Color.white);
            bufferSizePanel.add(new JLabel(VisualProxy._labels.getString(
                    "DiskBuffer")),
                                BorderLayout.NORTH);
            bufferSizePanel.add(_bufferSizeSlider, BorderLayout.CENTER);
            c.weightx = 1.0;
            c.gridwidth = 2;
            c.gridx++;
            bufferingPanel.add(bufferSizePanel, c);
            _enableJobAccounting = new JCheckBox(VisualProxy._labels.getString(
                    "EnableBillableJA"));
            _enableJobAccounting.setBackground(Color.white);
            _enableJobAccounting.setEnabled(false);
            _enableJobAccounting.addActionListener(this);
            c.gridy++;
            c.weighty = 1.0;
            c.gridx = 0;
            c.gridwidth = 2;
            bufferingPanel.add(_enableJobAccounting, c);
            _bufferApplyButton = new JButton(VisualProxy._labels.getString(
                    "Apply"));
            // Apply starts disabled; setEnabled turns it on only while a Changed flag is set.
            _bufferApplyButton.setEnabled(false);
            _bufferApplyButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    synchronize();
                }
            });
            c.insets = new Insets(5, 5, 0, 0);
            c.anchor = GridBagConstraints.SOUTHEAST;
            c.gridwidth = 1;
            c.gridx = 2;
            bufferingPanel.add(_bufferApplyButton, c);

            // The buffering section sits below the toolbar area in the panel's BorderLayout.
            add(bufferingPanel, BorderLayout.SOUTH);
        }
    }
}
