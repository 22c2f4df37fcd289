/*
 * Shows a table with one row per device-policy task: the policy name, the number of target
 * devices, and a progress bar. The constructor copies the given tasks and builds the columns. It
 * then posts a background query that asks the service for its running tasks and the policy name of
 * each, and adds rows on the Swing thread. Finally it starts observing "taskStatus" and "progress"
 * events. event() adds rows for new tasks, moves matching rows' progress bars, and posts status
 * and error messages through the proxy parent. shutDown() removes the two observers the
 * constructor added.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.ResourceBundleManager;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * The class that displays the status of the device policies that
 * are currently in progress.
 */

public class ApplyPolicyStatusPanel extends JTable implements EventListener {

    /**
     * Column indexes.
     */
    static final int COLUMN_POLICY_NAME = 0;
    /**
     * The indexes chain from 0, so the columns are 0, 1 and 2.
     */
    static final int COLUMN_DEVICE_COUNT = COLUMN_POLICY_NAME + 1;
    static final int COLUMN_PROGRESS = COLUMN_DEVICE_COUNT + 1;
    /**
     * Equals 3 and bounds the column-building loop in the constructor, so only the first three
     * header names are used.
     */
    static final int NUM_COLUMNS = COLUMN_PROGRESS + 1;

    /**
     * Constants identifying the service/protocol used for our communication.
     */
    static final String DEVICE_POLICY_SERVICE = "devicePolicyService";

    /**
     * Localization resource objects.
     */
    public static ConfigResource _charac = ConfigResourceManager.getConfigResource(
        new String[] { "Characteristic", "Products" });
    /**
     * Supplies every user-visible message and label key lookup in this class.
     */
    public static LabelResource _labels = LabelResourceManager.getLabelResource("Label");
    /**
     * Maps "ManagePolicyPanel.<type>.<category>.name" keys to label keys in formatSettingName.
     */
    public static ConfigResource _core = ConfigResourceManager.getConfigResource("Core");

    /*
     * The list of tasks either started in the current session
     * or retrieved from the device policy service.
     */
    Hashtable _tasks;

    /**
     * The conduit used for communication with the middleware.
     */
    OutputConduit _conduit;

    /**
     * The proxy parent of this instance, used for posting events.
     */
    VisualProxy _proxyParent;

    /**
     * True if selected table rows should be drawn highlighted.
     */
    boolean _isHighlighted;


    /**
     * Return the list of tasks that are displayed by the panel.
     */
    public Hashtable getTasks() {
        // Returns the live table, not a copy; both the constructor's background thread and event()
        // put entries into it.
        return _tasks;
    }


    /***
     * Stops observing the device policy service.
     */
    public void shutDown() {
        // The service name and the two event names must match those passed to addObserver in the
        // constructor for the observers to be removed.
        RemoveObserverAdapter removeAdapter = new RemoveObserverAdapter();
        _conduit.removeObserver(DEVICE_POLICY_SERVICE, "taskStatus", this, removeAdapter);
        _conduit.removeObserver(DEVICE_POLICY_SERVICE, "progress", this, removeAdapter);
    }


