/*
 * Shows a table with one row for each print server destination and keeps each row current from the
 * output conduit. refresh takes a semicolon-separated destination string and brings _rowRenderers
 * into line with it. It removes rows whose name is no longer listed and adds a RowRenderer for
 * each new name. Each RowRenderer subscribes to nameChange and FlashStatus events and requests its
 * name, model, flash file ids and status. Replies land in its fields, and then a model update is
 * queued on the Swing thread. When selection is allowed, changing the selected rows reports their
 * devices, joined by ';', as a selection event.
 */
package com.dranotia.clientui.device.printserver.flash;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The "Firmware Download" window displays a list of network print servers and
 * print server groups which support firmware downloading (download files).
 *
 * It allows users to view the status of multiple downloads.
 *
 */

public class FlashStatusPanel extends MVPanel {
    /**
     * Column indexes passed to RowRenderer.getValue; the constructor builds one TableColumn per
     * header in this same order.
     */
    static final int COLUMN_SERVER = 0;
    static final int COLUMN_MODEL = 1;
    static final int COLUMN_FLASHFILEID = 2;
    static final int COLUMN_CURRENTFW = 3;
    static final int COLUMN_STATUS = 4;
    static final int COLUMN_PROGRESS = 5;
    static int MAXIMUM_DEFAULT_WIDTH = 200;

    static final String POPUP_MENU_PROVIDER_KEY = "convSortedTable";
    ConvSortedTable _table;
    /**
     * Maps each destination name from refresh to its RowRenderer, so a name repeated in the target
     * string still yields a single row.
     */
    Hashtable _rowRenderers = new Hashtable(50);

    /**
     * Null does nothing; otherwise the argument must be a String. Example: with rows ps1 and ps2,
     * refresh("ps2;ps3") shuts down and removes ps1, keeps ps2 with its current data, and adds
     * ps3.
     */
    public void refresh(Object arg0) {
        if (arg0 != null) {
            String destinations = (String) arg0;
            SortedTableModel model =
                    (SortedTableModel) _table.getModel();
            Enumeration it;

            // Remove entries that are no longer in the list.
            it = ((Hashtable) _rowRenderers.clone()).keys();
            while (it.hasMoreElements()) {
                Object key = it.nextElement();
                // A whole-name test, so "ps1" is removed when it is gone even while "ps10" is in
                // the list.
                if ((";" + destinations + ";").indexOf(";" + (String) key + ";") == -1) {
                    RowRenderer r = (RowRenderer) _rowRenderers.get(key);
                    // The row drops its conduit observers before it leaves the model, so later
                    // events are no longer delivered to it.
                    r.shutDown();
                    model.removeRenderer(r);
                    _rowRenderers.remove(key);
                }
            }

            // Add new destinations.
            StringTokenizer st = new StringTokenizer(destinations, ";");
            String name;
            while (st.hasMoreTokens()) {
                name = st.nextToken();
                if (!_rowRenderers.containsKey(name)) {
                    RowRenderer renderer = new RowRenderer(name);
                    _rowRenderers.put(name, renderer);
                    model.addRenderer(renderer);
                }
            }
        }
    }

    /**
     * @see com.dranotia.clientui.MVPanel#setEnabled(boolean)
     */
    public void setEnabled(boolean arg0) {
        super.setEnabled(arg0);

        _table.setEnabled(arg0);
    }

    /**
     * @see com.dranotia.clientui.MVPanel#shutDown()
     */
    public void shutDown() {
        // Every row removes its observers before the table itself is shut down.
        super.shutDown();
        Enumeration it = _rowRenderers.elements();
        while (it.hasMoreElements()) {
            RowRenderer renderer = (RowRenderer) it.nextElement();
            renderer.shutDown();
        }
        _table.shutDown();
    }

