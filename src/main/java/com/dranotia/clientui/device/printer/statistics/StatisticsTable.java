/*
 * Shows a sortable table of statistics with one row per device named in the semicolon-separated
 * Target parameter, and columns taken from the ConfigResource entries under the Settings key. Rows
 * load lazily. A one-second Swing timer activates rows visible in the scroll viewport, or failing
 * that any inactive row. Each activation posts a blocking fetch through the output conduit, then
 * swaps the resulting cell components into the row on the event thread. A counter of outstanding
 * fetches lets print and export wait: both first activate every row and run only once the counter
 * returns to zero. Export writes CSV; print hands the table's printable to a PrinterJob.
 */
package com.dranotia.clientui.device.printer.statistics;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableModelListener;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StatisticsTable extends MVPanel implements SortedTableModelListener,
                                                        AdjustmentListener,
                                                        ChangeListener {

  /**
   * Renders "Date" statistic values in createComponents, which runs on the conduit thread.
   */
  static final java.text.DateFormat _dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, java.util.Locale.getDefault());

  /**
   * The extension is appended by onExport when the chosen name has none, and the filename is the
   * default when LocalSettings lacks an export name.
   */
  static final String PREFERRED_EXPORT_EXTENSION = ".csv";
  static final String PREFERRED_EXPORT_FILENAME = "export.csv";
  
  protected ConvSortedTable _table;
  protected String _target;
  String _key;
  String _parseKey;
  String _title;
  ConfigResource _res;
  /**
   * Statistic identifiers, one per column in column-model order; index i here matches model column
   * i and every row renderer's _components[i].
   */
  java.util.LinkedList _params = new java.util.LinkedList();
  javax.swing.JPanel _buttonPanel = null;
  javax.swing.JPanel _titlePanel = null;
  javax.swing.JButton _exportButton = null;
  javax.swing.JButton _printButton = null;
  /**
   * Sort state as last reported by sortedColumnChanged; onSortColumnChanged reads _sortedColumn to
   * fetch that column for rows not yet loaded.
   */
  int _sortedColumn = 0;
  boolean _ascendingSort = true;
  /**
   * Drives lazy row activation; stateChanged restarts it, and it stops itself once no row is left
   * to activate.
   */
  Timer _timer;
  /**
   * Pending export target and print job, set by onExport and onPrint, taken and cleared by
   * doExport and doPrint, and checked by onAllCallsComplete to resume after fetches finish.
   */
  java.io.File _exportFile = null;
  PrinterJob _printJob = null;

  /**
   * Set by shutDown so later scroll or row events don't restart the timer.
   */
  boolean _shutDown = false;

  protected boolean printEnabled = false;
  protected boolean exportEnabled = false;

  /**
   * Number of fetches in flight; incrementCalls fires onCallInitiated when leaving zero, and
   * decrementCalls fires onAllCallsComplete on returning to zero.
   */
  int _outstandingCalls = 0;

  /**
   * Any failure while building rows leaves the whole panel disabled, queued on the event thread,
   * instead of propagating.
   */
  public void initialize() {
    try {
      onInitialize();
    } catch (Exception exc) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          setEnabled(false);
        }
      });
    }
  }

  /**
   * Wraps one child in its center so the same panel serves as cell value, renderer component and
   * editor; colour, font and enabled changes are forwarded to the children, so the colour reset in
   * getValue reaches the wrapped label.
   */
  static class SettingsCellEditor extends JPanel implements TableCellEditor {

    LinkedList _listeners = new LinkedList();

    public void addCellEditorListener(
        javax.swing.event.CellEditorListener listener) {
      _listeners.add(listener);
    }

    public void cancelCellEditing() {
      ChangeEvent change = new ChangeEvent(this);
      // Listeners are notified from a copy so one that removes itself during the callback doesn't
      // disturb the iteration.
      Iterator iter = ((LinkedList)_listeners.clone()).iterator();
      while (iter.hasNext()) ((CellEditorListener)iter.next()).editingCanceled(change);
    }

    public Object getCellEditorValue() {
      return this;
    }

    public java.awt.Component getTableCellEditorComponent(
        javax.swing.JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {
      return this;
    }

    /**
     * The "Editable" client property on the wrapped component decides; if it is absent, any direct
     * child marked true makes the cell editable, and otherwise the cell is read-only, as for plain
     * labels.
     */
    public boolean isCellEditable(java.util.EventObject event) {
      JComponent comp = (JComponent)getComponent(0);
      Boolean editable = (Boolean)comp.getClientProperty("Editable");
      if (editable != null) return editable.booleanValue();
      for (int i=0; i<comp.getComponentCount(); i++) {
        editable = (Boolean)((JComponent)comp.getComponent(i)).getClientProperty("Editable");
        if (editable != null && editable.booleanValue()) return true;
      }
      return false;
    }

    public void removeCellEditorListener(
        javax.swing.event.CellEditorListener listener) {
      _listeners.remove(listener);
    }

    public void setBackground(Color color) {
      super.setBackground(color);
      for (int i=0; i<getComponentCount(); i++) getComponent(i).setBackground(color);
    }

    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      for (int i=0; i<getComponentCount(); i++) getComponent(i).setEnabled(enabled);
    }

    public void setFont(Font font) {
      super.setFont(font);
      for (int i=0; i<getComponentCount(); i++) getComponent(i).setFont(font);
    }

    public void setForeground(Color color) {
      super.setForeground(color);
      for (int i=0; i<getComponentCount(); i++) getComponent(i).setForeground(color);
    }

    public boolean shouldSelectCell(java.util.EventObject event) {
      return true;
    }

    public boolean stopCellEditing() {
      ChangeEvent change = new ChangeEvent(this);
      Iterator iter = ((LinkedList)_listeners.clone()).iterator();
      while (iter.hasNext()) ((CellEditorListener)iter.next()).editingStopped(change);
      return true;
    }

    public String toString() {
      return getComponent(0).toString();
    }
    
    /**
     * Export text is the label text for a JLabel child, else the child's toString.
     */
    protected String getExportString() {
      JComponent comp = (JComponent)getComponent(0);
      if (comp instanceof javax.swing.JLabel)
        return ((javax.swing.JLabel)comp).getText();
      else
        return comp.toString();
    }

    protected SettingsCellEditor() {
      setLayout(new BorderLayout());
      setBackground(Color.white);
    }

    protected SettingsCellEditor(JComponent comp) {
      this();
      add(comp, BorderLayout.CENTER);
    }
  }

  /**
   * Cell values are already components (SettingsCellEditor from getValue), so the renderer returns
   * the value itself; a null cell shows an empty label.
   */
  static TableCellRenderer _tableRenderer = new TableCellRenderer() {
    public java.awt.Component getTableCellRendererComponent(
        javax.swing.JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      return (value != null)? (JComponent)value: new javax.swing.JLabel();
    }
  };

  /**
   * One placeholder instance is shared by every row and column; it shows "--" and also marks a
   * slot as already requested, so the slot isn't fetched twice.
   */
  static SettingsCellEditor UNKNOWN_COMPONENT;

  static {
    javax.swing.JLabel label = new javax.swing.JLabel("--") {
      public String toString() { return getText(); }
    };
    label.setVerticalAlignment(javax.swing.JLabel.TOP);
    label.putClientProperty("Editable", new Boolean(false));
    UNKNOWN_COMPONENT =
      new SettingsCellEditor(label) {
        // Exports through toString, which yields the label text "--" via the overridden
        // JLabel.toString.
        protected String getExportString() {
          return toString();
        }
      };
  }

  /**
   * One row per device. A null slot in _components means never requested; UNKNOWN_COMPONENT means
   * requested but pending or not found. _active makes the full-row fetch happen once.
   */
  class StatisticsTableRowRenderer implements SortedTableRenderer, MVEventListener {

    String _device;
    /**
     * Sized from the column count at construction, so rows must be built after the constructor has
     * added every column, as onInitialize does.
     */
    JComponent[] _components = new JComponent[_table.getColumnCount()];
    boolean _active = false;

    public boolean eventOccurred(
        Object o, Object oldValue, int newValue) {
      ((SortedTableModel)_table.getModel()).update(this);
      stateChanged(null);
      return true;
    }

    public Class getColumnClass(int column) { return new JPanel().getClass(); }
    protected String getDevice() { return _device; }
    /**
     * Colours are reset to the table defaults on every read; since the placeholder is shared, this
     * reset applies to all its cells.
     */
    public Object getValue(int column) {
      JComponent component = (_components[column] != null)? _components[column]: UNKNOWN_COMPONENT;
      component.setBackground(UIManager.getColor("Table.background"));
      component.setForeground(UIManager.getColor("Table.foreground"));
      return component;
    }
    public boolean isEditable(int column) { return true; }
    /**
     * Marks each unrequested slot with the placeholder, then fetches all of them in one conduit
     * job. On the event thread, a column missing from the result keeps "--". Example: three
     * columns with column 1 already loaded requests the ids of columns 0 and 2 only.
     */
    protected void onSetActive() {
      java.util.LinkedList params = new java.util.LinkedList();
      for (int i=0; i<_components.length; i++) {
        if (_components[i] == null) {
          _components[i] = UNKNOWN_COMPONENT;
          params.add(_params.get(i)); //will cause all columns to be requested!
        }
      }
      if (params.size() > 0) {
        // Counted before posting, so the counter stays above zero until the event-thread block
        // decrements it and a waiting print or export can't start early.
        incrementCalls();
        _conduit.post(new Runnable() {
          public void run() {
            final HashMap created = createComponents(_device, params);
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                for (int i=0; i<_components.length; i++) {
                  Object comp = created.get(_params.get(i));
                  if (comp != null) _components[i] = (JComponent)comp;
                }
                ((SortedTableModel)_table.getModel()).update(StatisticsTableRowRenderer.this);
                decrementCalls();
              }
            });
          }
        });
      }
    }

    /**
     * When the row hasn't loaded the newly sorted column, fetches just that column so it has a
     * value to sort by; the placeholder is set first to block a second fetch.
     */
    protected void onSortColumnChanged() {
      if (_components[_sortedColumn] == null) {
        final int column = _sortedColumn;
        final String param = (String)_params.get(_sortedColumn);

        _components[column] = UNKNOWN_COMPONENT;
        incrementCalls();

        _conduit.post(new Runnable() {
          public void run() {
            final JComponent created = createComponent(_device, param);
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                if (created != null) _components[column] = created;
                ((SortedTableModel)_table.getModel()).update(StatisticsTableRowRenderer.this);
                decrementCalls();
              }
            });
          }
        });
      }
    }

    /**
     * The value is ignored; the row is only refreshed in the model and the timer restarted.
     */
    public void setValue(int column, Object value) {
      ((SortedTableModel)_table.getModel()).update(this);
      stateChanged(null);
    }

    /**
     * Returns true only on the first call, which starts the fetch; the timer and activateAll use
     * this to tell whether new work began.
     */
    protected boolean setActive() {
      if (!_active) {
        _active = true;
        onSetActive();
        return true;
      }
      return false;
    }

    protected void shutDown() {
    }

    protected StatisticsTableRowRenderer(String device) {
      _device = device;
    }
  }

  public void adjustmentValueChanged(AdjustmentEvent event) {
    stateChanged(null);
  }

  public boolean getScrollableTracksViewportWidth() { return true; }

  /**
   * Also covers the table and both buttons, since initialize's failure path disables through this
   * method.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    _table.setEnabled(enabled);
    if (_exportButton != null) _exportButton.setEnabled(enabled);
    if (_printButton != null) _printButton.setEnabled(enabled);
  }

  /**
   * The flag is set before the timer stops so a late stateChanged can't restart it.
   */
  public void shutDown() {
    super.shutDown();
    SortedTableModel table = (SortedTableModel)_table.getModel();
    for (int i=0; i<table.getRowCount(); i++) {
      ((StatisticsTableRowRenderer)table.getRenderer(i)).shutDown();
    }
    _table.shutDown();
    _shutDown = true;
    _timer.stop();
  }

  /**
   * Each row is asked to load the new sort column if it hasn't yet.
   */
  public void sortedColumnChanged(SortedTableModel table, int column,
      boolean ascending) {
    _sortedColumn = column;
    _ascendingSort = ascending;
    for (int i=0; i<table.getRowCount(); i++) {
      ((StatisticsTableRowRenderer)table.getRenderer(i)).onSortColumnChanged();
    }
  }

  /**
   * Scrolling, viewport changes and row updates restart the one-second delay; the timer is first
   * started here, since the constructor only creates it.
   */
  public void stateChanged(ChangeEvent e) {
    if (!_shutDown) _timer.restart();
  }

  /**
   * Blocking; runs on the conduit thread. Fetches the device name and the "statistics" structure,
   * walks enhancedStats.<parseKey>, and keeps "Single" records whose recordID was requested and
   * which have data item "0". "DeviceName" is answered from getName. Each result is wrapped in
   * SettingsCellEditor and keyed by id; any exception is printed and whatever was gathered so far
   * is returned.
   */
  protected HashMap createComponents(String target, LinkedList params) {
    final String device = target;
    final LinkedList components = params;

    final HashMap refresh = new HashMap(components.size());
    final HashMap ret = new HashMap(refresh.size()+1);
    // The increment and the decrement queued later both run on the event thread in queue order, so
    // the counter brackets this work.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { incrementCalls(); }
    });
    try {
      String name = _conduit.callMethod(device, "getName").stringValue();
      Element stats = _conduit.callMethod(
        device+".configuration", "statistics", new ListElem());
      if (components.contains("DeviceName")) {
        refresh.put(
            "DeviceName",
            new javax.swing.JLabel(name));
      }
      ElementIterator statsiter;
      Element el;
      String recordID;
      String valueType;
      for (statsiter = stats.getChild("enhancedStats").getChild(_parseKey).iterator(); statsiter.hasNext(); ){
        el = statsiter.next();

        if ("Single".equals(el.getChild("recordType").stringValue())){
          recordID = el.getChild("recordID").stringValue();
          valueType = el.getChild("valueType").stringValue();

          if (el.getChild("dataItems").hasChild("0")) {
            Element temp = el.getChild("dataItems").getChild("0").getChild("value").getChild("data");
            if ("Integer".equals(valueType)) {
              if (components.contains(recordID))
                refresh.put(
                    recordID,
                    new javax.swing.JLabel(temp.stringValue()));
            } else if ("Date".equals(valueType)) {
              if (components.contains(recordID)) {
                // The value is read as seconds and scaled to milliseconds: 86400 becomes 86400000
                // ms, one day after the epoch.
                long l = ( temp.numberValue()).longValue();
                String dateString = _dateFormat.format(new Date(1000 * l));
                refresh.put(
                    recordID,
                    new javax.swing.JLabel(dateString));
              }
            } else {
              if (components.contains(recordID))
                refresh.put(
                    recordID,
                    new javax.swing.JLabel(temp.stringValue()));
            }
          }
        }
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }

    // Ids with no matching record are absent from the map, so callers leave their placeholder in
    // place.
    for (Iterator keys = refresh.keySet().iterator(); keys.hasNext(); ) {
      String name = (String)keys.next();
      ret.put(
        name,
        new SettingsCellEditor((JComponent)refresh.get(name))
      );
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() { decrementCalls(); }
    });

    return ret;
  }

  /**
   * Single-column form of createComponents; returns null when the statistic isn't found.
   */
  protected JComponent createComponent(String target, String col) {
    final java.util.LinkedList components = new LinkedList();
    components.add(col);
    return (JComponent)createComponents(target, components).get(col);
  }

  protected boolean checkForOutstandingCalls() {
    return (_outstandingCalls > 0);
  }

  protected void decrementCalls() {
    decrementCalls(1);
  }

  /**
   * onAllCallsComplete fires only when the count lands exactly on zero.
   */
  protected void decrementCalls(int value) {
    _outstandingCalls -= value;
    if (_outstandingCalls == 0) onAllCallsComplete();
  }

  /**
   * The file is taken and cleared on the event thread before posting, so onAllCallsComplete can't
   * start a second export. The header is the quoted title plus each column header; each data row
   * starts with an empty quoted field so values sit under their headers. Example: title T, columns
   * A and B gives "T","A","B" then "","1","2".
   */
  protected void doExport() {
    final java.io.File file = _exportFile;

    _exportFile = null;

    _conduit.post(new Runnable() {
      public void run() {
        String s;
        java.io.PrintWriter writer;
        try {
          writer =
            new java.io.PrintWriter(
              new java.io.BufferedWriter(
                new java.io.FileWriter(file)));

          s = "\"" + _title + "\"";
          for (int j = 0; j < _table.getColumnCount(); j++) {
            TableColumn col = _table.getColumnModel().getColumn(j);
            s = s + ",\"" + col.getHeaderValue().toString() + "\"";
          }
          writer.println(s);

          SortedTableModel table = ((SortedTableModel) _table.getModel());
          for (int i = 0; i < table.getRowCount(); i++) {
            s = "\"\"";
            for (int j = 0; j < _table.getColumnCount(); j++) {
              Object obj = _table.getValueAt(i, j);
              if (obj instanceof SettingsCellEditor) {
                s = s + ",\"" + ((SettingsCellEditor)obj).getExportString() + "\"";
              } else if (obj instanceof JComponent) {
                s = s + ",\"" + ((JComponent)obj).toString() + "\"";
              } else {
                s = s + ",\"" + obj + "\"";
              }
            }
            writer.println(s);
          }

          writer.flush();
          writer.close();
        } catch (java.io.IOException ioexc) {
          JOptionPane.showMessageDialog(
              StatisticsTable.this,
              VisualProxy._labels.getString("CouldNotWriteExport"));
        }
        // Re-enables the button on the event thread whether or not the write succeeded.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (_exportButton != null) _exportButton.setEnabled(true);
          }
        });
      }
    });     
  }

  /**
   * Same take-and-clear pattern as doExport; the printable scales the table to the page width.
   */
  protected void doPrint() {
     final PrinterJob job = _printJob;
     _printJob = null;
     _conduit.post(new Runnable() {
       public void run() {
         try {
           job.setPrintable(_table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null));
           job.print();
         } catch (java.awt.print.PrinterException exc) {
           exc.printStackTrace();
         }
       }
     });
  }

  protected JPopupMenu getContextMenu() {
    return _table.getContextMenu();
  }

  protected String getParameterDisplay(String param) {
    return VisualProxy._labels.getString(param);
  }

  protected void incrementCalls(int value) {
    // The hook runs before the counter leaves zero.
    if (_outstandingCalls == 0) onCallInitiated();
    _outstandingCalls += value;
  }

  protected void incrementCalls() {
    incrementCalls(1);
  }

  /**
   * Resumes a deferred print or export only when its button exists and a request is pending.
   */
  protected void onAllCallsComplete() {
    if (_printButton != null && (!(_printJob == null))) doPrint();
    if (_exportButton != null && (!(_exportFile == null))) doExport();
  }

  protected void onCallInitiated() {
  }

  protected void onExport() {
    String filename;
    String localDir;
    // If either setting is missing, both fall back to the home directory and the default name.
    try {
      localDir = _conduit.getData("LocalSettings.ExportDirectory").stringValue();
      filename = _conduit.getData("LocalSettings.ExportFileName").stringValue();
    } catch (GetDataException exc) {
      localDir = System.getProperty("user.home");
      filename = PREFERRED_EXPORT_FILENAME;
    }

    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(VisualProxy._labels.getString("Export"));
    chooser.setApproveButtonText(VisualProxy._labels.getString("Save"));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setCurrentDirectory(new java.io.File(localDir));
    chooser.setSelectedFile(new java.io.File(localDir + java.io.File.separator + filename));
    chooser.addChoosableFileFilter(new javax.swing.filechooser.FileFilter() {
      public boolean accept(File f) {
        if (f.isDirectory()) {
          return true;
        }
        if (f.getName().toLowerCase().endsWith(PREFERRED_EXPORT_EXTENSION)) {
          return true;
        }
        return false;
      }

      public String getDescription() {
        return VisualProxy._labels.getString("CSVFileFilter");
      }
    });

    if (chooser.showDialog(
        (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this),
        VisualProxy._labels.getString("Export")) == JFileChooser.APPROVE_OPTION) {
      localDir = chooser.getCurrentDirectory().getPath();
      String fileToSave = chooser.getSelectedFile().getName();
      File file = chooser.getSelectedFile();      
      // The extension is appended only when the name has no dot at all: "stats" becomes
      // "stats.csv", while "stats.txt" is kept.
      if (!fileToSave.toLowerCase().endsWith(PREFERRED_EXPORT_EXTENSION) && fileToSave.lastIndexOf('.') == -1) {
        fileToSave = fileToSave.trim() + PREFERRED_EXPORT_EXTENSION;
        file = new java.io.File(localDir, fileToSave);
      }
      // An existing file is overwritten only after the user answers yes.
      if (!file.exists() ||
          JOptionPane.showOptionDialog(
            (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this),
            MessageFormat.format(VisualProxy._labels.getString("FileExists"), new Object[]{file.getName()}),
            VisualProxy._labels.getString("Export"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null, null, null) == JOptionPane.YES_OPTION) {

        _exportFile = file;
        // Disabled until doExport finishes, so a second export can't be queued meanwhile.
        _exportButton.setEnabled(false);

        // If some row just started a fetch, or fetches are still running, export waits for
        // onAllCallsComplete; otherwise it runs now.
        if (!activateAll() && !checkForOutstandingCalls()) doExport();
      }
    }
  }

  /**
   * Splits the target on ';' and builds renderers in batches of up to five, each queued to the
   * event thread. Twelve devices give batches of 5, 5 and 2. The button enabling is queued last,
   * so it runs after every row is added.
   */
  protected void onInitialize() throws OutputConduitException {
    StringTokenizer tknzr = new StringTokenizer(_target, ";");
    while (tknzr.hasMoreTokens()) {
      final java.util.LinkedList renderers = new LinkedList();
      for (int i=0; i<5 && tknzr.hasMoreTokens(); i++) {
        renderers.add(
          new StatisticsTableRowRenderer(tknzr.nextToken())
        );
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          SortedTableModel table = ((SortedTableModel)_table.getModel());
          for (java.util.Iterator iter = renderers.iterator(); iter.hasNext(); ) {
            table.addRenderer((StatisticsTableRowRenderer)iter.next());
          }
        }
      });
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (_printButton != null) _printButton.setEnabled(true);
        if (_exportButton != null) _exportButton.setEnabled(true);
      }
    });
  }

  /**
   * The print dialog runs on the conduit thread; cancelling or any exception leaves no new job.
   * Back on the event thread a chosen job replaces _printJob, and printing is deferred the same
   * way as export.
   */
  protected void onPrint() {
     _conduit.post(new Runnable() {
       public void run() {
         PrinterJob chosen = null;
         try {
            PrinterJob job = PrinterJob.getPrinterJob();
            if (job.printDialog()) chosen = job;
         } catch (Exception exc) {
            
         }
         final PrinterJob selected = chosen;
         SwingUtilities.invokeLater(new Runnable() {
           public void run() {
             if (selected != null) _printJob = selected;
             if (_printJob != null && !activateAll() && !checkForOutstandingCalls()) doPrint();
           }
         });
       }
     });
  }

  /**
   * Uses |= rather than || so every row is activated, not just those up to the first that returns
   * true.
   */
  final boolean activateAll() {
    boolean ret = false;
    SortedTableModel table = (SortedTableModel)_table.getModel();
    for (int i=0; i<table.getRowCount(); i++) {
      ret |= ((StatisticsTableRowRenderer)table.getRenderer(i)).setActive();
    }
    return ret;
  }

  /**
   * parseKey and title come from "<Settings>.parseKey" and "<Settings>.title" in the resource,
   * which defaults to VisualProxy._core.
   */
  public StatisticsTable(OutputConduit conduit, java.util.Hashtable params) {
    super(conduit, true, false);

    _target = (String)params.get("Target");
    _key = (String)params.get("Settings");
    _res = (params.containsKey("ConfigResource")?(ConfigResource)params.get("ConfigResource"):VisualProxy._core);
    _parseKey = _res.getValue(_key+".parseKey");
    _title = _res.getValue(_key+".title");

    setLayout(new java.awt.BorderLayout());
    setBackground(java.awt.Color.white);
    setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 10, 5, 10));

    setPreferredSize(new Dimension(550, 225));
    setSize(  new Dimension(550, 225));

    _titlePanel = new JPanel();
    _titlePanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
    _titlePanel.setBackground(java.awt.Color.white);

    JLabel titleLabel;
    titleLabel = new javax.swing.JLabel(VisualProxy._labels.getString(_title));
    Font font = titleLabel.getFont();
    // XOR toggles bold: a plain font becomes bold and a bold one plain.
    titleLabel.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));

    _titlePanel.add(titleLabel);
    add(_titlePanel, BorderLayout.NORTH);

    // This changes a look-and-feel default for the whole application, not only this table.
    javax.swing.UIManager.put(
      "Table.scrollPaneBorder",
      javax.swing.BorderFactory.createLineBorder(java.awt.Color.black));

    int i=0;
    // Column order follows the enumeration order of getKeys under "<Settings>.columns".
    for (java.util.Enumeration enums = _res.getKeys(_key+".columns"); enums.hasMoreElements(); i++) {
      String param = _res.getValue(_key+".columns."+(String)enums.nextElement());
      _params.add(param);
    }

    _table = new ConvSortedTable(conduit, "SettingsTable", _key) {
    };
    SortedTableModel table = (SortedTableModel)_table.getModel();
    table.addListener(this);
    _table.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) _table.getContextMenu().show(_table, event.getX(), event.getY());
      }
      public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) _table.getContextMenu().show(_table, event.getX(), event.getY());
      }
    });
    _table.registerKeyboardAction(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (exportEnabled) _exportButton.requestFocus();
        }
      },
      KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_TAB, 0, true),
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // column model indices start at zero
    i = 0;
    // Model index i ties the column to _params[i] and each row's _components[i]. Preferred width
    // is the rendered header width plus 20 pixels.
    for (java.util.Iterator iter = _params.iterator(); iter.hasNext(); ) {
      String param = (String)iter.next();
      javax.swing.table.TableColumn column = new javax.swing.table.TableColumn(i++);
      _table.addColumn(column);
      column.setHeaderValue(getParameterDisplay(param));
      column.setIdentifier(param);
      TableCellRenderer headerRenderer = (column.getHeaderRenderer() != null)
        ? column.getHeaderRenderer() : _table.getTableHeader().getDefaultRenderer();
      column.setPreferredWidth(
        headerRenderer.getTableCellRendererComponent(
          _table, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width+20);
      column.setCellRenderer(_tableRenderer);
    }

    // The optional sort column is matched by identifier; the ascending flag parses true only for
    // "true", ignoring case. A missing key leaves no default sort.
    try {
      String col = _res.getValue(_key+".sortcolumn");
      TableColumnModel model = _table.getColumnModel();
      SortedTableModel sortTable = (SortedTableModel)_table.getModel();
      for (i=0; i<model.getColumnCount(); i++) {
        TableColumn tcol = model.getColumn(i);
        if (col.equals(tcol.getIdentifier())) {
          sortTable.setSortColumn(i, new Boolean(_res.getValue(_key+".ascending")));
          sortTable.setDefaultSortColumn(i, new Boolean(_res.getValue(_key+".ascending")));
        }
      }
    } catch (MissingResourceException exc) {

    }

    _table.updateTable();

    final InnerScrollPane pane = new InnerScrollPane(_table, true);

    // Each tick activates every row with any cell in the visible rectangle. If none started, it
    // activates the first inactive row found. If still none, every row is active and the timer
    // stops.
    _timer = new javax.swing.Timer(1000, new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        Rectangle clip = pane.getViewport().getViewRect();

        boolean activeRow = false;
        for (int i=0; i<table.getRowCount(); i++) {
          for (int j=0; j<_table.getColumnCount(); j++) {
            if (clip.intersects(_table.getCellRect(i, j, true))) {
              activeRow |= ((StatisticsTableRowRenderer)table.getRenderer(i)).setActive();
              break;
            }
          }
        }

        if (!activeRow) {
          for (int i=0; i<table.getRowCount() && !activeRow; i++) {
            activeRow |= ((StatisticsTableRowRenderer)table.getRenderer(i)).setActive();
          }
        }

        if (!activeRow) _timer.stop();
      }
    });
    _timer.setRepeats(true);
    pane.getVerticalScrollBar().addAdjustmentListener(this);
    pane.getViewport().addChangeListener(this);
    add(pane, BorderLayout.CENTER);

    // Print and export default to enabled when their keys are absent.
    printEnabled = (
           !_res.containsKey(_key+".print")
        || (new Boolean(_res.getValue(_key+".print"))).booleanValue());

    exportEnabled = (
           !_res.containsKey(_key+".export")
        || (new Boolean(_res.getValue(_key+".export"))).booleanValue());

    if (printEnabled || exportEnabled) {
      _buttonPanel = new JPanel();
      _buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));
      _buttonPanel.setBackground(java.awt.Color.white);


      if (exportEnabled) {
        // Buttons start disabled; onInitialize queues their enabling after the rows are added.
        _exportButton = new JButton(VisualProxy._labels.getString("Export")+"..."); _exportButton.setEnabled(false);
        _exportButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onExport();
          }
        });
        // Enter triggers a click when focus is inside the button or, via the panel binding below,
        // anywhere in the button panel.
        _exportButton.registerKeyboardAction(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              _exportButton.doClick();
            }
          },
          KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0, true),
          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _buttonPanel.add(_exportButton);
        _buttonPanel.registerKeyboardAction(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              _exportButton.doClick();
            }
          },
          KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0, true),
          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      }

      if (printEnabled) {
        _printButton = new JButton(VisualProxy._labels.getString("Print")+"..."); _printButton.setEnabled(false);
        _printButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onPrint();
          }
        });
        _printButton.registerKeyboardAction(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              _printButton.doClick();
            }
          },
          KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0, true),
          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _buttonPanel.add(_printButton);
        // The optional print title is looked up as a label id, falling back to the raw text when
        // no label exists; a missing key leaves no title.
        try {
          String id = _res.getValue(_key+".printtitle");
          try {
            _table.setPrintTitle(VisualProxy._labels.getStringWithException(id));
          } catch (MissingResourceException exc) {
            _table.setPrintTitle(id);
          }
        } catch (MissingResourceException exc) {

        }
      }

      add(_buttonPanel, BorderLayout.SOUTH);
    }
  }
}