    /**
     * Called whenever a message is received from the device policy service.
     * Handles both task status messages posted to the user and periodic progress reports
     * that will get translated and forwarded to the appropriate row renderer.
     */
    public void event(String objName, final String event, final Element data) {
        // The cast holds because the constructor installs a SortedTableModel as this table's
        // model.
        final SortedTableModel table = (SortedTableModel)this.getModel();

        if (event.equals("taskStatus")) {
            // A taskStatus payload is a list of status string, task id and a userData map carrying
            // "policyName".
            ListElem badges = (ListElem)data;
            final StringElem status = (StringElem)badges.getChild(0);
            final StringElem taskId = (StringElem)badges.getChild(1);
            MapElem userData = (MapElem)badges.getChild(2);
            final String pName = ((StringElem)userData.getChild("policyName")).stringValue();

            // A completed task only triggers the finished message and applyFinished(); its row and
            // its _tasks entry are left in place. The cast below requires the proxy parent to be
            // an ApplyDevicePolicies.
            if (status.stringValue().equals("complete")) {
                _conduit.post(new Runnable() {
                    public void run() {
                        try {
                            // Waits 250 ms before posting the finished message. An interruption is
                            // ignored and the message is still posted.
                            Thread.sleep(250);
                        }
                        catch (InterruptedException ie) {
                        }

                        String message = _labels.getString("FinishedApplyingPolicy") + " : " + pName;
                        _proxyParent.eventOccurred(_proxyParent, message, MVEventListener.EVENT_STATUSMESSAGE);
                    }
                });

                ((ApplyDevicePolicies)_proxyParent).applyFinished();
            }
            else if (!check(taskId)) {
                // Recording the task here, before the row exists, makes a second status event for
                // the same task skip this branch.
                _tasks.put(taskId, pName);

                // Unknown task, so add a row for it.
                SwingUtilities.invokeLater(new Runnable() {
                   public void run() {
                       // Re-checked on the Swing thread because the constructor's background
                       // population may already have added a row for this task.
                       if (hasRow(table, taskId)) {
                           return;
                       }
                       RowRenderer r_ = new RowRenderer(_conduit, pName, taskId);
                       table.addRenderer(r_);
                   }
                });
            }
        }

        // A separate test rather than else-if, but an event name can match at most one branch.
        if (event.equals("progress")) {
            // A progress payload is a map with taskId, userData {policyName, policyType}, targetId
            // and results.
            final StringElem taskId = (StringElem)((MapElem)data).getChild("taskId");
            final String policyName =
                ((MapElem)((MapElem)data).getChild("userData")).getChild("policyName").stringValue();
            final String policyType =
                ((MapElem)((MapElem)data).getChild("userData")).getChild("policyType").stringValue();
            final StringElem targetId = (StringElem)((MapElem)data).getChild("targetId");
            final Element results = ((MapElem)data).getChild("results");

            // Row access happens on the Swing thread. Every row whose name column equals this
            // policy name receives the event, and RowRenderer.event then ignores it unless the
            // task id matches its own.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int numRows = table.getRowCount();
                    // The cast below assumes every renderer in the model is a RowRenderer, which
                    // holds for rows added by this class.
                    for (int r = numRows - 1; r >= 0; r--) {
                        SortedTableRenderer renderer = table.getRenderer(r);
                        String policyName_ = (String)table.getValueAt(r, COLUMN_POLICY_NAME);
                        if (policyName.equals(policyName_)) {
                            ((RowRenderer)renderer).event(objName, event, data);
                        }
                    }
                }
            });

            // Runs on the conduit's thread because callMethod is a synchronous call to the
            // middleware.
            _conduit.post(new Runnable() {
                public void run() {
                    String deviceName = null;
                    try {
                        // Asks the target object for its display name. If the call throws
                        // MethodException, the raw target id is shown instead.
                        Element tempName = _conduit.callMethod(targetId.stringValue(),
                            "getName");
                        deviceName = tempName.stringValue();
                    }
                    catch (MethodException e) {
                        deviceName = targetId.stringValue();
                    }

                    MapElem results_ = (MapElem)results;
                    // results holds a "state" string and an inner "results" map from keys to
                    // failure enum names. Each entry in that map produces one error message.
                    final String state = ((StringElem)results_.getChild("state")).stringValue();
                    MapElem reason = (MapElem)results_.getChild("results");
                    Enumeration rKeys = reason.getChildNames();
                    while (rKeys.hasMoreElements()) {
                        String r = (String)rKeys.nextElement();
                        String message = null;
                        // A key equal to the state reports a whole-policy failure. For example,
                        // with state "X", the key "X" gives "PolicyFailed" plus the label of its
                        // reason. Any other key is a setting path formatted through
                        // formatSettingName.
                        if (r.equals(state)) {
                            message = _labels.getString("PolicyFailed");
                            Object[] vals = new Object[] { policyName, deviceName };
                            message = MessageFormat.format(message, vals);
                            message += " : " +
                                _labels.getString(((StringElem)reason.getChild(r)).stringValue());
                        }
                        else {
                            String settingPath = formatSettingName(policyType, r);
                            message = MessageFormat.format(
                                _labels.getString("SettingFailed"), settingPath, deviceName);

                            // Look up the label of the failure reason.
                            String failureEnum = ((StringElem)reason.getChild(r)).stringValue();
                            message += " (" + _labels.getString(failureEnum) + ")";
                        }

                        _proxyParent.eventOccurred(_proxyParent, message, MVEventListener.EVENT_ERRORMESSAGE);
                    }

                    // A success status is posted for any state except "ERROR", even when setting
                    // failures were reported above.
                    if (!state.equals("ERROR")) {
                        String msg = MessageFormat.format(_labels.getString("AppliedPolicy"),
                            policyName, deviceName);
                        _proxyParent.eventOccurred(_proxyParent, msg, MVEventListener.EVENT_STATUSMESSAGE);
                    }
                }
            });
        }
    }


    /**
     * Returns a formatted version of the specified setting's name.
     */
    protected String formatSettingName(String policyType, String settingName)
        throws MissingResourceException {
        // Builds "policyTypeLabel\categoryLabel\subLabel..." with single backslashes. For example,
        // type "P" and setting "A.B.C" give label("P") + "\" +
        // label(core["ManagePolicyPanel.P.A.name"]) + "\" + label(charac["P.A.B"]) + "\" +
        // label(charac["P.A.B.C"]).
        String categoryPath = new String();
        String name = null;
        int index = settingName.indexOf(".");
        // A dotless name returns only its own label, with no policy-type prefix.
        if (index == -1) {
            return _labels.getString(settingName);
        }
        else {
            categoryPath = settingName.substring(0, index);
            name = settingName.substring(index + 1);
            String resourceName = "ManagePolicyPanel." + policyType + "." + categoryPath +
                "." + "name";
            String catName = _labels.getString(_core.getValue(resourceName));

            // Each remaining segment is added only if it is a key under the current
            // "<type>.<path>" in _charac and its label exists; otherwise it is silently dropped.
            StringTokenizer st = new StringTokenizer(name, ".");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                String parent = policyType + "." + categoryPath;
                Enumeration keyEnum = _charac.getKeys(parent);
                while (keyEnum.hasMoreElements()) {
                    String key = (String)keyEnum.nextElement();
                    if (key.equals(token)) {
                        try {
                            String rawName = _charac.getValue(policyType + "." + categoryPath
                                + "." + token);
                            catName = catName + ((catName.length() > 0) ? "\\" : "")
                                + _labels.getStringWithException(rawName);
                        }
                        catch (MissingResourceException e) {
                            // Skip entries without a label.
                        }
                    }
                }

                // Extends the path so the next token is looked up under its parent segment, e.g.
                // "A" becomes "A.B".
                categoryPath = categoryPath + "." + token;
            }

            name = catName;
        }

        return _labels.getString(policyType) + "\\" + name;
    }


    /**
     * Checks if the specified task is already in the task list.
     */
    public boolean check(Object o) {
        // Keys are the StringElem task ids put by event() and the constructor, so the lookup
        // depends on StringElem equality.
        if (_tasks.containsKey(o)) {
            return true;
        }

        return false;
    }

    /**
     * Tells whether the table already has a row for the task. Call on the Swing thread.
     */
    boolean hasRow(SortedTableModel table, StringElem taskId) {
        // Reads the model's rows, so callers must be on the Swing thread. The cast assumes every
        // renderer is a RowRenderer.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (((RowRenderer)table.getRenderer(i))._taskId.equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    
    public ApplyPolicyStatusPanel(OutputConduit conduit, VisualProxy proxyParent,
        final Hashtable tasks, boolean isHighlighted) {

        super();

        _conduit = conduit;
        _proxyParent = proxyParent;
        // Copies the caller's table so later puts by this panel do not change the caller's map.
        _tasks = new Hashtable(5, 5f);
        _tasks.putAll(tasks);
        _isHighlighted = isHighlighted;

        ResourceBundle bundle = ResourceBundleManager.getResourceBundle("Label");
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // UIManager.put changes a global look-and-feel default, affecting tables created after
        // this point, not just this one.
        UIManager.put("Table.scrollPaneBorder", BorderFactory.createLineBorder(Color.black));
        String[] colNames = new String[] { bundle.getString("DevicePolicy"), // COLUMN_POLICY_NAME
            bundle.getString("NumberOfDevices"), // COLUMN_DEVICE_COUNT 
            bundle.getString("Status"), // COLUMN_PROGRESS
            bundle.getString("Progress")};

        // Configure the table-structure stuff.
        SortedTableModel table = new SortedTableModel(this);
        // The sorted model also acts as the selection model.
        this.setModel(table);
        this.setSelectionModel(table);

        JTableHeader header = this.getTableHeader();
        header.setBorder(BorderFactory.createRaisedBevelBorder());

        // With auto-resize off, each column keeps the fixed width of 150 set below, three columns
        // totalling 450 pixels.
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int c = 0; c < NUM_COLUMNS; c++) {
            TableColumn tc = new TableColumn(c, 150, null, null);
            tc.setHeaderValue(colNames[c]);
            // String cells render as a label that shows selection only when _isHighlighted is true
            // and never draws focus. Any other value, such as the progress bar, is returned as the
            // cell component itself.
            tc.setCellRenderer(new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                    if (value instanceof String) {
                        return (JLabel)super.getTableCellRendererComponent(table, value,
                            isSelected && _isHighlighted, false, row, column);
                    }

                    return (JComponent)value;
                }
            });

            this.addColumn(tc);
        }

        JProgressBar progress = new JProgressBar();
        Dimension prefSize = progress.getPreferredSize();
        int progressHeight = prefSize.height;
        JLabel label = new JLabel();
        prefSize = label.getPreferredSize();
        int labelHeight = prefSize.height;
        // Rows must fit both a progress bar, with 2 pixels of slack, and a text label.
        this.setRowHeight(Math.max(progressHeight + 2, labelHeight));

        // Initiate table population from a background thread.
        _conduit.post(new Runnable() {
            // Runs on the conduit's thread. A RuleException on the task-list query abandons
            // population, and a NullElem result means there are no tasks.
            public void run() {
                Element taskList = null;
                try {
                    taskList = _conduit.callRule("CallService", (new ListElem())
                        .add("DevicePolicy").add("Status").add((new ListElem()).add("getTasks")));
                }
                catch (RuleException re) {
                    System.out.println("Caught exception on RunningTasks() query");
                    return;
                }

                if (taskList instanceof NullElem) {
                    return;
                }

                for (ElementIterator i = ((MapElem)taskList).iterator(); i.hasNext(); ) {
                    MapElem task = (MapElem)i.next();
                    // Empty task maps are skipped. A failed status query or a missing policy name
                    // skips only that task.
                    if (task.getNumChildren() > 0) {
                        final StringElem taskId = (StringElem)task.getChild("taskId");

                        Element result = null;
                        try {
                            result = _conduit.callRule("CallService", (new ListElem())
                                .add("DevicePolicy").add("Status")
                                .add((new ListElem()).add("Get").add(taskId.stringValue())));
                        }
                        catch (RuleException re) {
                            System.out.println("Caught exception on Status(get) query");
                            continue;
                        }

                        String policyName = null;
                        try {
                            MapElem result_ = (MapElem)result;
                            MapElem data = (MapElem)result_.getChild("userData");
                            policyName = data.getChild("policyName").stringValue();
                        }
                        catch (NoSuchElementException nse) {
                            System.out.println("Warning, Get Status result contains no policy name");
                            continue;
                        }

                        // Written from the background thread while event() may also write;
                        // Hashtable's methods are synchronized.
                        _tasks.put(taskId, policyName);
                    }
                }

                // A snapshot is enumerated on the Swing thread so concurrent puts from event()
                // cannot disturb the enumeration.
                final Hashtable known = (Hashtable)_tasks.clone();
                // Rows are added on the Swing thread, as in event(); a task that already has a
                // row is skipped.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Enumeration e = known.keys();
                        while (e.hasMoreElements()) {
                            StringElem taskId = (StringElem)e.nextElement();
                            if (hasRow(table, taskId)) {
                                continue;
                            }
                            String policyName = (String)known.get(taskId);

                            RowRenderer r = new RowRenderer(_conduit, policyName, taskId);
                            table.addRenderer(r);
                        }
                    }
                });
            }
        });

        // The 500-pixel preferred width is wider than the three 150-pixel columns.
        this.setPreferredScrollableViewportSize(new Dimension(500, 100));

        AddObserverAdapter addAdapter = new AddObserverAdapter();
        // Observers are registered after the population task is posted, so events can arrive while
        // it runs; hasRow prevents duplicate rows either way.
        _conduit.addObserver(DEVICE_POLICY_SERVICE, "taskStatus", this, addAdapter);
        _conduit.addObserver(DEVICE_POLICY_SERVICE, "progress", this, addAdapter);
    }


    /**
     * Helper class that manages the contents of a single policy row.
     */
    class RowRenderer implements SortedTableRenderer, EventListener {
        OutputConduit _conduit;
        String _policy;
        String _deviceCount;
        JProgressBar _progress;

        StringElem _taskId;


        /**
         * Ignores any progress event whose taskId differs from _taskId.
         */
        public void event(String objName, String event, Element data) {
            if (event.equals("progress")) {
                // If this event pertains to us then handle it.
                StringElem taskId = (StringElem)((MapElem)data).getChild("taskId");
                if (taskId.equals(_taskId)) {
                    MapElem userData = (MapElem)((MapElem)data).getChild("userData");
                    final String policyName = userData.getChild("policyName").stringValue();
                    IntegerElem tempElem = (IntegerElem)((MapElem)data).getChild("numberCompleted");
                    int completed = tempElem.intValue();
                    final IntegerElem targets = (IntegerElem)((MapElem)data).getChild("numberOfTargets");
                    int total = targets.intValue();
                    // Percent is truncated: 3 of 8 gives 37.5, stored as 37. With zero targets the
                    // float division yields NaN (cast to 0) when none are complete, or infinity
                    // (cast to Integer.MAX_VALUE) otherwise.
                    final int value = (int)((float)completed / total * 100.0);
                    final StringElem targetId = (StringElem)((MapElem)data).getChild("targetId");
                    Element results = ((MapElem)data).getChild("results");

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Model fields and the progress bar are changed only on the Swing
                            // thread; the bar only paints as a cell, so the table repaints.
                            _deviceCount = String.valueOf(targets.intValue());
                            // The count column shows the total number of targets, not the number
                            // completed.
                            _progress.setValue(value);
                            // The bar is drawn only as a cell image, so the whole table is
                            // repainted to show the new value.
                            ApplyPolicyStatusPanel.this.repaint();
                        }
                    });
                }
            }
        }


        /**
         * String values report JLabel because the column renderer draws strings as labels. Other
         * values report their own component class.
         */
        public Class getColumnClass(int columnIndex) {
            if (getValue(columnIndex) instanceof String) {
                return (new JLabel()).getClass();
            }

            return getValue(columnIndex).getClass();
        }

        public Object getValue(int columnIndex) {
            // The default branch returns the progress bar for COLUMN_PROGRESS and for any other
            // index.
            switch (columnIndex) {
                case COLUMN_POLICY_NAME:
                    return _policy;
                case COLUMN_DEVICE_COUNT:
                    return _deviceCount;
                default:
                    return _progress;
            }
        }


        /**
         * Every cell is read-only.
         */
        public boolean isEditable(int columnIndex) {
            return false;
        }


        /**
         * Dummy implementation.
         */
        public void setValue(int columnIndex, Object aValue) {
        }


        /**
         * Once all of the setValue calls have been executed, this method is invoked
         * to allow the row to complete any deferred initializations.
         */
        public void finishRow() {
            // Re-applies string painting and repaints the bar once the model has finished building
            // the row.
            _progress.setStringPainted(true);
            _progress.repaint();
        }    


        /**
         * Dummy implementation.
         */
        public void shutDown() {
        }

        
        /**
         * The device count shows "--" until the first matching progress event. The bar's 0 to 100
         * range matches the percent computed in event().
         */
        RowRenderer(OutputConduit conduit, String policy, StringElem taskId) {
            super();

            _conduit = conduit;
            _taskId = taskId;
            _policy = policy;
            _deviceCount = "--";

            _progress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
            _progress.setValue(0);
            _progress.setBackground(Color.white);
            _progress.setBorder(BorderFactory.createEmptyBorder());
            _progress.setBorderPainted(false);
            _progress.setStringPainted(true);
            _progress.setAlignmentX(.5f);
            _progress.setFont(new Font("SansSerif", Font.BOLD, 12));
        }
    }
}
