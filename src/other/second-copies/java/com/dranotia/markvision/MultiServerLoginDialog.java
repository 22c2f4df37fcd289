/*
 * Runs a login dialog that lets the user choose a server, connect to it on a background thread and
 * then enter an account and password. The constructor builds the controls, asks the local conduit
 * for stored settings, and then blocks on _sync until login handling finishes. dataUpdate or
 * dataRequestFailed then shows the dialog or starts an automatic connect. connect calls the
 * "version" rule, and the rule and method callbacks enable the account fields or re-enable the
 * server controls. dispose writes the dialog location, the last host, the checkbox state and a
 * recent-server list back to local settings.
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
import com.dranotia.util.CustomJComboBox;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPCheckBox;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.ConnectException;
import java.rmi.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MultiServerLoginDialog extends AbstractServerLoginDialog implements ActionListener, DataListener, MethodListener, RuleListener
{   
    private MVPCheckBox _autoLoginCheckbox;
    /**
     * Recent-server list read from stored settings; dispose merges the newly connected host into
     * it before saving.
     */
    private ListElem _connectedServerList;
    private LocalConduit _localConduit = LocalConduit.getInstance();
    private CustomJComboBox _servers = new CustomJComboBox();
    /**
     * Kept in a field so dataUpdate can detach it while it fills in the stored host, and reattach
     * it afterwards.
     */
    private DocumentListener _serversListener;

    private MVPButton _browseButton;
    private MVPButton _connectButton;
    
    private String _fullHostname; // if host was browsed by SLP, _fullHostname will contain: 'hostname:port'
    /**
     * Location read from stored settings; dispose saves it back when the dialog is hidden, as in
     * an auto-login.
     */
    private Point _mypoint;

    protected MultiServerLoginDialog(boolean serverLogExport, boolean supportCustomModule)
    {
        super(serverLogExport, supportCustomModule);

        initializeGui();
        
        JPanel contentPane = (JPanel)getContentPane();

        // ///////////////////////////////////////
        // Server Connect panel.
        // ///////////////////////////////////////

        // Hostname
        JPanel cnProjectPanel = new JPanel(new GridBagLayout());
        
        cnProjectPanel.setBackground(Color.white);
        cnProjectPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));

        GridBagConstraints gridConstraints = new GridBagConstraints();
        gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = new Insets(0, 0, 0, 5);
        gridConstraints.gridwidth = 3;
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 0;
        gridConstraints.weightx = 1.0;
        gridConstraints.weighty = 0.0;

        cnProjectPanel.add(new MVPLabel("SelectMarkVisionServer", _servers), gridConstraints);

        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridConstraints.gridwidth = 1;
        gridConstraints.gridy = 1;
        gridConstraints.weighty = 1.0;
        cnProjectPanel.add(_servers, gridConstraints);

        _connectButton = new MVPButton("Connect", 1);
        // The Connect button stays disabled until the server box holds some text.
        _connectButton.setEnabled(_servers.getText().length() > 0);
        _connectButton.addActionListener(this);

        _serversListener = new DocumentListener()
        {
            public void insertUpdate(DocumentEvent event)
            {
                changedUpdate(event);
            }

            public void removeUpdate(DocumentEvent event)
            {
                changedUpdate(event);
            }

            // Any edit to the server text disables the account and password fields again, and
            // drops a host picked by browsing or restored from settings, so the typed text is used
            // from then on.
            public void changedUpdate(DocumentEvent event)
            {
                _connectButton.setEnabled(_servers.getText().length() > 0);

                _accountLabel.setEnabled(false);
                _account.setEnabled(false);
                _passwordLabel.setEnabled(false);
                _password.setEnabled(false);
                
                _fullHostname = null;
            }
        };
        _servers.getDocument().addDocumentListener(_serversListener);
        // Pressing Enter in the server box reaches actionPerformed, just as the Connect button
        // does.
        _servers.addActionListener(this);

        gridConstraints.fill = GridBagConstraints.NONE;
        gridConstraints.gridx = 1;
        gridConstraints.weightx = 0.0;
        cnProjectPanel.add(_connectButton, gridConstraints);

        _browseButton = new MVPButton("Browse...");
        _browseButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    onBrowse();
                }
            });
        
        gridConstraints.gridx = 2;
        cnProjectPanel.add(_browseButton, gridConstraints);
        contentPane.add(cnProjectPanel);

        JComponent cnRuleLine = new JPanel();
        cnRuleLine.setBackground(Color.white);

        cnRuleLine.setBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createEmptyBorder(0, 10, 0, 10), BorderFactory
            .createLineBorder(Color.black)));
        // Height 2 makes this panel a thin horizontal rule between the server panel and the
        // account panel.
        cnRuleLine.setPreferredSize(new Dimension(cnRuleLine.getWidth(), 2));
        contentPane.add(cnRuleLine);

        // create the base account and password panel
        createAccountPasswordPanel(false);

        // Setup the Checkbox.
        _autoLoginCheckbox = new MVPCheckBox("LoginDialogCheckBoxCaption");
        _autoLoginCheckbox.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    // Also fires when dataUpdate calls setSelected, which leaves _autoLogin at the
                    // stored value.
                    _autoLogin = event.getStateChange() == ItemEvent.SELECTED;
                }
            });

        gridConstraints.gridx = 0;
        gridConstraints.gridy = 0;
        gridConstraints.weightx = 1.0;

        JPanel opPanel = new JPanel(new GridBagLayout());
        opPanel.add(_autoLoginCheckbox, gridConstraints);
        contentPane.add(opPanel);

        createButtonPanel();
        _loginButton.setType(2);

        pack();

        // Read the stored dialog settings to see if auto-login is enabled.
        // The callbacks (defined below) handle actually doing the auto-login if
        // it is enabled.
        Vector values = new Vector(1, 1);
        values.addElement("LocalSettings.MultiServerLoginDialog");
        // Asynchronous request; the result arrives in dataUpdate, or in dataRequestFailed when
        // nothing is stored.
        _localConduit.getData(values, this);

        synchronized (_sync) 
        {
            try 
            {
                // The wait has no timeout, so the constructing thread stays here until _sync is
                // notified; an interrupt is swallowed and also ends the wait.
                _sync.wait();  
            } 
            catch (InterruptedException e) {}
            
            // Dispose of the window on the event thread once login handling is done.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        dispose();
                    }
                });
        }
    }

    /**
     * The same button toggles: with a live conduit it disconnects, otherwise it connects. A stored
     * full host (host:port from browsing or settings) takes precedence over the shown text, which
     * may have had its port stripped.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (_conduit != null) 
        {
            onDisconnect();
        } 
        else 
        {
            if (_fullHostname != null) 
            {
                String os = System.getProperty("os.name");
                if (os != null && os.startsWith("AIX")) 
                {
                    SwingUtilities.invokeLater(
                        new Runnable()
                        {
                            public void run()
                            {
                                _servers.setCustomPopupMenuVisible(false);
                            }
                        });
                }

                onConnect(_fullHostname);
            } 
            else 
            {
                if (_servers.isCustomPopupMenuVisible())
                {
                    SwingUtilities.invokeLater(
                        new Runnable()
                        {
                            public void run()
                            {
                                _servers.setCustomPopupMenuVisible(false);
                            }
                        });
                }

                onConnect(_servers.getText());
            }
        }
    }

    /**
     * No stored settings could be read, so the dialog is centered and shown without any
     * auto-login.
     */
    public void dataRequestFailed(GetDataException exception)
    {
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    // center the window
                    setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
                    // No data. Set focus to the source drop-down
                    _servers.requestFocus();
                    setVisible(true);
                }
            });
    }

    /**
     * Applies stored settings: the auto-login flag, the recent-server list (newest first) and the
     * last location and host. If "location" or "hostname" is missing, the dialog is centered and
     * the host stays an empty string.
     */
    public void dataUpdate(Hashtable values) 
    {
        MapElem _loginDialogMapElem = (MapElem)values.get("LocalSettings.MultiServerLoginDialog");
        
        if (_loginDialogMapElem.hasChild("isCheckBoxSelected")) 
        {
            _autoLogin = ((BooleanElem)_loginDialogMapElem.getChild("isCheckBoxSelected")).booleanValue();
            _autoLoginCheckbox.setSelected(_autoLogin);
        }

        if (_loginDialogMapElem.hasChild("connectedServerList")) 
        {
            _connectedServerList = (ListElem)_loginDialogMapElem.getChild("connectedServerList");
            _servers.setModel(new DefaultComboBoxModel<String>(invertServerList(_connectedServerList)));
        }
        
        Point location;
        String hostname = new String();
        
        try 
        {
            location = (Point)_loginDialogMapElem.getChild("location").objectValue();
            _mypoint = location;
            hostname = ((StringElem)_loginDialogMapElem.getChild("hostname")).stringValue();
        } 
        catch(NoSuchElementException noSuchElementException) 
        {
            location = new Point((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
        }

        // Stored here so that a Connect press with unchanged text uses the full stored host, port
        // included.
        _fullHostname = hostname;
        final Point loc = location; 
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    // Set the location of the dialog and the previous logged in server
                    setLocation(loc);
                    // Detached so that setText below does not clear _fullHostname or disable the
                    // account fields.
                    _servers.getDocument().removeDocumentListener(_serversListener);
                    
                    // A port other than ":9188" is shown in full; otherwise only the part before
                    // the colon is shown. "srv:1234" stays as it is, while "srv:9188" appears as
                    // "srv".
                    if (_fullHostname.indexOf(":") != -1 && !_fullHostname.substring(_fullHostname.indexOf(":")).equals(":9188"))
                    {
                        _servers.setText(_fullHostname);
                    }
                    else 
                    {
                        _servers.setText(_fullHostname.indexOf(":") == -1 ? _fullHostname : _fullHostname.substring(0, _fullHostname.indexOf(":")));
                    } 
    
                    _servers.getDocument().addDocumentListener(_serversListener);
    
                    // Set the focus to the source drop-down
                    _servers.requestFocus();
    
                    // Based on the preferences, set the visibility of the dialog
                    if (!_autoLogin) 
                    {
                        setVisible(true);
                    }
                    else 
                    {
                        setVisible(false);
                    }
    
                    _servers.setDefaultDocumentListener();
                    _connectButton.setEnabled(_servers.getText().length() > 0);
                }
            });

        // Now that we have our callback we can handle auto-login
        if (_autoLogin) 
        {
            // Runs on the thread that delivered the callback, using the stored full host rather
            // than the shown text.
            onConnect(_fullHostname);
        }
    }

    /**
     * Saves settings before closing. Host, checkbox state and the server list are written only
     * after a successful connect call set _connectedHostname; otherwise only the location is
     * saved.
     */
    public void dispose()
    {
        MapElem pt = new MapElem();
        ListElem sl = new ListElem();
        
        // Store the location data
        if(isVisible()) 
        {
            pt.addChild("location", new ObjectElem(getLocation()));
        }
        else 
        {
            pt.addChild("location", new ObjectElem(_mypoint));
        }
        // Only if we have a connected host, save the setup values
        if (_connectedHostname != null) 
        {
            // Saved before the port is stripped below, so "hostname" keeps the full text while the
            // list gets the shortened form.
            pt.addChild("hostname", new StringElem(_connectedHostname));
            pt.addChild("isCheckBoxSelected", BooleanElem.valueOf(_autoLogin));
            
            // Same port rule as in dataUpdate: "srv:9188" becomes "srv", and "srv:1234" is kept.
            if (_connectedHostname.indexOf(":") == -1 || _connectedHostname.substring(_connectedHostname.indexOf(":")).equals(":9188"))
            {
                _connectedHostname = (_connectedHostname.indexOf(":") == -1 ? _connectedHostname : _connectedHostname.substring(0, _connectedHostname.indexOf(":")));
            }
 
            if (_connectedServerList != null) 
            {
                Enumeration enumeration = _connectedServerList.getChildren();

                while (enumeration.hasMoreElements()) 
                {
                    String listedHost = ((StringElem)enumeration.nextElement()).stringValue();
                    
                    // Drops earlier copies of the connected host so it appears only once, at the
                    // end.
                    if (!_connectedHostname.equals(listedHost)) 
                    {
                        sl.add(new StringElem(listedHost));
                    }
                }

                // With 20 or more remaining entries the oldest one (index 0) is removed, so 20 old
                // hosts plus the new one gives 20 again.
                if (sl.getNumChildren() > 19) 
                {
                    sl.removeChild(0);
                }
            }
            // The newest host goes last. From [a, b, c] with b connected, the list becomes [a, c,
            // b].
            sl.add(new StringElem(_connectedHostname));
            pt.addChild("connectedServerList", sl);            
        }        
        
        // Save the settings
        Hashtable values = new Hashtable(1);
        values.put("LocalSettings.MultiServerLoginDialog", pt);
        _localConduit.setData(values, new SetDataAdapter());

        // dispose of the super class's window
        super.dispose();
    }

    /**
     * Converts stored entries to display text using the same port rule, then reverses them so the
     * most recent host is listed first: [a, c, b] is shown as b, c, a.
     */
    public Vector invertServerList(ListElem values)
    {
        Vector list = new Vector();
        ElementIterator iter = values.iterator();
        String listedServer = null;
        int portNumber;
        
        while (iter.hasNext()) 
        {
            listedServer = ((StringElem)iter.next()).stringValue();
            portNumber = listedServer.indexOf(":");
            
            if (portNumber != -1 && !listedServer.substring(portNumber).equals(":9188"))
            {
                list.add(listedServer);
            }
            else 
            {
                list.add(portNumber == -1 ? listedServer : listedServer.substring(0, portNumber));
            }
        }
        
        Collections.reverse(list);

        return list;
    }

    /**
     * After the base class handles the failure, the server controls are re-enabled and the text is
     * selected so the user can type another host.
     */
    public void methodFailed(MethodException exception) 
    {
        super.methodFailed(exception);
        
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    _connectButton.setEnabled(true);
                    _browseButton.setEnabled(true);
                    _servers.setEnabled(true);
    
                    // Make sure the text is highlighted and the focus is on the text area
                    _servers.selectAll();
                    _servers.requestFocus();
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
    }

    /**
     * Only the "getUsers" result is handled. A non-empty user list switches the button to
     * Disconnect and enables the account fields. An empty list calls setLoggedIn(true) without
     * asking for an account.
     */
    public void methodSucceeded(String module, String method, ListElem errors, Element returnValue)
    {
        if (method.equals("getUsers")) 
        {
            if (returnValue.getNumChildren() > 0) 
            {
                SwingUtilities.invokeLater(
                    new Runnable()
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
    
                            // Login is enabled only once an account name other than whitespace has
                            // been entered.
                            _loginButton.setEnabled(_account.getText().trim().length() > 0);
                            _loginButton.setType(1);
    
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            
                            // An auto-login kept the dialog hidden; it is shown now so the user
                            // can enter credentials.
                            if (_autoLogin)
                            {
                                setVisible(true);
                            }
                        }
                        });
                } 
                else 
                {
                    setLoggedIn(true);
                }
            }
        }

    /**
     * On a version mismatch, choosing upgrade ends with setLoggedIn(false). Declining discards the
     * conduit without shutting it down and re-enables the server controls.
     */
    public void ruleSucceeded(String rule, ListElem errors, Element returnValue)
    {
        super.ruleSucceeded(rule, errors, returnValue);

        if (rule.equals("version") && _versionMismatch) 
        {
            if (_versionSyncDialog.upgradePressed())
            {
                setLoggedIn(false);
            } 
            else 
            {
                _conduit = null;
                
                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        public void run()
                        {
                            _connectButton.setEnabled(true);
                            _browseButton.setEnabled(true);
                            _servers.setEnabled(true);
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
            }
        }
    }

    /**
     * A failure of "SetCurrentUser" leaves the server controls disabled; a failure of any other
     * rule re-enables them.
     */
    public void ruleFailed(RuleException exception) 
    {
        super.ruleFailed(exception);
        
        if (!exception.getRule().equals("SetCurrentUser")) 
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        _connectButton.setEnabled(true);
                        _browseButton.setEnabled(true);
                        _servers.setEnabled(true);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        }

    /**
     * Runs on the worker thread started by onConnect. On success it stores the conduit and host
     * and returns at once, leaving the rest to the "version" rule callback. Every failure path
     * builds an error message and asks whether to try another server.
     */
    protected void connect(String host) 
    {
        host = host.trim();
        String errorMessage = null;
        
        // Make sure the user does not enter a blank name
        if (host.length() == 0) 
        {
            // Blank input gets the same text as an unresolvable host.
            errorMessage = new StringBuffer().append("\n").append(_labels.getString("UnknownHost")).toString();
        } 
        else 
        {
            try 
            {
                // Make the connection to the MarkVision service
                _conduit = new Conduit(host, _logging, _tracing, "SSLCoreService");
                // Set before the rule call so dispose can save this host once the connection has
                // been made.
                _connectedHostname = host;
                _conduit.callRule("version", new ListElem(), this);
                return;
            }
            catch (UnknownHostException unknownHostException) 
            {
                // We were unable to resolve the name of the server
                errorMessage = new StringBuffer().append("\n").append(_labels.getString("UnknownHost")).toString();
            }
            catch (ConnectException connectException) 
            {
                // We resolved the name, but could not connect to a
                // server running on the machine
                errorMessage = new StringBuffer().append("\n").append(_labels.getString("ConnectionRefused")).toString();
            }
            catch (Exception exception) 
            {
                // If we get here then an exception occurred that we didn't expect.
                // Get the message from the exception.  In some circumstances, the message
                // from is not as clear as possible.  Here we do some parsing to return
                // some user-friendly text.
                errorMessage = new StringBuffer().append("\n").append(parseErrorMessage(exception.getMessage(), "Maximum number of non-local sessions reached:")).toString();
            }
        }
        
        // If we got here, then an error has occurred.
        // Format a message that says we did not get a connection.        
        String connectErrorMessage = new StringBuffer().append(MessageFormat.format(_labels.getString("ErrorConnectingToX"), host)).append(errorMessage).toString();
        
        // Append the stuff telling the user that they could try another
        // Server.
        connectErrorMessage += new StringBuffer().append("\n").append(_labels.getString("AnotherHostConnectivityQuestion")).toString();
        
        // Ask whether to try another server.
        if (JOptionPane.showConfirmDialog(this, connectErrorMessage, _labels.getString("Error"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) 
        {    
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        _connectButton.setEnabled(true);
                        _browseButton.setEnabled(true);
                        
                        // Highlight the text area
                        _servers.selectAll();
                        
                        _servers.setEnabled(true);
                        _servers.requestFocus();
    
                        // Retrying clears auto-login, so the next attempt waits for the user
                        // instead of reconnecting to the failed host.
                        _autoLoginCheckbox.setSelected(false);
                        _autoLogin = false;
                        _fullHostname = null;
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    
                        if (!isVisible()) 
                        {
                            setVisible(true);
                        }
                    }
                });
        } 
        else 
        {
            // Declining the retry ends the login with setLoggedIn(false).
            setLoggedIn(false);
        }        
    }

    /**
     * Shuts the conduit down off the event thread, then restores the Connect state of the controls
     * on the event thread.
     */
    protected void disconnect() 
    {
        _conduit.shutDown();
        _conduit = null;

        SwingUtilities.invokeLater(
            new Runnable()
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
        
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
    }

    /**
     * Disables the server controls on the calling thread, then runs connect on a new thread so the
     * event thread is not blocked while the connection is made.
     */
    protected void onConnect(final String hostname) 
    {
        _connectButton.setEnabled(false);
        _browseButton.setEnabled(false);
        
        _servers.setEnabled(false);
        setCursor(CursorManager.ARROWHOURGLASS_CURSOR);
        
        new Thread(
            new Runnable()
            {
                public void run()
                {
                    connect(hostname);
                }
            }).start();
    }

    /**
     * Disables the account controls right away, then runs disconnect on a new thread.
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
        
        new Thread(
            new Runnable()
            {
                public void run()
                {
                    disconnect();
                }
            }).start();
    }

    /**
     * Opens the browse dialog and connects to the chosen server at once. Any exception, including
     * one from building the dialog, shows a browse error.
     */
    protected void onBrowse()
    {
        try
        {
            SlpDialog slpDialog = new SlpDialog(this);
            if (slpDialog.okPressed())
            {
                String server = slpDialog.getServer();
    
                int portNumber = server.indexOf(":");
                
                if (portNumber != -1 && !server.substring(portNumber).equals(":9188")) 
                {
                    // setText triggers the document listener, which clears _fullHostname, so the
                    // full server must be assigned after this call, not before.
                    _servers.setText(server);
                }
                else 
                {
                    _servers.setText(portNumber == -1 ? server : server.substring(0, portNumber));
                }                    
                
                // this assignment of _fullHostname is necessary for 'connecting' to
                // servers added by Browsing (eg. hostname:port)
                _fullHostname = server; 
                onConnect(server);
            }
        } 
        catch (Exception exception)
        {
            JOptionPane.showMessageDialog(this, _labels.getString("ErrorBrowsingForMarkVisionServers"), _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