    /**
     * @param parameters may hold "Target" (semicolon-separated destinations)
     *                   and "AllowSelection".
     */
    public FlashStatusPanel(OutputConduit oc, Hashtable parameters) {
        super(oc);

        setLayout(new BorderLayout());
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // create a table
        _table = new ConvSortedTable(_conduit, "FirmwareDownload", "",
                "FlashStatusTable", POPUP_MENU_PROVIDER_KEY);

        // get the table model
        final SortedTableModel model =
                (SortedTableModel) _table.getModel();

        // The sorted model also serves as the table's selection model, so
        // _table.getSelectionModel() below returns this same model.
        _table.setSelectionModel(model);

        // Absent means false; if present, the value must be a Boolean.
        final boolean allowSelection = parameters.containsKey("AllowSelection")
                && ((Boolean) parameters.get("AllowSelection")).booleanValue();

        // One renderer instance is shared by every column.
        final DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(JTable arg0,
                                                                   Object arg1, boolean isSelected,
                                                                   boolean hasFocus, int arg4, int arg5) {
                        // the progress column holds the progress bar itself
                        if (arg1 instanceof Component)
                            return (Component) arg1;
                        // Null is shown as empty text, and non-String values are shown through
                        // toString.
                        if (arg1 != null) {
                            if (arg1 instanceof String)
                                setText((String) arg1);
                            else
                                setText(arg1.toString());
                        }
                        else
                            setText("");
                        // Without AllowSelection, selected rows are painted like unselected ones
                        // with a white background, so selection is not visible.
                        if (allowSelection && isSelected) {
                            setForeground(arg0.getSelectionForeground());
                            setBackground(arg0.getSelectionBackground());
                        }
                        else {
                            setForeground(arg0.getForeground());
                            setBackground(Color.white);
                        }
                        return (Component) this;
                    }
                };

