/*
 * Shows a modal list of servers found on the local network by multicast discovery, and records
 * which one the user picked. The constructor builds the list and OK/Cancel buttons, opens a
 * multicast socket with a 500 ms receive timeout, and starts a worker thread running
 * populateServerList before it shows the dialog. The worker sends one service request, then parses
 * replies into the _servers map and the sorted list until dispose clears _active or a receive
 * fails. Because setVisible blocks on a modal dialog, callers read okPressed() and getServer()
 * after the constructor returns.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPList;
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
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SlpDialog extends MVPDialog
{
   /**
    * Function codes: the request writes 1 into its second byte, and replies are recognised by a 2
    * in that byte.
    */
   static final int       SLP_SERVICE_REQUEST = 1;
   static final int       SLP_SERVICE_REPLY   = 2;
   static final int       SLP_MONOLINGUAL_BIT = 0x40;
   /**
    * Service type sent in the request, preceded by its 34-character length.
    */
   static final String    SLP_SERVICE_TYPE    = "MVServer.Dranotia//(VERSION==0.0)/";

   MVPList   _serverList  = new MVPList(new SortedListModel());
   /**
    * Maps each displayed server name to the host-plus-port string used to connect. The worker
    * thread fills it and getServer reads it.
    */
   Hashtable _servers     = new Hashtable(10);
   /**
    * Checked by the worker before each receive, and cleared only in dispose.
    */
   boolean   _active      = true;
   boolean   _okPressed   = false;
   /**
    * Read once per dialog from the Core config value SLP.Port; a non-numeric value makes
    * Integer.parseInt throw during construction.
    */
   int       _slpPort     = Integer.parseInt(ConfigResourceManager.getConfigResource("Core").getValue("SLP.Port"));
   
   /**
    * Clearing _active after the window closes stops the worker at its next loop check, so a
    * pending receive can still run for up to its 500 ms timeout.
    */
   public void dispose()
   {
      super.dispose();
      _active = false;
   }

   /**
    * Turns the selected display name back into its connect string, for example "host1" into
    * "host1:9188".
    */
   protected String getServer()
   {
      return (String)_servers.get((String)_serverList.getSelectedValue());
   }

   protected boolean okPressed()
   {
      return _okPressed;
   }

   /**
    * Everything is set up and the worker thread started before setVisible, because on a modal
    * dialog that call returns only once the dialog is disposed.
    */
   protected SlpDialog(JFrame frame) throws UnknownHostException, IOException
   {
      super(frame);
      setTitle(LabelResourceManager.getLabelResource("Label").getString("Servers"));
   
      final JPanel contentPane = (JPanel)getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      contentPane.add(new MVPLabel("SelectServer", _serverList), BorderLayout.NORTH);
   
      _serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   
      contentPane.add(new JScrollPane(_serverList), BorderLayout.CENTER);
   
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
   
      final MVPButton okButton = new MVPButton("Ok", 1);
      // Stays disabled until the selection listener sees a selected index, so OK can never return
      // without a chosen server.
      okButton.setEnabled(false);
      okButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               _okPressed = true;
               dispose();
            }
         });
      _serverList.addListSelectionListener(
         new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent evt)
            {
               okButton.setEnabled(_serverList.getSelectedIndex() != -1);
            }
         });
      _serverList.addMouseListener(
         new MouseAdapter()
         {
            public void mouseClicked(MouseEvent evt)
            {
               // A double-click goes through okButton.doClick, so it sets _okPressed exactly as a
               // button press does.
               if(evt.getClickCount() > 1)
               {
                  okButton.doClick();
               }
            }
         });
   
   
      MVPButton cancelButton = new MVPButton("Cancel", 2);
      cancelButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               dispose();
            }
         });
   
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
   
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
   
      final MulticastSocket socket = new MulticastSocket();
      socket.setTimeToLive(255);
      socket.joinGroup(InetAddress.getByName("224.0.1.22"));
      // When no packet arrives within 500 ms, receive throws SocketTimeoutException, an
      // IOException, which ends the discovery loop.
      socket.setSoTimeout(500);
   
      // Busy cursor until the worker's final invokeLater restores the default.
      setCursor(CursorManager.ARROWHOURGLASS_CURSOR);
   
      Thread thread = new Thread(new Runnable()
         {
            public void run()
            {
               populateServerList(socket);
            }
         });
      thread.start();
   
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setResizable(false);
      setModal(true);
      pack();
      setLocationRelativeTo(frame);
      setVisible(true);
   }
   
   protected void onDialogClose()
   {
      dispose();
   }

   /**
    * Runs on the worker thread. It builds and sends one request, then loops reading replies; any
    * IOException, including a timeout, jumps to the cleanup that closes the socket.
    */
   protected void populateServerList(MulticastSocket socket)
   {

      try
      {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream      dos = new DataOutputStream(bos);

         // SRVR REQ
         dos.writeByte(1); // version 1
         dos.writeByte(SLP_SERVICE_REQUEST);
         // Placeholder; bytes 2 and 3 are overwritten with the real size after the whole message
         // is built.
         dos.writeShort(0); // length to be filled in

         // Flags
         dos.writeByte(SLP_MONOLINGUAL_BIT); // Some flags
         dos.writeByte(0);

         // Language code
         dos.writeBytes("en");

         dos.writeShort(3); // character encoding

         // Xid
         dos.writeShort(1);

         dos.writeShort(0);                          // previous responder list length
         dos.writeShort(SLP_SERVICE_TYPE.length());  // service type length
         dos.writeBytes(SLP_SERVICE_TYPE);           // service type

         // set the length
         byte[] data = bos.toByteArray();
         // The message is 4+2+2+2+2+2+2+34 = 50 bytes, so data[2] becomes 0 and data[3] becomes
         // 50.
         int length = data.length;
         data[2] = (byte)((length >> 8) & 0x00ff);
         data[3] = (byte)(length & 0x00ff);

         socket.send(new DatagramPacket(data, data.length,
            InetAddress.getByName("224.0.1.22"), _slpPort));

         while(_active)
         {
            DatagramPacket        packet = new DatagramPacket(new byte[1000], 1000);
            // Blocks for at most the 500 ms socket timeout.
            socket.receive(packet);


            data = packet.getData();

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length+1));


            dis.readUnsignedByte();
            int function = dis.readUnsignedByte();

            // Packets of any other function are skipped without parsing.
            if(function == SLP_SERVICE_REPLY)
            {
               dis.readUnsignedShort();      // length
               dis.readByte();               // flags
               dis.readByte();               // dialect
               dis.readByte();               // language code
               dis.readByte();               // language code
               dis.readShort();              // character encoding
               dis.readUnsignedShort(); // transaction id

               dis.readUnsignedShort(); // error code

               int entries = dis.readUnsignedShort();

               // Each URL entry is a lifetime, a length and that many URL bytes.
               for(int j = 0; j < entries; j++)
               {
                  dis.readUnsignedShort(); // lifetime
                  int dataLength = dis.readUnsignedShort(); // url length

                  data = new byte[dataLength];

                  dis.read(data);
                  String url        = new String(data);
                  String host       = url.substring(url.indexOf("//")+2);
                  String port       = host.indexOf(":") == -1 ? "" : host.substring(host.indexOf(":"));

                  if(host.indexOf(":") != -1)
                  {
                     host = host.substring(0, host.indexOf(":"));
                  }

                  String hostName;
                  String connectString;
                  // A server that reports the loopback address is reached through the sender
                  // address of the packet instead.
                  if(host.equals("127.0.0.1"))
                  {
                     hostName = packet.getAddress().getHostAddress();
                     connectString = hostName + port;
                  }
                  else
                  {
                     hostName = InetAddress.getByName(host).getHostName();
                     // A loopback reverse-lookup name is replaced by this machine's own address.
                     if(hostName.equals("localhost.127.in-addr.arpa"))
                     {
                        hostName = InetAddress.getLocalHost().getHostAddress();
                     }
                     connectString = hostName + port;
                  }
                  // the default port is left out of the displayed name
                  final String finalHost = hostName + (port.equals(":9188") ? "" : port);
                  // Servers are keyed by display name, so an entry that repeats in a later reply
                  // is added only once.
                  if(!_servers.containsKey(finalHost))
                  {
                     _servers.put(finalHost, connectString);

                     // The list model belongs to Swing, so the item is added on the event thread.
                     SwingUtilities.invokeLater(
                        new Runnable()
                        {
                           public void run()
                           {
                              ((SortedListModel)_serverList.getModel()).addItem(finalHost);
                           }
                        });
                  }
               }
            }
            dis.close();
         }
      }
      catch(IOException ex)
      {}
      // Runs whether the loop ended by timeout, error or dispose; the cursor reset is also queued
      // to the event thread.
      socket.close();

      SwingUtilities.invokeLater(
         new Runnable()
         {
            public void run()
            {
               setCursor(Cursor.getDefaultCursor());
            }
         });
   }
}
