/*
 * Wraps a component settings page in a scroll pane and, when the settings resource enables apply,
 * adds Undo and Apply buttons whose state follows events posted by that inner page. Apply
 * synchronizes the inner page; when reset on synchronization is configured, it may first ask for
 * confirmation and then calls reset on each semicolon-separated target object. While those calls
 * run, a status label replaces the scroll pane, and the pane comes back once every call has
 * answered. The constructor builds the layout and reads the configuration, initialize loads the
 * confirmation preference and subscribes to its changes, and shutDown unsubscribes.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPButton;

import core.Element;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class SettingsPage extends MVPanel implements EventListener, MethodListener {

    /**
     * Object names from the "Target" parameter, separated by semicolons; a value with no semicolon
     * selects the single-device reset label text.
     */
    String _target;
    InnerScrollPane _centerPanel;
    VisualProxy _settingsPage;
    MVPButton _applyButton;
    MVPButton _undoButton;

    /**
     * True only when the apply key and the resetOnSynchronization key are both present and the
     * latter reads true; every missing key leaves it false.
     */
    boolean _resetOnSynchronization;
    /**
     * Object name returned by the GetPersistentData rule for "user"; stays null unless initialize
     * ran with reset on synchronization enabled and the call succeeded.
     */
    String _persistentData;
    /**
     * Maps each target object to its display name for status messages; names whose getName call
     * was never made have no entry, so the messages format a null.
     */
    Hashtable _names = new Hashtable(20);
    /**
     * Reset calls still awaiting a reply; it is set to the token count before any call is issued,
     * and each reply decrements it exactly once.
     */
    int _outstandingCalls;
    JLabel _resetLabel = null;
    boolean _confirmReset = true;
    boolean isFirstDirty = false;

    /**
     * Observer callback: any notification replaces the confirmation flag with the value's boolean,
     * whatever the name and property.
     */
    public void event(String name, String prop, Element value) {
        _confirmReset = value.booleanValue();
    }

    /**
     * Acts only when the superclass handles the message, and returns that result. For type 2,
     * Apply is enabled only if every indicator light under the first child passes the check. Undo
     * is enabled in that case, and in the other case only on the first type 2 since the last type
     * 3. Type 3 disables both buttons and clears isFirstDirty.
     */
    public boolean eventOccurred(Object source, Object msg, int msgType) {
        if (super.eventOccurred(source, msg, msgType)) {
            if (msgType == 2) {
                if (IndicatorLightStatusCheck.areAllIndicatorLightsGreen(getComponent(0), 1)) {
                    _applyButton.setEnabled(true);
                    _undoButton.setEnabled(true);
                    if (!isFirstDirty) {
                        isFirstDirty = true;
                    }
                } else {
                    _applyButton.setEnabled(false);
                    // Once isFirstDirty is set, a later non-green event leaves Undo exactly as it
                    // was.
                    if (!isFirstDirty) {
                        _undoButton.setEnabled(true);
                        isFirstDirty = true;
                    }
                }
            } else if (msgType == 3) {
                _undoButton.setEnabled(false);
                _applyButton.setEnabled(false);
                isFirstDirty = false;
            }
            return true;
        }
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        // Tracks the viewport height only when the viewport is taller than the preferred height.
        return getParent() instanceof JViewport
                && ((JViewport) getParent()).getHeight() > getPreferredSize().height;
    }

    /**
     * The current value is read right after subscribing, so _confirmReset is accurate before any
     * change notification arrives. If the conduit fails, the default of true stays, and the
     * confirmation dialog still appears.
     */
    public void initialize() {
        if (_resetOnSynchronization) {
            try {
                _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
                _conduit.addObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmDeviceReset", this);
                event(_persistentData, "MarkVision.PersonalSettings.ConfirmDeviceReset",
                        _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("PersonalSettings.ConfirmDeviceReset")));
            } catch (OutputConduitException ex) {
            }
        }
    }

    /**
     * Counts one reset reply. When the last outstanding call has answered, the scroll pane
     * replaces the status label on the event thread and the page is refreshed. A type 5 message
     * naming the device is posted on every failure.
     */
    public void methodFailed(MethodException exception) {
        _outstandingCalls--;
        if (_outstandingCalls == 0) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    remove(_resetLabel);
                    add(_centerPanel, BorderLayout.CENTER);
                    revalidate();
                    repaint();
                    refresh();
                }
            });
        }
        eventOccurred(SettingsPage.this, MessageFormat.format(VisualProxy._labels.getString("ErrorResetingX"),
                (Object[]) new Object[]{_names.get(exception.getObjName())}), 5);
    }

    /**
     * A false result counts as a failure through methodFailed, so the counter drops once per call
     * either way. Example: target "a;b" sets the count to 2; a returns true, leaving 1, and b
     * returns false, so methodFailed brings it to 0 and restores the page.
     */
    public void methodSucceeded(String name, String method, ListElem params, Element value) {
        if (value.booleanValue()) {
            _outstandingCalls--;
            if (_outstandingCalls == 0) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        remove(_resetLabel);
                        add(_centerPanel, BorderLayout.CENTER);
                        revalidate();
                        repaint();
                        refresh();
                    }
                });
            }
            eventOccurred(SettingsPage.this, MessageFormat.format(VisualProxy._labels.getString("FinishedResetingX"),
                    (Object[]) new Object[]{_names.get(name)}), 7);
        } else {
            methodFailed(new MethodException(name, method, params, null));
        }
    }

    /**
     * The buttons are null when apply is not configured, so the NullPointerExceptions are ignored.
     * The trailing type 3 event also clears isFirstDirty.
     */
    public void refresh() {
        try {
            _undoButton.setEnabled(false);
        } catch (NullPointerException e) {
        }
        try {
            _applyButton.setEnabled(false);
        } catch (NullPointerException e) {
        }
        _settingsPage.refresh();
        eventOccurred(this, new String(), 3);
    }

    /**
     * Both buttons are disabled for either argument, because they are only re-enabled by later
     * type 2 events. Checking one button is enough because the constructor creates the pair
     * together.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ((JComponent) _settingsPage).setEnabled(enabled);
        if (_applyButton != null) {
            _undoButton.setEnabled(false);
            _applyButton.setEnabled(false);
        }
    }

    public void shutDown() {
        super.shutDown();
        _settingsPage.shutDown();
        if (_resetOnSynchronization) {
            try {
                _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmDeviceReset", this, new RemoveObserverAdapter());
            } catch (NullPointerException ex) {
            }
        }
    }

    /**
     * The dialog appears only when reset on synchronization and confirmation are both on; any
     * answer other than Yes leaves the page untouched. The page stays disabled until the inner
     * synchronization reports back, and after the reset label is shown if resets follow.
     */
    public void synchronize(SynchronizationListener listener) {
        if (!_resetOnSynchronization || !_confirmReset
                || JOptionPane.showConfirmDialog(this, VisualProxy._labels.getString("DevicesWillBeReset")
                        + "\n" + VisualProxy._labels.getString("VerifyReset"),
                        VisualProxy._labels.getString("ConfirmDeviceReset"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            setEnabled(false);
            _settingsPage.synchronize(new SynchronizationListener() {

                public void synchronizationFailed(Object source, Object msg) {
                    // Only failures are passed to the caller's listener. On success the caller is
                    // never notified; the resets are started instead when configured.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            setEnabled(true);
                        }
                    });
                    listener.synchronizationFailed(source, msg);
                }

                public void synchronizationSucceeded(Object source, Object msg) {
                    if (_resetOnSynchronization) {
                        resetDevices();
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                setEnabled(true);
                            }
                        });
                    }
                }
            });
            // Posted as soon as the inner synchronize call returns, disabling the buttons and
            // clearing isFirstDirty.
            eventOccurred(this, new String(), 3);
        }
    }

    /**
     * The first pass collects display names; a MethodException ends it, so later objects keep no
     * name. The label is built once, and its text is fixed by the names known at that first reset.
     * The label swap is queued on the event thread while the reset calls go out, and each call
     * reports back to methodSucceeded or methodFailed. Example: "a;b;c" sets the counter to 3
     * before the first call.
     */
    protected void resetDevices() {
        try {
            StringTokenizer tokens = new StringTokenizer(_target, ";");
            while (tokens.hasMoreTokens()) {
                String obj = tokens.nextToken();
                _names.put(obj, _conduit.callMethod(obj, "getName").stringValue());
            }
        } catch (MethodException ex) {
        }
        if (_resetLabel == null) {
            _resetLabel = new JLabel((_target.indexOf(";") == -1)
                    ? MessageFormat.format(VisualProxy._labels.getString("ResetingX"),
                    (Object[]) new Object[]{_names.get(_target)})
                    : VisualProxy._labels.getString("ResettingDevices"));
            _resetLabel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.gray),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            _resetLabel.setBackground(Color.white);
            _resetLabel.setOpaque(true);
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                remove(_centerPanel);
                setEnabled(true);
                add(_resetLabel, BorderLayout.CENTER);
                revalidate();
                repaint();
            }
        });
        StringTokenizer tokenizer = new StringTokenizer(_target, ";");
        _outstandingCalls = tokenizer.countTokens();
        while (tokenizer.hasMoreTokens()) {
            String obj = tokenizer.nextToken();
            eventOccurred(SettingsPage.this, MessageFormat.format(VisualProxy._labels.getString("ResetingX"),
                    (Object[]) new Object[]{_names.get(obj)}), 7);
            _conduit.callMethod(obj, "reset", this);
        }
    }

    /**
     * Listens on the inner page for event types 1, 2, 4 through 8, 11 and 12. Buttons exist only
     * when "<Settings>.apply" parses as true, which Boolean does only for the string "true" in any
     * case; a missing key lands in the outer catch.
     */
    public SettingsPage(OutputConduit conduit, Hashtable params) {
        super(conduit, true, false);
        _target = (String) params.get("Target");
        setLayout(new BorderLayout());
        _settingsPage = _conduit.requestVisualProxy("clientui.device.settings.ComponentSettingsPage", params);
        _settingsPage.registerForEvent(2, this);
        _settingsPage.registerForEvent(1, this);
        for (int i = 4; i <= 8; i++) {
            _settingsPage.registerForEvent(i, this);
        }
        _settingsPage.registerForEvent(11, this);
        _settingsPage.registerForEvent(12, this);
        _centerPanel = new InnerScrollPane((JComponent) _settingsPage, true);
        _centerPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        _centerPanel.getViewport().setBackground(Color.white);
        add(_centerPanel, BorderLayout.CENTER);
        try {
            if (new Boolean(VisualProxy._core.getValue((String) params.get("Settings") + ".apply"))) {
                boolean enableResetWarning = true;
                JPanel south = new JPanel();
                south.setLayout(new BorderLayout());
                try {
                    // If this key is present, the warning label is shown even when its value is
                    // false, because enableResetWarning stays true; only a missing key falls back
                    // to resetWarningOnly.
                    _resetOnSynchronization = new Boolean(
                            VisualProxy._core.getValue((String) params.get("Settings") + ".resetOnSynchronization")).booleanValue();
                } catch (MissingResourceException e2) {
                    enableResetWarning = false;
                    _resetOnSynchronization = false;
                    try {

                        enableResetWarning = new Boolean(
                                VisualProxy._core.getValue((String) params.get("Settings") + ".resetWarningOnly")).booleanValue();

                    } catch (MissingResourceException e) {
                        enableResetWarning = false;
                    }
                }
                if (enableResetWarning) {
                    JLabel label = new JLabel("** " + VisualProxy._labels.getString("DevicesWillBeReset"));
                    Font labelFont = label.getFont();
                    label.setFont(new Font(labelFont.getName(), Font.BOLD, labelFont.getSize()));
                    south.add(label, BorderLayout.CENTER);
                }
                JPanel buttons = new JPanel();
                buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
                buttons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
                _undoButton = new MVPButton("Undo", 4);
                _undoButton.setEnabled(false);
                _undoButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        refresh();
                    }
                });
                buttons.add(_undoButton);
                _applyButton = new MVPButton("Apply", 4);
                _applyButton.setEnabled(false);
                _applyButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Apply runs the no-argument synchronize, not the listener form defined in
                        // this class.
                        synchronize();
                    }
                });
                buttons.add(_applyButton);
                south.add(buttons, BorderLayout.EAST);
                add(south, BorderLayout.SOUTH);
            } else {
                _resetOnSynchronization = false;
            }
        } catch (MissingResourceException ex) {
            _resetOnSynchronization = false;
        }
    }
}
