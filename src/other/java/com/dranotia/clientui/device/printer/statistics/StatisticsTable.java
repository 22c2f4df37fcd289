/*
 * Shows printer statistics in a table with one row per device named in the "Target" string, and
 * columns read from a ConfigResource under the "Settings" key. onInitialize adds the row renderers
 * to the model in batches on the event thread. Each row loads its cells the first time setActive
 * is called: it posts a conduit callback that calls createComponents, which reads the device's
 * name and its enhanced-statistics records. A one-second Swing timer is restarted by scrolling,
 * viewport changes and row updates, and it activates the rows whose cells are visible. Export and
 * print requests store their target, activate every row, and run once the _outstandingCalls
 * counter returns to zero, or at once if nothing is pending.
 */
package com.dranotia.clientui.device.printer.statistics;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitCallback;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.PrinterNotFoundException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPButton;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableModelListener;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Basic statistics table display class.
 */
public class StatisticsTable extends MVPanel implements AdjustmentListener, ChangeListener, SortedTableModelListener
{
   // Date formatter used to display dates
   static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

   // Preferred export file extension
   static final String PREFERRED_EXPORT_EXTENSION = ".csv";

   // Preferred export filename
   static final String PREFERRED_EXPORT_FILENAME = "export" + PREFERRED_EXPORT_EXTENSION;

