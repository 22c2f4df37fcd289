/*
 * Shows a login window for choosing a MarkVision server, connecting to it and logging in, and
 * holds the thread that builds it until the user finishes. The constructor builds the form, asks
 * the local conduit for saved settings, then waits on _sync until a cancel, a window close, a
 * finished login, an upgrade choice or a declined retry calls notifyAll. It then disposes itself
 * on the event thread. A connection runs through callbacks: connect sends rule "version",
 * ruleSucceeded checks the object model and calls GetAccounts, then method getUsers, and
 * methodSucceeded either enables the account fields or ends the wait at once. dispose writes the
 * window position, last host, auto-connect flag and a server history of at most 20 entries back to
 * local settings.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.CustomJComboBox;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Login dialog that connects to a MarkVision server chosen by the user.
 */
class MultiServerLoginDialog extends JFrame implements ActionListener, DataListener, MethodListener, RuleListener
{
   /**
    * Editable host box; its history comes from invertServerList, newest first. Text set by code is
    * wrapped by removing and re-adding _serversListener so that it does not count as a user edit.
    */
   CustomJComboBox _servers;
   /**
    * Runs on every edit of the host text. It clears _fullHostName so that typed text replaces a
    * saved or browsed host, and it disables the account fields.
    */
   DocumentListener _serversListener;

   // the last entry is the most recently used.
   ListElem _connectedServerList;

   /**
    * Non-null while connected, which makes actionPerformed disconnect instead of connect. It is
    * set only in connect and cleared by disconnect or when the user declines a version sync.
    */
   Conduit _conduit = null;

   /**
    * Loads and saves this dialog's settings under the key "LocalSettings.MultiServerLoginDialog".
    */
   LocalConduit _localConduit = LocalConduit.getInstance();
   /**
    * Monitor the constructor waits on. _notified records a notifyAll made before the wait begins,
    * so that release is not lost.
    */
   Object _sync = new Object();
   boolean _notified = false;
   String _accountsObjectName;
   String _initialAccount;
   /**
    * Host from saved settings or from browsing; actionPerformed uses it in place of the box text
    * until an edit clears it.
    */
   String _fullHostName = null;          // Includes port number
   /**
    * Trimmed host of the current connection attempt. It is shown in error messages, returned first
    * by getLoginParms and saved as the history entry by dispose.
    */
   String _connectedHostname = null;
   MVPLabel _accountLabel;
   JTextField _account = new JTextField(20);
   MVPLabel _passwordLabel;
   JPasswordField _password = new JPasswordField(20);
   JCheckBox _checkbox;
   MVPButton _connectButton;
   MVPButton _browseButton;
   MVPButton _loginButton;
   MVPButton _cancelButton;
   /**
    * Mirrors the checkbox. When true, dataUpdate connects automatically and the window stays
    * hidden until getUsers returns accounts or an error path shows it.
    */
   boolean _isCheckBoxSelected;
   /**
    * Saved location, written back by dispose when the window is not visible at that time.
    */
   Point _mypoint;

   /**
    * Read by the caller through loginSuccessful after the constructor returns; cancel and close
    * leave it unchanged.
    */
   boolean _loginSuccessful = false;
   boolean _logging;
   boolean _tracing;
   /**
    * Names of client components gathered from the "version" response; getClientPlugins returns
    * this same vector.
    */
   Vector _clientPlugins = new Vector(10, 5);
   LabelResource _labels = LabelResourceManager.getLabelResource("Label");

