/*
 * Shows a modal server picker that finds servers by multicast. The constructor builds a
 * five-column table and starts an SLPQuery thread. Every INTERVAL seconds that thread opens a
 * multicast socket, sends the request from constructSLPQueryPacket and reads replies until a
 * receive times out. processSLPResponsePacket turns each reply into host keys, versions and
 * performance values, and paintServersToTable moves them onto the event thread as one RowRenderer
 * per key. The two threads share _active, _firstTime, _serversVersion and _renderers; dispose
 * clears _active so both loops stop, and callers then read okPressed and getServer.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedTable;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

class SlpDialog extends MVPDialog {
    private static final LabelResource LABELS = LabelResourceManager.getLabelResource("Label");

    private static final int SLP_SERVICE_REQUEST = 1;
    private static final int SLP_SERVICE_REPLY = 2;

    /**
     * Flag value 64, written as the flags byte of the request header.
     */
    private static final int SLP_MONOLINGUAL_BIT = 1 << 6;

    /**
     * Sent as the requested service type; its 34 characters give the length prefix written before
     * it.
     */
    private static final String SLP_SERVICE_TYPE = "MVServer.Dranotia//(VERSION==0.0)/";

    private static final String FREE_MEMORY = "FreeMemory";
    private static final String TOTAL_MEMORY = "TotalMemory";
    private static final String THREAD_COUNT = "ThreadCount";
    private static final String CONNECTION_COUNT = "ConnectedUserCount";
    /**
     * Sent only with the first query and expands to 58 characters; the same four names are the
     * keys looked up in each reply's parsed attribute table.
     */
    private static final String QUERY = "[" + FREE_MEMORY + "][" + TOTAL_MEMORY + "][" + THREAD_COUNT + "][" + CONNECTION_COUNT + "]";

    /**
     * Column numbers serve both as table model indexes and, as decimal strings, as keys in each
     * RowRenderer map; they must follow the order of _columns built in the constructor.
     */
    private static final int COLUMN_SERVER = 0;
    private static final int COLUMN_VERSION = 1;
    private static final int COLUMN_MEMORY_LOAD = 2;
    private static final int COLUMN_THREAD_COUNT = 3;
    private static final int COLUMN_USER_COUNT = 4;

    private static final int INTERVAL = 5;

    SortedTable _table;
    /**
     * Maps each server key (host plus any non-default port) to the version from its first reply;
     * later replies never change it. Written on the query thread and read on the event thread.
     */
    Hashtable _serversVersion = new Hashtable( 10 );
    private String[] _columns;
    private Hashtable _columnsWidth = new Hashtable(3);

    /**
     * Server key to its RowRenderer, so each key gets one row that later replies update in place.
     */
    Hashtable _renderers = new Hashtable( 20 );

    /**
     * Cleared by dispose; both the receive loop and the SLPQuery loop test it to stop.
     */
    private boolean _active = true;
    private boolean _okPressed;

    /**
     * Read once per dialog; a non-numeric setting makes parseInt throw NumberFormatException and
     * construction fails.
     */
    private int _slpPort = Integer.parseInt( ConfigResourceManager.getConfigResource( "Core" ).getValue( "SLP.Port" ) );
    /**
     * True until the first populateServerList round ends; only that round clears the model's rows
     * and asks for performance attributes.
     */
    private boolean _firstTime = true;

    private MVPButton _detailButton;

    /**
     * Whether columns 1 to 4 are shown; starts true to match the initial HideDetails button text.
     */
    private boolean _displayDetails = true;


    /**
     * The query thread sees the cleared flag only at its next check, which can come after a
     * pending receive timeout or the current sleep.
     */
    public void dispose() {
        super.dispose();

        _active = false;
    }

    protected String getServer() {
        // Finds the Server column by its header label rather than by position, so it still works
        // while detail columns are hidden or re-added. A row must be selected.
        return (String)_table.getValueAt(_table.getSelectedRow(), _table.getColumnModel().getColumnIndex(LABELS.getString("Server")) );
    }

    protected boolean okPressed() {
        return _okPressed;
    }

    protected void onDialogClose() {
        dispose();
    }

    /**
     * Runs on the query thread: sends one query, then reads replies until _active is cleared or a
     * receive throws, normally a SocketTimeoutException after 500 ms with no datagram.
     */
    private void populateServerList( MulticastSocket socket ) {
        if( _firstTime ) {
            ((SortedTableModel)_table.getModel()).removeAllRenderers();
        }

        try {
            socket.send( constructSLPQueryPacket() );

            while( _active ) {
                // A fresh 1000-byte buffer per reply; bytes beyond 1000 in a larger datagram are
                // discarded by the socket.
                DatagramPacket responsePacket = new DatagramPacket( new byte[1000], 1000 );

                socket.receive( responsePacket );

                processSLPResponsePacket( responsePacket );
            }
        }
        catch( IOException e ) {}

        // Restores the cursor set by the constructor, posted to the event thread because this code
        // runs on the query thread.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    setCursor( Cursor.getDefaultCursor() );
                }
            } );
        // From here on queries carry no attribute list and the model's rows are no longer cleared.
        _firstTime = false;
    }

    /**
     * Returns used memory as a percentage truncated to two decimals, or null when either input is
     * null or not an integer. Example: free 1, total 3 gives 2/3 = 0.6667, times 10000 cast to int
     * is 6666, divided by 100 gives "66.66"; free 256, total 1024 gives "75.0".
     */
    final String calculateLoad( String freeMemory, String totalMemory ) {
        String load = null;
        try {
            Integer free = new Integer( freeMemory );
            Integer total = new Integer( totalMemory );
            // multiply by 10000.0 rather than 100.0 to get the percentage value accurate to two decimal point
            int intValue = (int)((( (float) (total.intValue() - free.intValue()) / total.intValue()) * 10000.0f ));
            Float value = new Float( ((float)intValue) / 100.0f );
            load = value.toString();
        }
        catch( NumberFormatException ne ) {}

        return load;
    }

    /**
     * Toggles detail columns on the event thread. Hiding removes columns 1 to 4 found by header
     * label; showing appends new TableColumns with model indexes 1 to 4 after Server, so the
     * values return under the right headers. Column 0 is never touched.
     */
    private void repaintTable() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (_displayDetails)
                    {
                        _displayDetails=false;
                        _detailButton.setText("ShowDetails");
                    }
                    else
                    {
                        _displayDetails=true;
                        _detailButton.setText("HideDetails");
                    }
                    for (int i=1; i<_columns.length; i++)
                    {
                        if (_displayDetails)
                        {
                            TableColumn column=new TableColumn(i);
                            column.setHeaderValue(SlpDialog.this._columns[i]);
                            _table.addColumn(column);
                        } else
                        {
                            int index = _table.getColumnModel().getColumnIndex(_columns[i]);
                            TableColumn column = _table.getColumnModel().getColumn(index);
                            _table.removeColumn(column);
                        }
                    }
                }
            } );
    }

    /**
     * Writes version, function ID, a two-byte length placeholder, flags, a zero byte, the
     * two-letter tag, xid 3, three short fields, then the service type and attribute list, each
     * after its two-byte length.
     */
    private DatagramPacket constructSLPQueryPacket() throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( byteOut );

        out.writeByte( 1 ); // version
        out.writeByte( SLP_SERVICE_REQUEST );                               //functionID
        out.writeShort( 0 );                                                // length, filled in below once the packet size is known
        out.writeByte( SLP_MONOLINGUAL_BIT );                               // flags
        out.writeByte( 0 );                                                 // next ext off
        out.writeBytes( "en" );                                                 // language tag
        out.writeShort( 3 );                                                // xid
        out.writeShort( 1 );                                                // lang length
        out.writeShort( 0 );                                                // pr len
        out.writeShort( SLP_SERVICE_TYPE.length() );                        // len
        out.writeBytes( SLP_SERVICE_TYPE );
        // Later queries send an empty list, that is a zero length and no bytes.
        String perfmonData = "";
        if( _firstTime ) {
            perfmonData = QUERY;
        }
        out.writeShort( perfmonData.length() );                 // len
        out.writeBytes( perfmonData );

        byte data[] = byteOut.toByteArray();

        // Patches the placeholder at bytes 2 and 3, high byte first. The first query is 16 fixed
        // bytes + 34 + 2 + 58 = 110, so byte 2 is 0 and byte 3 is 110; later queries are 52 bytes.
        int packetLength = data.length;
        data[2] = (byte)( ( packetLength >> 8 ) & 0xFF );
        data[3] = (byte)( packetLength & 0xFF );

        // Sent to the multicast group that SLPQuery's socket joins, on the configured port.
        return new DatagramPacket( data, data.length,
                                   InetAddress.getByName( "224.0.1.22" ),
                                   _slpPort );
    }

    // reads the binary perfmon data from the stream
    private Hashtable readPerfmonData( DataInputStream in ) throws IOException {
        // Reads a two-byte length, then that many bytes as text of bracketed key=value pairs; a
        // zero length yields an empty table.
        Hashtable table = new Hashtable( 2 );

        byte[] vendorData = new byte[ in.readUnsignedShort() ];
        if( vendorData.length > 0 ) {
            in.read( vendorData );

            String vendorSpecificSlpData = new String( vendorData );

            // get individual data pieces.  Expected data format: [key1=value1][key2=value2]...[keyn=valuen]
            StringTokenizer pieces = new StringTokenizer( vendorSpecificSlpData, "]", false );
            while( pieces.hasMoreTokens() ) {
                // Each token still starts with '['. For example
                // "[FreeMemory=512][TotalMemory=1024]" splits into "[FreeMemory=512" and
                // "[TotalMemory=1024", giving FreeMemory 512 and TotalMemory 1024. The value is
                // everything after the first '=', and pieces without '=' are skipped.
                String data = pieces.nextToken().substring( 1 );
                int equalsIndex = data.indexOf( "=" );
                if( equalsIndex < 0 ) {
                    continue;
                }
                table.put( data.substring( 0, equalsIndex ), data.substring( equalsIndex + 1 ) );
            }

        }

        return table;
    }

    /**
     * Ignores datagrams whose function ID is not the reply ID. A reply that ends early throws
     * EOFException, which is dropped, so nothing from it is shown.
     */
    private void processSLPResponsePacket( DatagramPacket serverPacket ) {

        byte[] data = serverPacket.getData();

        DataInputStream in = new DataInputStream( new ByteArrayInputStream( data, 0, data.length + 1 ) );
        try {
            in.readUnsignedByte(); //Version
            int functionID = in.readUnsignedByte(); //function ID
            if( functionID == SLP_SERVICE_REPLY ) {
                // These reads only move the stream past fixed-size header fields; the two
                // unlabeled shorts after xid are skipped the same way before the entry count.
                in.readUnsignedShort(); // length
                in.readByte(); // flags
                in.readByte(); // next ext off
                in.readByte(); // next ext off
                in.readByte(); // next ext off
                in.readShort(); // xid

                in.readUnsignedShort();
                in.readUnsignedShort();
                int numServers = in.readUnsignedShort();

                boolean newServerAdded = false;
                Vector serverList = new Vector();
                for( int i = 0; i < numServers; i++ ) {
                    // Important! need to read this info once because you need to advance the
                    // stream pointer, otherwise, the function readPerfmonData will attemp
                    // to convert the unread part of the stream to perfmon data
                    in.readUnsignedShort(); // lifetime
                    byte[] url = new byte[ in.readUnsignedShort() ];
                    in.read( url );
                    String serverURL = new String( url );
                    // Example: a URL ending in "//srv1:9200" gives hostNameStr "srv1:9200", server
                    // "srv1" and portNumber ":9200" with the colon kept; with no colon the port is
                    // empty.
                    String hostNameStr = serverURL.substring( serverURL.indexOf( "//" ) +2 );
                    String server = hostNameStr.indexOf(":")==-1?hostNameStr:hostNameStr.substring( 0, hostNameStr.indexOf(":") );
                    String portNumber = hostNameStr.indexOf(":")==-1?"":hostNameStr.substring(hostNameStr.indexOf(":") );
                    int versionStart = serverURL.indexOf( "+" );
                    int versionEnd = serverURL.indexOf( ".Dranotia" );
                    // The version is the text between the first '+' and ".Dranotia"; it is empty
                    // when '+' is missing or ".Dranotia" does not come after it.
                    String version_ = ( versionStart == -1 || versionEnd < versionStart + 1 ) ? "" : serverURL.substring( versionStart + 1, versionEnd );
                    String hostName;
                    // A loopback address in the URL is replaced by the datagram's source address,
                    // which names the host that replied.
                    if( server.equals( "127.0.0.1" ) )
                    {
                        hostName = serverPacket.getAddress().getHostAddress();
                    }
                    else
                    {
                        // Other names are resolved and then given their host name, so servers
                        // listed by address or by name end up under a host name.
                        InetAddress addr = InetAddress.getByName( server );
                        hostName = addr.getHostName();
                        if (hostName.equals("localhost.127.in-addr.arpa"))
                            hostName=InetAddress.getLocalHost().getHostAddress();
                    }

                    // Dropping port 9188 keys such a server by host alone, the same key as a URL
                    // with no port.
                    if (portNumber.equals(":9188"))
                        portNumber = "";

                    String key=hostName+portNumber;

                    // Only the first sighting of a key records its version and forces a repaint
                    // even when the reply has no attributes.
                    if( !_serversVersion.containsKey( key ) )
                    {
                        _serversVersion.put( key, version_ );
                        newServerAdded=true;
                    }
                    serverList.add( key );
                }

                // Read only after all entries because the attribute block follows them in the
                // datagram; it applies to every server in this reply.
                Hashtable hash = readPerfmonData( in );
                // Skips the event-thread update when nothing would change: no attributes and no
                // new server.
                if( hash.size() > 0 || newServerAdded ) {
                    paintServersToTable(serverList, hash);
                }
            }
        }
        catch (IOException e) {
        }
        finally {
            try {
                if( in != null )
                   in.close();
            }
            catch( Exception ex ) {}
        }

    }

    /**
     * Runs on the event thread. Every server in the vector gets the same attribute values, since
     * one reply carries one block. A key seen for the first time gets a new RowRenderer with its
     * name and version, added to both the model and _renderers.
     */
    private void paintServersToTable(final Vector serverVector, final Hashtable perfDataHash )
    {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    Enumeration e = serverVector.elements();
                    while( e.hasMoreElements() ) {

                        String s = (String)e.nextElement();

                        String freeMemory = (String)perfDataHash.get( FREE_MEMORY );
                        String totalMemory = (String)perfDataHash.get( TOTAL_MEMORY );
                        String threadCount = (String)perfDataHash.get( THREAD_COUNT );
                        String userCount = (String)perfDataHash.get( CONNECTION_COUNT );
                        String memoryLoad = calculateLoad( freeMemory, totalMemory );

                        RowRenderer _renderer = (RowRenderer)_renderers.get( s );
                        if( _renderer == null ) {
                            String version = (String)_serversVersion.get( s );
                            _renderer = new RowRenderer( s );
                            _renderer.setValue(COLUMN_VERSION, version );
                            ((SortedTableModel)_table.getModel()).addRenderer( _renderer );
                            _renderers.put( s, _renderer );
                        }

                        // Overwrites values on every painted reply, so a later reply without
                        // attributes turns them into "--".
                        _renderer.setValue( COLUMN_MEMORY_LOAD, memoryLoad );
                        _renderer.setValue( COLUMN_THREAD_COUNT, threadCount );
                        _renderer.setValue( COLUMN_USER_COUNT, userCount );

                        _table.repaint();
                    }
                }
            } );
    }

    /**
     * One table row whose values are strings in a map keyed by the decimal column number; missing
     * values read as "--".
     */
    class RowRenderer implements SortedTableRenderer {
        private static final String NULL_VALUE = "--";
        private Map _valueMap = new HashMap( 5 );

        protected RowRenderer( String serverName ) {
            _valueMap.put( Integer.toString( COLUMN_SERVER ), serverName );
        }

        /**
         * Uses the given map itself as the row's storage.
         */
        protected RowRenderer( Map values ) {
            _valueMap = values;
        }

        public Object getValue( int colNumber ) {
            Object value = _valueMap.get( Integer.toString( colNumber ) );
            if( value == null ) {
                value = NULL_VALUE;
            }

            return value;
        }

        /**
         * Keeps toString of the value, so numbers are stored as text; null or whitespace-only
         * values become "--".
         */
        public void setValue( int colNumber, Object value ) {
            if( value == null || value.toString().trim().equals( "" ) ) {
                value = NULL_VALUE;
            }
            _valueMap.put( Integer.toString( colNumber ), value.toString() );
        }

        public Class getColumnClass( int colNumber ) {
            return String.class;
        }

        public boolean isEditable( int colNumber ) {
            return false;
        }
    }

    /**
     * Stops when _active is false, on interrupt, or on the first IOException from opening or
     * joining a socket, which is printed. A new socket is used for each round.
     */
    class SLPQuery implements Runnable {

        public void run() {
            MulticastSocket _socket = null;
            try {
                long t1 = System.currentTimeMillis();

                // timeToRun starts at now, so the first query goes out at once.
                long timeToRun = t1;
                while( _active ) {

                    t1 = System.currentTimeMillis();
                    // query for MarkVision servers every INTERVAL seconds; responses are read until a receive times out (SO_TIMEOUT)
                    if( t1 >= timeToRun ) {
                        // Advances in fixed 5000 ms steps from the previous schedule, not from
                        // now; if a round overruns, the next delay is not positive and the next
                        // round starts immediately.
                        timeToRun = timeToRun + (INTERVAL * 1000);
                        _socket = new MulticastSocket();

                        // TTL 255 is the largest hop limit; the 500 ms timeout is what ends the
                        // receive loop in populateServerList.
                        _socket.setTimeToLive( 255 );
                        _socket.joinGroup( InetAddress.getByName( "224.0.1.22" ) );
                        _socket.setSoTimeout( 500 );
                        populateServerList( _socket );
                        _socket.close();
                    }

                    // t1 was read before the round, so time spent receiving is subtracted; a round
                    // taking 600 ms leaves a 4400 ms sleep.
                    long delay = timeToRun - t1;
                    if( delay > 0 ) {
                        Thread.sleep( delay );
                    }
                }
            }
            catch( InterruptedException e ) {
            }
            catch (IOException e) {
                System.err.println( "Error initiating query for browsing available MarkVision servers: " + e.getMessage() );
            }
            finally {
                try {
                    // Closes the socket when an exception left a round unfinished.
                    if( _socket != null ) {
                        _socket.close();
                    }
                }
                catch( Exception ex ) {}
            }
        }
    }

    /**
     * Because the dialog is modal, setVisible(true) does not return until it is disposed, so the
     * caller reads okPressed and getServer after construction completes.
     */
    protected SlpDialog( JFrame owner ) {
        super( owner );
        setTitle( LABELS.getString( "Servers" ) );

        final JPanel content = (JPanel)getContentPane();
        content.setLayout( new BorderLayout() );
        content.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );


        _table = new SortedTable();
        _table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Header labels are also lookup keys for getServer and repaintTable, so each must be
        // distinct.
        _columns=new String[]{LABELS.getString("Server"), LABELS.getString("Version"), LABELS.getString("MemoryLoad"), LABELS.getString("ThreadCount"), LABELS.getString("ConnectionCount")};
        _columnsWidth.put("default", new Integer(50));
        for( int i =0; i< _columns.length;i++ )
        {
            // Model index i matches the COLUMN_ constants, linking each header to the RowRenderer
            // values.
            TableColumn column = new TableColumn(i);
            column.setHeaderValue(_columns[i]);
            _table.addColumn(column);
        }


        MVPLabel cellEditLable = new MVPLabel( "SelectServer", _table );
        content.add( cellEditLable, BorderLayout.NORTH );

        InnerScrollPane serverListScroll = new InnerScrollPane(_table, true);
        serverListScroll.setBorder( BorderFactory.createLineBorder( Color.black ) );
        serverListScroll.getViewport().setBackground( Color.white );
        content.add( serverListScroll, BorderLayout.CENTER );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );

        final MVPButton okButton = new MVPButton( "Ok", 1 );
        // Enabled only while a row is selected, so pressing OK always leaves a selection for
        // getServer.
        okButton.setEnabled( false );
        okButton.addActionListener(
            new ActionListener () {
                public void actionPerformed( ActionEvent e ) {
                    _okPressed = true;
                    dispose();
                }
            } );

        _table.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged( ListSelectionEvent e ) {
                    // Acts only on the final event of a selection change.
                    if( !e.getValueIsAdjusting() ) {
                        okButton.setEnabled( _table.getSelectedRow() != -1 );
                    }
                }
            } );

        _table.setDoubleClickAction(
            new AbstractAction() {
                public void actionPerformed( ActionEvent e ) {
                    okButton.doClick();
                }
            } );

        MVPButton cancelButton = new MVPButton( "Cancel", 2 );
        cancelButton.addActionListener(
            new ActionListener () {
                public void actionPerformed( ActionEvent e ) {
                    dispose();
                }
            } );

        // Its first press hides the detail columns, since _displayDetails starts true.
        _detailButton = new MVPButton( "HideDetails");
        _detailButton.addActionListener(
                new ActionListener () {
                    public void actionPerformed( ActionEvent e ) {
                        repaintTable();
                    }
                } );
        buttonPanel.add(_detailButton);

        buttonPanel.add( okButton );
        buttonPanel.add( cancelButton );

        content.add( buttonPanel, BorderLayout.SOUTH );

        content.setPreferredSize( new Dimension( 400, 300 ) );
        // Busy cursor until the first query round ends and populateServerList restores the
        // default.
        setCursor( CursorManager.ARROWHOURGLASS_CURSOR );

        // Started before setVisible, because the modal show blocks this thread.
        new Thread( new SLPQuery() ).start();

        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        setResizable( true );
        setModal( true );
        pack();
        setLocationRelativeTo( owner );

        setVisible( true );
    }
}