        if (allowSelection) {
            // listen for selections on this table.
            ListSelectionModel lsm =
                    _table.getSelectionModel();
            lsm.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent arg0) {
                    // Rebuilt on every selection change. Example: rows whose devices are ps1 and
                    // ps3 give "ps1;ps3", and an empty selection sends "".
                    String selectedDestinations = "";
                    int[] rows = _table.getSelectedRows();

                    for (int c = 0; c < rows.length; ++c) {
                        RowRenderer rr =
                                (RowRenderer) model.getRenderer(rows[c]);
                        selectedDestinations = selectedDestinations +
                                (selectedDestinations.length() > 0 ? ";" : "") +
                                rr.getDevice();
                    }

                    eventOccurred(FlashStatusPanel.this,
                            selectedDestinations, MVEventListener.EVENT_SELECTION);
                }
            });
        }

        // Labels are looked up through VisualProxy._labels; their order must match the COLUMN_
        // constants because column c reads model index c.
        String header[] = {VisualProxy._labels.getString("PrintServers"),
                VisualProxy._labels.getString("Model"),
                VisualProxy._labels.getString("Files"),
                VisualProxy._labels.getString("CurrentFirmwareLevel"),
                VisualProxy._labels.getString("Status"),
                VisualProxy._labels.getString("Progress")};
        for (int c = 0; c < header.length; ++c) {
            // Binds the column to model index c, which is the index RowRenderer.getValue receives.
            TableColumn tc = new TableColumn(c);
            tc.setHeaderValue(header[c]);
            tc.setCellRenderer(renderer);
            _table.addColumn(tc);
        }

        _table.updateTable();

        InnerScrollPane isp = new InnerScrollPane(_table, true);
        isp.setBorder(
                BorderFactory.createLineBorder(
                        Color.black));
        isp.getViewport().setBackground(Color.white);

        add(isp, BorderLayout.CENTER);

        // Builds the initial rows from Target, which must be a String.
        if (parameters.containsKey("Target"))
            refresh(parameters.get("Target"));
    }

    /**
     * Display row data and update it.
     *
     */
    class RowRenderer implements DataListener, EventListener,
            SortedTableRenderer {
        /**
         * Destination name; it is the key prefix for every data request and observer registration
         * of this row, and only the constructor sets it.
         */
        String _device;

        /**
         * "--" is shown until the matching data arrives.
         */
        String _name = "--";
        String _model = "--";
        String _flashFileId = "--";
        String _currentFirmware = "--";
        String _status = "--";
        /**
         * Range 0 to 100, set from percentComplete.
         */
        JProgressBar _progress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);

        /********************************************************************
         * DataListener Implementation.
         ****************************************************************/

        /**
         * Called by OutputConduit when we are getting data updates.
         *
         * @param newData the updated data. Will contain a value for each
         *                key that was requested.
         */
        public void dataUpdate(Hashtable newData) {
            // Each key is checked on its own, so keys absent from newData leave earlier values in
            // place. Name and status go through event(), so both delivery paths share one parser.
            if (newData.containsKey(_device + ".getName"))
                event(_device, "nameChange", (Element)
                        newData.get(_device + ".getName"));

            if (newData.containsKey(_device +
                    ".configuration.summary.modelName")) {
                _model = ((Element) newData.get(_device +
                        ".configuration.summary.modelName")).stringValue();
            }

            // Builds two parallel comma-separated lists. Example: ids A and B, with a codeLevel X
            // on A only, give "*.A, *.B" and "X, --". Both fields are reset to "" first, so a
            // re-fetch replaces the lists rather than appending, and an empty element leaves both
            // blank.
            if (newData.containsKey(_device + ".flashFileIds")) {
                _flashFileId = "";
                _currentFirmware = "";
                ElementIterator iter = ((Element) newData.get(_device +
                        ".flashFileIds")).iterator();
                while (iter.hasNext()) {
                    Element fileId = iter.next();
                    _flashFileId += "*." +
                            fileId.getChild("flashFileId").stringValue() +
                            (iter.hasNext() ? ", " : "");
                    _currentFirmware += (fileId.hasChild("codeLevel") ?
                            fileId.getChild("codeLevel").stringValue() :
                            "--") + (iter.hasNext() ? ", " : "");
                }
            }

            // If we have download status, update it.
            if (newData.containsKey(_device + ".FlashStatus"))
                event(_device, "FlashStatus", (Element)
                        newData.get(_device + ".FlashStatus"));

            // The model update runs later on the Swing event thread, after the fields above are
            // set; a status in newData also queues a second update through event().
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((SortedTableModel) _table.getModel()).update(RowRenderer.this);
                }
            });
        }

        /**
         * A failed request is ignored, and the row keeps its previous or "--" values.
         */
        public void dataRequestFailed(GetDataException e) {
        }

        /********************************************************************
         * EventListener Implementation.
         *******************************************************************/

        /**
         * Called by the OutputConduit when an event is fired.
         *
         * @param target the device or command context that fired the event.
         * @param name   the name of the event.
         * @param value  the new value.
         */
        public void event(String target, String name, Element value) {
            // Any event name other than nameChange is read as a FlashStatus element with children
            // flashStatusString (used as a label key) and percentComplete.
            if (name.equals("nameChange"))
                _name = value.stringValue();
            else {
                _status = VisualProxy._labels.getString(value.getChild(
                        "flashStatusString").stringValue());
                _progress.setValue(value.getChild("percentComplete").intValue());
                // At 100 percent the file ids are requested again, so the current firmware column
                // can show the new level; the reply arrives through dataUpdate.
                if (value.getChild("percentComplete").intValue() == 100)
                    _conduit.getData(_device + ".flashFileIds", this);
            }

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((SortedTableModel) _table.getModel()).update(RowRenderer.this);
                }
            });
        }

        /********************************************************************
         * SortedTableRenderer Implementation.
         ******************************************************************/
        public Class getColumnClass(int col) {
            // String columns report the JLabel class, and the progress column reports the
            // JProgressBar's class.
            return getValue(col) instanceof String ?
                    new JLabel().getClass() :
                    getValue(col).getClass();
        }

        public Object getValue(int arg0) {
            switch (arg0) {
                case COLUMN_SERVER -> {
                    return _name;
                }
                case COLUMN_MODEL -> {
                    return _model;
                }
                case COLUMN_FLASHFILEID -> {
                    return _flashFileId;
                }
                case COLUMN_CURRENTFW -> {
                    return _currentFirmware;
                }
                case COLUMN_STATUS -> {
                    return _status;
                }
                // Falls through to return the progress bar, for COLUMN_PROGRESS and for any other
                // index.
                default -> {
                }
            }

            return _progress;
        }

        /**
         * Rows are read-only, and setValue below ignores writes.
         */
        public boolean isEditable(int arg0) {
            return false;
        }

        public void setValue(int arg0, Object arg1) {
        }

        protected String getDevice() {
            return _device;
        }

        protected void shutDown() {
            RemoveObserverAdapter roa = new RemoveObserverAdapter();
            // Removes the same two event observers that the constructor added.
            _conduit.removeObserver(_device, "FlashStatus", this, roa);
            _conduit.removeObserver(_device, "nameChange", this, roa);
        }

        /**
         * Creates a RowRenderer
         */
        protected RowRenderer(String device) {
            super();
            _device = device;

            _progress.setBorder(BorderFactory.createEmptyBorder());
            _progress.setBackground(Color.white);
            // An empty string with string painting on keeps the bar from drawing its default
            // percentage text.
            _progress.setString("");
            _progress.setStringPainted(true);

            AddObserverAdapter aoa = new AddObserverAdapter();
            // Observers are registered first; then one batched getData asks for four keys, and the
            // replies come back through dataUpdate.
            _conduit.addObserver(_device, "nameChange", this, aoa);
            _conduit.addObserver(_device, "FlashStatus", this, aoa);

            Vector reqData = new Vector(5, 1);
            reqData.addElement(_device + ".getName");
            reqData.addElement(_device + ".configuration.summary.modelName");
            reqData.addElement(_device + ".flashFileIds");

            reqData.addElement(_device + ".FlashStatus");
            _conduit.getData(reqData, this);
        }
    }
}
