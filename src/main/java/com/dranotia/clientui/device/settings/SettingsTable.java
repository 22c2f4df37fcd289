/*
 * Shows settings as a sortable Swing table in which every cell value is a component wrapped in
 * SettingsCellEditor, and each row is driven by an AbstractTableRowRenderer subclass. Rows are
 * activated lazily. A repeating one-second timer activates rows in the viewport first, then
 * off-screen rows one per tick, and stops once a pass activates nothing. Scrolling, viewport
 * changes and row updates restart it through stateChanged. The Export and Print buttons, each
 * switchable by configuration, hand their file or printer job over through _exportFile and
 * _printJob. The work then runs at once, or is finished by onAllCallsComplete when rows were just
 * activated or calls are still outstanding.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableModelListener;
import com.dranotia.util.SortedTableRenderer;

import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** @hidden */
public abstract class SettingsTable extends SettingsPanel
    implements SortedTableModelListener, AdjustmentListener, ChangeListener {

  /** @hidden */
  static final String PREFERRED_EXPORT_EXTENSION = ".csv";
  /** @hidden */
  static final String PREFERRED_EXPORT_FILENAME  = "export.csv";

  /** @hidden */
  static TableCellRenderer _tableRenderer         =
      new TableCellRenderer() {
        // The cell value is itself the component to paint. Row renderers hand back a
        // SettingsCellEditor or the shared placeholder, and a null value paints as an empty label,
        // so empty cells stay blank.
        public Component getTableCellRendererComponent(
            final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
          return value != null ? (JComponent)value : new JLabel();
        }
      };

  /** @hidden */
  static SettingsCellEditor UNKNOWN_COMPONENT;

  static {
    // The placeholder label overrides toString to return its text, so toString and the export
    // string of the shared editor both give "--".
    final JLabel unknown = new JLabel("--") {
      public String toString() {
        return getText();
      }
    };
    unknown.setVerticalAlignment(SwingConstants.TOP);
    // isCellEditable reads this property from the first child, so cells showing the placeholder
    // can never enter editing.
    unknown.putClientProperty("Editable", new Boolean(false));

    // One shared instance is used for every cell whose component is null. Its export string comes
    // from toString, which delegates to the label text.
    UNKNOWN_COMPONENT = new SettingsCellEditor(unknown) {
      /** @hidden */
      protected String getExportString() {
        return toString();
      }
    };
  }

  /** @hidden */
  protected ConvSortedTable _table;

  /** @hidden */
  JPanel        _buttonPanel                = null;
  /** @hidden */
  JButton       _exportButton               = null;
  /** @hidden */
  JButton       _printButton                = null;

  /** @hidden */
  int     _sortedColumn  = 0;
  /** @hidden */
  boolean _ascendingSort = true;

  /** @hidden */
  Timer _timer;

  /** @hidden */
  File _exportFile = null;

  /** @hidden */
  PrinterJob _printJob = null;

  /** @hidden */
  boolean _shutDown = false;

  /** @hidden */
  protected boolean printEnabled = false;
  /** @hidden */
  protected boolean exportEnabled = false;

  /** @hidden */
  private static Class frameClass;

  /** @hidden */
  @Override
  public void adjustmentValueChanged(final AdjustmentEvent e) {
    // simulate a table change event so that the render timer is operative
    stateChanged(null);
  }

  /** @hidden */
  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  /** @hidden */
  @Override
  public void shutDown() {
    // Renderers are shut down before the table itself. Each renderer is cast to
    // AbstractTableRowRenderer, so every row in the model must be one.
    super.shutDown();

    // shutdown all the renderers
    final SortedTableModel model = (SortedTableModel)_table.getModel();
    for (int i = 0; i < model.getRowCount(); ++i) {
      ((AbstractTableRowRenderer)model.getRenderer(i)).shutDown();
    }

    // shutdown the table itself
    _table.shutDown();

    // The flag is set before the timer is stopped, so a stateChanged arriving afterwards cannot
    // restart it.
    _shutDown = true;
    _timer.stop();
  }

  /** @hidden */
  @Override
  public void sortedColumnChanged(final SortedTableModel model, final int index, final boolean ascending) {
    // The sort column and direction are remembered first, then every row renderer is told so it
    // can react to the new order.
    _sortedColumn  = index;
    _ascendingSort = ascending;

    for (int i = 0; i < model.getRowCount(); ++i) {
      ((AbstractTableRowRenderer)model.getRenderer(i)).onSortColumnChanged();
    }
  }

  /** @hidden */
  @Override
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    _table.setEnabled(enabled);
    // The buttons exist only when configuration enabled them, hence the null checks.
    if (_exportButton != null) {
      _exportButton.setEnabled(enabled);
    }
    if (_printButton != null) {
      _printButton.setEnabled(enabled);
    }
  }

  /** @hidden */
  @Override
  public void stateChanged(final ChangeEvent e) {
    // Timer.restart cancels any pending tick and waits the full second again, so a burst of scroll
    // or update events leads to one activation pass a second after the last event. After shutDown
    // the timer is never restarted.
    if (!_shutDown) {
      _timer.restart();
    }
  }

  /**
   * The button panel exists only when print or export is enabled. Otherwise the button is silently
   * dropped.
   */
  public void addButton(final JButton button) {
    if (_buttonPanel != null) {
      _buttonPanel.add(button);
    }
  }
  /** @hidden */
  protected HashMap createComponents(final String parentKey, final String key, final LinkedList path, final MVEventListener depListener) {
    // Each component the superclass builds is wrapped in a SettingsCellEditor under the same name,
    // so it can serve as the table cell value and also as its editor.
    final HashMap comps = super.createComponents(parentKey, key, path, depListener);
    final HashMap newComps = new HashMap(comps.size() + 1);
    for (final Iterator iter = comps.keySet().iterator(); iter.hasNext();) {
      final String name = (String)iter.next();
      newComps.put(name, new SettingsCellEditor((JComponent)comps.get(name)));
    }

    return newComps;
  }

  /** @hidden */
  protected void doExport() {

    // The pending file is read and the field cleared before posting, so a later onAllCallsComplete
    // does not start the same export a second time.
    final File file = _exportFile;
    _exportFile = null;

    _conduit.post(
        new Runnable() {
          public void run() {
            try {
              // An open failure is caught by the outer FileNotFoundException handler, and a write
              // or close failure by the inner IOException handler. Each reports a localized error
              // naming the file.
              final OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
              try {
                _table.export(os);
                os.flush();
                os.close();

                final Hashtable map = new Hashtable(2);
                // The directory and file name of a successful export are stored in local settings,
                // so the next onExport opens the chooser there.
                map.put("LocalSettings.ExportDirectory", new StringElem(file.getParent()));
                map.put("LocalSettings.ExportFileName",  new StringElem(file.getName()));

                _conduit.setData(map, new SetDataAdapter());
              } catch (IOException ioe) {
                eventOccurred(SettingsTable.this, VisualProxy._labels.getString("ErrorWritingFile") + ": " + file.getName(),
                                MVEventListener.EVENT_ERRORMESSAGE);
              }
            } catch (FileNotFoundException fnfe) {
              eventOccurred(SettingsTable.this, VisualProxy._labels.getString("ExportErrorOpeningOutputFile") + ": " +
                              file.getName(), MVEventListener.EVENT_ERRORMESSAGE);
            }

            // The export button is re-enabled on the Swing thread whether or not the export
            // succeeded, undoing the disable in onExport.
            SwingUtilities.invokeLater(
                new Runnable() {
                  public void run() {
                    _exportButton.setEnabled(true);
                  }
                });
          }
        });
  }

  /** @hidden */
  protected void doPrint() {

    // The printer job is taken and the field cleared before posting, following the same hand-off
    // as doExport.
    final PrinterJob job = _printJob;
    _printJob = null;

    _conduit.post(
        new Runnable() {
          public void run() {
            try {
              // FIT_WIDTH scales the table to the page width, and the null formats print no header
              // or footer.
              job.setPrintable(_table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null));
              job.print();
            } catch (PrinterException pe) {
              // The ErrorPrinting pattern receives ": " plus the exception message, or an empty
              // string when the message is null.
              eventOccurred(SettingsTable.this, MessageFormat.format(VisualProxy._labels.getString("ErrorPrinting"), new Object[] {
                    (pe.getMessage() != null ? (": " + pe.getMessage()) : "")
              }), MVEventListener.EVENT_ERRORMESSAGE);
            }
          }
        });
  }

  /** @hidden */
  protected void onAllCallsComplete() {
    // if the user tried to print, do so now.
    if (_printButton != null && _printJob != null) {
      // A pending print is started before a pending export. Each runs only if its button exists
      // and its job or file is still set.
      doPrint();
    }

    // if the user tried to export, do so now.
    if (_exportButton != null && _exportFile != null) {
      doExport();
    }
  }
  /** @hidden */
  protected void onExport() {
    final JFileChooser chooser = new JFileChooser();

    // get the default export directory from local settings
    String dir      = null;
    String filename = null;
    try {
      // If either lookup fails, both values fall back together: the user's home directory and
      // export.csv.
      dir      = _conduit.getData("LocalSettings.ExportDirectory").stringValue();
      filename = _conduit.getData("LocalSettings.ExportFileName").stringValue();
    } catch (GetDataException gde) {
      dir      = System.getProperty("user.home");
      filename = PREFERRED_EXPORT_FILENAME;
    }

    chooser.setDialogTitle(VisualProxy._labels.getString("Export"));
    chooser.setApproveButtonText(VisualProxy._labels.getString("Save"));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setCurrentDirectory(new File(dir));
    chooser.setSelectedFile(new File(dir + File.separator + filename));
    // Directories are always shown. Files ending in .txt or .csv pass. A name with a dot after its
    // first character is otherwise rejected, and names with no dot, or a dot only at the start,
    // pass. Example: "report.xls" is hidden, "report" and ".profile" are shown.
    chooser.addChoosableFileFilter(new FileFilter() {
      public final boolean accept(final File pFile) {
        boolean acceptFile = true;
        if(!pFile.isDirectory()) {
          if(pFile.getName().toLowerCase().endsWith(".txt") ||
             pFile.getName().toLowerCase().endsWith(".csv")) {
            acceptFile = true;
          } else if(pFile.getName().indexOf('.') > 0) {
            acceptFile = false;
          }
        }
        return(acceptFile);
      }

      public final String getDescription() {
        return(VisualProxy._labels.getString("Custom"));
      }
    });

    // use the enclosing Frame as the dialog's parent
    if(chooser.showDialog((Frame)SwingUtilities.getAncestorOfClass(frameClass!=null ? frameClass : (frameClass=classForName("java.awt.Frame")), this), VisualProxy._labels.getString("Export")) == JFileChooser.APPROVE_OPTION) {
      final String path     = chooser.getCurrentDirectory().getPath();
      final String selected = chooser.getSelectedFile().getName();

      File sfile = chooser.getSelectedFile();

      // The extension is added only when the chosen name contains no dot at all, and the name is
      // trimmed only in that case. Example: " data " becomes data.csv in the chooser's current
      // directory, while "data.txt" is kept as chosen.
      if (!selected.toLowerCase().endsWith(PREFERRED_EXPORT_EXTENSION) && selected.lastIndexOf('.') == -1) {
        final String trimmed = selected.trim();
        sfile = new File (path, trimmed + PREFERRED_EXPORT_EXTENSION);
      }

      // An existing file is overwritten only after the user answers Yes. No, or closing the
      // dialog, cancels the export.
      if (sfile.exists() && JOptionPane.showOptionDialog((Frame)SwingUtilities.getAncestorOfClass(frameClass!=null ? frameClass : (frameClass=classForName("java.awt.Frame")), this),
          MessageFormat.format(VisualProxy._labels.getString("FileExists"), new Object[] {
                sfile.getName()
          }),
          VisualProxy._labels.getString("Export"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,
          null,
          null) != JOptionPane.YES_OPTION) {
        return;
      }

      // The button stays disabled until doExport re-enables it once the write has run, which
      // prevents a second export from overlapping.
      _exportFile = sfile;
      _exportButton.setEnabled(false);

      // If activateAll just started any row, or calls are still outstanding, the export waits for
      // onAllCallsComplete. Otherwise it runs now.
      if (!activateAll() && !checkForOutstandingCalls()) {
        doExport();
      }
    }
  }

  /** @hidden */
  protected void onInitialize() throws OutputConduitException {
    // Both buttons are created disabled in the constructor and are enabled here on the Swing
    // thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (_printButton != null) {
          _printButton.setEnabled(true);
        }
        if (_exportButton != null) {
          _exportButton.setEnabled(true);
        }
      }
    });

  }

  /** @hidden */
  protected void onPrint() {
    // The print dialog runs inside the posted task. Once the user confirms, the job is stored and
    // follows the same deferral as export. Any Throwable, including failure to get a job, is
    // reported as a printing error.
    _conduit.post(
        new Runnable() {
          public void run() {
            try {
              final PrinterJob printJob = PrinterJob.getPrinterJob();

              if (printJob.printDialog()) {
                // print once all the active calls have completed
                _printJob = printJob;
                if (!activateAll() && !checkForOutstandingCalls()) {
                  doPrint();
                }
              }
            } catch (Throwable t) {
              eventOccurred(SettingsTable.this, MessageFormat.format(VisualProxy._labels.getString("ErrorPrinting"), new Object[] {
                    (t.getMessage() != null ? (": " + t.getMessage()) : "")
              }), MVEventListener.EVENT_ERRORMESSAGE);
            }
          }
        });
  }
  /** @hidden */
  protected JPopupMenu getContextMenu() {
    return _table.getContextMenu();
  }


  /** @hidden */
  final boolean activateAll() {
    // The |= operator does not short-circuit, so setActive runs on every row. The result is true
    // if at least one row was newly activated. Example: with three rows and one still inactive,
    // the first call returns true and a second call returns false.
    boolean gotCall = false;

    // activate all the rows
    final SortedTableModel model = (SortedTableModel)_table.getModel();
    for (int i = 0; i < model.getRowCount(); ++i) {
      gotCall |= ((AbstractTableRowRenderer)model.getRenderer(i)).setActive();
    }

    return gotCall;
  }

  /** @hidden */
  static Class classForName(String pClassName) {
    // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, so the lookup
    // can be used inline within an expression.
    try {
      return(Class.forName(pClassName));
    } catch(ClassNotFoundException pEx) {
      throw new NoClassDefFoundError(pEx.getMessage());
    }
  }

  /** @hidden */
  protected SettingsTable(final OutputConduit conduit, final String title, final String key, final ConfigResource res) {
    super(conduit, title, key, res, true, true);

    setLayout(new BorderLayout());
    setBackground(Color.white);
    // This puts a global UIManager default, so it affects every table scroll pane created after
    // this point, not only this one.
    UIManager.put("Table.scrollPaneBorder", BorderFactory.createLineBorder(Color.black));

    _table =
        new ConvSortedTable(conduit, "SettingsTable", _key) {
        };

    final SortedTableModel model = (SortedTableModel)_table.getModel();
    // Registering this panel routes sort changes to sortedColumnChanged, which records the new
    // order and notifies the rows.
    model.addListener(this);

    _table.addMouseListener(
        new MouseAdapter() {
          // some platforms give the popup trigger on press, others on release
          public void mousePressed(final MouseEvent e) {
            // A press is forwarded to the release handler, so the menu appears whichever of the
            // two events the platform marks as the popup trigger.
            mouseReleased(e);
          }

          public void mouseReleased(final MouseEvent e) {
            // show the context menu on a popup trigger
            if (e.isPopupTrigger()) {
              final JPopupMenu menu = getContextMenu();
              if (menu != null) {
                menu.show(_table, e.getX(), e.getY());
              }
            }
          }
        });

    // move the focus from the table to the export button on TAB when export is enabled
    _table.registerKeyboardAction(
        new ActionListener() {
          public void actionPerformed(final ActionEvent e) {
            // The action is bound to TAB release and acts only when export is enabled, which is
            // the only case where _exportButton exists.
            if (exportEnabled) {
              _exportButton.requestFocus();
            }
          }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, true),
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


    // One column is added per parameter, and its model index follows the order of _params. The
    // identifier is the parameter name, which the sort-column lookup below matches against.
    final Iterator iter = _params.iterator();
    // add columns for the parameters
    int colIndex = 0;
    while (iter.hasNext()) {
      final String parameter = (String)iter.next();

      // add the column
      final TableColumn newColumn = new TableColumn(colIndex++);
      _table.addColumn(newColumn);

      // set the column header to the parameter display
      newColumn.setHeaderValue(getParameterDisplay(parameter));
      newColumn.setIdentifier(parameter);

      // Each column's preferred width is its rendered header width plus 20 pixels. Example: an
      // 80-pixel header gives a 100-pixel column.
      final TableCellRenderer renderer = newColumn.getHeaderRenderer() != null ? newColumn.getHeaderRenderer() : _table.getTableHeader().getDefaultRenderer();
      final Component headerCol =
          renderer.getTableCellRendererComponent(_table, newColumn.getHeaderValue(), false, false, 0, 0);
      newColumn.setPreferredWidth(headerCol.getPreferredSize().width + 20);

      // set the renderer to use
      newColumn.setCellRenderer(_tableRenderer);
    }

    // see if a specific column is to be sorted
    try {
      // get the column name
      final String colName = _res.getValue(_key + ".sortcolumn");

      // get the table's column model
      final TableColumnModel columns = _table.getColumnModel();

      // set the model's sort column
      final SortedTableModel sortModel = (SortedTableModel)_table.getModel();

      // Columns are matched by identifier against the configured sort column. The direction string
      // becomes true only for "true", ignoring case. A MissingResourceException from any lookup
      // skips the rest of this block and leaves the table unsorted.
      for (int i = 0; i < columns.getColumnCount(); ++i) {
        if (colName.equals(columns.getColumn(i).getIdentifier())) {
          // found it!
          // set the column to be sorted
          sortModel.setSortColumn(i, new Boolean(_res.getValue(_key + ".ascending")));

          // set the default sort column
          sortModel.setDefaultSortColumn(i, new Boolean(_res.getValue(_key + ".ascending")));
        }
      }

    } catch (MissingResourceException mre) {
      // do nothing
    }

    // populate the table
    _table.updateTable();

    final InnerScrollPane pane = new InnerScrollPane(_table, true);

    // create the timer, which checks for items to activate
    _timer =
        new Timer(
            1000,
            new ActionListener() {
              public void actionPerformed(final ActionEvent e) {
                // activate the visible rows first
                boolean gotCall = false;

                // get the viewable area
                final java.awt.Rectangle visRect = pane.getViewport().getViewRect();

                // In the first pass, a row counts as visible if any of its cells meets the view
                // rectangle. The inner loop breaks at the first such cell, since one hit is enough
                // to activate that row.
                for (int row = 0; row < model.getRowCount(); ++row) {
                  for (int col = 0; col < _table.getColumnCount(); ++col) {
                    if (visRect.intersects(_table.getCellRect(row, col, true))) {
                      gotCall |= ((AbstractTableRowRenderer)model.getRenderer(row)).setActive();
                      break;
                    }
                  }
                }

                // If no visible row was newly started, at most one off-screen row is activated,
                // because the loop ends at the first success. The remaining rows are then
                // activated one per timer tick.
                if (!gotCall) {
                  for (int row = 0; row < model.getRowCount() && !gotCall; ++row) {
                    gotCall |= ((AbstractTableRowRenderer)model.getRenderer(row)).setActive();
                  }
                }

                // Once a pass starts nothing, every row is active, so the timer stops. Only
                // stateChanged restarts it.
                if (!gotCall) {
                  _timer.stop();
                }
              }
            });
    _timer.setRepeats(true);

    // Scrollbar moves and viewport changes both restart the timer, so rows that scroll into view
    // get activated.
    pane.getVerticalScrollBar().addAdjustmentListener(this);
    pane.getViewport().addChangeListener(this);
    add(pane, BorderLayout.CENTER);

    // A missing key leaves the feature enabled. A present key enables it only if its value is
    // "true", ignoring case. Example: "no" turns the button off.
    printEnabled = !_res.containsKey(_key + ".print") || Boolean.valueOf(_res.getValue(_key + ".print")).booleanValue();
    exportEnabled = !_res.containsKey(_key + ".export") || Boolean.valueOf(_res.getValue(_key + ".export")).booleanValue();

    // add the bottom panel with the two buttons
    // a button isn't put in if there is a configuration property
    // defined and it's set to false
    if (printEnabled || exportEnabled) {
      _buttonPanel = new JPanel();
      _buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      _buttonPanel.setBackground(Color.white);
      if (exportEnabled) {
        _exportButton = new JButton(VisualProxy._labels.getString("Export") + "...");
        // The button starts disabled and is enabled later by onInitialize.
        _exportButton.setEnabled(false);
        _exportButton.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent e) {
            onExport();
          }
        });
        // If the focus rests on the export button and
        // the user presses the RETURN key, invoke the button's action.
        _exportButton.registerKeyboardAction(
            new ActionListener() {
              public void actionPerformed(final ActionEvent e) {
                // Releasing Enter while focus is on or within the button fires it as if it had
                // been clicked.
                _exportButton.doClick();
              }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _buttonPanel.add(_exportButton);
        // If the focus rests on the button panel and
        // the user presses the RETURN key, invoke the export button's action.
        _buttonPanel.registerKeyboardAction(
            new ActionListener() {
              public void actionPerformed(final ActionEvent e) {
                // The same Enter binding on the panel means that focus anywhere within the button
                // panel triggers export.
                _exportButton.doClick();
              }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      }

      if (printEnabled) {
        _printButton = new JButton(VisualProxy._labels.getString("Print") + "...");
        _printButton.setEnabled(false);
        _printButton.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent e) {
            onPrint();
          }
        });
        // If the focus rests on the print button and
        // the user presses the RETURN key, invoke the button's action.
        _printButton.registerKeyboardAction(
            new ActionListener() {
              public void actionPerformed(final ActionEvent e) {
                _printButton.doClick();
              }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _buttonPanel.add(_printButton);

        // get the print title value, which should be resolved to a resource
        // name
        try {
          // The print title is first tried as a label key. If no such label exists, the raw value
          // is used. If the property is missing, no title is set.
          final String val = _res.getValue(_key + ".printtitle");

          // try to resolve to a resource name
          try {
            _table.setPrintTitle(VisualProxy._labels.getStringWithException(val));
          } catch (MissingResourceException mre) {
            // use the actual value
            _table.setPrintTitle(val);
          }
        } catch (MissingResourceException mre) {
          // do nothing
        }
      }
      // The button panel is added below the table only when at least one of the two buttons
      // exists.
      add(_buttonPanel, BorderLayout.SOUTH);

    }

  }

  /** @hidden */
  abstract class AbstractTableRowRenderer implements SortedTableRenderer, MVEventListener {
    /** @hidden */
    JComponent[] _components   = new JComponent[_table.getColumnCount()];
    /** @hidden */
    boolean _active = false;

    /** @hidden */
    public boolean eventOccurred(final Object source, final Object data, final int type) {
      // update the model
      ((SortedTableModel)_table.getModel()).update(this);

      // simulate a state change
      stateChanged(null);
      // Any event from the row's data refreshes this row in the model and restarts the activation
      // timer. The method always reports the event as handled.
      return true;
    }

    /** @hidden */
    public Class getColumnClass(final int column) {
      // Every column reports the JPanel class, whatever its content, since cells hold wrapped
      // components.
      return new JPanel().getClass();
    }

    /** @hidden */
    public Object getValue(final int column) {
      // A null cell falls back to the shared placeholder. Colors are reset to the table defaults
      // on each fetch, and SettingsCellEditor passes them down to its children.
      final JComponent comp = _components[column] != null ? _components[column] : UNKNOWN_COMPONENT;
      comp.setBackground(UIManager.getColor("Table.background"));
      comp.setForeground(UIManager.getColor("Table.foreground"));
      return comp;
    }

    /** @hidden */
    public boolean isEditable(final int column) {
      // Every cell claims to be editable here. Whether editing really starts is decided by
      // SettingsCellEditor.isCellEditable through the Editable property.
      return true;
    }
    /** @hidden */
    protected abstract void onSetActive();

    /** @hidden */
    protected abstract void onSortColumnChanged();
    /** @hidden */
    public void setValue(final int column, final Object value) {
      ((SortedTableModel)_table.getModel()).update(this);

      // simulate a state change
      stateChanged(null);
    }

    /** @hidden */
    protected boolean setActive() {
      // Activation happens once. The first call runs onSetActive and returns true, and later calls
      // return false. The timer and activateAll rely on this to know whether new work was started.
      if (!_active) {
        _active = true;
        onSetActive();
        return true;
      }

      return false;
    }

    /** @hidden */
    protected void shutDown() {
    }
  }

  /** @hidden */
  static class SettingsCellEditor extends JPanel implements TableCellEditor {
    /** @hidden */
    LinkedList _listeners = new LinkedList();

    /** @hidden */
    public void addCellEditorListener(final CellEditorListener l) {
      _listeners.add(l);
    }

    /** @hidden */
    public void cancelCellEditing() {
      // The listeners are notified over a copy, so a listener that removes itself during the
      // callback cannot disturb the iteration.
      final ChangeEvent e = new ChangeEvent(this);
      final LinkedList copyListeners = (LinkedList)_listeners.clone();
      for (final Iterator iter = copyListeners.iterator(); iter.hasNext();) {
        ((CellEditorListener)iter.next()).editingCanceled(e);
      }
    }

    /** @hidden */
    public Object getCellEditorValue() {
      // The editor's value is the panel itself, so the table keeps the component rather than any
      // value extracted from it.
      return this;
    }

    /** @hidden */
    public Component getTableCellEditorComponent(
        final JTable table,
        final Object value,
        final boolean isSelected,
        final int row,
        final int column) {
      // The same panel is used for rendering and for editing, so the cell's live component handles
      // its own input.
      return this;
    }

    /** @hidden */
    public boolean isCellEditable(final EventObject anEvent) {
      // An Editable property on the wrapped component decides the answer directly. Without it, the
      // cell is editable if any direct child of that component has Editable set to true.
      final JComponent topComp = (JComponent)getComponent(0);
      final Boolean ed = (Boolean)topComp.getClientProperty("Editable");
      if (ed != null) {
        return ed.booleanValue();
      }

      for (int i = 0; i < topComp.getComponentCount(); ++i) {
        final Boolean editable = (Boolean)((JComponent)topComp.getComponent(i)).getClientProperty("Editable");
        if (editable != null && editable.booleanValue()) {
          return true;
        }
      }

      return false;
    }

    /** @hidden */
    public void removeCellEditorListener(final CellEditorListener l) {
      _listeners.remove(l);
    }

    /** @hidden */
    public void setBackground(final Color color) {
      // Background, enabled state, font and foreground are passed only to direct children, not to
      // deeper descendants.
      super.setBackground(color);
      for (int i = 0; i < getComponentCount(); ++i) {
        getComponent(i).setBackground(color);
      }
    }

    /** @hidden */
    public void setEnabled(final boolean enabled) {
      super.setEnabled(enabled);
      for (int i = 0; i < getComponentCount(); ++i) {
        getComponent(i).setEnabled(enabled);
      }
    }

    /** @hidden */
    public void setFont(final Font font) {
      super.setFont(font);

      for (int i = 0; i < getComponentCount(); ++i) {
        getComponent(i).setFont(font);
      }
    }

    /** @hidden */
    public void setForeground(final Color color) {
      super.setForeground(color);
      for (int i = 0; i < getComponentCount(); ++i) {
        getComponent(i).setForeground(color);
      }
    }

    /** @hidden */
    public boolean shouldSelectCell(final EventObject anEvent) {
      // Returning true lets the table select the cell when editing starts.
      return true;
    }

    /** @hidden */
    public boolean stopCellEditing() {
      final ChangeEvent e = new ChangeEvent(this);
      final LinkedList copyListeners = (LinkedList)_listeners.clone();
      for (final Iterator iter = copyListeners.iterator(); iter.hasNext();) {
        ((CellEditorListener)iter.next()).editingStopped(e);
      }
      // Stopping always succeeds, because there is no value to validate; the component itself is
      // the value.
      return true;
    }

    /** @hidden */
    public String toString() {
      // Text output delegates to the wrapped component, which is the first child.
      return getComponent(0).toString();
    }

    /** @hidden */
    protected String getExportString() {
      // A Control gives its own string and a VisualProxy gives its title. Otherwise the children
      // are read as title/value pairs joined by ";". Example: children A, x, B, y give "A x;B y".
      final JComponent child = (JComponent)getComponent(0);

      if (child instanceof Control) {
        return child.toString();
      }

      if (child instanceof VisualProxy) {
        return ((VisualProxy)child).getTitle();
      }

      // construct export string for list of title/value pairs
      String strVal        = "";
      for (int i = 0; i < child.getComponentCount(); i += 2) {
        final Component vpChild = child.getComponent(i);
        strVal        += (strVal.length() > 0 ? ";" : "") +
                              (vpChild instanceof VisualProxy ? ((VisualProxy)vpChild).getTitle() : vpChild.toString()) +
                              " " +
                              child.getComponent(i + 1).toString();
      }

      return strVal;
    }

    /** @hidden */
    protected SettingsCellEditor() {
      // The border layout lets a wrapped component fill the whole cell, on a white background.
      setLayout(new BorderLayout());
      setBackground(Color.white);
    }

    /** @hidden */
    protected SettingsCellEditor(final JComponent comp) {
      this();
      // The wrapped component is added first, so getComponent(0) elsewhere always finds it.
      add(comp, BorderLayout.CENTER);
    }
  }

}
