/*
 * Shows a titled, read-only table of discovery addresses (IP or IPX, with an optional mask and
 * read and write community names) and keeps its buttons in step with the current selection and row
 * count. Add and Edit open the nested modal AddressDialog, which checks each entry against this
 * table through isDuplicateAddress before OK can be pressed. Every row is an AddressRowRenderer
 * that holds the entry's map and the strings shown in its columns. Save writes each row as a
 * getDisplayText line, and load() parses that same line format back in; both remember the folder
 * under the LocalSettings.DiscoveryDirectory key of the OutputConduit. Each change is reported to
 * registered listeners through MVEventHandler as busy, dirty or error-message events.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * AddressTable - A Swing component which implements a custom-designed table
 * which accepts multiple column fields and allows the user to enter address
 * information from which discovery configuration and filters are built.
 */
public class AddressTable extends JPanel implements MVEventSource {
    /**
     * The load filter lowercases the file name before it compares the suffix, so "X.LIST" passes
     * as well as "x.list". The suffix is not added to names chosen in the save dialog.
     */
    static final String PROFILE_LOAD = ".list"; // file extension for
                                    // discovery
                                    // profile load
    protected OutputConduit _conduit; // interface to the controller
    /**
     * Its model is a SortedTableModel holding one AddressRowRenderer per row. Add, edit, remove,
     * load and save all work through that model rather than through the cells, which are never
     * editable.
     */
    ConvSortedTable _table; // table of addressitems
    Vector _rowRenderers = new Vector(); // list of addressitems
    ListSelectionListener _selectionListener;

    /**
     * The TableModelListener that receives change events from the table.
     */
    TableModelListener _tableListener;

    /**
     * When true, rows show the read and write community names in columns 2 and 3, and load()
     * rejects IP lines that lack them. When false, those columns keep their "--" placeholder.
     */
    boolean _includeList; // identifies this as the include or
                        // exclude list

    public static LabelResource _labels = LabelResourceManager.getLabelResource("Label");
    // the buttons along the bottom for add/edit/remove
    MVPButton _addButton;
    MVPButton _editButton;
    MVPButton _removeButton;
    MVPButton _removeAllButton;

    MVPButton _loadButton;
    MVPButton _saveButton;

    // listeners registered for events from this table
    MVEventHandler _handler = new MVEventHandler();
    /**
     * Every AddressDialog constructor iterates this list without a null check to decide which
     * extra protocol inputs to enable, so setSupportedProtocols must be called before Add or Edit
     * is used.
     */
    ListElem _supportedProtocols;

    /**
     * Informs the GUI component that data may now be accessed through the
     * OutputConduit.
     */
    public void initialize() {
    }

    public void setSupportedProtocols(ListElem list) {
        _supportedProtocols = list;
    }

    public SortedTableModel getModel() {
        return (SortedTableModel) _table.getModel();
    }

    /**
     * Select the one row at index row.
     */
    public void setSelectedRow(int row) {
        // This replaces any current selection with the single given view row; the selection
        // listener then updates Edit and Remove.
        _table.setRowSelectionInterval(row, row);
    }

    /**
     * getSelectedRows - return a sorted list of the selected rows
     */
    public int[] getSelectedRows() {
         // JTable returns the selected view indices in increasing order, and onRemove relies on
         // that order when it deletes from the end.
         return _table.getSelectedRows();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // *****************************
    // MVEventSource methods
    // *****************************
    /**
     * Sends an event to all registered listeners.
     * 
     * @param sourceId
     *            this component's ID in the framework
     * @param eventData
     *            an arbitrary object sent with the event
     * @param eventType
     *            the type of event being sent
     * @return the result reported by the event handler
     */
    public boolean eventOccurred(Object sourceId, Object eventData, int eventType) {
        // _handler fans the event out to the listeners. The returned flag is whatever the handler
        // reports, and the callers in this class ignore it.
        return _handler.eventOccurred(sourceId, eventData, eventType);
    }

    /**
     * Register a listener for an event.
     * 
     * @param eventType
     *            the type of event.
     * @param listener
     *            the actual listener.
     */
    public void registerForEvent(int eventType, MVEventListener listener) {
        _handler.registerForEvent(eventType, listener);
    }

    /**
     * Unregister a listener for an event.
     * 
     * @param eventType
     *            the type of event.
     * @param listener
     *            the actual listener.
     */
    public void unregisterForEvent(int eventType, MVEventListener listener) {
        _handler.unregisterForEvent(eventType, listener);
    }

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Spawn a new address entry window
     */
    protected void onAdd() {
        // Create panel for address entry
        AddressDialog dialog = new AddressDialog(this, (getTopLevelAncestor()instanceof JFrame) ? (JFrame) getTopLevelAncestor()
                : null, _labels.getString("AddAddress"), _includeList);

        // The dialog is owned by the enclosing JFrame if there is one, else by no frame. Because
        // it is modal, show() returns only after OK, Cancel or closing the window has disposed it,
        // so the checks below see its final state.
        dialog.show();

        // Only the OK button sets okPressed. setEnabled re-runs on every field change and keeps OK
        // disabled while the address is empty or duplicates an existing row.
        if (dialog.okPressed()) {
            Element addressEntryMap = dialog.getAddressInfo();
            // The renderer computes its column strings from this map once, when it is constructed.
            AddressRowRenderer renderer = new AddressRowRenderer(addressEntryMap, _includeList);
            ((SortedTableModel) _table.getModel()).addRenderer(renderer);
            // EVENT_DIRTY tells registered listeners that the list content has changed.
            eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
        }
    }

    // ////////////////////////////////////////
    /**
     * Edit an existing address entry.
     * 
     * @param renderer
     */
    protected void onEdit(AddressRowRenderer renderer) {
        // The renderer's own map seeds the edit dialog, which fills its fields from it later on
        // the event thread.
        Element addressEntryMap = renderer.getAddressData();

        // The five-argument constructor records the values first shown as the original, so the row
        // being edited is not flagged as a duplicate of itself.
        AddressDialog dialog = new AddressDialog(this, (getTopLevelAncestor()instanceof JFrame) ? (JFrame) getTopLevelAncestor()
                : null, _labels.getString("EditAddress"), true, addressEntryMap);

        dialog.show();

        if (dialog.okPressed()) {
            addressEntryMap = dialog.getAddressInfo();
            // update replaces the row's map and rewrites its column strings in place without going
            // through the model, so the panel is revalidated and repainted on the event thread to
            // show the new text.
            renderer.update(addressEntryMap);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    revalidate();
                    repaint();
                }
            });

