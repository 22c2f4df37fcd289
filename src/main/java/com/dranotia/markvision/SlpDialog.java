package com.dranotia.markvision;

import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.SortedListModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//    
//    ********************************************    
//    *               SlpDialog                  *    
//    ********************************************    
//
//    This class is used to perform SLP over multicast 
//    to find out what SLP based servers are running
//    on a localsubnet.
//
class SlpDialog extends JDialog
{
    // Constants.
    static final int SLP_SERVICE_REQUEST = 0x01;
    static final int SLP_SERVICE_REPLY = 0x02;
    static final int SLP_MONOLINGUAL_BIT = 0x40;
    static final String SLP_SERVICE_TYPE = "MVServer.Dranotia//(VERSION==0.0)/";

    //Member Variables.
    JList   _serverList;
    Hashtable _servers;
    boolean _active;
    boolean _okPressed;
    int     _slpPort;



    public 
    void
    dispose()
    {
        // Clearing _active makes the search thread leave its loop after its current receive
        // returns.
        super.dispose(); 
        _active = false;
    }



//    ********************************************    
//    *               getServer                  *    
//    ********************************************    
//
//    Get the address of the server selected.
//
    protected 
    String
    getServer()
    {
	      // Maps the displayed host to the host plus port string that was stored for it.
	      return (String) _servers.get((String) _serverList.getSelectedValue()); 
    }



//    ********************************************    
//    *               okPressed                  *    
//    ********************************************    
//
//    Get whether or not the Ok Button was pressed.
//
    protected 
    boolean
    okPressed()
    {
        return _okPressed; 
    }




//    ********************************************    
//    *          populateServerList              *    
//    ********************************************    
//
//    This method is used to populate the list of
//    servers on the dialog.
//
    protected 
    void 
    populateServerList(MulticastSocket socket)
    {
        try
        {
	          String serviceURL;
            String service;

            // Setup the service request packet.
            ByteArrayOutputStream packetBout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(packetBout);
            
            // Header layout: version 1, function, two-byte total length, flags, dialect, then the
            // two-byte language tag, 8 bytes in all.
            dout.writeByte(1);                  // Version.
            dout.writeByte(SLP_SERVICE_REQUEST); 
            // Placeholder only; bytes 2 and 3 are overwritten with the real packet length once the
            // whole packet has been built.
            dout.writeShort(0);             // Length.
            dout.writeByte(SLP_MONOLINGUAL_BIT); // Flags.     
            dout.writeByte(0);                  // Dialect
            dout.writeBytes("en");

            dout.writeShort(0x03);
            dout.writeShort(0x01);
            // Each string after the header is written as a 16-bit length followed by its bytes, as
            // the service type is just below.
            dout.writeShort(0);
            dout.writeShort(SLP_SERVICE_TYPE.length());
            dout.writeBytes(SLP_SERVICE_TYPE);

            // Fix the length.
            byte packetData[] = packetBout.toByteArray();
            // Counts every byte written: 8 header bytes plus four 16-bit fields plus the service
            // type. With the 33-character type that is 8 + 8 + 33 = 49, written as 0x00 0x31.
            short len = (short)packetData.length;
            // Big-endian high byte goes to index 2 and low byte to index 3, the same order
            // writeShort used for the placeholder.
            packetData[2] = (byte)(len >> 8 & 0xff);
            packetData[3] = (byte)(len & 0xff);

            // Send the packet.
            DatagramPacket packet = new DatagramPacket(packetData, 
                                                packetData.length,
                                                InetAddress.getByName("224.0.1.22"), 
                                                _slpPort);
            // The request goes to the multicast group that the constructor joined, so replies
            // arrive on this same socket.
            socket.send(packet);

            // Now gather the responses.
            while ( _active )
            {
                // Read the packet.
                packet = new DatagramPacket(new byte[1000], 1000);
				        // Waits at most the 500 ms socket timeout. A timeout throws an IOException
				        // that is caught outside the loop, so the first quiet 500 ms ends the
				        // search. The search also stops once dispose clears _active, but only
				        // after the current receive returns.
				        socket.receive(packet);

                // Strip off the packet header.
                packetData = packet.getData();
                DataInputStream din = new DataInputStream(
                                   new ByteArrayInputStream(packetData, packet.getOffset(), 
                                                       packet.getLength()));
                // A short or truncated reply throws here and only that datagram is skipped. A
                // reply larger than the 1000-byte buffer is cut off, so its URL reads hit end of
                // data.
                try
                {
	            
                // Skip the version number.
                din.readUnsignedByte();
                
                // Check the message type.
                if ( din.readUnsignedByte() != SLP_SERVICE_REPLY )
                {
                    din.close();
                    continue;
                }

                // These reads only move the stream past the rest of the header and the fields
                // before the URL count. Their values are not used.
                din.readUnsignedShort();        // Skip 16-bit Packet Length.
	            din.readByte();                 // Skip 8-bit Flags.
	            // Skip the remaining header fields.
	            din.readByte();
	            din.readByte();
	            din.readByte();
                  
            	din.readShort();
                din.readUnsignedShort();
                din.readUnsignedShort();
	        
                // Get the number of entries in the list.    
                // Each entry holds a 16-bit lifetime, a 16-bit
                // length and the ASCII service URL string.
                int numURLs = din.readUnsignedShort();
                for (int i = 0; i < numURLs; ++i) 
	            {
			          // Skips the 16-bit lifetime; the next short is the URL length.
			          din.readUnsignedShort();
                byte[] bytes = new byte[din.readUnsignedShort()];
		        
                din.readFully(bytes);
		            serviceURL = new String(bytes);
                  
                // Keeps everything after the first "//". If there is none, indexOf gives -1, so
                // the text from the second character on is used.
                String hostAddress = serviceURL.substring(
                                        serviceURL.indexOf("//")+2);
                String portString = "";

                if ( hostAddress.indexOf(":") != -1 )
                {
                    portString = hostAddress.substring(
                                   hostAddress.indexOf(":"));
                    hostAddress = hostAddress.substring(
                                    0, hostAddress.indexOf(":"));
                }

                // A server that reports the loopback address is shown under the address the
                // datagram came from, which is reachable from this machine.
                if ( hostAddress.equals("127.0.0.1") )
                {
                    hostAddress = packet.getAddress().getHostAddress();
                    service = hostAddress+portString;
                }
                else
                {
                    // A reverse lookup replaces the address with a host name where one is found.
                    // The special loopback reverse name is mapped back to this machine's address.
                    hostAddress = InetAddress.getByName(hostAddress).getHostName();
                    if ( hostAddress.equals("localhost.127.in-addr.arpa") )
                        hostAddress = (InetAddress.getLocalHost()).getHostAddress();

                    service = hostAddress+portString;
                }
            
                // Entries are keyed by the displayed host, so repeated replies from one host add
                // one list entry, and the first service string is kept.
                if ( !_servers.containsKey(hostAddress) )
                {
                    _servers.put(hostAddress, service);
                    // Add the server name to the list.
                    final String finalHost = hostAddress;
                    // This runs on the search thread, so the list model is changed on the event
                    // thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            SortedListModel listModel = (SortedListModel)_serverList.getModel();
                            listModel.addItem(finalHost);
                        }                       
                    });
                }
        		}
                }
                catch (IOException e)
                {
                    // Skip a reply that is incomplete or cannot be resolved.
                }

