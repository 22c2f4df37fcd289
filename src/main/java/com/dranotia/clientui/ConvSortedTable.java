package com.dranotia.clientui;

import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableModelListener;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.MapElem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A table over a SortedTableModel (rows are SortedTableRenderers, sorted by a click on a column
 * header). The sort column chosen by the user is kept in the local settings under
 * LocalSettings.SortedTable.<name>.<key> and restored by updateTable().
 */
public class ConvSortedTable extends JTable
{
  protected OutputConduit _conduit;
  String _setting;
  String _printTitle = "";
  JPopupMenu _contextMenu;
  /** Lines of the export and of a printout, each a String per column; subclasses may split rows. */
  protected java.util.LinkedList<String[]> _tableDataForExport = new java.util.LinkedList<String[]>();
  protected java.util.LinkedList<String[]> _tableDataForPrinting = new java.util.LinkedList<String[]>();

  public ConvSortedTable(OutputConduit conduit, String name, String key)
  {
    this(conduit, name, key, null, null);
  }

  public ConvSortedTable(OutputConduit conduit, String name, String key, String accessibleName, String accessibleDescription)
  {
    _conduit = conduit;
    // Example: name Devices with key x gives LocalSettings.SortedTable.Devices.x; a null or empty
    // key gives LocalSettings.SortedTable.Devices.
    _setting = "LocalSettings.SortedTable." + name + (key == null || key.length() == 0 ? "" : "." + key);
    SortedTableModel model = new SortedTableModel(this);
    setModel(model);
    // The same object serves as both the table model and the selection model.
    setSelectionModel((ListSelectionModel) model);
    if (accessibleName != null)
      getAccessibleContext().setAccessibleName(accessibleName);
    if (accessibleDescription != null)
      getAccessibleContext().setAccessibleDescription(accessibleDescription);
    model.addListener(new SortedTableModelListener()
    {
      public void sortedColumnChanged(SortedTableModel m, int column, boolean ascending)
      {
        MapElem sort = new MapElem();
        sort.addChild("column", new IntegerElem(column));
        sort.addChild("ascending", new BooleanElem(ascending));
        Hashtable data = new Hashtable();
        data.put(_setting, sort);
        // Every sort change is written at once, and the outcome of the write is ignored.
        _conduit.setData(data, new SetDataAdapter());
      }
    });
  }

  /** Rebuilds the table after its columns were added and sorts it as the user last chose. */
  public void updateTable()
  {
    SortedTableModel model = (SortedTableModel) getModel();
    int column = model.getDefaultSortColumn();
    boolean ascending = model.isDefaultAscendingSort();
    try
    {
      Element sort = _conduit.getData(_setting);
      // A stored column past the current columns falls back to the model default; a negative one
      // passes here but is dropped by the range check below.
      if (sort.getChild("column").intValue() < getColumnCount())
      {
        column = sort.getChild("column").intValue();
        ascending = sort.getChild("ascending").booleanValue();
      }
    }
    catch (Exception e)
    {
      // nothing saved yet
    }
    // Sorting is set only for a column index that lies inside the table.
    if (column >= 0 && column < getColumnCount())
      model.setSortColumn(column, ascending);
    tableChanged(new javax.swing.event.TableModelEvent(model));
    resizeAndRepaint();
  }

  public String getPrintTitle()
  {
    return _printTitle;
  }

  public void setPrintTitle(String title)
  {
    _printTitle = title;
  }

  /** Fills _tableDataForExport (while empty) with the lines to export: here one per row. */
  protected void getTableDataForExport()
  {
    if (_tableDataForExport.size() == 0)
      for (int r = 0; r < getRowCount(); r++)
      {
        String[] line = new String[getColumnCount()];
        for (int c = 0; c < line.length; c++)
          line[c] = String.valueOf(getValueAt(r, c));
        _tableDataForExport.add(line);
      }
  }

  /** Writes the column names and then each export line, tab-separated. */
  public void export(OutputStream stream) throws IOException
  {
    // The stream is flushed but not closed, so the caller still owns it.
    PrintWriter out = new PrintWriter(stream);
    for (int c = 0; c < getColumnCount(); c++)
      out.print((c > 0 ? "\t" : "") + getColumnModel().getColumn(c).getHeaderValue());
    out.println();
    // Cleared first so that getTableDataForExport rebuilds the lines from the current rows.
    _tableDataForExport.clear();
    getTableDataForExport();
    for (String[] line : _tableDataForExport)
      out.println(String.join("\t", line));
    out.flush();
    // PrintWriter does not throw on write errors, so checkError is the only way a failure shows.
    if (out.checkError())
      throw new IOException("export failed");
  }

  /** The table's pop-up menu: Print. */
  public JPopupMenu getContextMenu()
  {
    // The menu is built once, on the first request.
    if (_contextMenu == null)
    {
      _contextMenu = new JPopupMenu();
      JMenuItem print = new JMenuItem(VisualProxy._labels.getString("Print"));
      print.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            // MessageFormat treats a single quote as a quoting character, so each is doubled to
            // print literally; for example, Printer's list becomes Printer''s list.
            print(PrintMode.FIT_WIDTH, new MessageFormat(_printTitle.replace("'", "''")), null);
          }
          catch (PrinterException ex)
          {
            System.err.println("Printing failed: " + ex.getMessage());
          }
        }
      });
      _contextMenu.add(print);
    }
    return _contextMenu;
  }

  public void shutDown()
  {
    ((SortedTableModel) getModel()).removeAllRenderers();
  }
}