            // if the row was updated, changed is needed to ensure
            // that this change is remembered
            eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
        }
    }

    // ////////////////////////////////////////
    /**
     * Remove the selected entries.
     */
    protected void onRemove() {
        SortedTableModel model = (SortedTableModel) _table.getModel();
        int[] select = _table.getSelectedRows();
        // Walking the selection from the last index down keeps the earlier indices valid. With
        // rows {1, 3} selected, row 3 is removed first, so index 1 still names the same entry;
        // going upward would shift row 3 to index 2 after the first removal.
        for (int i = select.length - 1; i >= 0; i--)
            model.removeRenderer((AddressRowRenderer) model
                    .getRenderer(select[i]));

        // A single dirty event covers the whole batch, and it is sent even when nothing was
        // selected.
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
        revalidate();
        repaint();
    }

    // /////////////////////////////////////////
    /**
     * Remove all address entries.
     */
    protected void onRemoveAll() {
        SortedTableModel model = (SortedTableModel) _table.getModel();
        // Every row is dropped in one call, and, as in onRemove, a single dirty event follows.
        model.removeAllRenderers();

        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
        revalidate();
        repaint();
    }

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Add a row to the table from the specified MapElem
     * 
     * @param addressMap
     *            the map to use to create the address row
     */
    protected void addRowToTable(MapElem addressMap) {
        // The row is added without the duplicate and validity checks that load() applies, and no
        // dirty event is sent.
        AddressRowRenderer rowRenderer = new AddressRowRenderer(addressMap, _includeList);
        ((SortedTableModel) _table.getModel()).addRenderer(rowRenderer);
    }

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Get the address data of a row.
     * 
     * @param model
     * @param index
     * @return the address map of the row at index
     */
    protected MapElem getRowData(SortedTableModel model, int index) {
        // The renderer stores an Element, which is cast to MapElem here for getDisplayText.
        // Because the map is read from the renderer, changes made through update show up here.
        return (MapElem) ((AddressRowRenderer) model.getRenderer(index)).getAddressData();
    }

    // ////////////////////////////////////////////
    /**
     * Get text to identify the address and attribute information. The returned
     * string is formatted as it is to be displayed on a row.
     * 
     * @param addressMap
     *            the map of address and display attributes
     */
    protected String getDisplayText(MapElem addressMap) {
        // The protocol key must be present; only the mask and community lookups below are guarded.
        String protocol = (addressMap).getChild("protocol").stringValue();
        // Pads the protocol name with spaces to five characters so the address starts in the same
        // column on every row, e.g. "IP" becomes "IP   " and "IPX" becomes "IPX  ". A protocol
        // of five characters or more gets no padding.
        String displayLabel = new StringBuffer().append(protocol.toUpperCase()).append(
                String.copyValueOf(new char[] { ' ', ' ', ' ', ' ', ' ' }, 0,
                        Math.max(0, 5 - protocol.length()))).toString();

        // These tests use the protocol as stored, not its upper-cased copy, so only an exact "IP"
        // or "IPX" adds an address. Any other value replaces the whole text, padding included,
        // with the Error label.
        if (protocol.equals("IPX")) {
            displayLabel = new StringBuffer().append(displayLabel).append(
                    addressMap.getChild("address").stringValue()).toString();
        } else if (protocol.equals("IP")) {
            displayLabel = new StringBuffer().append(displayLabel).append(
                    addressMap.getChild("address").stringValue()).toString();
            // Each optional part is appended only if it is present. A missing mask drops the
            // parenthesised part, and load() then reads the next token as the read community name.
            try {
                displayLabel = new StringBuffer().append(displayLabel).append(" (").append(
                        addressMap.getChild("mask").stringValue()).append(")").toString();
            } catch (NoSuchElementException ncn) {
            }
            try {
                displayLabel = new StringBuffer().append(displayLabel).append(" ").append(
                        addressMap.getChild("readCommunityName").stringValue()).toString();
            } catch (NoSuchElementException ncn) {
            }
            try {
                displayLabel = new StringBuffer().append(displayLabel).append(" ").append(
                        addressMap.getChild("writeCommunityName").stringValue()).toString();
            } catch (NoSuchElementException ncn) {
            }
        } else {
            displayLabel = _labels.getString("Error");
        }
        return displayLabel;
    }

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Load entry list from a file
     */
    protected void onLoad() {
        JFileChooser fc = new JFileChooser();
        // The chooser starts in the folder remembered under LocalSettings.DiscoveryDirectory. If
        // the conduit cannot supply it, the chooser keeps its default folder.
        try {
            fc.setCurrentDirectory(new File(_conduit.getData("LocalSettings.DiscoveryDirectory")
                    .stringValue()));
        } catch (GetDataException gde) {
        }
        fc.setDialogTitle(_labels.getString("Load"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);

        // Adds a choosable filter that shows folders, so the user can navigate, and files ending
        // in .list in any letter case.
        fc.addChoosableFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(PROFILE_LOAD);
            }

            public String getDescription() {
                return _labels.getString("LISTFiles");
            }
        });
        // Nothing is loaded unless the user approves a file, so cancelling leaves the table
        // untouched.
        if (fc.showOpenDialog(AddressTable.this) == JFileChooser.APPROVE_OPTION) {
            final File inputFile = fc.getSelectedFile();
            // The folder the chooser ended in is captured here and written back to the conduit
            // inside the posted task, so the next Load or Save starts there.
            final Hashtable cwd = new Hashtable(1);
            cwd.put("LocalSettings.DiscoveryDirectory", new core.StringElem(fc.getCurrentDirectory()
                    .getPath()));
            OutputConduit dispatcher = _conduit;
            // The file work is handed to the conduit's post queue instead of running inline;
            // inputFile and cwd are final so the anonymous Runnable can use them. The task sends
            // EVENT_BUSY and shows a wait cursor before reading, then restores the cursor and
            // sends EVENT_DIRTY once load returns, even if no line was added.
            dispatcher.post(new Runnable() {
                public void run() {
                    eventOccurred(AddressTable.this, new String(), MVEventListener.EVENT_BUSY);
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    _conduit.setData(cwd, new SetDataAdapter());
                    SortedTableModel model = (SortedTableModel) _table.getModel();
                    SortedTableModel includeModel = null;
                    // For an exclude list, includeModel is the same model as model, so load()
                    // checks duplicates against this table's rows in both places. For an include
                    // list it stays null.
                    if (!_includeList){
                        includeModel =(SortedTableModel)_table.getModel();
                    }
                    load(inputFile, model, includeModel );
                    setCursor(Cursor.getDefaultCursor());
                    eventOccurred(AddressTable.this, new String(), MVEventListener.EVENT_DIRTY);
                }
            });
        }
        // This repaint runs as soon as post returns, whenever the posted load happens to finish.
        repaint();
    }

    /**
     * Reads one entry per line. The first token is the protocol and the second the address; for
     * IP, up to three more tokens give a mask in parentheses and the read and write community
     * names. Lines whose protocol is neither IP nor IPX add nothing.
     */
    private void load(File inputFile, SortedTableModel model, SortedTableModel includeModel ) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(inputFile.getCanonicalPath()));
            // The loop has no explicit end test. At end of file readLine returns null, the
            // StringTokenizer constructor then throws NullPointerException, and that handler
            // closes the reader and leaves the loop.
            while (true) {
                try {
                    String line = in.readLine();
                    // A blank line has no tokens, so it is skipped.
                    StringTokenizer sc = new StringTokenizer(line);
                    if (!sc.hasMoreTokens()) {
                        continue;
                    }
                    String addressType = sc.nextToken().trim();
                    if (addressType.length() < 2 || addressType.startsWith("#")) {
                        continue;
                    }
                    // Upper-cases the whole protocol token, so "ip" or "Ipx" in the file match the
                    // "IP" and "IPX" tests below.
                    addressType = new StringBuffer().append(
                            addressType.substring(0, 1).toUpperCase()).append(
                            addressType.substring(1).toUpperCase()).toString();
                    MapElem map = new MapElem();
                    // A line with a protocol but no address throws
                    // java.util.NoSuchElementException here, which ends reading of the whole file,
                    // not just this line.
                    map.addChild("address", new StringElem(sc.nextToken().trim()));
                    map.add("protocol", addressType);

                    if (addressType.equals("IPX")) {
                        // An IPX entry is added only if it matches no row in model, and none in
                        // includeModel when that is given, and only if the IPX validity check for
                        // this kind of list accepts it.
                        if (!isDuplicateAddress(model, map) && 
                                ( includeModel == null || !isDuplicateAddress( includeModel, map )) ) {
                            if (_includeList) {
                                if (IPXAddressPanel.isAddressValidInclude(map)) {
                                    // if this is an IPX address it's
                                    // valid so add it to the table
                                    AddressRowRenderer rowRenderer = new AddressRowRenderer(map,
                                            _includeList);
                                    ((SortedTableModel) _table.getModel()).addRenderer(rowRenderer);
                                }
                            } else if (IPXAddressPanel.isAddressValidExclude(map)) {
                                // if this is an IPX address it's
                                // valid so add it to the table
                                AddressRowRenderer rowRenderer = new AddressRowRenderer(map,
                                        _includeList);
                                ((SortedTableModel) _table.getModel()).addRenderer(rowRenderer);
                            }
                        }
                    } else if (addressType.equals("IP")) {
                        if (sc.hasMoreTokens()) {
                            String token = sc.nextToken().trim();
                            if (token.startsWith("(")) {
                                // A mask value appears in the line,
                                // which is optional
                                String mask= token.substring(1, token.indexOf(")"));
                                map.addChild("mask", new StringElem( mask ) );
                                // Once a read name follows the mask, a write name must follow too;
                                // if it is absent the tokenizer throws and reading stops.
                                if( sc.hasMoreTokens() ) {
                                    map.addChild("readCommunityName", new StringElem( sc.nextToken().trim() ) );
                                    map.addChild("writeCommunityName", new StringElem( sc.nextToken().trim() ) );
                                }
                            } else {
                                map.addChild("readCommunityName", new StringElem( token ) );
                                map.addChild("writeCommunityName", new StringElem( sc.nextToken().trim() ) );
                            }
                            
                        }
                        boolean missingInfo = false;
                        // Include lists need both community names on IP entries. A line without
                        // them is reported to listeners as an error message carrying the line
                        // text, and it is not added.
                        if (_includeList && (!map.hasChild("readCommunityName") || !map.hasChild("writeCommunityName"))) {
                            System.out.println("warning");
                            eventOccurred(this, MessageFormat.format(_labels
                                    .getString("CommunityNamesRequiredX"), new Object[] { line } ), MVEventListener.EVENT_ERRORMESSAGE );
                            missingInfo = true;
                        }

                        if (!missingInfo) {
                            try {
                                // dup first reflects this table's rows. When includeModel is
                                // given, the result of checking includeModel replaces it.
                                boolean dup = isDuplicateAddress(model, map); 
                                if( includeModel != null ) {                                    
                                    dup = isDuplicateAddress( includeModel, map );
                                }
                                if (!dup) {
                                    // The row is added only if the IP validity check for this kind
                                    // of list accepts the map.
                                    if (_includeList) {
                                        // if this is an IP address it's
                                        // valid so add it to the table
                                        if (IPAddressPanel.isAddressValidInclude(map)) {
                                            AddressRowRenderer rowRenderer = new AddressRowRenderer(map,
                                                    _includeList);
                                            ((SortedTableModel) _table.getModel())
                                                    .addRenderer(rowRenderer);
                                        }
                                    } else // if this is an IP
                                    // address it's valid so add it to the
                                    // table
                                    if (IPAddressPanel.isAddressValidExclude(map)) {
                                        AddressRowRenderer rowRenderer = new AddressRowRenderer(map,
                                                _includeList);
                                        ((SortedTableModel) _table.getModel()).addRenderer(rowRenderer);
                                    }
                                }
                            } catch (Exception ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }
                } catch (NoSuchElementException nse) {
                    // key constraint not satisfied, so skip
                    continue;
                } catch (NullPointerException npe) {
                    in.close();
                    break;
                } catch (java.util.NoSuchElementException ne) {
                    // A line that runs out of tokens before its required fields lands here as
                    // well. The reader is closed and the load ends, so later lines in the file are
                    // not read.
                    in.close();
                    break;
                }
            }
        } catch (IOException ioe) {
            // A failure to open, read or close the file shows a disk error dialog; rows added
            // before the failure stay in the table.
            JOptionPane.showMessageDialog(this,
                    _labels.getString("ErrorReadingFile"),
                    _labels.getString("DiskError"), JOptionPane.ERROR_MESSAGE);
        }
    }
                
    protected boolean isDuplicateAddress(SortedTableModel model, core.Element entryMap) {
        // compare the address passed to each of the existing items in the
        // list. If this is an IP address (which is most likely) first compare
        // addresses then community strings
        String sRead = null;
        String sWrite = null;
        String lsRead = null;
        String lsWrite = null;
        String mask = null;
        String address = null;
        boolean found = false;
        // stringAddress holds the protocol value. Community names are collected only for IP
        // entries.
        String stringAddress = entryMap.getChild("protocol").stringValue();
        // Get the address and community string information if it is an IP
        // address
        address = entryMap.getChild("address").stringValue();
        if (stringAddress.equals("IP")) {
            // If the read name exists but the write name does not, sRead is set and sWrite stays
            // null, so a row with the same address and read name then compares as different on its
            // write name.
            try {
                sRead = entryMap.getChild("readCommunityName").stringValue();
                sWrite = entryMap.getChild("writeCommunityName").stringValue();
            } catch (NoSuchElementException t) {
            }
        }
        // loop through the list to compare existing addresses to what was
        // passed
        for (int lIndex = 0; lIndex < model.getRowCount(); lIndex++) {
            String lType;

            Element lField = ((AddressRowRenderer) model.getRenderer(lIndex)).getAddressData();

            boolean isDuplicate = true;
            lType = lField.getChild("protocol").stringValue();
            // compare the address to the list items
            if (equalAddresses(lField.getChild("address").stringValue(), address)) {
                // Community names are compared only when the existing row is IP and the entry has
                // a read name; otherwise a matching address alone makes a duplicate. A row that
                // lacks its own names stays a duplicate, because the failed lookup leaves
                // isDuplicate true.
                if (lType.equals("IP") && sRead != null) {
                    // addresses equal, now compare community strings
                    try {
                        lsRead = lField.getChild("readCommunityName").stringValue();
                        if (!lsRead.equals(sRead))
                            isDuplicate = false;
                        else
                            try {
                                lsWrite = lField.getChild("writeCommunityName").stringValue();
                                if (!lsWrite.equals(sWrite)) {
                                    isDuplicate = false;
                                }
                            } catch (NoSuchElementException ncn) {
                            }
                    } catch (NoSuchElementException ncn) {
                    }
                }
            } else
                isDuplicate = false;
            if (isDuplicate) {
                found = true;
                break;
            }
        }
        return found;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Compare two addresses for equality including masks.
     */
    protected boolean equalAddresses(String a1, String a2) {
        boolean match = false;
        if (a1.equalsIgnoreCase(a2))
            match = true;
        else {
            // need to compare masks, so strip off the masks if any exist
            String addr1, mask1, addr2, mask2;
            // Without a "/", the whole string is the base and the mask is empty.
            int pos = a1.indexOf("/");
            if (pos == -1) {
                addr1 = a1;
                mask1 = new String();
            } else {
                addr1 = a1.substring(0, pos);
                mask1 = a1.substring(pos + 1);
            }
            pos = a2.indexOf("/");
            if (pos == -1) {
                addr2 = a2;
                mask2 = new String();
            } else {
                addr2 = a2.substring(0, pos);
                mask2 = a2.substring(pos + 1);
            }

            // compare the two bases first
            if (addr1.equalsIgnoreCase(addr2)) {
                // if they equal, compare the masks
                if ((mask1.equals("255.255.255.0") || mask2.equals("255.255.255.0"))
                        && (mask1.equals("24") || mask2.equals("24"))) {
                    match = true;
                }
            }
        }
        return match;
    }

    
    /**
     * Save list to a file.
     */
    protected void onSave() {
        // Writes every row in model order as one getDisplayText line, which is the format load()
        // reads back.
        JFileChooser     fc = new JFileChooser();

        try{
            // As in onLoad, the chooser starts in the remembered folder when the conduit can
            // supply it.
            fc.setCurrentDirectory( new File( _conduit.getData( "LocalSettings.DiscoveryDirectory" ).stringValue() ) );
        }catch( GetDataException gde ) {
        }
        fc.setDialogTitle( _labels.getString("Save") );
        fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
        fc.setMultiSelectionEnabled( false );
        // The suggested file name comes from the label resources and differs for include and
        // exclude lists.
        if (_includeList )
            fc.setSelectedFile( new File( _labels.getString( "DefaultDiscoveryIncludeFilename" ) ) );
        else
            fc.setSelectedFile( new File( _labels.getString( "DefaultDiscoveryExcludeFilename" ) ) );
        if( fc.showSaveDialog( AddressTable.this ) == JFileChooser.APPROVE_OPTION ) {
            // tell the controller we're doing a save and put a wait cursor up.
            eventOccurred(this, new String(), MVEventListener.EVENT_BUSY );

            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            // The folder is stored before the overwrite question, so it is remembered even if the
            // save is then declined.
            Hashtable cwd = new Hashtable( 1 );
            cwd.put( "LocalSettings.DiscoveryDirectory", new core.StringElem( fc.getCurrentDirectory().getPath() ) );
            _conduit.setData( cwd, new SetDataAdapter() );
            File selectedFile = fc.getSelectedFile();
            // Specified file already exists and overwriting was declined.
            if( selectedFile.exists() && JOptionPane.showOptionDialog(
                        (Frame) SwingUtilities.getAncestorOfClass( Frame.class, AddressTable.this ),
                        MessageFormat.format( _labels.getString( "FileExists" ), new Object[]{selectedFile.getName()} ),
                        _labels.getString( "Save" ), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, 
                        null, null, null ) != JOptionPane.YES_OPTION ) {
                // Declining restores the cursor and writes nothing; EVENT_NOTBUSY is still sent
                // below.
                setCursor( Cursor.getDefaultCursor() );
            } else {
                try {
                    // FileWriter truncates an existing file, which is why the confirmation has to
                    // come before this point.
                    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
                            selectedFile.getCanonicalPath())));

                    SortedTableModel model = (SortedTableModel) _table.getModel();
                    for (int lIndex = 0; lIndex < model.getRowCount(); lIndex++) {
                        out.println(getDisplayText(getRowData(model, lIndex)));
                    }
                    out.close();
                } catch (IOException ioe) {
                    // PrintWriter does not throw on write errors, so this handler sees only
                    // failures from resolving the path or opening the file.
                    JOptionPane.showMessageDialog(AddressTable.this, _labels
                            .getString("ErrorWritingFile"), _labels.getString("DiskError"),
                            JOptionPane.ERROR_MESSAGE);
                }
                setCursor(Cursor.getDefaultCursor());
                eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
            }

            // tell the controller we're done with the save.
            eventOccurred( this, new String(), MVEventListener.EVENT_NOTBUSY );
        }
        repaint();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // GUI Component Definition
    // ///////////////////////////////////////////////////////////////////////////
    public AddressTable(OutputConduit conduit, String name, String[] iColumnNames, boolean include,
            String compName) {
        // The layout is a three-row GridBagLayout: the bold title label in row 0, the scroll pane
        // in row 1 spanning four columns and taking all extra space, and the button bar in row 2
        // at its natural size. One constraints object is reused, so each step sets only the fields
        // that change.
        super();
        _conduit = conduit;
        _includeList = include;
        setLayout(new GridBagLayout());
        GridBagConstraints consGBC = null;

        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        consGBC = new GridBagConstraints();
        consGBC.anchor = GridBagConstraints.NORTHWEST;
        consGBC.insets = new Insets(5, 5, 5, 5);
        consGBC.gridx = 0;
        consGBC.gridy = 0;
        MVPLabel temp = new MVPLabel(name);
        temp.setFont(new Font(temp.getFont().getName(), Font.BOLD, temp.getFont().getSize()));
        add(temp, consGBC);

        _table = new ConvSortedTable(conduit, "Discovery", "", name, "convSortedTable");
        // Rows can be selected in several separate ranges; onRemove deletes them by index.
        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _table.setBackground(Color.white);
        // One shared renderer serves every column. isEditable returning false and a null editor
        // keep the cells read-only, so rows change only through the dialogs, the remove buttons
        // and file loading.
        MethodItemTable.EditableTableRenderer columnRenderer = new MethodItemTable.EditableTableRenderer() {
            public boolean isEditable(int column) {
                return false;
            }

            protected JComponent createColumnEditor(ConvSortedTable table, TableColumn column) {
                return null;
            }
        };
        // Keeps Remove All and Save enabled only while the table has at least one row.
        _tableListener = new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
                if (_table.getRowCount() == 0) {
                    _removeAllButton.setEnabled(false);
                    _saveButton.setEnabled(false);
                } else {
                    _removeAllButton.setEnabled(true);
                    _saveButton.setEnabled(true);
                }
            }
        };

        // create a column from each passed column name.
        // all columns are the same width and renderer/editor
        for (int lIndex = 0; lIndex < iColumnNames.length; lIndex++) {
            // Column i gets model index i, which the row renderer answers from fieldValues[i]; the
            // renderer stores four values, so indices 0 to 3 carry data.
            TableColumn newColumn = new TableColumn(lIndex);
            newColumn.setHeaderValue(iColumnNames[lIndex]);
            newColumn.setCellRenderer(columnRenderer);
            _table.addColumn(newColumn);
        }
        _table.updateTable();

        JScrollPane scrollPane = new JScrollPane(_table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
            public void repaint(long tm, int x, int y, int width, int height) {
                super.repaint(tm, x, y, width, height);
                // If there's a column header, repaint it when the scroll
                // pane repaints
                JComponent colHead = _table.getTableHeader();
                if (colHead != null) {
                    colHead.repaint(colHead.getVisibleRect());
                }
            }
        };

        // Give the table area a fixed preferred and minimum size
        scrollPane.setPreferredSize(new Dimension(380, 88));
        scrollPane.setMinimumSize(new Dimension(380, 88));
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
        scrollPane.getViewport().setBackground(Color.white);

        consGBC.fill = GridBagConstraints.BOTH;
        consGBC.weighty = 1.0;
        consGBC.weightx = 1.0;
        consGBC.gridwidth = 4;
        consGBC.gridy++;
        add(scrollPane, consGBC);

        // ** Make the add, remove etc. panel **
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(Color.white);

        // Add and Load start enabled. Edit, Remove, Remove All and Save start disabled and are
        // switched later by the selection and model listeners.
        _addButton = new MVPButton("Add");
        _addButton.setEnabled(true);
        _addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAdd();
            }
        });
        buttonPanel.add(_addButton);

        _editButton = new MVPButton("Edit");
        _editButton.setEnabled(false);
        _editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Edit acts only when exactly one row is selected; the selection listener already
                // disables the button otherwise.
                int[] selection = _table.getSelectedRows();
                if (selection.length != 1)
                    return;
                // The view index is passed directly to the model's getRenderer, as elsewhere in
                // this class.
                AddressRowRenderer field = (AddressRowRenderer) ((SortedTableModel) _table
                        .getModel()).getRenderer(selection[0]);
                onEdit(field);
            }
        });
        buttonPanel.add(_editButton);

        _removeButton = new MVPButton("Remove");
        _removeButton.setEnabled(false);
        _removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onRemove();
            }
        });
        buttonPanel.add(_removeButton);

        _removeAllButton = new MVPButton("RemoveAll");
        _removeAllButton.setEnabled(false);
        _removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onRemoveAll();
            }
        });
        buttonPanel.add(_removeAllButton);


        _loadButton = new MVPButton("Load");
        _loadButton.setEnabled(true);
        _loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onLoad();
            }
        });
        buttonPanel.add(_loadButton);

        _saveButton = new MVPButton("Save");
        _saveButton.setEnabled(false);
        _saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSave();
            }
        });
        buttonPanel.add(_saveButton);

        consGBC.gridy++;
        consGBC.weightx = 0.0;
        consGBC.weighty = 0.0;
        consGBC.fill = GridBagConstraints.NONE;
        add(buttonPanel, consGBC);
        // the listener sets the buttons, so it listens once they exist
        _table.getModel().addTableModelListener(_tableListener);
        // Edit needs exactly one selected row and Remove needs at least one, so selecting three
        // rows enables Remove and disables Edit.
        _selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int count = _table.getSelectedRowCount();
                _editButton.setEnabled(count == 1);
                _removeButton.setEnabled(count > 0);
            }
        };
        _table.getSelectionModel().addListSelectionListener(_selectionListener);
    }

    /**
     * Turns one address map into four display strings: column 0 is the protocol's label text,
     * column 1 the address, and columns 2 and 3 the read and write community names. Columns 2 and
     * 3 are filled only for include lists and otherwise show "--". The map is kept so that save
     * and the duplicate checks read the row's current data.
     */
    class AddressRowRenderer implements SortedTableRenderer {
        Element _addressMap;

        // there are four fields in a row
        String[] fieldValues = new String[4];

        boolean _includeList = false;

        /*
         * (non-Javadoc)
         * 
         * @see com.dranotia.util.SortedTableRenderer#getColumnClass(int)
         */
        public Class getColumnClass(int columnIndex) {
            // String cells report MVPLabel as their class; any other value reports its own class.
            if (getValue(columnIndex) instanceof String)
                return new MVPLabel().getClass();

            return getValue(columnIndex).getClass();
        }

        public Object getValue(int columnIndex) {
            // An index outside 0 to 3 is caught and answered with null instead of an exception.
            try {
                return fieldValues[columnIndex];
            } catch (Exception ex) {
            }
            return (null);
        }

        /**
         * @return the address map shown by this row
         */
        public Element getAddressData() {
            return _addressMap;
        }

        /**
         * Update this row.
         * 
         * @param addressMap
         *            the new map
         */
        public void update(Element addressMap) {
            // update the address map so it will be remembered at save
            _addressMap = addressMap;
            // The protocol lookup sits outside the try. Column 1 is rebuilt from the new address,
            // or set to the Error label for an unknown protocol. Columns 2 and 3 are rewritten
            // only for include lists and only when the names exist, so otherwise they keep their
            // earlier text.
            String stringAddress = addressMap.getChild("protocol").stringValue();
            try {
                String lDisplayLabel = "";

                if (stringAddress.equals("IPX")) {
                    lDisplayLabel = new StringBuffer().append(lDisplayLabel).append(
                            addressMap.getChild("address").stringValue()).toString();
                } else if (stringAddress.equals("IP")) {
                    lDisplayLabel = new StringBuffer().append(lDisplayLabel).append(
                            addressMap.getChild("address").stringValue()).toString();

                } else {
                    lDisplayLabel = _labels.getString("Error");
                }
                // The label text is looked up with the raw protocol string as its key.
                setValue(0, _labels.getString(stringAddress));
                setValue(1, lDisplayLabel);
                if (_includeList) {
                    try {
                        setValue(2, addressMap.getChild("readCommunityName").stringValue());
                        setValue(3, addressMap.getChild("writeCommunityName").stringValue());
                    } catch (NoSuchElementException no) {
                    }
                }
            } catch (java.util.NoSuchElementException ncn) {
                // no address value in the map
            } catch (Exception ex) {
            }
        }

        public boolean isEditable(int columnIndex) {
            return false;
        }

        public void setValue(int columnIndex, Object anObject) {
            // The cast means only strings can be stored, and columnIndex must be between 0 and 3.
            fieldValues[columnIndex] = (String) anObject;
        }

        protected void shutDown() {
        }

        /**
         * Construct a row from an address map.
         */
        public AddressRowRenderer(Element addressInfoData, boolean includeList) {
            // update the address map so it will be remembered at save
            _addressMap = addressInfoData;
            _includeList = includeList;
            // Every cell starts as "--", so any column the map cannot fill still shows a
            // placeholder.
            for (int lIndex = 0; lIndex < fieldValues.length; lIndex++) {
                fieldValues[lIndex] = new String("--");
            }

            // Same derivation as update(). Exceptions after this point are swallowed, leaving the
            // placeholder in any column not yet filled.
            String stringAddress = addressInfoData.getChild("protocol").stringValue();
            try {
                String lDisplayLabel = "";

                if (stringAddress.equals("IPX")) {
                    lDisplayLabel = new StringBuffer().append(lDisplayLabel).append(
                            addressInfoData.getChild("address").stringValue()).toString();
                } else if (stringAddress.equals("IP")) {
                    lDisplayLabel = new StringBuffer().append(lDisplayLabel).append(
                            addressInfoData.getChild("address").stringValue()).toString();
                } else {
                    lDisplayLabel = _labels.getString("Error");
                }
                fieldValues[0] = _labels.getString(stringAddress);
                fieldValues[1] = lDisplayLabel;
                if (_includeList) {
                    try {
                        fieldValues[2] = addressInfoData.getChild("readCommunityName")
                                .stringValue();
                        fieldValues[3] = addressInfoData.getChild("writeCommunityName")
                                .stringValue();
                    } catch (NoSuchElementException no) {
                    }
                }
            } catch (java.util.NoSuchElementException ncn) {
                // no address value in the map
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A modal dialog around an AddressEntryPanel that re-validates on every text change: OK is
     * enabled only while the entered address is non-empty and not already in the owning table.
     * Callers read okPressed and getAddressInfo after show returns.
     */
    static class AddressDialog extends MVPDialog {
        AddressEntryPanel _addressEntryPanel;

        /**
         * True only after OK is pressed; Cancel and closing the window leave it false.
         */
        boolean _okPressed;
        MVPButton _okButton;
        boolean _includeList;
        /**
         * Holds the panel's string form as first filled in an edit dialog; it stays empty for Add,
         * so setEnabled skips the edit exception.
         */
        String _originalValue;

        DocumentListener _documentListener;

        public boolean okPressed() {
            return _okPressed;
        }

        public Element getAddressInfo() {
            return _addressEntryPanel.getAddressInfo();
        }

        public void setAddressInfo(core.Element oldMap) {
            _addressEntryPanel.setAddressInfo(oldMap);
        }

        /**
         * Runs on every document change. It checks the panel's current map against the owning
         * table; in an edit dialog, a match is ignored while the panel's string form still equals
         * the original, so an unchanged entry does not block itself.
         */
        public void setEnabled() {
            // Any NullPointerException in this block is ignored. That includes a call made before
            // _okButton is assigned, since the document listener is registered before the button
            // is built.
            try {
                Element map = _addressEntryPanel.getAddressInfo();
                String relevantInfo = _addressEntryPanel.toString();
                boolean found = false;
                int count = 0;
                int i = 0;

                SortedTableModel model = (SortedTableModel) addressTable._table.getModel();
                found = addressTable.isDuplicateAddress(model, map);
                if (_originalValue.length() > 0) {
                    // this could be an edit window for an existing address
                    // so it being on the table is expected, but we only
                    // want error if it isn't this original address
                    found &= !relevantInfo.equals(_originalValue);
                }
            
                // A duplicate shows the ThatAddressAlreadyEntered error, while an empty address
                // disables OK without any error text.
                if (found || map.getChild("address").stringValue().length() == 0) {
                    _okButton.setEnabled(false);
                    _addressEntryPanel.setError(found ? "ThatAddressAlreadyEntered" : new String(), false );
                } else {
                    _okButton.setEnabled(true);
                    _addressEntryPanel.setError(new String(), true );
                }
            } catch (NullPointerException npe) {
            }
        }

        protected void onDialogClose() {
            dispose();
        }

        public AddressDialog(AddressTable table, JFrame parent, String title, boolean include) {
            // The dialog is modal from the start, and the owning table is stored before the
            // protocol loop reads its supported list.
            super(parent, title, true);
            addressTable = table;
            _okPressed = false;
            _includeList = false;
            _originalValue = new String();
            _includeList = include;

            getContentPane().setLayout(new BorderLayout());

            // create the AddressEntryPanel components
            _addressEntryPanel = new AddressEntryPanel();

            // Only the IPX and RENDEZVOUS names switch on extra inputs; other entries in the list
            // are ignored here.
            ElementIterator iter = addressTable._supportedProtocols.iterator();
            while (iter.hasNext()) {
                String protocol = iter.next().stringValue();
                // the supported protocols come in a ListElem,
                // so loop through the list enabling each supported protocol
                if (protocol.equals("IPX")) {
                    _addressEntryPanel.enableIpx();
                } else if (protocol.equals("RENDEZVOUS")) {
                    _addressEntryPanel.enableRendezvous();
                }
            }

            // All three document callbacks lead to setEnabled, so typing, deleting and attribute
            // changes all re-validate the entry.
            _documentListener = new DocumentListener() {
                public void changedUpdate(DocumentEvent arg0) {
                    setEnabled();
                }

                public void insertUpdate(DocumentEvent arg0) {
                    changedUpdate(arg0);
                }

                public void removeUpdate(DocumentEvent arg0) {
                    changedUpdate(arg0);
                }
            };
            // register the OK button to all of the protocol fields
            _addressEntryPanel.setDocumentListener(_documentListener);

            _addressEntryPanel.setEnabled(true);
            getContentPane().add(_addressEntryPanel, BorderLayout.CENTER);

            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            _okButton = new MVPButton("Ok", 1);
            _okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _okPressed = true;
                    dispose();
                }
            });
            // OK starts disabled and turns on only after a field change runs setEnabled. In an
            // edit dialog that means after the user has changed something.
            _okButton.setEnabled(false);
            panel.add(_okButton, 0);
            MVPButton button = new MVPButton("Cancel", 2);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            panel.add(button, 1);
            getContentPane().add(panel, BorderLayout.SOUTH);
            setModal(true);
            pack();
            setResizable(false);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            _addressEntryPanel.takeFocus();

            // center the dialog over the parent
            Window parentWindow = (Window) ((JComponent) addressTable).getTopLevelAncestor();
            Dimension parentSize = parentWindow.getSize();
            Dimension mySize = getSize();
            Point parentLocation = parentWindow.getLocationOnScreen();
            int x = parentLocation.x + (parentSize.width - mySize.width) / 2;
            int y = parentLocation.y + (parentSize.height - mySize.height) / 2;
            setLocation((x > 0) ? x : 1, (y > 0) ? y : 1);
        }
        /**
         * The owning table, used for the supported protocols, for centering and for the duplicate
         * checks.
         */
        AddressTable addressTable;

        public AddressDialog(AddressTable parentTable, JFrame parent, String title, boolean include, final Element entryMap) {
            // Builds the dialog as for Add, then fills its fields later on the event thread. A
            // modal show() keeps dispatching events, so this task runs once the dialog is open.
            this(parentTable, parent, title, include);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The listener is detached while the fields are filled so setEnabled does not
                    // react to text set by code. The panel's string form is then saved as
                    // _originalValue and the listener re-attached.
                    _addressEntryPanel.removeDocumentListener(_documentListener);
                    setAddressInfo(entryMap);
                    _originalValue = _addressEntryPanel.toString();
                    _addressEntryPanel.setDocumentListener(_documentListener);
                }
            });
        }
    }
}