   // Table renderer which displays the cell's component directly
   static TableCellRenderer _tableRenderer = new TableCellRenderer()
   {
      // Returns the cell value itself as the rendering component, because row renderers hand back
      // JComponents (SettingsCellEditor panels) as values; a null value renders as an empty
      // JLabel.
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         return (value != null) ? (JComponent) value : new JLabel();
      }
   };

   // Default cell editor used when data is invalid or missing
   static SettingsCellEditor UNKNOWN_COMPONENT;

   // Default font
   static Font NORMAL_FONT = new Font(UIManager.getFont("Label.font").getName(), Font.PLAIN, UIManager.getFont("Label.font").getSize());

   // The printer icon.
   static ImageIcon _prtIcon = null;


   /**
    * Builds the shared "--" placeholder cell and loads the printer icon; if the icon fails to
    * load, _prtIcon stays null and DeviceName labels are drawn without an icon.
    */
   static
   {
      // toString returns the label text, so SettingsCellEditor.toString, which delegates to its
      // first child, yields "--" for the placeholder.
      JLabel unknownLabel = new JLabel("--")
      {
         public String toString()
         {
            return getText();
         }
      };
      unknownLabel.setVerticalAlignment(SwingConstants.TOP);
      // An "Editable" property of false makes SettingsCellEditor.isCellEditable return false at
      // its first check, so placeholder cells never open for editing.
      unknownLabel.putClientProperty("Editable", new Boolean(false));

      // One instance is shared by every empty cell of every row, so colors set on it in getValue
      // apply to all placeholder cells at once; its export text is "--".
      UNKNOWN_COMPONENT = new SettingsCellEditor(unknownLabel)
      {
         protected String getExportString()
         {
            return toString();
         }
      };

      /*
       * Load printer icon
       */
      try
      {
         _prtIcon = new ImageIcon(ImageLoader.getImage("/graphics/printers.gif"));
      }
      catch (IOException ioe)
      {
         System.err.println("Error loading printer icon: " + ioe.getMessage());
      }

   }

   /*
    * Protected data members
    */
   protected ConvSortedTable _table;
   /**
    * Semicolon-separated list of device paths, taken from the "Target" entry and split in
    * onInitialize; each token becomes one row.
    */
   protected String _target;

   /**
    * Settings key used to look up the table configuration
    */
   String _key;
   /**
    * Appended to the enhancedStats data path in createComponents to choose which set of statistics
    * records is read.
    */
   String _parseKey;
   /**
    * Parameter name of the column that prepareRenderer highlights, and that gathers the record
    * names of "List" records in createComponents.
    */
   String _primaryColumnName;
   /**
    * createComponents only accepts records whose recordType equals this configured value exactly,
    * as checked by isAcceptedType.
    */
   String _recordType;
   ConfigResource _res;
   /**
    * Column parameter names in the order the "<key>.columns" keys were enumerated; index i is the
    * model index of table column i and the slot index in each row renderer's _components array.
    */
   LinkedList _params = new LinkedList();
   JPanel _buttonPanel = null;
   MVPButton _exportButton = null;
   MVPButton _printButton = null;
   /**
    * Written by sortedColumnChanged, together with _ascendingSort, whenever the model reports a
    * new sort column or direction.
    */
   int _sortedColumn = 0;
   boolean _ascendingSort = true;
   /**
    * One-second repeating timer that activates visible rows; stateChanged restarts it and its own
    * action stops it once no row is left to activate.
    */
   Timer _timer;
   /**
    * Pending export destination, set by onExport and cleared by doExport; while it is non-null,
    * onAllCallsComplete runs the export.
    */
   File _exportFile = null;
   /**
    * Pending print job, set by onPrint and cleared by doPrint; while it is non-null,
    * onAllCallsComplete starts printing.
    */
   PrinterJob _printJob = null;
   /**
    * Set by shutDown so that stateChanged no longer restarts the timer after the panel is torn
    * down.
    */
   boolean _shutDown = false;

   /**
    * <code>boolean</code> denoting whether or not to enable the print button
    */
   protected boolean printEnabled       = false;

   /**
    * <code>boolean</code> denoting whether or not to enable the export button
    */
   protected boolean exportEnabled      = false;

   //number of outstanding async calls
   int _outstandingCalls        = 0;

   /**
    * Constructor.
    */
   public StatisticsTable(OutputConduit conduit, Hashtable table)
   {
      super(conduit, true, false);

      // The Hashtable must provide "Target" and "Settings"; "ConfigResource" is optional and falls
      // back to VisualProxy._core.
      _target = (String) table.get("Target");
      _key = (String) table.get("Settings");
      _res = table.containsKey("ConfigResource") ? (ConfigResource)table.get("ConfigResource") : VisualProxy._core;
      // All configuration is read as "<Settings key>.<name>"; for example, with Settings
      // "PrtStats" the parse key comes from "PrtStats.parseKey".
      _parseKey = _res.getValue(_key + ".parseKey");
      _recordType = _res.getValue(_key + ".recordType");
      _primaryColumnName = _res.getValue(_key + ".primaryColumn");

      setLayout(new BorderLayout());
      setBackground(Color.white);
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(10,10,10,10)));
      // UIManager defaults are shared by the whole application, so this border also applies to
      // table scroll panes created elsewhere after this point.
      UIManager.put("Table.scrollPaneBorder", BorderFactory.createLineBorder(Color.black));

      // Load table contants
      Enumeration keys = _res.getKeys(_key + ".columns");
      // Each key under "<key>.columns" is resolved to a parameter name; the order of _params, and
      // so the column order, follows the enumeration order of getKeys.
      for (int columnNum = 0; keys.hasMoreElements(); columnNum++)
      {
         String param = _res.getValue(_key + ".columns." + (String) keys.nextElement());
         _params.add(param);
      }

      // Table subclass that highlights the primary column, repaints after reselection, and
      // rebuilds its contents on demand, but only while it is on screen.
      _table = new ConvSortedTable(conduit, "SettingsTable", _key, "StatisticsTable", "convSortedTable")
      {
         /**
          * Highlights the primary column while the table is showing.
          */
         public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
         {
            // Primary-column cells that are not selected take the selection colors so the column
            // stands out; every other cell is reset to the table colors, because renderer
            // components are reused and would otherwise keep the highlight.
            Component component = super.prepareRenderer(renderer, row, column);

            if (isShowing() && !isCellSelected(row, column) && ((SortedTableModel) getModel()).getColumnName(column).equals(_primaryColumnName))
            {
               component.setBackground(_table.getSelectionBackground());
               component.setForeground(_table.getSelectionForeground());
            }
            else
            {
               component.setBackground(getBackground());
               component.setForeground(getForeground());
            }

            return component;
         }

         /**
          * Repaints after reselection while the table is showing.
          */
         protected void reSelect()
         {
            // Repainting is skipped while hidden; the highlight is painted again when the table is
            // shown.
            super.reSelect();
            if (isShowing())
            {
               repaint();
            }
         }

         /**
          * Update the table data on demand.
          */
         public void updateTable()
         {

            // Rebuilding is skipped while the table is hidden.
            if (!isShowing())
            {
               return;
            }

            // The current selection is saved before the table is cleared, so the first previously
            // selected row can be reselected at the end.
            int previousSelection[] = getSelectedRows();
            addSelectedCells();
            ((SortedTableModel) getModel()).clearTable();

            // Uses the last vector from getDevices; when there is none, a one-element vector
            // holding INVALID_PRINTER stands in.
            Vector devices = (getDevices().size() == 0) ? new Vector(1) : (Vector)getDevices().get(getDevices().size()-1);

            if (getDevices().size() == 0)
            {
               devices.add(PrinterRenderer.INVALID_PRINTER);
            }

            for (int rowNum = 0; rowNum < _rows; rowNum++)
            {
               for (int colNum = 0; colNum < _columns; colNum++)
               {
                  String value = _res.getValue(_key + ".columns." + colNum);

                  // Rows beyond the number of known devices are filled with INVALID_PRINTER.
                  setValue((rowNum < devices.size()) ? (String)devices.get(rowNum) : PrinterRenderer.INVALID_PRINTER, value);
               }
            }

            // Reselects the first previously selected row, or row 0 when nothing was selected.
            _table.setRowSelectionInterval((previousSelection.length == 0) ? 0 : previousSelection[0], (previousSelection.length == 0) ? 0 : previousSelection[0]);
         }
      };
      // Registers this panel with the model so that sortedColumnChanged receives sort changes.
      final SortedTableModel model = (SortedTableModel) _table.getModel();
      model.addListener(this);
      _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // On each final selection change (adjusting events are skipped), the devices of the selected
      // rows are joined with ";" and sent to eventOccurred with reason 0; for example, rows for
      // "A" and "B" give "A;B", and an empty selection sends "".
      model.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent event)
         {
            if (!event.getValueIsAdjusting())
            {
               int[] selected = _table.getSelectedRows();
               String targets = "";

               for (int i = 0; i < selected.length; i++)
               {
                  StatisticsTableRowRenderer renderer = (StatisticsTableRowRenderer) model.getRenderer(selected[i]);

                  // Adds the separator only before the second and later devices, so the string
                  // never starts with ";".
                  targets += (targets.length() > 0) ? ";" : "";
                  targets += renderer.getDevice();
               }

               StatisticsTable.this.eventOccurred(this, targets, 0);
            }
         }
      });
      // Releasing Tab anywhere in the table moves focus to the export button; the exportEnabled
      // check matters because _exportButton is only created when export is enabled.
      _table.registerKeyboardAction(new ActionListener()
                                    {
                                       public void actionPerformed(ActionEvent event)
                                       {
                                          if (exportEnabled)
                                          {
                                             _exportButton.requestFocus();
                                          }
                                       }
                                    },
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, true),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      // Initialize all columns to the default values for the renderer
      int col = 0;
      // Creates one TableColumn per parameter, with a model index equal to its position in
      // _params, the translated label as header, and the raw parameter name as identifier; the
      // sort-column lookup below matches against that identifier.
      for (Iterator iter = _params.iterator(); iter.hasNext();)
      {
         String param = (String) iter.next();
         TableColumn column = new TableColumn(col);

         _table.addColumn(column);

         column.setHeaderValue(getParameterDisplay(param));
         column.setIdentifier(param);
         TableCellRenderer headerRenderer = (column.getHeaderRenderer() != null) ? column.getHeaderRenderer() : _table.getTableHeader().getDefaultRenderer();
         // Preferred width is the rendered header width plus 20 pixels of padding; a header 80
         // pixels wide gives a column of 100.
         column.setPreferredWidth(headerRenderer.getTableCellRendererComponent(_table, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width + 20);
         column.setCellRenderer(_tableRenderer);

         col++;
      }

      // Load sort column
      try
      {
         // The column whose identifier equals "<key>.sortcolumn" becomes both the current and the
         // default sort column. A missing key throws MissingResourceException and leaves the table
         // unsorted.
         String sort = _res.getValue(_key + ".sortcolumn");
         TableColumnModel columns = _table.getColumnModel();

         for (int col2 = 0; col2 < columns.getColumnCount(); col2++)
         {
            // The direction comes from "<key>.ascending" through Boolean(String), so any value
            // other than "true" (ignoring case) sorts descending.
            if (sort.equals(columns.getColumn(col2).getIdentifier()))
            {
               ((SortedTableModel) _table.getModel()).setSortColumn(col2, new Boolean(_res.getValue(_key + ".ascending")));
               ((SortedTableModel) _table.getModel()).setDefaultSortColumn(col2, new Boolean(_res.getValue(_key + ".ascending")));
            }
         }
      }
      catch (MissingResourceException e)
      {
         // Column was not specified, therefore, don't sort
      }

      // Update the table
      _table.updateTable();

      // Add to table to view port w/ optional border
      InnerScrollPane pane = new InnerScrollPane(_table, true);

      // Define timer to handle geometry change
      _timer = new Timer(1000, new ActionListener()
                           {
                              // On each tick, every row with at least one cell inside the visible
                              // rectangle is activated; the inner loop breaks after the first
                              // intersecting cell because activation works per row.
                              public void actionPerformed(ActionEvent event)
                              {
                                 // Get visible rectangle
                                 Rectangle visibleRect = pane.getViewport().getViewRect();
                                 // Records whether any row was newly activated; setActive returns
                                 // true only on a row's first activation.
                                 boolean active = false;

                                 // Loop thru all rows
                                 for (int y = 0; y < model.getRowCount(); y++)
                                 {
                                    // Loop thru all columns
                                    for (int x = 0; x < _table.getColumnCount(); x++)
                                    {
                                       // If cell falls within view port
                                       if (visibleRect.intersects(_table.getCellRect(y, x, true)))
                                       {
                                          // Non-short-circuit OR, so every visible row is still
                                          // visited after one returns true.
                                          active |= ((StatisticsTableRowRenderer) model.getRenderer(y)).setActive();
                                          break;
                                       }
                                    }
                                 }

                                 // If no one was activated, force the first entry
                                 if (!active)
                                 {
                                    // When no visible row needed activating, the first row not yet
                                    // active is activated instead. For example, if rows 0 to 2 are
                                    // active, row 3 is loaded. Off-screen rows are therefore
                                    // loaded one per tick in the background.
                                    for (int y = 0; y < model.getRowCount() && !active; y++)
                                    {
                                       active |= ((StatisticsTableRowRenderer) model.getRenderer(y)).setActive();
                                    }
                                 }

                                 // If not active, shutdown timer
                                 if (!active)
                                 {
                                    // Stops once every row is active; any later stateChanged call
                                    // restarts it.
                                    _timer.stop();
                                 }
                              }
                           });
      // Repeats are needed because off-screen rows are activated one per tick.
      _timer.setRepeats(true);

      // Add listener to update the view port rectangle
      pane.getVerticalScrollBar().addAdjustmentListener(this);
      // Scrollbar adjustments and viewport changes both restart the timer, so a burst of changes
      // leads to a single activation pass one second after the last change.
      pane.getViewport().addChangeListener(this);
      add(pane, BorderLayout.CENTER);

      //determine if print and export are turned on
      printEnabled = (!_res.containsKey(_key + ".print") || new Boolean(_res.getValue(_key + ".print")).booleanValue()) ? true : false;
      // Print and export default to enabled when their key is absent; when present, each is
      // enabled only if the value parses as true.
      exportEnabled = (!_res.containsKey(_key + ".export") || new Boolean(_res.getValue(_key + ".export")).booleanValue()) ? true : false;

      // If buttons enabled, lay out buttons
      if (printEnabled || exportEnabled)
      {
         // The panel is only built when at least one button is enabled; otherwise _exportButton
         // and _printButton stay null, which setEnabled, onAllCallsComplete and onInitialize check
         // for.
         _buttonPanel = new JPanel();
         _buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
         _buttonPanel.setBackground(Color.white);

         if (exportEnabled)
         {
            _exportButton = new MVPButton("Export...");
            // Starts disabled; the final runnable queued by onInitialize enables it once all rows
            // have been added.
            _exportButton.setEnabled(false);
            _exportButton.addActionListener(new ActionListener()
                                            {
                                               public void actionPerformed(ActionEvent event)
                                               {
                                                  onExport();
                                               }
                                            });
            // Releasing Enter while focus is inside the button clicks it; the same binding is also
            // registered on the panel below.
            _exportButton.registerKeyboardAction(new ActionListener()
                                                 {
                                                    public void actionPerformed(ActionEvent event)
                                                    {
                                                       _exportButton.doClick();
                                                    }
                                                 },
                                                 KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                                                 JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            _buttonPanel.add(_exportButton);
            _buttonPanel.registerKeyboardAction(new ActionListener()
                                                {
                                                   public void actionPerformed(ActionEvent event)
                                                   {
                                                      _exportButton.doClick();
                                                   }
                                                },
                                                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                                                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
         }

         if (printEnabled)
         {
            _printButton = new MVPButton("Print...");
            // Starts disabled, like the export button, until onInitialize has queued all rows.
            _printButton.setEnabled(false);
            _printButton.addActionListener(new ActionListener()
                                           {
                                              public void actionPerformed(ActionEvent event)
                                              {
                                                 onPrint();
                                              }
                                           });
            _printButton.registerKeyboardAction(new ActionListener()
                                                {
                                                   public void actionPerformed(ActionEvent event)
                                                   {
                                                      _printButton.doClick();
                                                   }
                                                },
                                                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                                                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            _buttonPanel.add(_printButton);

            // Load print title
            try
            {
               // "<key>.printtitle" is first looked up as a label key, and the raw value is used
               // if no label exists; if the setting itself is missing, no print title is set.
               String printTitle = _res.getValue(_key + ".printtitle");

               try
               {
                  _table.setPrintTitle(VisualProxy._labels.getStringWithException(printTitle));
               }
               catch (MissingResourceException mre)
               {
                  // We can't find in labels, so use raw string
                  _table.setPrintTitle(printTitle);
               }
            }
            catch (MissingResourceException mre)
            {
               // Title not specified
            }
         }

         // Buttons sit below the table and are right-aligned by the FlowLayout.
         add(_buttonPanel, BorderLayout.SOUTH);
      }
   }

   /**
    * Initialize the UI.
    */
   public void initialize()
   {
      //call hook to be overridden
      try
      {
         // Any exception from the loading hook disables the whole panel, with the disabling queued
         // on the event thread.
         onInitialize();
      }
      catch (Exception e)
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               setEnabled(false);
            }
         });
      }
   }

   /**
    * Defers to the stateChanged handler.
    */
   public void adjustmentValueChanged(AdjustmentEvent event)
   {
      // Scrollbar movement restarts the activation timer in the same way as viewport changes.
      stateChanged(null);
   }

   /**
    * Track view width.
    */
   public boolean getScrollableTracksViewportWidth()
   {
      return true;
   }

   /**
    * Activates or deactivates controls.
    *
    * @param enabled <code>boolean</code> flag denoting enabled/disabled state.
    */
   public void setEnabled(boolean enabled)
   {
      // Propagates the state to the table and to whichever buttons exist.
      super.setEnabled(enabled);
      _table.setEnabled(enabled);
      if (_exportButton!=null)
      {
         _exportButton.setEnabled(enabled);
      }
      if (_printButton!=null)
      {
         _printButton.setEnabled(enabled);
      }
   }

   /**
    * Clean up onscreen listeners and other onscreen objects.
    */
   public void shutDown()
   {
      // Shuts down each row renderer and the table, then sets _shutDown before stopping the timer,
      // so a later stateChanged call cannot restart it.
      super.shutDown();

      SortedTableModel model = (SortedTableModel) _table.getModel();

      for (int row = 0; row < model.getRowCount(); row++)
      {
         ((StatisticsTableRowRenderer) model.getRenderer(row)).shutDown();
      }

      _table.shutDown();
      _shutDown = true;
      _timer.stop();
   }

   /**
    * Update the state of the table.
    *
    * @param column <code>int</code> denoting the sorted column.
    * @param ascending <code>boolean</code> flag denoting the sort direction.
    */
   public void sortedColumnChanged(SortedTableModel model, int column, boolean ascending)
   {
      // Only records the state reported by the model; no re-sort is triggered here.
      _sortedColumn = column;
      _ascendingSort = ascending;
   }

   /**
    * When table geometry changes, reinitialize timer. This prevents the
    * update from occuring until the user is no longer changing the window
    * configuration for one second.
    */
   public void stateChanged(ChangeEvent event)
   {
      // Restarting delays the next activation pass until one second after the most recent change.
      if (!_shutDown)
      {
         _timer.restart();
      }
   }

   /**
    * @param fullPath <code>String</code> full path to the printer
    * @return HashMap of cell editors keyed by parameter name
    */
   protected HashMap createComponents(String fullPath, LinkedList results)
   {
      // Builds cell editors for one device: the requested names in results select which cells are
      // made, and the map holds only the parameters actually found. The name comes from the
      // device's getName method, and the other values come from the records under
      // "<fullPath>.configuration.statistics.enhancedStats.<parseKey>".
      HashMap parameters = new HashMap(results.size());

      HashMap _components = new HashMap(parameters.size() + 1);

      // Update outstanding call count
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                    public void run()
                                    {
                                       incrementCalls();
                                    }
                                 });

      // Add printer name
      try
      {
         // Attempt to get printer name
         String name = _conduit.callMethod(fullPath, "getName").stringValue();
         // The DeviceName cell is only created when it was requested, and carries the printer
         // icon.
         if (results.contains("DeviceName"))
         {
            JLabel label = new SortLabel (this, name, _prtIcon, SwingConstants.LEFT);
            label.setVerticalAlignment(SwingConstants.TOP);
            parameters.put("DeviceName", label);
         }

         ElementIterator iter = _conduit.getData(fullPath + ".configuration.statistics.enhancedStats." + _parseKey).iterator();

         while (iter.hasNext())
         {
            Element recordElement = (Element) iter.next();
            String recordType = recordElement.getChild("recordType").stringValue();

            // A record counts only if its type is "Single" or "List" and also equals the
            // configured _recordType.
            if ("Single".equals(recordType) && isAcceptedType(recordType))
            {
               String key = recordElement.getChild("recordID").stringValue();
               String valueType = recordElement.getChild("valueType").stringValue();

               // A Single record with no item "0" contributes no cell.
               if (recordElement.getChild("dataItems").hasChild("0"))
               {
                  Element dataElement = recordElement.getChild("dataItems").getChild("0").getChild("value").getChild("data");

                  // Integer values and unrecognised value types are both shown as the data's
                  // string form; only Date values are converted.
                  if ("Integer".equals(valueType))
                  {
                     if (results.contains(key))
                     {
                        parameters.put(key, new SortLabel (this, dataElement.stringValue()));
                     }
                  }
                  else if ("Date".equals(valueType))
                  {
                     if (results.contains(key))
                     {
                        // Date data is in seconds since the epoch and Date expects milliseconds,
                        // hence the factor of 1000; for example, 86400 becomes 86,400,000 ms and
                        // is then formatted in the locale's long date style.
                        long l = dataElement.numberValue().longValue();
                        String dispStr = StatisticsTable.DATE_FORMAT.format(new Date(l * 1000));
                        parameters.put(key, new SortLabel (this, dispStr));
                     }
                  }
                  else
                  {
                     if (results.contains(key))
                     {
                        parameters.put(key, new SortLabel (this, dataElement.stringValue()));
                     }
                  }
               }
            }
            else if ("List".equals(recordType) && isAcceptedType(recordType))
            {
               // List records accumulate their translated names, one per line, in the primary
               // column's text area; two records "A" and "B" give "A\nB".
               String names = (parameters.get(_primaryColumnName) == null) ? null : ((SortTextArea)parameters.get(_primaryColumnName)).toString();
               String recordName = VisualProxy._labels.getString(recordElement.getChild("recordID").stringValue());
               JTextArea label = new SortTextArea(this, names == null ? recordName : names + "\n" + recordName);

               label.setFont(NORMAL_FONT);
               parameters.put(_primaryColumnName, label);

               if (recordElement.getChild("dataItems").hasChild(0))
               {
                  Element dataElement = recordElement.getChild("dataItems").getChild(0).getChild("value");
                  recordElement.getChild("valueType").stringValue();

                  // For every child of the first data item's value whose name is a configured
                  // column, its value is appended on a new line to that column's text, so the
                  // lines stay aligned with the names in the primary column. This checks _params
                  // rather than results, so List values are gathered for all configured columns.
                  for (Enumeration enum2 = dataElement.getChildNames(); enum2.hasMoreElements();)
                  {
                     String key = (String) enum2.nextElement();

                     if (_params.contains(key))
                     {
                        String text = (parameters.get(key) == null) ? null : ((SortTextArea)parameters.get(key)).toString();
                        String str = dataElement.getChild(key).stringValue();

                        label = new SortTextArea(this, text == null ? str : text + "\n" + str);
                        label.setFont(NORMAL_FONT);
                        parameters.put(key, label);
                     }
                  }
               }
            }
         }
      }
      catch (Exception exception)
      {
         // Failures are logged, and the cells gathered before the failure are still returned.
         System.err.println("Exception occurred loading enhanced printer statistics: " + exception.getMessage());
         exception.printStackTrace();
      }

      // Wraps each found component in a SettingsCellEditor under the same parameter name, which is
      // the type onSetActive casts to.
      for (Iterator iter = parameters.keySet().iterator(); iter.hasNext();)
      {
         String key = (String) iter.next();

         _components.put(key, new SettingsCellEditor((JComponent) parameters.get(key)));
      }

      SwingUtilities.invokeLater(new Runnable()
                                    {
                                       public void run()
                                       {
                                          decrementCalls();
                                       }
                                    });

      // Returns only the parameters that were found; callers treat a missing key as an unknown
      // value.
      return _components;
   }

   /**
    * Creates a single component
    *
    * @param fullPath <code>String</code> full path to the printer.
    * @param parameter <code>String</code> parameter to be loaded.
    */
   protected JComponent createComponent(String fullPath, String parameter)
   {
      // Requests one parameter through createComponents and returns its SettingsCellEditor, or
      // null if the device has no value for it.
      LinkedList list = new LinkedList();

      list.add(parameter);

      return (JComponent) createComponents(fullPath, list).get(parameter);
   }

   /**
    * Checks for outstanding asynch calls
    *
    * @return boolean
    */
   protected boolean checkForOutstandingCalls()
   {
      // Non-zero while a row load or a bracketed createComponents call is still pending.
      return (_outstandingCalls > 0);
   }

   /**
    * Decrements the number of outstanding calls
    */
   protected void decrementCalls()
   {
      decrementCalls(1);
   }

   /**
    * Decrements the number of outstanding calls
    *
    * @param callsToDecrement <code>int</code> number of calls to decrement the counter.
    */
   protected void decrementCalls(int callsToDecrement)
   {
      // onAllCallsComplete fires only when the count lands exactly on zero.
      _outstandingCalls -= callsToDecrement;
      if (_outstandingCalls==0)
      {
         onAllCallsComplete();
      }
   }

   /**
    * Executes the specified export worker task.
    */
   protected void doExport()
   {
      // Takes the pending file and clears the field first, so a later onAllCallsComplete does not
      // export a second time.
      File file = _exportFile;

      _exportFile = null;

      // The file is written inside a conduit callback rather than directly in this method.
      _conduit.post(new OutputConduitCallback(this, null)
      {
         public void setData()
         {
            try
            {
               // Open file for writing
               BufferedWriter writer = new BufferedWriter(new FileWriter(file));

               // Print title
               if (_table.getPrintTitle() != null)
               {
                  // The print title, when one is set, is written as the first line.
                  writer.write(_table.getPrintTitle() + "\n");
               }

               // Print column headers
               for (int col = 0; col < _table.getColumnCount(); col++)
               {
                  // Header values are separated by commas with none after the last; three columns
                  // "A", "B", "C" give "A,B,C".
                  writer.write(_table.getColumnModel().getColumn(col).getHeaderValue() + ((col < (_table.getColumnCount() - 1)) ? "," : "" ));
               }
               writer.newLine();

               // Print table data
               for (int row = 0; row < _table.getRowCount(); row++)
               {
                  // Each view column is written in turn, so the CSV follows the column order shown
                  // on screen.
                  for (int col = 0; col < _table.getColumnCount(); col++)
                  {
                     // The view column is converted to its model index, so values follow the
                     // header order.
                     int modelCol = _table.convertColumnIndexToModel(col);

                     // The cell is read from the model at the row found through getRow and the
                     // model column, and must be a SettingsCellEditor; its export string holds one
                     // line per cell because text areas turn newlines into ";".
                     SettingsCellEditor cell = (SettingsCellEditor) ((SortedTableModel) _table.getModel()).getValueAt(((SortedTableModel) _table.getModel()).getRow(_table.convertRowIndexToView(row)), modelCol);

                     writer.write(cell.getExportString() + ((col < (_table.getColumnCount() - 1)) ? "," : "" ));
                  }
                  writer.newLine();
               }

               // Close file
               writer.flush();
               // After closing, the conduit is asked to flush the file by its absolute path.
               writer.close();

               // Flush file to disk
               _conduit.flush(file.getAbsolutePath());
            }
            catch (OutputConduitException exception)
            {
               // Error
               exception.displayErrorDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, StatisticsTable.this));
            }
            catch (IOException ioe)
            {
               // I/O failures are reported through the callback's exceptionOccurred, wrapped as
               // OutputConduitException.
               this.exceptionOccurred(new OutputConduitException(ioe.getMessage()));
            }
            finally
            {
               // The export button is re-enabled on the event thread whether or not the export
               // succeeded.
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     _exportButton.setEnabled(true);
                  }
               });
            }
         }
      });
   }

   /**
    * Executes the print worker task.
    */
   protected void doPrint()
   {
      // Takes the pending job and clears the field, so onAllCallsComplete cannot start it twice.
      PrinterJob job = _printJob;

      _printJob = null;

      // Submit sheet information for printing
      _conduit.post(new OutputConduitCallback(this, null)
      {
         public void setData()
         {
            try
            {
               // The job already carries the pageable that onPrint built from the table.
               _table.performPrinting(job);
            }
            catch (OutputConduitException exception)
            {
               // Error
               exception.displayErrorDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, StatisticsTable.this));
            }
            finally
            {
               // The print button is re-enabled on the event thread after success or failure.
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     _printButton.setEnabled(true);
                  }
               });
            }
         }
      });
   }
   /**
    * Method which retrieves the display name for a specific parameter.
    *
    * @param key given parameter to convert.
    */
   protected String getParameterDisplay(String key)
   {
      // The parameter name is used as the label key for the column header text.
      return VisualProxy._labels.getString(key);
   }

   /**
    * Adds the specified number of calls
    *
    * @param callsToIncrement <code>int</code> number of calls to add to the counter.
    */
   protected void incrementCalls(int callsToIncrement)
   {
      // onCallInitiated fires only on the move from zero to a pending state, before the count is
      // raised.
      if (_outstandingCalls==0)
      {
         onCallInitiated();
      }

      _outstandingCalls += callsToIncrement;
   }

   /**
    * Adds one call
    */
   protected void incrementCalls()
   {
      incrementCalls(1);
   }

   /**
    * Callback triggered when all outstanding calls are completed.
    */
   protected void onAllCallsComplete()
   {
      // Runs each pending request whose button exists; print and export can both run from the same
      // completion.
      if ((_printButton != null) && (_printJob != null))
      {
         doPrint();
      }
      if ((_exportButton != null) && (_exportFile != null))
      {
         doExport();
      }
   }

   /**
    * Callback triggered when the first outstanding call is initiated.
    */
   protected void onCallInitiated()
   {
      // do nothing by default
   }

   /**
    * Handles the export request.
    */
   protected void onExport()
   {
      // Declare file and path objects
      JFileChooser chooser = new JFileChooser();
      String path;
      String file;

      // Collect overall print properties
      try
      {
         // Uses the stored export directory and file name; if either lookup fails, both fall back
         // to the user's home directory and "export.csv".
         path = _conduit.getData("LocalSettings.ExportDirectory").stringValue();
         file = _conduit.getData("LocalSettings.ExportFileName").stringValue();
      }
      catch (GetDataException exception)
      {
         path = System.getProperty("user.home");
         file = StatisticsTable.PREFERRED_EXPORT_FILENAME;
      }

      // Setup dialog
      chooser.setDialogTitle(VisualProxy._labels.getString("Export"));
      chooser.setApproveButtonText(VisualProxy._labels.getString("Save"));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setMultiSelectionEnabled(false);
      // Opens in the chosen directory with the default file name already entered.
      chooser.setCurrentDirectory(new File(path));
      chooser.setSelectedFile(new File(path + File.separator + file));

      // Setup file filter to only display *.csv files
      chooser.addChoosableFileFilter(new FileFilter()
                                      {
                                         // Shows directories and files whose lower-cased extension
                                         // is ".csv".
                                         public boolean accept(File file)
                                         {
                                            return (file.isDirectory() || (getExtension(file).compareTo(PREFERRED_EXPORT_EXTENSION) == 0));
                                         }

                                         public String getDescription()
                                         {
                                            return "(*" + PREFERRED_EXPORT_EXTENSION + ") Comma-Delimited Format";
                                         }

                                         // Returns the extension including the leading dot
                                         private String getExtension(File file)
                                         {
                                            String name = file.getName();

                                            int offset = name.lastIndexOf('.');

                                            // The extension includes the dot and is lower-cased;
                                            // "Report.CSV" gives ".csv", and "report" gives "".
                                            return ((offset == -1) ? "" : name.substring(offset)).toLowerCase();
                                         }
                                      }
                                   );

      // Request destination
      if (chooser.showDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, StatisticsTable.this), VisualProxy._labels.getString("Export")) == JFileChooser.APPROVE_OPTION)
      {
         // Get directory and filename for report
         path = chooser.getCurrentDirectory().getPath();
         // The name is taken from the selected file; the directory comes from the chooser's
         // current directory.
         file = chooser.getSelectedFile().getName();

         // Determine if we need to append *.csv
         File output = chooser.getSelectedFile();

         // ".csv" is appended only when the name has no dot at all; "stats" becomes "stats.csv" in
         // the current directory, while "stats.txt" is kept as chosen. The name is trimmed before
         // the extension is appended.
         if (!file.toLowerCase().endsWith(PREFERRED_EXPORT_EXTENSION) && (file.lastIndexOf('.') == -1))
         {
            file = file.trim();
            file += PREFERRED_EXPORT_EXTENSION;
            output = new File(path, file);
         }

         // Determine if target already exists
         if (!output.exists() || (JOptionPane.showOptionDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), MessageFormat.format(VisualProxy._labels.getString("FileExists"), new Object[] {output.getName()}), VisualProxy._labels.getString("Export"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null) == JOptionPane.YES_OPTION))
         {
            // Preload export task into local variable
            _exportFile = output;

            //disable the export button
            _exportButton.setEnabled(false);

            //activate all components if there are any inactive ones
            if (!activateAll() && !checkForOutstandingCalls())
            {
               //no outstanding calls, just execute
               doExport();
            }
         }
      }
   }

   /**
    * Loads tables action.
    */
   protected void onInitialize() throws OutputConduitException
   {
      // Splits the target list on ";", and StringTokenizer skips empty tokens. Renderers are
      // created on the calling thread and added to the model on the event thread in groups of up
      // to five; twelve devices give three runnables adding 5, 5 and 2 rows.
      StringTokenizer tokens = new StringTokenizer(_target, ";");

      // Construct UI for each device
      while (tokens.hasMoreTokens())
      {
         // A fresh list for each batch, so each queued runnable adds only its own renderers.
         final LinkedList renderers = new LinkedList();

         //break up devices into groups of five per event dispatch call
         for (int i=0; i<5 && tokens.hasMoreTokens(); i++)
         {
            final String device = tokens.nextToken();

            //add row renderer for device
            renderers.add(new StatisticsTableRowRenderer(device));
         }

         SwingUtilities.invokeLater(new Runnable()
                                    {
                                       public void run()
                                       {
                                          //add all the renderers to this model
                                          SortedTableModel model = (SortedTableModel) _table.getModel();
                                          for (Iterator iter=renderers.iterator(); iter.hasNext();)
                                          {
                                             model.addRenderer((StatisticsTableRowRenderer)iter.next());
                                          }
                                       }
                                    });
      }

      // Queued after every batch runnable, and invokeLater runs in order, so the buttons are
      // enabled only once all rows are in the model.
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                    public void run()
                                    {
                                       // Table is fully loaded, enable the buttons that exist
                                       if (_printButton != null)
                                       {
                                          _printButton.setEnabled(true);
                                       }

                                       if (_exportButton != null)
                                       {
                                          _exportButton.setEnabled(true);
                                       }
                                    }
                                 });
   }

   /**
    * Handles the print request.
    */
   protected void onPrint()
   {
      // Collect print devices and setup a print job.
      _conduit.post(new OutputConduitCallback(this, null)
      {
         // Reads the configured print device; an empty name keeps the default print service, and
         // an unknown name is reported while the job continues with the default service.
         public void setData()
         {
            try
            {
               // Get default printer name
               String name = _conduit.getData("LocalSettings.PrintDevice").stringValue();

               // Get assigned printer
               PrinterJob job = PrinterJob.getPrinterJob();

               if (name.length() > 0)
               {
                  try
                  {
                     job.setPrintService(_conduit.getPrintService(name));
                  }
                  catch (PrinterNotFoundException exception)
                  {
                     this.exceptionOccurred(exception);
                  }
               }

               // The job gets a pageable built by the table from the default page format, and is
               // then stored as the pending print job.
               final PrinterJob printJob = job;

               // Setup page format
               PageFormat pageFormat = job.defaultPage();

               // Set the default printing region
               pageFormat.getPaper().setImageableArea(10, 10, pageFormat.getWidth() - 20, pageFormat.getHeight() - 20);

               // Set the page format
               job.setPageable(_table.createPageable(pageFormat));

               // Preload print task into local variable
               _printJob = printJob;

               //disable the print button
               _printButton.setEnabled(false);

               //activate all components if there are any inactive ones
               if (!activateAll() && !checkForOutstandingCalls())
               {
                  //no outstanding calls, just execute
                  doPrint();
               }
            }
            catch (Exception exception)
            {
               // Any failure, including a missing PrintDevice setting, is reported here; the
               // button is not disabled, since that happens later in the try block.
               this.exceptionOccurred(exception);
            }
         }
      });
   }

   /**
    * Activate all tablecell renderers.
    *
    * @return boolean flag denoting whether any row was newly activated.
    */
   final boolean activateAll()
   {
      // Calls setActive on every row with a non-short-circuit OR, so all rows are visited. It
      // returns true if any row was newly activated; callers then leave the pending request to
      // onAllCallsComplete instead of running it at once.
      boolean componentsActivated = false;
      SortedTableModel model = (SortedTableModel) _table.getModel();

      for (int rows = 0; rows < model.getRowCount(); rows++)
      {
         componentsActivated = componentsActivated | ((StatisticsTableRowRenderer) model.getRenderer(rows)).setActive();
      }

      return componentsActivated;
   }

   /**
    * @param recordType <code>String</code> denoting the type of record to check
    * @return <code>boolean</code>
    */
   private boolean isAcceptedType(String recordType)
   {
      // Exact, case-sensitive comparison with the configured record type.
      return _recordType.equals(recordType);
   }


   /**
    * Class which defines the basic row renderer for the table.
    */
   class StatisticsTableRowRenderer implements MVEventListener, SortedTableRenderer
   {
      /*
       * Protected data members.
       */
      String _device;
      /**
       * One slot per table column, sized from the column count when the renderer is created; slots
       * stay null until the row is activated.
       */
      JComponent[] _components = new JComponent[_table.getColumnCount()];
      /**
       * Becomes true on the first setActive call and never resets, so each row loads at most once
       * through activation.
       */
      boolean _active = false;

      /**
       * Event listener which updates this row in the model.
       *
       * @return always <code>true</code>.
       */
      public boolean eventOccurred(Object caller, Object data, int reason)
      {
         ((SortedTableModel) _table.getModel()).update(this);
         // Refreshes this row in the model and restarts the activation timer.
         StatisticsTable.this.stateChanged(null);
         return true;
      }

      /**
       * Returns JPanel as class associated with column.
       */
      public Class getColumnClass(int columnNum)
      {
         // Every column reports JPanel as its class, matching the SettingsCellEditor panels
         // returned as values.
         return new JPanel().getClass();
      }

      /**
       * Returns the device associated with this row.
       */
      protected String getDevice()
      {
         // The device path this row was built for; it is used to read data and to build selection
         // events.
         return _device;
      }

      /**
       * Returns the table cell editor associated with the specified value.
       */
      public Object getValue(int columnNum)
      {
         // An empty slot falls back to the shared placeholder. Colors come from UIManager and
         // depend on whether this row is selected, and SettingsCellEditor passes them on to its
         // child.
         JComponent component = (_components[columnNum] != null) ? _components[columnNum] : UNKNOWN_COMPONENT;

         // Render the selected state
         boolean selected = _table.isRowSelected(((SortedTableModel) _table.getModel()).getRow(this));

         component.setBackground(UIManager.getColor(selected ? "Table.selectionBackground" : "Table.background"));
         component.setForeground(UIManager.getColor(selected ? "Table.selectionForeground" : "Table.foreground"));

         return component;
      }

      /**
       * Returns <code>false</code> to denote no cell is editable.
       */
      public boolean isEditable(int columnNum)
      {
         // Cells are display-only.
         return false;
      }

      /**
       * Initiates load of components in the table.
       */
      protected void onSetActive()
      {
         //track components we need to call
         LinkedList materials = new LinkedList();

         //add uninitialized components to the list
         for (int c=0; c<_components.length; c++)
         {
            // Empty slots are filled with the placeholder right away, so they show "--" while
            // loading; their parameter names are collected for the request.
            if (_components[c] == null)
            {
               _components[c] = UNKNOWN_COMPONENT;
               materials.add(_params.get(c));
            }
         }

         //update if any of the components are inactive
         if (materials.size()>0)
         {
            //register the call
            incrementCalls();

            //execute callback
            _conduit.post(new OutputConduitCallback(StatisticsTableRowRenderer.this, null)
            {
               // Loads the collected parameters for this device and fills every slot by its
               // column's parameter name; a column with no result gets the placeholder.
               public void setData()
               {
                  try
                  {
                     // For each column missing a value, retrieve the actual value from the printer
                     HashMap components = createComponents(getDevice(), materials);

                     // Assign parameters to the appropriate column
                     for (int i = 0; i < _components.length; i++)
                     {
                        // Column i is looked up by its parameter name, which is the key
                        // createComponents uses.
                        JComponent component = (JComponent) components.get(_params.get(i));

                        if (component != null)
                        {
                           // The value was built by createComponents as a SettingsCellEditor, so
                           // this cast holds.
                           _components[i] = (SettingsCellEditor) component;
                        }
                        else
                        {
                           _components[i] = UNKNOWN_COMPONENT;
                        }
                     }

                     //notify of an update
                     ((SortedTableModel) _table.getModel()).update(StatisticsTableRowRenderer.this);
                     // The row is refreshed and the timer restarted before the count is
                     // decremented, so a waiting export or print sees the updated cells.
                     StatisticsTable.this.stateChanged(null);

                     //decrement call
                     decrementCalls();
                  }
                  catch (Exception exception)
                  {
                     // Any failure goes through the recovery override below.
                     this.exceptionOccurred(exception);
                  }
               }

               // On failure, every slot is reset to the placeholder and the call is still
               // decremented, so the count can reach zero and a pending export or print can
               // proceed.
               public void exceptionOccurred(Throwable t)
               {
                  //try to recover by clearing list and decrementing call count
                  for (int i =0; i<_components.length; i++)
                  {
                     _components[i]= UNKNOWN_COMPONENT;
                  }
                  //notify of an update
                  ((SortedTableModel) _table.getModel()).update(StatisticsTableRowRenderer.this);
                  StatisticsTable.this.stateChanged(null);

                  //decrement call
                  decrementCalls();
               }

            });
         }
      }

      /**
       * Assigns value in table.
       */
      public void setValue(int row, Object value)
      {
         ((SortedTableModel) _table.getModel()).update(this);
         // Ignores its arguments; it only refreshes this row and restarts the timer.
         StatisticsTable.this.stateChanged(null);
      }

      /*
       * Protected method invoked by listener.
       */
      protected boolean setActive()
      {
         // Returns true only on the first call, which starts loading the row; later calls return
         // false and do nothing.
         boolean retVal = false;

         if (!_active)
         {
            retVal = true;
            _active = true;

            onSetActive();
         }

         return retVal;
      }

      /**
       * Does nothing; the table's shutDown calls it for each row.
       */
      protected void shutDown()
      {
      }

      /**
       * Constructor.
       */
      protected StatisticsTableRowRenderer(String device)
      {
         // Only stores the device; loading waits until setActive.
         _device = device;
      }
   }

   /**
    * Class which defines the basic cell editor for the table.
    */
   static class SettingsCellEditor extends JPanel implements TableCellEditor
   {
      /**
       * Listeners notified by cancelCellEditing and stopCellEditing.
       */
      LinkedList _listeners = new LinkedList();

      public void addCellEditorListener(CellEditorListener listener)
      {
         _listeners.add(listener);
      }

      public void cancelCellEditing()
      {
         ChangeEvent event = new ChangeEvent(this);

         // Iterates over a copy, so a listener that removes itself during notification does not
         // disturb the loop.
         for (Iterator iter = ((LinkedList) _listeners.clone()).iterator(); iter.hasNext();)
         {
            ((CellEditorListener) iter.next()).editingCanceled(event);
         }
      }

      public Object getCellEditorValue()
      {
         // The panel is both the editor value and the editor component.
         return this;
      }

      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
      {
         return this;
      }

      public boolean isCellEditable(EventObject event)
      {
         // If the first child has an "Editable" property, it decides. Otherwise the cell is
         // editable only if one of that child's own children has Editable set to true. The
         // placeholder label answers false at the first check.
         JComponent component = (JComponent) getComponent(0);
         Boolean editable = (Boolean) component.getClientProperty("Editable");

         if (editable != null)
         {
            return editable.booleanValue();
         }

         for (int comp = 0; comp < component.getComponentCount(); comp++)
         {
            editable = (Boolean) ((JComponent) component.getComponent(comp)).getClientProperty("Editable");

            if ((editable != null) && editable.booleanValue())
            {
               return true;
            }
         }

         return false;
      }

      public void removeCellEditorListener(CellEditorListener listener)
      {
         _listeners.remove(listener);
      }

      /**
       * Overriden method to set the color on all children
       */
      public void setBackground(Color bg)
      {
         // Passes the color on to the wrapped children so the label or text area matches the row
         // colors set in getValue.
         super.setBackground(bg);
         for (int com=0; com<getComponentCount(); com++)
         {
            getComponent(com).setBackground(bg);
         }
      }

      /**
       * Overriden method to set the enabled state on all children
       */
      public void setEnabled(boolean enabled)
      {
         // Passes the enabled state on to the wrapped children.
         super.setEnabled(enabled);
         for (int com=0; com<getComponentCount(); com++)
         {
            getComponent(com).setEnabled(enabled);
         }
      }

      /**
       * Overriden method to set the font on all children
       */
      public void setFont(Font font)
      {
         // Passes the font on to the wrapped children.
         super.setFont(font);
         for (int com=0; com<getComponentCount(); com++)
         {
            getComponent(com).setFont(font);
         }
      }

      /**
       * Overriden method to set the foreground state on all children
       */
      public void setForeground(Color fg)
      {
         // Passes the foreground color on to the wrapped children.
         super.setForeground(fg);
         for (int com=0; com<getComponentCount(); com++)
         {
            getComponent(com).setForeground(fg);
         }
      }

      public boolean shouldSelectCell(EventObject event)
      {
         // Clicking a cell always selects it.
         return true;
      }

      public boolean stopCellEditing()
      {
         // Notifies every listener that editing stopped, and always reports success.
         ChangeEvent event = new ChangeEvent(this);

         for (Iterator iter = ((LinkedList) _listeners.clone()).iterator(); iter.hasNext();)
         {
            ((CellEditorListener) iter.next()).editingStopped(event);
         }

         return true;
      }

      public String toString()
      {
         // Delegates to the first child, so it requires at least one child; SortLabel and
         // SortTextArea return their text here.
         return getComponent(0).toString();
      }

      protected String getExportString()
      {
         // Labels export their text, and text areas export theirs with newlines replaced by ";",
         // so "A\nB" becomes "A;B" and stays on one CSV line; any other component uses its
         // toString.
         JComponent component = (JComponent) getComponent(0);

         if (component instanceof JLabel)
         {
            return ((JLabel) component).getText();
         }
         else if (component instanceof JTextArea)
         {
            return ((JTextArea) component).getText().replace('\n',';');
         }

         return component.toString();
      }

      /**
       * Empty white panel with a BorderLayout, ready for a single centred child.
       */
      protected SettingsCellEditor()
      {
         setLayout(new BorderLayout());
         setBackground(Color.white);
      }

      /**
       * Wraps the given component as the panel's only child, which toString, getExportString and
       * isCellEditable read as child 0.
       */
      protected SettingsCellEditor(JComponent component)
      {
         this();
         add(component, BorderLayout.CENTER);
      }
   }

   /**
    * JLabel whose toString returns its text, so the SettingsCellEditor that wraps it reports that
    * text.
    */
   private static final class SortLabel extends JLabel
   {
      private final StatisticsTable owner;

      @Override
      public String toString()
      {
         return this.getText ();
      }

      public SortLabel (final StatisticsTable owner, final String text)
      {
         super (text);
         this.owner = owner;
      }

      public SortLabel (final StatisticsTable owner, final String text, final Icon icon, final int horizAlignment)
      {
         super (text, icon, horizAlignment);
         this.owner = owner;
      }
   }

   /**
    * Multi-line counterpart of SortLabel: toString returns the text, which createComponents reads
    * back when appending further lines for List records.
    */
   private static final class SortTextArea extends JTextArea
   {
      private final StatisticsTable owner;

      @Override
      public String toString()
      {
         return this.getText ();
      }

      public SortTextArea (final StatisticsTable owner, final String text)
      {
         super (text);
         this.owner = owner;
      }
   }
}
