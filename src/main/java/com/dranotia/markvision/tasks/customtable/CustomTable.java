/*
 * Fills a read-only table of device values. The constructor only lays out the scroll pane, and
 * initialize does all the reading. initialize looks up the global persistent data object and reads
 * the table definition from it. It turns each column path into a header label and fetches one
 * value per device and column through the conduit. The finished rows, headers and sort key reach
 * Swing in one invokeLater, so the model only changes on the event thread.
 */
package com.dranotia.markvision.tasks.customtable;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A saved custom table shown for the devices of "Target" (';'-separated): one row per device, one
 * column per entry of the table's "columns" ("Device.&lt;data path&gt;"), read from the global
 * persistent data, &lt;PropertyFile&gt; "CustomTables.&lt;Table&gt;" ({name, columns, sortColumn,
 * ascending}). A value the device lacks stays empty.
 */
public class CustomTable extends MVPanel
{
    /**
     * Launch arguments; Target, PropertyFile and Table are read from it.
     */
    Hashtable         _args;
    /**
     * Every cell refuses editing, so the table only displays values.
     */
    DefaultTableModel _model = new DefaultTableModel() {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    JTable            _table = new JTable(_model);

    public void initialize()
    {
        try
        {
            // Id of the global persistent data object, on which getData is then called.
            String global = _conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();
            Element table = _conduit.callMethod(global, "getData", new ListElem().add(_args.get("PropertyFile"))
                                                .add("CustomTables." + _args.get("Table")));
            final Vector columns = new Vector();
            final Vector names = new Vector();
            for (ElementIterator i = table.getChild("columns").iterator(); i.hasNext(); )
            {
                String column = i.next().stringValue();
                columns.add(column);
                // The header is the label whose key _charac gives for the column path.
                names.add(_labels.getString(_charac.getValue(column)));
            }
            final Vector rows = new Vector();
            // StringTokenizer skips empty pieces, so "dev1;;dev2" gives two rows.
            for (StringTokenizer t = new StringTokenizer((String)_args.get("Target"), ";"); t.hasMoreTokens(); )
            {
                String device = t.nextToken();
                Vector row = new Vector();
                for (int c = 0; c < columns.size(); c++)
                {
                    // Drops everything up to the first '.', so "Device.Status.Toner" becomes
                    // "Status.Toner". A path without '.' has indexOf -1, hence substring(0), and
                    // is used whole.
                    String path = ((String)columns.get(c)).substring(((String)columns.get(c)).indexOf('.') + 1);
                    try
                    {
                        row.add(_conduit.getData(device + "." + path).stringValue());
                    }
                    catch (Exception e)
                    {
                        // Any failure gives an empty cell, so each row keeps one entry per column.
                        row.add("");
                    }
                }
                rows.add(row);
            }
            // -1 when sortColumn names no listed column, in which case no sort key is set.
            final int sortColumn = columns.indexOf(table.getChild("sortColumn").stringValue());
            final boolean ascending = table.getChild("ascending").booleanValue();
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    _model.setDataVector(rows, names);
                    // Creates the row sorter on the model, so getRowSorter is non-null before the
                    // sort key is set.
                    _table.setAutoCreateRowSorter(true);
                    if (sortColumn != -1)
                        _table.getRowSorter().setSortKeys(java.util.Collections.singletonList(
                            new RowSorter.SortKey(sortColumn, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
                }
            });
        }
        catch (OutputConduitException e)
        {
            // A conduit failure reports an error message, and the table stays empty.
            eventOccurred(this, _labels.getString("Error"), MVEventListener.EVENT_ERRORMESSAGE);
        }
    }

    /**
     * Keeps the arguments for initialize and places the table in a scroll pane.
     */
    public CustomTable(OutputConduit conduit, Hashtable args)
    {
        super(conduit);
        _args = args;
        setLayout(new BorderLayout());
        add(new JScrollPane(_table), BorderLayout.CENTER);
    }
}