            din.close();
            }
        }
        catch (IOException ioe)
        {
        }

        // Close the socket.
        socket.close();

        // Change the cursor back to the default cursor.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Restores the cursor that the constructor changed before the search started.
                setCursor(Cursor.getDefaultCursor());
            }                       
        });
    }



//    ********************************************    
//    *           SlpDialog Constructor          *    
//    ********************************************    
//
//    This is the primary constructor used to initialize the
//    SlpDialog class.  This dialog uses multicast packets
//    to search for any SLP based servers running.
//
    protected
    SlpDialog(JFrame parent) throws UnknownHostException,
                                                  IOException
    {
    	// Initialize the super class with the parent frame.
    	super(parent);  
        // The list model is a SortedListModel, which populateServerList casts back to add entries.
        _serverList = new JList(new SortedListModel());
        _servers = new Hashtable(10);
        _active = true;
        _okPressed = false;
    	_slpPort = Integer.parseInt(ConfigResourceManager.
                        getConfigResource("Core").getValue("SLP.Port"));

        // Get the label resource.
        LabelResource labels = LabelResourceManager.getLabelResource("Label");

    	// Set the title for the dialog.
    	setTitle(labels.getString("Servers"));
        final JButton okButton;
        final MulticastSocket socket;

        // Add the list of Servers.
        JPanel container = (JPanel)getContentPane();
        container.setLayout(new BorderLayout());
        container.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // Add the label indicating how to select a server.
        JLabel infoLabel = new JLabel(labels.getString("SelectServer"));
        container.add(infoLabel, BorderLayout.NORTH);
            
        // Add the list box.
        _serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        container.add(new JScrollPane(_serverList), BorderLayout.CENTER);

        // Add the buttons.
        JPanel buttons = new JPanel(); 
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
            
        // Add the Ok button.
        okButton = new JButton(labels.getString("Ok"));
        // Enabled only while a list entry is selected, so Ok always has a host for getServer.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                _okPressed = true;
                dispose();
            }
        });
            
        // Add ListSelectionListener to listen for changes in the list selection.
        _serverList.addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e)
            {
               okButton.setEnabled(_serverList.getSelectedIndex() != -1);
            }
        });

        // Add MouseListener to listen for double click.
        _serverList.addMouseListener(new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent event) 
			      {
                // A double click acts like pressing the Ok button.
                if ( (event.getClickCount() > 1) ) 
                {
                    // Goes through the Ok button, so a double click does nothing while no entry is
                    // selected.
                    okButton.doClick();
                }
            } 
        });
            
        // Add the Cancel Button.
    	JButton cancelButton = new JButton(labels.getString("Cancel"));
    	cancelButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
    	});
        buttons.add(okButton);
            buttons.add(cancelButton);
            container.add(buttons, BorderLayout.SOUTH);
            
        // Open the multicast socket to send the packets out.
        socket = new MulticastSocket();
        // TTL 255 places no limit on how far the request may travel past routers.
        socket.setTimeToLive(0xFF);
        socket.joinGroup(InetAddress.getByName("224.0.1.22"));
        // This 500 ms timeout is what ends the search once replies stop.
        socket.setSoTimeout(500);

        // Set the cursor.
        setCursor(CursorManager.ARROWHOURGLASS_CURSOR);

        // Start searching for servers.
        new Thread(new Runnable()
        { 
            public void run()
            {
                // The thread starts before the modal dialog is shown, so the list fills while
                // setVisible blocks.
                populateServerList(socket);
            }
        }).start();
            
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	setResizable(false);
    	setModal(true);

        // Pack the dialog.
    	pack();
            
    	// Set the location.
    	setLocationRelativeTo(parent);

        // Show the dialog.
        setVisible(true);
    }

}
