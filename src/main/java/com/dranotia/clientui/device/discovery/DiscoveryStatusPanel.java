/*
 * Shows a device discovery log, fetched through the conduit, one fixed-size page at a time in a
 * scrolling list, with page navigation plus Clear and Export actions. initialize() copies the
 * server log into a local temp file and opens it as a LogFile, a read-only random-access file.
 * buildPageIndex() then records page start offsets on the conduit thread and reports progress back
 * through EVENT_CUSTOM events. Every navigation path, whether a button or the slider, sets
 * _pageNumber, reads that page into _logBuffer and then calls displayPage() and enableButtons() in
 * that order. The page index and the file pointer are shared between the indexing thread and the
 * UI thread under one lock.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.CustomJSlider;
import com.dranotia.util.FileStore;
import com.dranotia.util.FileValue;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPList;
import com.dranotia.util.MVPScrollPane;
import com.dranotia.util.PopupMenuManager;
import com.dranotia.util.PopupMenuProvider;

import core.Element;
import core.ListElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DiscoveryStatusPanel
   extends MVPanel implements MVEventListener, PopupMenuProvider
{
   /**
    * Style codes for addStatusLine; only STATUS_FOUND is passed in this class, and the style does
    * not change the label it builds.
    */
   static final int STATUS_FOUND = 1;
   static final int STATUS_EXCLUDED = 2;
   static final int STATUS_MISSING = 3;
   static final int STATUS_NORMAL = 4;

   /**
    * Key under which this panel registers as popup provider; the list uses the same key as its
    * accessible name and context-menu key, so right-clicks reach getPopupMenu.
    */
   public static final String POPUP_MENU_PROVIDER_KEY = "DiscoveryStatusTable";

   /**
    * Prefix and suffix for File.createTempFile, which names the local copy of the downloaded log.
    */
   public static final String TEMP_LOG_PREFIX = "MVPDiscovery";
   public static final String TEMP_LOG_SUFFIX = "log";

   /**
    * Bytes per page, used for _logBuffer and for the index builder's buffer, so a displayed page
    * and an indexed page cover the same byte span.
    */
   public static final int PAGE_SIZE = 2500;

   /**
    * Local temp copy of the server log; initialize() writes it, LogFile reads it, onExport copies
    * it and shutDown deletes it.
    */
   File _localCopy;

   MVPList _list;
   LogFile _logFile;
   /**
    * Holds the bytes of the current page; LogFile.readPage fills it and displayPage splits it into
    * lines.
    */
   byte[] _logBuffer;

   MVPButton _clearButton;
   MVPButton _exportButton;

   MVPButton _topButton;
   MVPButton _endButton;
   MVPButton _prevButton;
   MVPButton _nextButton;
   CustomJSlider _slider;
   MVPLabel _pageNumberLabel;

   /**
    * Current page, counted from 1; the slider value, the label and enableButtons all read it.
    */
   int _pageNumber;

   /**
    * Construct the discovery status panel.
    */
   public DiscoveryStatusPanel(OutputConduit conduit)
   {
      super(conduit);
      // One page buffer, allocated once and refilled on each page change.
      _logBuffer = new byte[PAGE_SIZE];
      _clearButton = new MVPButton("Clear");
      _exportButton = new MVPButton("Export");
      _topButton = new MVPButton("First");
      _endButton = new MVPButton("Last");
      _prevButton = new MVPButton("Previous");
      _nextButton = new MVPButton("Next");
      // Range 1 to 100 is only a placeholder; the range is reset to the real page count once
      // indexing finishes, and the slider stays disabled until then.
      _slider = new CustomJSlider(SwingConstants.HORIZONTAL, 1, 100, 1);
      _pageNumberLabel = new MVPLabel();
      _pageNumber = 1;

      setLayout(new GridBagLayout());
      setBackground(Color.white);
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // ********************* Center/top = status list ***********************

      // Set up the popup menu
      PopupMenuManager.setProvider(POPUP_MENU_PROVIDER_KEY, this);

      // Set up the list
      _list = new MVPList(new DefaultListModel(), "");
      _list.setBackground(Color.white);
      _list.getAccessibleContext().setAccessibleName(POPUP_MENU_PROVIDER_KEY);
      _list.enableContextMenu(POPUP_MENU_PROVIDER_KEY);
      _list.setCellRenderer(new ListCellRenderer() {
         public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
         {
            // Each list entry is already a JLabel built by addStatusLine, so the renderer returns
            // it as is; selection and focus are not drawn.
            return value != null ? (Component)value : new JLabel();
         }
      });

      // Mouse events the scroll pane does not use are passed to this panel's diffuseEvent, which
      // forwards them to the parent.
      MVPScrollPane scrollPane = new MVPScrollPane(_list, true) {
         public void diffuseEvent(EventObject event)
         {
            DiscoveryStatusPanel.this.diffuseEvent(event);
         }
      };
      scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
      scrollPane.getViewport().setBackground(Color.white);

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = new Insets(2, 2, 2, 2);
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      // The list cell takes all spare space in both directions and spans four columns; the bottom
      // row set later has zero weights, so it keeps its preferred height.
      constraints.gridwidth = 4;

      add(scrollPane, constraints);

      // ************************** Bottom row ***********************

      JPanel navPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      navPanel.setBackground(Color.white);
      navPanel.add(_pageNumberLabel);
      _slider.setBackground(Color.white);
      _slider.setForeground(Color.green);
      // Kept disabled until the page index is complete, so stateChanged returns at once and never
      // calls readPage before _logFile and its offsets exist.
      _slider.setEnabled(false);
      _slider.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent event)
         {
            if (!_slider.isEnabled())
            {
               return;
            }
            // While the thumb is being dragged, only the label follows it; the page is read once,
            // when the drag is released, so dragging over many pages does not read each of them.
            if (_slider.getValueIsAdjusting())
            {
               _pageNumber = _slider.getValue();
               formatPageNumberLabel();
            }
            else
            {
               _pageNumber = _slider.getValue();
               _logFile.readPage(_logBuffer, _pageNumber);
               displayPage();
               enableButtons();
            }
         }
      });
      navPanel.add(_slider);
      _topButton.setEnabled(false);
      _topButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt) 
            {
               onTop();
            }
         });
      navPanel.add(_topButton);
      _prevButton.setEnabled(false);
      _prevButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt) 
            {
               onPrevious();
            }
         });
      navPanel.add(_prevButton);
      _nextButton.setEnabled(false);
      _nextButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt) 
            {
               onNext();
            }
         });
      navPanel.add(_nextButton);
      _endButton.setEnabled(false);
      _endButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt) 
            {
               onBottom();
            }
         });
      navPanel.add(_endButton);

      JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      actionPanel.setBackground(Color.white);

      _clearButton.setEnabled(false);
      _clearButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt) 
            {
               onClear();
            }
         });
      actionPanel.add(_clearButton);
      
      _exportButton.setEnabled(false);
      _exportButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt) 
            {
               onExport();
            }
         });
      actionPanel.add(_exportButton);

      // Two stacked rows: navigation (label, slider, First/Previous/Next/Last) above the
      // Clear/Export actions, both right-aligned.
      JPanel southPanel = new JPanel(new GridLayout(2, 1));
      southPanel.setBackground(Color.white);

     
      southPanel.add(navPanel);
     
      southPanel.add(actionPanel);

      // Reuses the same constraints object, one row lower and with no weight, so the bottom panel
      // does not grow with the window.
      constraints.anchor = GridBagConstraints.SOUTHEAST;
      constraints.gridy++;
      constraints.weighty = 0;
      constraints.weightx = 0;
      constraints.fill = GridBagConstraints.BOTH;

      add(southPanel, constraints);

      // Preferred size is 40% of screen width by 70% of screen height; on a 1920x1080 screen that
      // is 768x756.
      Dimension maxSize = Toolkit.getDefaultToolkit().getScreenSize();
      setPreferredSize(
         new Dimension((int)(maxSize.getWidth() * 0.4),
            (int)(maxSize.getHeight() * 0.7)));
   }

   /**
    * Get the temporary log file and attach to it.
    */
   public void initialize()
   {

      try
      {
        // Set up temp copy and attach to it
         _localCopy = File.createTempFile(TEMP_LOG_PREFIX, TEMP_LOG_SUFFIX);
         // An empty name means either no log is available or the server call failed;
         // getDiscoveryLogFileName returns an empty string in both cases.
         String filename = getDiscoveryLogFileName();
         if(filename.length() == 0)
         {
            System.out.println("No discovery log found.");
            return;
         }
         // Wait cursor and EVENT_BUSY go out before the download is posted; every exit path below
         // restores the default cursor and sends EVENT_NOTBUSY.
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         eventOccurred(this, null, MVEventListener.EVENT_BUSY);
         // Runs the download on the conduit's thread, and all Swing work inside it is wrapped in
         // invokeLater so that the list and buttons are only touched on the event thread.
         _conduit.post(new Runnable()
            {
               public void run()
               {
                  FileStore fileStore = new FileStore(_conduit);
                  FileStore.IFileReader fileReader = fileStore.getFileReader();


                  try
                  {

                     FileValue fileValue = new FileValue(fileStore);

                     fileValue.setFileName(filename);
                     System.out.println("File name: " + fileValue.getChild("fileName").stringValue());

                     boolean success;
                     FileValue element;

                     // Reads the log in chunks: an element whose result is "success" and which
                     // carries data is written to the local copy, and one with no result attribute
                     // also counts as success. The loop keeps reading while chunks succeed and
                     // stops once a chunk's result is "success".
                     do
                     {
                        element = fileReader.read(fileValue);

                        // Only an element marked "success" with nonzero length has bytes to save.
                        if (element.hasAttribute("result") &&
                            "success".equals(element.getAttribute("result")) &&
                            element.getLength() > 0)
                        {
                           success = true;
                           try
                           {
                              element.writeToFile(_localCopy, 1);
                           }
                           catch (IOException ioe)
                           {
                              System.out.println("Exception persisting downloaded log: " + ioe);
                              success = false;

                           }
                        }
                        else  // Could be empty or already read
                        {
                           // An element without data is a success if it has no result attribute or
                           // its result is "success"; any other result value ends the download.
                           success = !element.hasAttribute("result") ||
                              "success".equals(element.getAttribute("result"));
                        }

                        if (success)
                        {
                           eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);

                           // Each successful chunk queues this block, which opens the local copy
                           // as a LogFile, shows page one, enables Clear/Export, subscribes to the
                           // index events and starts indexing.
                           SwingUtilities.invokeLater(new Runnable()
                           {
                              public void run()
                              {

                                 try
                                 {
                                    // The listener is registered before buildPageIndex so that the
                                    // first "PageCount" event already reaches this panel.
                                    _logFile = new LogFile(DiscoveryStatusPanel.this, _localCopy);
                                    displayPage();
                                    _clearButton.setEnabled(true);
                                    _exportButton.setEnabled(true);
                                    _logFile.registerForEvent(
                                       MVEventListener.EVENT_CUSTOM,
                                       DiscoveryStatusPanel.this);
                                    _logFile.buildPageIndex();
                                    setCursor(Cursor.getDefaultCursor());
                                    eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
                                 }
                                 catch (IOException ioe)
                                 {
                                    System.out.println("Failed to create log file: " + ioe);
                                    setCursor(Cursor.getDefaultCursor());
                                    eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
                                 }
                              }
                           });
                        }
                        else
                        {
                           // Failure path: the cursor reset and the not-busy event happen on the
                           // event thread, and then the read loop is left.
                           setCursor(Cursor.getDefaultCursor());

                           SwingUtilities.invokeLater(new Runnable()
                              {
                                 public void run()
                                 {
                                    setCursor(Cursor.getDefaultCursor());

                                    eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
                                 }
                              });
                           break;
                        }
                     }
                     // getAttribute("result") may be absent for a chunk without a result
                     // attribute; equals then returns false, and the loop continues.
                     while (success &&
                        !"success".equals(element.getAttribute("result")));
                  }
                  catch (IOException ioe)
                  {
                     System.out.println(new StringBuffer("IO exception: ").append(ioe).toString());
                     setCursor(Cursor.getDefaultCursor());
                     eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
                  }
               }
            });
      }
      catch (IOException ioe)
      {
         // Reached when the temp file cannot be created, before any download is posted.
         System.out.println(new StringBuffer("IO exception: ").append(ioe).toString());
         setCursor(Cursor.getDefaultCursor());
         eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
      }

   }

   /** Hands a mouse event the status list did not use on to the component holding this panel. */
   void diffuseEvent(EventObject event)
   {
      if (event instanceof MouseEvent && getParent() != null)
         getParent().dispatchEvent(SwingUtilities.convertMouseEvent((Component)event.getSource(), (MouseEvent)event, getParent()));
   }

   /**
    * Handles the LogFile's EVENT_CUSTOM progress messages and passes every other event to MVPanel.
    */
   public boolean eventOccurred(Object source, Object data, int event)
   {
      if (event == MVEventListener.EVENT_CUSTOM)
      {
         // The data is the event id posted by LogFile.buildPageIndex: "PageCount" after each
         // offset is added, and "PageIndexComplete" once at the end.
         String id = (String)data;
         // The page label is refreshed as each page is indexed, so "of Y" grows while indexing
         // runs.
         if (id.equals("PageCount"))
         {
            formatPageNumberLabel();
         }
         else  // PageIndexComplete
         {
            SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     enableButtons();
                     // Enabled first, so the range change reads and shows the current page.
                     _slider.setEnabled(true);
                     _slider.setMinimum(1);
                     _slider.setMaximum(_logFile.pageCount());
                  }
               });
         }
         return true;
      }
      else
         return super.eventOccurred(source, data, event);
   }

   /**
    * Stops listening, closes the LogFile and deletes the temp copy; nothing is done if no log was
    * ever opened, and a close failure skips the delete.
    */
   public void shutDown()
   {
      if (_logFile != null)
      {
         _logFile.unregisterForEvent(MVEventListener.EVENT_CUSTOM, this);
         try
         {
            _logFile.close();
            _localCopy.delete();
         }
         catch (IOException ioe)
         {
            System.out.println(new StringBuffer("Error cleaning up temp file: ").append(ioe).toString());
         }
      }
   }

   // ******************** PopupMenuProvider Interface ***********************

   public void getPopupMenu(String propertyName, JPopupMenu popupMenu)
   {
      // Context menu entries mirror the Clear and Export buttons and call the same handlers.
      JMenuItem item = new JMenuItem(VisualProxy._labels.getString("Clear"));
      item.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               onClear();
            }
         });
      popupMenu.add(item);

      item = new JMenuItem(VisualProxy._labels.getString("Export"));
      item.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               onExport();
            }
         });
      popupMenu.add(item);
   }

   /**
    * Formats "page X of Y" from the PageXofY label pattern, which gets the page number and the
    * page count. This is reached from the conduit thread through "PageCount" events, so the label
    * is set through invokeLater. The pattern is read at call time, while both numbers are read
    * when the runnable runs.
    */
   private void formatPageNumberLabel()
   {
      final String pattern = VisualProxy._labels.getString("PageXofY");
      SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _pageNumberLabel.setTextLiteral(
                  MessageFormat.format(
                     pattern,
                     new Object[] {
                        Integer.toString(_pageNumber),
                        Integer.toString(_logFile.pageCount())}));
            }
         });
   }

   /**
    * Asks the discovery feedback service which event files exist and uses the first one; it
    * returns an empty string when the list is empty or the call throws MethodException.
    */
   private String getDiscoveryLogFileName()
   {
      try
      {
         Element files =
            _conduit.callMethod(
               "discoveryService.feedback",
               "getAvailableEvents",
               new ListElem());
         if (files.getNumChildren() == 0)
            return new String();
         else
            return ((StringElem)files.getChild(0)).stringValue();
      }
      catch (MethodException me)
      {
         return new String();
      }
   }

   /**
    * Adds one line to the list model as a JLabel, which the custom renderer returns unchanged.
    */
   private void addStatusLine(String line, int style)
   {
      JLabel label = new JLabel(line);
      ((DefaultListModel)_list.getModel()).addElement(label);
   }

   protected void onClear()
   {
      // Deletes the server-side log only after the user confirms, and then resets the panel to its
      // empty state.
      if (JOptionPane.showConfirmDialog(
         this,
         MessageFormat.format(
            VisualProxy._labels.getString("ConfirmFileRemoval"),
            new Object[] { VisualProxy._labels.getString("DeviceDiscoveryStatus")}),
         VisualProxy._labels.getString("Clear"),
         JOptionPane.YES_NO_OPTION,
         JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
      {
         try
         {
            String filename = getDiscoveryLogFileName();
            if(filename.length() == 0)
            {
               return;
            }
            // The file is removed on the server through FileStore; the local temp copy and the
            // open LogFile are left in place here.
            FileStore fileStore = new FileStore(_conduit);
            fileStore.deleteFile(filename);

            // The UI reset runs on the event thread; the buttons and the slider are disabled as
            // they are before a log is loaded.
            SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     ((DefaultListModel)_list.getModel()).clear();
                     _list.ensureIndexIsVisible(((DefaultListModel)_list.getModel()).getSize() - 1);
                     _list.revalidate();
                     _list.repaint();
                     _clearButton.setEnabled(false);
                     _exportButton.setEnabled(false);
                     formatPageNumberLabel();
                     // The slider is disabled before its range is set to 0..0, so the resulting
                     // change event is ignored by the listener and no page read is attempted.
                     _slider.setEnabled(false);
                     _slider.setMinimum(0);
                     _slider.setMaximum(0);
                  }
               });


         }
         catch (MethodException me)
         {
            System.out.println(new StringBuffer("Exception deleting discovery log: ").
               append(me).toString());
         }
      }
   }

   /**
    * Copies the local temp copy of the log to a user-chosen file, and remembers the chosen
    * directory in local settings for the next export.
    */
   protected void onExport()
   {
      JFileChooser dialog = new JFileChooser();
      try
      {
         // Starts in the last export directory; if that setting cannot be read, the
         // GetDataException is ignored and the chooser keeps its default directory.
         dialog.setCurrentDirectory(
            new File(
               _conduit.getData("LocalSettings.DiscoveryLogDirectory").stringValue()));
      }
      catch (GetDataException gde)
      {

      }
      dialog.setDialogTitle(VisualProxy._labels.getString("Export"));
      dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
      dialog.setMultiSelectionEnabled(false);
      dialog.setSelectedFile(new File("discovery.log"));
      // Nothing happens unless the user approves the save dialog.
      if (dialog.showSaveDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION)
      {
         // Write to settings
         Hashtable hashtable = new Hashtable(1);
         // The directory is saved as soon as the dialog is approved, even if the user then
         // declines to overwrite an existing file.
         hashtable.put("LocalSettings.DiscoveryLogDirectory",
            new StringElem(dialog.getCurrentDirectory().getPath()));
         _conduit.setData(hashtable, new SetDataAdapter());

         File selectedFile = dialog.getSelectedFile();
         // A new file is written directly; an existing file is written only if the user picks Yes.
         // JOptionPane.YES_OPTION and OK_OPTION have the same value, 0, so Yes passes this test.
         if (!selectedFile.exists() ||
             JOptionPane.showOptionDialog(getTopLevelAncestor(),
                MessageFormat.format(
                   VisualProxy._labels.getString("FileExists"),
                   new Object[] { selectedFile.getName()}),
                VisualProxy._labels.getString("Export"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, null, null) == JOptionPane.OK_OPTION)
         {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            eventOccurred(this, null, MVEventListener.EVENT_BUSY);

            // Copy block size; it does not depend on PAGE_SIZE.
            byte[] buffer = new byte[10000];

            // Dump the existing file ...
            RandomAccessFile source;
            RandomAccessFile target;
            try
            {
               // If either file cannot be opened, an error dialog is shown and the busy state is
               // cleared before returning.
               source = new RandomAccessFile(_localCopy, "r");
               target = new RandomAccessFile(selectedFile, "rw");
            }
            catch (IOException ioe)
            {
               JOptionPane.showMessageDialog(
                  getTopLevelAncestor(),
                  VisualProxy._labels.getString("ErrorWritingFile"),
                  VisualProxy._labels.getString("DiskError"),
                  JOptionPane.ERROR_MESSAGE);
               setCursor(Cursor.getDefaultCursor());
               eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
               return;
            }
            int read;

            try
            {
               source.seek(0);
               // Drop any old content when overwriting an existing file
               target.setLength(0);
               // Copies block by block and stops after the first read shorter than a block. A
               // 25000-byte file is copied as 10000, 10000 and 5000 bytes; a 20000-byte file ends
               // when the third read returns -1.
               do
               {
                  read = source.read(buffer);
                  if (read > 0)
                  {
                     target.write(buffer, 0, read);
                  }
               }
               while (read >= buffer.length);
            }
            catch (IOException ioe)
            {
               JOptionPane.showMessageDialog(
                  getTopLevelAncestor(),
                  VisualProxy._labels.getString("ErrorWritingFile"),
                  VisualProxy._labels.getString("DiskError"),
                  JOptionPane.ERROR_MESSAGE);
            }
            // Both files are closed whether or not the copy failed; errors during close are
            // ignored.
            try
            {
               source.close();
               target.close();
            }
            catch (IOException ioe)
            {

            }
            setCursor(Cursor.getDefaultCursor());
            eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
         }
      }
   }

   /**
    * Rebuilds the list from _logBuffer: the list is cleared, the buffer is split into lines, each
    * line is added as a label and the page label is reformatted.
    */
   protected void displayPage()
   {
      ((DefaultListModel)_list.getModel()).clear();
      // The stream wraps the whole fixed-size buffer, so the space padding that LogFile.readPage
      // writes after the real data is read as text too.
      DataInputStream data =
         new DataInputStream(
            new ByteArrayInputStream(_logBuffer));
      String nextLine;
      while (true)
      {
         try
         {
            // DataInputStream.readLine ends a line at \n, \r or \r\n and turns each byte into one
            // char, with no charset decoding.
            nextLine = data.readLine();
         }
         catch (IOException ioe)
         {
            System.out.println(new StringBuffer("End of file/buffer?").append(ioe).toString());
            break;
         }
         // readLine returns null only once the whole buffer has been read.
         if (nextLine == null)
         {
            break;
         }
         addStatusLine(nextLine, STATUS_FOUND);
      }
      formatPageNumberLabel();

      try
      {
         data.close();
      }
      catch (IOException ioe)
      {
         System.out.println(new StringBuffer("Error closing file/buffer?").append(ioe).toString());
      }
   }

   /**
    * Sets the navigation buttons from _pageNumber and pageCount(). Page 1 disables First/Previous
    * and enables Next/Last if there is more than one page. The last page does the reverse, and any
    * page in between enables all four; with 3 pages, page 2 enables all four.
    */
   protected void enableButtons()
   {
      int max = _logFile.pageCount();
      if (_pageNumber == 1)
      {
         _topButton.setEnabled(false);
         _prevButton.setEnabled(false);
         if (max > 1)
         {
            _nextButton.setEnabled(true);
            _endButton.setEnabled(true);
         }
      }
      else if (_pageNumber == max)
      {
         _topButton.setEnabled(true);
         _prevButton.setEnabled(true);
         _nextButton.setEnabled(false);
         _endButton.setEnabled(false);
      }
      else
      {
         _topButton.setEnabled(true);
         _prevButton.setEnabled(true);
         _nextButton.setEnabled(true);
         _endButton.setEnabled(true);
      }
   }

   /**
    * Each navigation handler follows the same sequence: set _pageNumber, move the slider to match,
    * read that page, display it and update the buttons.
    */
   protected void onTop()
   {
      _pageNumber = 1;
      // With the slider enabled, setValue also fires stateChanged, which reads and shows the same
      // page through the listener.
      _slider.setValue(_pageNumber);
      _logFile.readPage(_logBuffer, _pageNumber);
      displayPage();
      enableButtons();
   }

   /**
    * Relies on Previous being disabled on page 1, so the page number does not drop below 1 through
    * this button.
    */
   protected void onPrevious()
   {
      _pageNumber--;
      _slider.setValue(_pageNumber);
      _logFile.readPage(_logBuffer, _pageNumber);
      displayPage();
      enableButtons();
   }

   /**
    * Relies on Next being disabled on the last page, so the page number does not pass pageCount()
    * through this button.
    */
   protected void onNext()
   {
      _pageNumber++;
      _slider.setValue(_pageNumber);
      _logFile.readPage(_logBuffer, _pageNumber);
      displayPage();
      enableButtons();
   }

   protected void onBottom()
   {
      // The last page number equals the number of recorded offsets.
      _pageNumber = _logFile.pageCount();
      _slider.setValue(_pageNumber);
      _logFile.readPage(_logBuffer, _pageNumber);
      displayPage();
      enableButtons();
   }

   // Internal class to manage paged file access

   protected static class LogFile
      extends RandomAccessFile implements MVEventSource
   {
      /**
       * Start offsets (Long) of each page in file order; page N starts at element N-1, so
       * pageCount() is simply its size.
       */
      Vector _pageOffsets;
      MVEventHandler _handler;
      /**
       * Lock shared by the UI page reads and the index builder, so that each seek and its read run
       * together while both threads use the one file pointer.
       */
      Object _sync;
      private final DiscoveryStatusPanel _panel;

      public int pageCount()
      {
         return _pageOffsets.size();
      }

      /**
       * Reads page pageNum, counting from 1, into buffer. An out-of-range number or a failed seek
       * prints a message and leaves the buffer as it was.
       */
      public void readPage(byte[] buffer, int pageNum)
      {
         synchronized(_sync)
         {
            if ((pageNum < 1) || (pageNum > pageCount()))
            {
               System.out.println(
                  new StringBuffer().append("WARNING: Page Index out of bounds: ").
                     append(pageNum).
                     append(", bounds = ").
                     append("1").
                     append(" to ").
                     append(pageCount()).toString());
               return;
            }
            try
            {
               // Seeks to the recorded start of the page and then reads through readPage(buffer),
               // which can also trim the page back to its last newline.
               seek(((Long)_pageOffsets.elementAt(pageNum - 1)).longValue());
            }
            catch (IOException ioe)
            {
               System.out.println(
                  new StringBuffer().append("Failure moving to page number ").
                     append(pageNum).append(", ioe=").append(ioe).toString());
               return;
            }
            // The end-of-file flag returned here is not needed; a short last page has already been
            // padded with spaces.
            readPage(buffer);
         }
      }

      // Implementation of MVEventSource interface

      public boolean eventOccurred(Object source, Object data, int event)
      {
         // Event methods delegate to an MVEventHandler, which keeps the registered listeners per
         // event type.
         return _handler.eventOccurred(source, data, event);
      }

      public void registerForEvent(int event, MVEventListener target)
      {
         _handler.registerForEvent(event, target);
      }

      public void unregisterForEvent(int event, MVEventListener target)
      {
         _handler.unregisterForEvent(event, target);
      }

      /**
       * Builds the page index on the conduit thread. Starting at offset 0, it records the current
       * position as a page start, sends "PageCount", reads one page and repeats until a read hits
       * end of file. Then it sends "PageIndexComplete".
       */
      public void buildPageIndex()
      {
         _panel._conduit.post(new Runnable()
            {
               public void run()
               {
                  try
                  {
                     // A failed seek to the start is ignored, and indexing continues from wherever
                     // the pointer is.
                     seek(0);
                  }
                  catch (IOException ioe)
                  {
                  }
                  // Uses its own buffer so indexing never overwrites the page being displayed.
                  byte[] buffer = new byte[PAGE_SIZE];
                  int events = 0;
                  while (true)
                  {
                     synchronized (_sync)
                     {
                        // The offset is recorded before the read, so the page on which end of file
                        // is seen is also counted.
                        _pageOffsets.add(new Long(position()));
                        eventOccurred(this, new String("PageCount"), MVEventListener.EVENT_CUSTOM);
                        // readPage leaves the pointer just after the last newline of the page, so
                        // the next offset recorded is the start of a whole line.
                        if (readPage(buffer))
                        {
                           break;
                        }
                     }
                  }
                  eventOccurred(this, new String("PageIndexComplete"), MVEventListener.EVENT_CUSTOM);
               }
            });

      }

      // Returns true if EOF was encountered
      protected boolean readPage(byte[] buffer)
      {
         int read;
         try
         {
            // Reads up to buffer.length bytes from the current file pointer.
            read = read(buffer);
         }
         catch (IOException ioe)
         {
            System.out.println("readPage(): Wrong place at the wrong time.");
            return true;
         }

         // If the read is shorter than buffer size we have reached EOF.
         if (read < buffer.length)
         {
            // A short read means end of file. The unused tail is filled with spaces; a return of
            // -1 is treated as 0, so the whole buffer is blanked.
            for (int i = Math.max(read, 0); i < buffer.length; i++)
            {
               buffer[i] = ' ';
            }
            return true;
         }

         // If we didn't terminate on a newline, step back to a newline
         // so the next page starts there; the dropped bytes are set to
         // 32 (space, strip later).
         long marker = position();
         // Back up to the last newline so a page never ends mid-line; each dropped byte is blanked
         // to a space and the file pointer steps back one, so the next page re-reads those bytes.
         // A full page with no newline at all is kept whole.
         int end = read;
         // end becomes the index just past the last '\n' in the buffer, or 0 if there is no
         // newline. For a full 2500-byte read whose last newline is at index 2479, end is 2480.
         while ((end > 0) && (buffer[end - 1] != '\n'))
         {
            end--;
         }
         // In that example, the last 20 bytes are blanked and the pointer steps back 20 times, one
         // byte each, so the next page starts at byte 2480 of this page.
         while ((end > 0) && (read > end))
         {
            buffer[--read] = ' ';
            try
            {
               seek(--marker);
            }
            catch (IOException ioe)
            {
               System.out.println(
                  new StringBuffer("Exception backing up in the file ").
                     append(ioe).toString());
               return false;
            }
         }
         return false;
      }

      /**
       * Current file pointer; it returns -1 if the pointer cannot be read.
       */
      protected long position()
      {
         try
         {
            return getFilePointer();
         }
         catch (IOException ioe)
         {

         }
         return -1;
      }

      public LogFile(DiscoveryStatusPanel target, File logFile)
         throws IOException
      {
         // Opens the local copy read-only; the panel reference gives the index builder access to
         // the panel's conduit for posting.
         super(logFile, "r");
         _panel = target;

         // The offset list starts empty, with room for 10000 pages before it grows.
         _pageOffsets = new Vector(10000);
         _handler = new MVEventHandler();
         _sync = new Object();
      }
   }
}
