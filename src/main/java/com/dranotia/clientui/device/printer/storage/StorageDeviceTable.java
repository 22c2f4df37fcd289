/*
 * Lists a storage device's files. initialize() requests the listing asynchronously, and
 * dataUpdate() turns each entry into a read-only name/size row. Selection changes are joined into
 * one event.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.StorageSize;

import core.Element;
import core.ElementIterator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The files of one storage device (StorageDevicePanel): name and size of each entry of
 * &lt;target&gt;.storageManagement.files.listing. A selection is announced as event 0 with the
 * selected names joined by ';'.
 */
public class StorageDeviceTable extends MVPanel implements DataListener, ListSelectionListener
{
    String _target;
    /**
     * Cells are read-only. Column 0 holds the file name that valueChanged() reads.
     */
    DefaultTableModel _model = new DefaultTableModel(new Object[] { VisualProxy._labels.getString("Name"),
        VisualProxy._labels.getString("Size") }, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    JTable _table = new JTable(_model);

    public StorageDeviceTable(OutputConduit conduit, String target)
    {
        super(conduit);
        _target = target;
        setLayout(new BorderLayout());
        // The visible area is sized to six rows.
        _table.setPreferredScrollableViewportSize(new Dimension(300, 6 * _table.getRowHeight()));
        _table.getSelectionModel().addListSelectionListener(this);
        add(new JScrollPane(_table), BorderLayout.CENTER);
    }

    public void initialize()
    {
        // The answer arrives in dataUpdate(); a failed request leaves the table as it is.
        _conduit.getData(_target + ".storageManagement.files.listing", this);
    }

    public void dataUpdate(Hashtable data)
    {
        Element listing = (Element) data.get(_target + ".storageManagement.files.listing");
        // Rows are appended to any already in the model.
        for (ElementIterator i = listing.iterator(); i.hasNext();) {
            Element file = i.next();
            _model.addRow(new Object[] { file.getChild("fileName").stringValue(),
                new StorageSize(file.getChild("size").numberValue().longValue(), 1, 1.0D) });
        }
    }

    public void dataRequestFailed(GetDataException e)
    {
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        _table.setEnabled(enabled);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Skips intermediate events while a selection is being dragged, so only the final
        // selection is announced.
        if (e.getValueIsAdjusting())
            return;
        StringBuffer names = new StringBuffer();
        int[] rows = _table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            names.append(i > 0 ? ";" : "").append(_model.getValueAt(rows[i], 0));
        eventOccurred(this, names.toString(), 0);
    }
}