   /**
    * Fired by both the host box and the Connect button. A live conduit means disconnect; otherwise
    * the saved or browsed host is used, and only when there is none, the box text.
    */
   public void actionPerformed(ActionEvent ae)
   {
      if (_conduit != null)
      {
         onDisconnect();
      }
      else if (_fullHostName != null)
      {
         String osName = System.getProperty("os.name");
         // On AIX the custom popup is always hidden, after this event finishes; elsewhere it is
         // hidden only if it is open (see below).
         if ((osName != null) && (osName.startsWith("AIX")))
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  _servers.setCustomPopupMenuVisible(false);
               }
            });
         onConnect(_fullHostName);
      }
      else
      {
         if (_servers.isCustomPopupMenuVisible())
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  _servers.setCustomPopupMenuVisible(false);
               }
            });
         onConnect(_servers.getText());
      }
   }

   /** DataListener methods **/
   public void dataRequestFailed(GetDataException gde)
   {
      // No saved settings exist, so the window is centred and shown. For example, a 1024-wide
      // screen and a 400-wide window give x = (1024 - 400) / 2 = 312.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
            _servers.requestFocus();
            setVisible(true);
         }
      });
   }

   public void dataUpdate(Hashtable table)
   {
      // The table is expected to hold this key, since me is used without a null check.
      MapElem me = (MapElem)table.get("LocalSettings.MultiServerLoginDialog");

      if(me.hasChild("isCheckBoxSelected"))
      {
         // Restores the checkbox state; the item listener keeps _isCheckBoxSelected in step
         // afterwards.
         _isCheckBoxSelected = ((BooleanElem)me.getChild("isCheckBoxSelected")).booleanValue();
         _checkbox.setSelected(_isCheckBoxSelected);
      }

      if(me.hasChild("connectedServerList"))
      {
         _connectedServerList = (ListElem)me.getChild("connectedServerList");
         // The stored list is oldest first, so it is reversed to show the newest host at the top.
         _servers.setModel(new DefaultComboBoxModel(invertServerList(_connectedServerList)));
      }

      // fhn stays empty unless hostname is read. Both reads share one try, so a missing location
      // also skips reading the hostname.
      String fhn = new String();
      Point location;
      try
      {
        location = (Point)me.getChild("location").objectValue();
        _mypoint = location;
        fhn = ((StringElem)me.getChild("hostname")).stringValue();
      }
      catch(NoSuchElementException nsee)
      {
        // Without a saved location the window is centred, using the same formula as
        // dataRequestFailed.
        location = new Point((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
      }

      _fullHostName = fhn;
      final Point loc = location;

      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            setLocation(loc);
            // The listener is detached here because setText would otherwise fire it and clear the
            // _fullHostName just restored; it is added back after the text is set.
            _servers.getDocument().removeDocumentListener(_serversListener);
            // Only a :9188 suffix is hidden. For example, "srv:9188" is shown as "srv", while
            // "srv:8080" is shown in full.
            if ((_fullHostName.indexOf(":") == -1 ) ||
               _fullHostName.substring(_fullHostName.indexOf(":")).equals(":9188"))
            {
                _servers.setText((_fullHostName.indexOf(":") == -1 ) ? _fullHostName : _fullHostName.substring(0, _fullHostName.indexOf(":")));
            }
            else
               _servers.setText(_fullHostName);
            _servers.getDocument().addDocumentListener(_serversListener);
            _servers.requestFocus();

            // With auto-connect on, the window stays hidden while connecting; methodSucceeded or
            // an error path shows it later.
            if (!_isCheckBoxSelected)
               setVisible(true);
            else
               setVisible(false);

            _servers.setDefaultDocumentListener();
            // Enables Connect from the restored text, because the listener did not see that
            // change.
            _connectButton.setEnabled(_servers.getText().length() > 0);
         }
      });

      // Auto-connect uses the saved host as stored, including any port suffix.
      if (_isCheckBoxSelected)
         onConnect(_fullHostName);
   }
   /**
    * Saves settings before closing the frame. Location comes from the window if it is visible,
    * otherwise from _mypoint. Hostname, checkbox and history are written only after a connection
    * was attempted, so a session without one leaves them out.
    */
   public void dispose()
   {
      MapElem me = new MapElem();
      ListElem sl = new ListElem();
      if (this.isVisible())
         me.addChild("location", new ObjectElem(this.getLocation()));
      else
         me.addChild("location", new ObjectElem(_mypoint));
      if (_connectedHostname != null)
      {
         me.addChild("hostname", new StringElem(_connectedHostname));

         me.addChild("isCheckBoxSelected", new BooleanElem(_isCheckBoxSelected));

         // Strips a :9188 suffix so the history entry matches the shortened form used in the list.
         // "srv:9188" and "srv" then count as one host.
         if ((_connectedHostname.indexOf(":") == -1 ) ||
            _connectedHostname.substring(_connectedHostname.indexOf(":")).equals(":9188"))
         {
            _connectedHostname = (_connectedHostname.indexOf(":") == -1 ) ? _connectedHostname : _connectedHostname.substring(0, _connectedHostname.indexOf(":"));
         }

         if (_connectedServerList != null)
         {
            Enumeration connectedServerList = _connectedServerList.getChildren();
            String serverName = null;
            // Copies the history oldest first and drops any earlier copy of the current host, so
            // that host appears once, at the end.
            while(connectedServerList.hasMoreElements())
            {
               serverName = ((StringElem)connectedServerList.nextElement()).stringValue();
               // Store in descending order so that newest entries are at the bottom
               if (!_connectedHostname.equals(serverName))
                  sl.add(new StringElem(serverName));
            }
            // Store up to 20 servers
            if (sl.getNumChildren() > 19)
               sl.removeChild(0);
         }

         sl.add(new StringElem(_connectedHostname));
         me.addChild("connectedServerList", sl);
      }

      Hashtable table = new Hashtable(1);
      table.put("LocalSettings.MultiServerLoginDialog", me);
      // The save result is ignored; SetDataAdapter receives it.
      _localConduit.setData(table, new  SetDataAdapter());
      super.dispose();
   }

   /**
    * Turns the stored history into the box order: each :9188 suffix is removed and the list
    * reversed. For example, [a, b:9188, c:80] becomes [c:80, b, a].
    */
   public Vector invertServerList(ListElem sl)
   {
      Vector connectedServerList = new Vector();
      Object[] tempVector = null;
      ElementIterator ei = sl.iterator();
      String serverName = null;
      int i = 0;
      while (ei.hasNext())
      {
         serverName = ((StringElem)ei.next()).stringValue();
         if ((serverName.indexOf(":") == -1 ) ||
            serverName.substring(serverName.indexOf(":")).equals(":9188"))
         {
            serverName = (serverName.indexOf(":") == -1 ) ? serverName : serverName.substring(0, serverName.indexOf(":"));
         }
         connectedServerList.addElement(serverName);
      }
      tempVector = connectedServerList.toArray();
      connectedServerList.removeAllElements();
      for (i = tempVector.length - 1; i >= 0; i--)
      {
         // Display in reverse order so that newest entries are at the top
         connectedServerList.addElement(tempVector[i]);
      }
      return connectedServerList;
   }

   /** MethodListener methods **/
   public void methodFailed(MethodException me)
   {
      // Any failed method call, getUsers included, reports the host and unlocks the server
      // controls so another host can be tried.
      JOptionPane.showMessageDialog(this,MessageFormat.format(_labels.getString("ErrorConnectingToX"), new Object[] { _connectedHostname }), _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            _connectButton.setEnabled(true);
            _browseButton.setEnabled(true);
            _servers.setEnabled(true);
            _servers.selectAll();
            _servers.requestFocus();
            setCursor(Cursor.DEFAULT_CURSOR);
         }
       });
   }

   /**
    * Only getUsers is handled. If it returns accounts, the login fields are enabled. If it returns
    * none, the server needs no login, so success is set and the constructor's wait ends at once.
    */
   public void methodSucceeded(String objectID, String methodName, ListElem params, Element result)
   {
      if(methodName.equals("getUsers"))
      {
         if(result.getNumChildren() > 0)
         {
            SwingUtilities.invokeLater(new Runnable()
             {
                public void run()
                {
                   _connectButton.setText("Disconnect");
                   _connectButton.setType(0);
                   _connectButton.setEnabled(true);
                   _accountLabel.setEnabled(true);
                   _account.setEnabled(true);
                   _account.requestFocus();
                   _passwordLabel.setEnabled(true);
                   _password.setEnabled(true);
                   _loginButton.setEnabled(_account.getText().length() > 0);
                   _loginButton.setType(1);
                   setCursor(Cursor.DEFAULT_CURSOR);
                   // Reveals a window that was kept hidden for auto-connect, now that credentials
                   // are needed.
                   if (_isCheckBoxSelected)
                      setVisible(true);
                }
             });
         }
         else
         {
            _loginSuccessful = true;

            synchronized(_sync)
            {
               _notified = true;
               _sync.notifyAll();
            }
         }
      }
   }

   /** RuleListener methods **/
   public void ruleFailed(RuleException re)
   {
      // A failed SetCurrentUser shows the account name, taken from the first rule parameter, and
      // leaves the fields enabled for another try. Any other failed rule restores the server
      // controls instead.
      if(re.getRule().equals("SetCurrentUser"))
      {
         JOptionPane.showMessageDialog(this,
                                       MessageFormat.format(_labels.getString("ErrorLoggingInAsXInvalidAccountNameOrPassword"), new Object[] { ((Element)re.getParams()).getChild(0).stringValue() }), _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
      }
      else
      {
         JOptionPane.showMessageDialog(this,MessageFormat.format(_labels.getString("ErrorConnectingToX"), new Object[] { _connectedHostname }), _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
         SwingUtilities.invokeLater(new Runnable()
          {
             public void run()
             {
                _connectButton.setEnabled(true);
                _browseButton.setEnabled(true);
                _servers.setEnabled(true);
                setCursor(Cursor.DEFAULT_CURSOR);
             }
          });
      }
   }

   /**
    * Second step of the chain: "version" leads to GetAccounts, GetAccounts leads to getUsers, and
    * SetCurrentUser ends the login successfully.
    */
   public void ruleSucceeded(String rule, ListElem params, Element result)
   {
      if(rule.equals("version"))
      {
         ConfigResource config = ConfigResourceManager.getConfigResource("MarkVision");
         // If the server reports no object model, the "Unknown" label text is compared instead.
         String objectModel =
            result.hasChild("objectModel") ? result.getChild("objectModel").stringValue() : _labels.getString("Unknown");
         String expObjectModel = config.getValue("ServerVersion.ObjectModel");
         MapElem legacyInfo = new MapElem();

         if(result.hasChild("plugins"))
         {
            // Cleared first so that a reconnect does not keep components from an earlier server.
            _clientPlugins.removeAllElements();

            // go through each plugin and put any relevant client subcomponents into
            // the vector
            MapElem plugins = (MapElem)result.getChild("plugins");
            Enumeration enumeratePlugins = plugins.getChildren();
            MapElem plugin;
            while(enumeratePlugins.hasMoreElements())
            {
               plugin = (MapElem)enumeratePlugins.nextElement();
               try
               {
                  // A plugin without components or without an mvp_client list throws
                  // NoSuchElementException, which skips that plugin.
                  MapElem components = (MapElem)plugin.getChild("components");
                  ListElem clientComponents = (ListElem)components.getChild("mvp_client");
                  Enumeration e = clientComponents.getChildren();

                  while(e.hasMoreElements())
                    _clientPlugins.add(((StringElem)e.nextElement()).stringValue());
                }
                catch (NoSuchElementException e)
                {
                   // plugins without client components are skipped
                }
            }
         }

         // Only the first two dotted parts are compared. For example, "3.2.7" against "3.2.1"
         // matches on 3 and 2 and goes on to GetAccounts. "3" alone fails the hasMoreTokens test
         // and is treated as a mismatch.
         StringTokenizer actual = new StringTokenizer(objectModel, ".");
         StringTokenizer expected = new StringTokenizer(expObjectModel, ".");

         // Check major and minor product release
         if (actual.nextToken().equals(expected.nextToken()) && actual.hasMoreTokens() && actual.nextToken().equals(expected.nextToken()))
         {
            _conduit.callRule("GetAccounts", new ListElem(), this);
         }
         else
         {
            String granite =
               result.hasChild("granite") ? result.getChild("granite").stringValue() : _labels.getString("Unknown");
            String expGranite = config.getValue("ServerVersion.Granite");

            // On a mismatch the VersionSyncDialog decides the outcome. Choosing upgrade ends the
            // wait with a failed login. Otherwise the conduit reference is dropped and the server
            // controls come back, so another host can be tried.
            if(new VersionSyncDialog(_conduit, this,
                  MessageFormat.format(_labels.getString("ErrorConnectingToX"), new Object[] { _connectedHostname }),
                        MessageFormat.format(_labels.getString("WrongGraniteVersion"), new Object[] { expGranite, granite }),
                           objectModel, expObjectModel).upgradePressed())
            {
               _loginSuccessful = false;

               synchronized(_sync)
               {
                  _notified = true;
                  _sync.notifyAll();
               }
            }
            else
            {
               _conduit = null;

               SwingUtilities.invokeLater(new Runnable()
                {
                   public void run()
                   {
                      _connectButton.setEnabled(true);
                      _browseButton.setEnabled(true);
                      _servers.setEnabled(true);
                      setCursor(Cursor.DEFAULT_CURSOR);
                   }
                });
            }
         }
      }
      else if(rule.equals("GetAccounts"))
      {
         // The result names the accounts object, which is the target of the getUsers call.
         _accountsObjectName = result.stringValue();
         _conduit.callMethod(_accountsObjectName, "getUsers", new ListElem(), this);
      }
      else if(rule.equals("SetCurrentUser"))
      {
         _loginSuccessful = true;

         synchronized(_sync)
         {
            _notified = true;
            _sync.notifyAll();
         }
      }
   }

   /**
    * Runs on the thread started by onConnect. On success it returns right after sending "version",
    * and the rest happens in callbacks. Any failure asks whether to try another host: Yes resets
    * the form, while No or Cancel ends the wait with a failed login.
    */
   protected void connect(String server)
   {
      Conduit newConduit = null;
      String message;
      String goodbye =
         new StringBuffer("\n").append(_labels.getString("AnotherHostConnectivityQuestion")).toString();

      server = server.trim();

      // A blank host after trimming is reported as unknown, without attempting a connection.
      if(server.length() == 0)
      {
         message = new StringBuffer("\n").append(_labels.getString("UnknownHost")).toString();
      }
      else
      {
         try
         {
            newConduit = new Conduit(server, _logging, _tracing);

            // The conduit and host are stored only after the Conduit constructor returns without
            // throwing.
            _conduit = newConduit;
            _connectedHostname = server;
            _conduit.callRule("version", new ListElem(), this);

            return;
         }
         catch(UnknownHostException e)
         {
            message = new StringBuffer("\n").append(_labels.getString("UnknownHost")).toString();
         }
         catch(ConnectException e)
         {
            message = new StringBuffer("\n").append(_labels.getString("ConnectionRefused")).toString();
         }
         catch (Exception e)
         {
            // Other exceptions add no detail text, so the message is just the host line plus the
            // question.
            message = "";
         }
      }

      // If we get here, something didn't work - ask the user if they want to connect elsewhere
      if (JOptionPane.showConfirmDialog(MultiServerLoginDialog.this,
                                        new StringBuffer().append(MessageFormat.format(_labels.getString("ErrorConnectingToX"), new Object[] { server })).append(message).append(goodbye).toString(),
                                        _labels.getString("Error"),
                                        JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION)
      {
         SwingUtilities.invokeLater(new Runnable()
          {
             public void run()
             {
                _connectButton.setEnabled(true);
                _browseButton.setEnabled(true);
                _servers.selectAll();
                _servers.setEnabled(true);
                _servers.requestFocus();
                // Retrying turns auto-connect off and clears _fullHostName, so the next attempt
                // uses the typed host and the window stays visible.
                _checkbox.setSelected(false);
                _isCheckBoxSelected = false;
                _fullHostName = null;
                setCursor(Cursor.DEFAULT_CURSOR);
                if(!isVisible())
                   setVisible(true);
             }
          });
      }
      else
      {
         _loginSuccessful = false;

         synchronized(_sync)
         {
            _notified = true;
            _sync.notifyAll();
         }
      }
   }

   /**
    * Runs on the thread started by onDisconnect. It shuts the conduit down, then resets the button
    * to Connect on the event thread.
    */
   protected void disconnect()
   {
      _conduit.shutDown();
      _conduit = null;

      SwingUtilities.invokeLater(new Runnable()
       {
          public void run()
          {
             _connectButton.setText("Connect");
             _connectButton.setType(1);
             _connectButton.setEnabled(true);
             _browseButton.setEnabled(true);
             _servers.setEnabled(true);
             _servers.requestFocus();
             _loginButton.setType(2);
             setCursor(Cursor.DEFAULT_CURSOR);
          }
       });
   }

   /**
    * Locks the server controls on the calling thread, then moves connect to a new thread so the
    * attempt and any dialogs it raises do not run on the caller's thread.
    */
   protected void onConnect(final String server)
   {
      _connectButton.setEnabled(false);
      _browseButton.setEnabled(false);
      _servers.setEnabled(false);
      setCursor(CursorManager.ARROWHOURGLASS_CURSOR);

      new Thread(new Runnable()
       {
          public void run()
          {
             connect(server);
          }
       }).start();
   }

   /**
    * Locks the login controls and then runs disconnect on a new thread, the same pattern as
    * onConnect.
    */
   protected void onDisconnect()
   {
      _connectButton.setEnabled(false);
      _accountLabel.setEnabled(false);
      _account.setEnabled(false);
      _passwordLabel.setEnabled(false);
      _password.setEnabled(false);
      _loginButton.setEnabled(false);
      setCursor(CursorManager.ARROWHOURGLASS_CURSOR);

      new Thread(new Runnable()
       {
          public void run()
          {
             disconnect();
          }
       }).start();
   }

   protected Conduit getConduit()
   {
      return _conduit;
   }

   /**
    * Order is host, account, password, tracing, logging. Tracing comes before logging here, the
    * reverse of the constructor's parameter order.
    */
   protected Vector getLoginParms()
   {
      Vector parms = new Vector(5, 1);
      parms.add(_connectedHostname);
      parms.add(_account.getText());
      parms.add(_password.getText());
      parms.add(new Boolean(_tracing));
      parms.add(new Boolean(_logging));
      return parms;
   }

   protected Vector getClientPlugins()
   {
      return _clientPlugins;
   }

   /**
    * Sends the credentials without waiting; the outcome arrives in ruleSucceeded or ruleFailed.
    */
   protected void login(String account, String password)
   {
      _conduit.callRule("SetCurrentUser", new ListElem().add(account).add(password), this);
   }

   protected boolean loginSuccessful()
   {
      return _loginSuccessful;
   }

   /**
    * Lets the user pick a server from SlpDialog and connects to it at once. _fullHostName is set
    * after setText because the text change fires _serversListener, which clears it.
    */
   protected void onBrowse()
   {
      try
      {
         SlpDialog sd = new SlpDialog(this);

         if(sd.okPressed())
         {
            String server = sd.getServer();
            if( (server.indexOf(":") == -1 ) ||
            server.substring(server.indexOf(":")).equals(":9188"))
            {
                _servers.setText((server.indexOf(":") == -1 ) ? server : server.substring(0, server.indexOf(":")));
            }
            else
               _servers.setText(server);
            _fullHostName = server;
            onConnect(server);
         }
      }
      catch(Exception e)
      {
         // Any exception raised while browsing, including from SlpDialog, shows one generic error.
         JOptionPane.showMessageDialog(this,
                                       _labels.getString("ErrorBrowsingForMarkVisionServers"), _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Builds the form, requests saved settings and then blocks until the login ends. It disposes
    * the window before returning, after which the caller reads loginSuccessful, getConduit and
    * getLoginParms.
    */
   protected MultiServerLoginDialog(boolean logging, boolean tracing)
   {
      _logging = logging;
      _tracing = tracing;
      setTitle(_labels.getString("Login"));

      try
      {
         setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
      }
      catch(IOException ioe)
      {
         System.err.println(new StringBuffer("Error loading MultiServerLoginDialog image: ").append(ioe.getMessage()).toString());
      }

      JPanel contentPane = (JPanel)getContentPane();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      contentPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

      // splash image
      try
      {
         // Pauses the constructing thread for 3 seconds before adding the splash image. Any
         // exception, such as a missing image, leaves the splash out.
         java.lang.Thread.currentThread().sleep(3000);
         JPanel splashPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
         splashPanel.add(new MVPLabel(new ImageIcon(ImageLoader.getImage("/graphics/splash.gif")), "SplashImage"));
         contentPane.add(splashPanel);
      }
      catch(Exception ex)
      {

      }

      // server panel
      JPanel serverPanel = new JPanel(new GridBagLayout());
      serverPanel.setBackground(Color.white);
      serverPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
      GridBagConstraints gbc = new GridBagConstraints();

      // label
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 0, 0, 5);

      gbc.gridwidth = 3;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.weighty = 0;

      serverPanel.add(new MVPLabel("SelectMarkVisionServer", _servers), gbc);

      // combo box
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = 1;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 1;
      gbc.weighty = 1;

      _servers = new CustomJComboBox();
      _servers.addActionListener(this);
      serverPanel.add(_servers, gbc);

      // connect button
      _connectButton = new MVPButton("Connect", 1);
      // The box is empty at this point, so Connect starts disabled until text arrives.
      _connectButton.setEnabled(_servers.getText().length() > 0);
      _connectButton.addActionListener(this);

      _serversListener = new DocumentListener()
      {
         public void insertUpdate(DocumentEvent de)
         {
            changedUpdate(de);
         }
         public void removeUpdate(DocumentEvent de)
         {
            changedUpdate(de);
         }

         public void changedUpdate(DocumentEvent de)
         {
            _connectButton.setEnabled(_servers.getText().length() > 0);
            // Editing the host disables the account fields because they belong to the server that
            // was last contacted.
            _accountLabel.setEnabled(false);
            _account.setEnabled(false);
            _passwordLabel.setEnabled(false);
            _password.setEnabled(false);
            _fullHostName = null;
         }
      };
      _servers.getDocument().addDocumentListener(_serversListener);

      gbc.fill = GridBagConstraints.NONE;
      gbc.gridx = 1;
      gbc.weightx = 0;
      serverPanel.add(_connectButton, gbc);

      _browseButton = new MVPButton("Browse...");
      _browseButton.addActionListener(new ActionListener()
       {
          public void actionPerformed(ActionEvent ae)
          {
             onBrowse();
          }
       });

      gbc.fill = GridBagConstraints.NONE;
      gbc.gridx = 2;
      gbc.weightx = 0;
      serverPanel.add(_browseButton, gbc);

      contentPane.add(serverPanel);

      // divider
      JComponent temp = new JPanel();
      temp.setBackground(Color.white);
      temp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10), BorderFactory.createLineBorder(Color.black)));
      temp.setPreferredSize(new Dimension(temp.getWidth(), 2));
      contentPane.add(temp);

      // panel for account and password
      JPanel accountPanel = new JPanel();
      accountPanel.setBackground(Color.white);
      accountPanel.setLayout(new GridBagLayout());
      accountPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
      GridBagConstraints ap_gbc = new GridBagConstraints();
      ap_gbc.anchor = GridBagConstraints.NORTHWEST;
      ap_gbc.fill = GridBagConstraints.HORIZONTAL;
      ap_gbc.insets = new Insets(0, 0, 5, 5);
      ap_gbc.weightx = 0;
      ap_gbc.weighty = 0;

      // account label
      ap_gbc.gridx = 0;
      ap_gbc.gridy = 0;
      _accountLabel = new MVPLabel("Account", _account);
      _accountLabel.setEnabled(false);
      accountPanel.add(_accountLabel, ap_gbc);

      // account text
      ap_gbc.weightx = 1;
      ap_gbc.gridx = 1;
      _account.setEnabled(false);
      _account.setText(_initialAccount);
      accountPanel.add(_account, ap_gbc);

      // password label
      ap_gbc.weightx = 0;
      ap_gbc.weighty = 1;
      ap_gbc.gridx = 0;
      ap_gbc.gridy = 1;
      _passwordLabel = new MVPLabel("Password", _password);
      _passwordLabel.setEnabled(false);
      accountPanel.add(_passwordLabel, ap_gbc);

      // password text
      ap_gbc.weightx = 1;
      ap_gbc.gridx = 1;
      _password.setEnabled(false);
      accountPanel.add(_password, ap_gbc);

      contentPane.add(accountPanel);

      // panel for buttons
      JPanel buttonPanel = new JPanel(new GridBagLayout());
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
      GridBagConstraints bp_gbc = new GridBagConstraints();
      bp_gbc.anchor = GridBagConstraints.SOUTHEAST;
      bp_gbc.fill = GridBagConstraints.NONE;
      bp_gbc.insets = new Insets(0, 5, 0, 0);

      // login button
      _loginButton = new MVPButton("Login", 2);
      // Login stays disabled until the account field has text; the document listener below keeps
      // this up to date.
      _loginButton.setEnabled(_account.getText().length() > 0);
      _loginButton.addActionListener(new ActionListener()
       {
          public void actionPerformed(ActionEvent ae)
          {
             // Runs on the event thread and only sends the rule; the reply comes later through the
             // rule callbacks.
             login(_account.getText(), new String(_password.getPassword()));

             _account.requestFocus();
          }
       });

      Document doc = _account.getDocument();
      doc.addDocumentListener(new DocumentListener()
       {
          public void insertUpdate(DocumentEvent de)
          {
             changedUpdate(de);
          }
          public void removeUpdate(DocumentEvent de)
          {
             changedUpdate(de);
          }

          public void changedUpdate(DocumentEvent de)
          {
             _loginButton.setEnabled(_account.getText().length() > 0);
          }
       });

      bp_gbc.weightx = 1;
      bp_gbc.gridx = 0;
      bp_gbc.gridy = 0;
      buttonPanel.add(_loginButton, bp_gbc);

      _cancelButton = new MVPButton("Cancel", 2);
      // Cancel only ends the wait, so loginSuccessful keeps whatever value it had, false by
      // default.
      _cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            synchronized(_sync)
            {
               _notified = true;
               _sync.notifyAll();
            }
         }
      });

      bp_gbc.weightx = 0;
      bp_gbc.gridx = 1;
      buttonPanel.add(_cancelButton, bp_gbc);

      contentPane.add(buttonPanel);

      _checkbox = new JCheckBox(_labels.getString("LoginDialogCheckBoxCaption"));
      // The checkbox only updates the flag; dispose saves it, but only when a host was connected.
      _checkbox.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (e.getStateChange() == ItemEvent.SELECTED)
               _isCheckBoxSelected = true;
            else
               _isCheckBoxSelected = false;
         }
      });

      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = 1;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.weighty = 1;

      temp = new JPanel(new GridBagLayout());
      temp.add(_checkbox, gbc);
      contentPane.add(temp);

      // Closing the window is handled like Cancel, so the wait always ends through _sync and not
      // through a default close.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent we)
         {
            synchronized(_sync)
            {
               _notified = true;
               _sync.notifyAll();
            }
         }
      });

      setResizable(false);
      pack();

      Vector names = new Vector(1, 1);
      names.addElement("LocalSettings.MultiServerLoginDialog");
      // The reply comes back through dataUpdate, or through dataRequestFailed when nothing was
      // saved.
      _localConduit.getData(names, this);

      synchronized(_sync)
      {
         try
         {
            // A notifyAll issued before this wait starts is recorded in _notified, so the wait is
            // skipped. An interrupt is swallowed, and the dialog is then disposed as if it had
            // been cancelled.
            if (!_notified)
               _sync.wait();
         }
         catch(InterruptedException ie)
         {
         }

         // dispose runs on the event thread after the wait ends, which saves the settings before
         // the constructor returns.
         SwingUtilities.invokeLater(new Runnable()
          {
             public void run()
             {
                dispose();
             }
          });
      }
   }
}
