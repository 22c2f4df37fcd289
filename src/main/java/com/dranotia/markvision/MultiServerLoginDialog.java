/*
 * Shows a login window for choosing a server, connecting to it and logging in, and holds the
 * constructing thread until that exchange ends. The constructor builds the controls, asks the
 * local conduit for saved settings (answered through dataUpdate or dataRequestFailed), then waits
 * on _sync. Connecting runs on a worker thread and proceeds through the callbacks: the version
 * rule, then GetAccounts, then getUsers on the returned object. A login calls SetCurrentUser. A
 * finished login, an empty user list, an upgrade choice, Cancel or closing the window each notify
 * _sync, after which the window disposes itself and saves its location and last connected host.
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
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.LimitInputCharactersDocument;

import core.Element;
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
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog is its own listener for data, rule and method replies, so every asynchronous answer
 * from the local conduit and the server conduit lands in the callbacks below, dispatched by rule
 * or method name.
 */
class MultiServerLoginDialog extends JFrame implements DataListener, RuleListener, MethodListener
{
    JTextField _servers = new JTextField(20);
    /**
     * Kept in a field so dataUpdate can detach it while filling in the saved host; otherwise that
     * programmatic edit would clear _fullHostName and disable the account fields.
     */
    DocumentListener _serversListener;
    /**
     * Null while not connected; the Connect button's handler checks this to choose between
     * connecting and disconnecting.
     */
    Conduit _conduit = null;
    boolean _logging;
    boolean _tracing;
    LocalConduit _localConduit = LocalConduit.getInstance();
    /**
     * Monitor the constructor waits on; the paths that end the dialog (login done, no login
     * needed, upgrade chosen, Cancel, window closing) call notifyAll on it.
     */
    Object _sync = new Object();
    String _accountsObjectName;
    String _initialAccount;
    /**
     * Full server string as saved or picked by browsing, possibly with a ':' suffix that the text
     * field hides; set to null once the user edits the field so the typed text is used instead.
     */
    String _fullHostName = null;
    /**
     * Trimmed host that a conduit was last created for; used in error messages, returned by
     * getLoginParms and saved on dispose.
     */
    String _connectedHostname = null;

    JLabel _accountLabel;
    JTextField _account = new JTextField(20);
    JLabel _passwordLabel;
    JPasswordField _password = new JPasswordField(20);
    
    JButton _connectButton;
    JButton _browseButton;
    JButton _loginButton;
    JButton _cancelButton;
    
    /**
     * Read by the caller through loginSuccessful after the constructor returns; stays false after
     * Cancel, window close or an upgrade choice.
     */
    boolean _loginSuccessful = false;
    
    /**
     * Names of client components reported in the server's version reply; rebuilt on each version
     * reply.
     */
    Vector _clientPlugins = new Vector(10, 5);
    
    LabelResource _labels = LabelResourceManager.getLabelResource("Label");

    public void dataRequestFailed(GetDataException e)
    {
        // With no saved settings, the window is centered and shown; the Swing calls are posted to
        // the event thread rather than run on the callback's thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2,
                            (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
                _servers.requestFocus();
                setVisible(true);
            }
        });
    }

    /**
     * Restores the saved location and host. If either child is missing the catch centers the
     * window, so a saved location without a saved hostname is also replaced by the centered one,
     * and the host stays an empty string.
     */
    public void dataUpdate(Hashtable updateData)
    {
        MapElem settings = (MapElem)updateData.get("LocalSettings.MultiServerLoginDialog");
        Point loc;
        String hostname = new String();

        try
        {
            loc = (Point)settings.getChild("location").objectValue();
            hostname = ((StringElem)settings.getChild("hostname")).stringValue();
        }
        catch (NoSuchElementException e)
        {
            loc = new Point((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2,
                            (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
        }
        // Non-null even when nothing was saved, so a Connect click takes the _fullHostName branch
        // until the user edits the field.
        _fullHostName = hostname;
        
        final Point l = loc;

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setLocation(l);
                // The listener is detached around setText so this restore does not reset
                // _fullHostName to null and disable the account fields.
                _servers.getDocument().removeDocumentListener(_serversListener);
                // Shows only the part before the first colon: a saved 'host:8080' appears as
                // 'host' while _fullHostName keeps the full string for connecting.
                _servers.setText((_fullHostName.indexOf(":") == -1) ? _fullHostName : _fullHostName.substring(0, _fullHostName.indexOf(":")));
                _servers.getDocument().addDocumentListener(_serversListener);
                _servers.requestFocus();
                setVisible(true);

                // Recomputed here because setText above ran with the listener that normally keeps
                // this in step detached.
                _connectButton.setEnabled(_servers.getText().length() > 0);
            }
        });
    }

    /**
     * Saves window state before the frame goes away: the location only while visible, the host
     * only if a conduit was ever created, written through the local conduit with an adapter whose
     * reply is not examined.
     */
    public void dispose()
    {
        MapElem settings = new MapElem();

        if (isVisible())
        {
            settings.addChild("location", new ObjectElem(getLocation()));
        }
        if (_connectedHostname != null)
        {
            settings.addChild("hostname", new StringElem(_connectedHostname));
        }

        Hashtable data = new Hashtable(1);
        data.put("LocalSettings.MultiServerLoginDialog", settings);

        _localConduit.setData(data, new SetDataAdapter());

        super.dispose();
    }

    public void methodFailed(MethodException e)
    {
        JOptionPane.showMessageDialog(this,
                                      MessageFormat.format(_labels.getString("ErrorConnectingToX"), new Object[]{_connectedHostname}),
                                      _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
        // After a failed getUsers call the server controls reopen and the host text is selected
        // for retyping.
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

    public void methodSucceeded(String objectName, String methodName, ListElem params, Element methodData)
    {
        // Only getUsers replies matter here. A non-empty user list means the server needs a login,
        // so the account fields open and the Connect button becomes Disconnect; an empty list
        // counts as logged in at once and releases the waiting constructor.
        if (methodName.equals("getUsers"))
        {
            if (methodData.getNumChildren() > 0) // Login required
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        _connectButton.setText(_labels.getString("Disconnect"));
                        _connectButton.setEnabled(true);
                        _accountLabel.setEnabled(true);
                        _account.setEnabled(true);
                        _account.requestFocus();
                        _passwordLabel.setEnabled(true);
                        _password.setEnabled(true);
                        // Login starts enabled only if an account name is already present,
                        // matching the account field's listener.
                        _loginButton.setEnabled(_account.getText().length() > 0);
                        setCursor(Cursor.DEFAULT_CURSOR);
                    }
                });
            }
            else // No login required
            {
                _loginSuccessful = true;
                synchronized (_sync)
                {
                    _sync.notifyAll();
                }
            }
        }
    }

    public void ruleFailed(RuleException e)
    {
        // A failed SetCurrentUser only reports the bad credentials and leaves the session open for
        // another try; any other failed rule, such as version or GetAccounts, is reported as a
        // connection error and the server controls reopen.
        if (e.getRule().equals("SetCurrentUser"))
        {
            JOptionPane.showMessageDialog(this,
                                          MessageFormat.format(_labels.getString("ErrorLoggingInAsXInvalidAccountNameOrPassword"),
                                                               new Object[]{((Element)e.getParams()).getChild(0).stringValue()}),
                                          _labels.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            JOptionPane.showMessageDialog(this,
                                    MessageFormat.format(_labels.getString("ErrorConnectingToX"), 
                                                         new Object[]{_connectedHostname}),
                                    _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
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

    public void ruleSucceeded(String rule, ListElem params, Element result)
    {
        // Drives the connection steps by rule name: version checks compatibility and gathers
        // plugins, GetAccounts yields the object to ask for users, and SetCurrentUser finishes the
        // login.
        if (rule.equals("version"))
        {
            ConfigResource mvConfig = ConfigResourceManager.getConfigResource("MarkVision");
            String ourObjectModel;
            String ourGranite;
            String theirObjectModel;
            String theirGranite;
            
            if (result.hasChild("objectModel"))
            {
                theirObjectModel = result.getChild("objectModel").stringValue();
            }
            else
            {
                theirObjectModel = _labels.getString("Unknown");
            }

            ourObjectModel = mvConfig.getValue("ServerVersion.ObjectModel");

            MapElem pluginsElem = new MapElem();

            // Plugins are collected before the version check below, so _clientPlugins is filled
            // even when the versions do not match.
            if (result.hasChild("plugins"))
            {
                //build up a list of all the client components
                _clientPlugins.removeAllElements();
                Enumeration emenum = ((MapElem)result.getChild("plugins")).getChildren();
                while( emenum.hasMoreElements() )
                {
                    MapElem currElem = (MapElem)emenum.nextElement();

                    // Each plugin entry contributes the strings in its components.mvp_client list;
                    // an entry lacking either child is skipped by the empty catch.
                    try {
                        MapElem componentsElem     = (MapElem)currElem.getChild("components");

                        Enumeration compEnumer = ((ListElem)componentsElem.getChild("mvp_client")).getChildren();

                        while( compEnumer.hasMoreElements() )
                        {
                            String componentName = ((StringElem)compEnumer.nextElement()).stringValue();
                            _clientPlugins.add( componentName );
                        }
                    }
                    catch (NoSuchElementException e) {}
                }
            }
            
            // Only the first two dot-separated parts are compared: theirs '3.2.7' against ours
            // '3.2.1' matches on '3' and '2' and goes on to GetAccounts, while '3.1' against
            // '3.2', or a bare '3' with no second part, goes to the version dialog.
            java.util.StringTokenizer theirStringTok = new java.util.StringTokenizer( theirObjectModel, "." );
            java.util.StringTokenizer ourStringTok   = new java.util.StringTokenizer( ourObjectModel, "." );
            
            if (theirStringTok.nextToken().equals(ourStringTok.nextToken()) &&
                theirStringTok.hasMoreTokens() && theirStringTok.nextToken().equals(ourStringTok.nextToken()))
            {
                // Compatible, so ask for the accounts object; the reply returns to ruleSucceeded
                // as GetAccounts.
                _conduit.callRule("GetAccounts", new ListElem(), this);
            }
            else
            {
                if (result.hasChild("granite"))
                {
                    theirGranite = result.getChild("granite").stringValue();
                }
                else
                {
                    theirGranite = _labels.getString("Unknown");
                }
                ourGranite = mvConfig.getValue("ServerVersion.Granite");

                VersionSyncDialog versionSyncDialog = new VersionSyncDialog(_conduit,
                                                                            this,
                                                                            MessageFormat.format(_labels.getString("ErrorConnectingToX"), new Object[]{_connectedHostname}),
    
                                                                            MessageFormat.format(_labels.getString("WrongGraniteVersion"),
                                                                                                         new Object[]{ourGranite, theirGranite}),
                                                                            theirObjectModel, ourObjectModel);
                // Choosing upgrade ends the login with _loginSuccessful false and releases the
                // constructor; otherwise the conduit reference is dropped and the server controls
                // reopen for another host.
                if (versionSyncDialog.upgradePressed())
                {
                    _loginSuccessful = false;
                    synchronized (_sync)
                    {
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
        else if (rule.equals("GetAccounts"))
        {
            // The rule's result is the name of the object that getUsers is then called on; its
            // reply arrives in methodSucceeded.
            _accountsObjectName = result.stringValue();
            _conduit.callMethod(_accountsObjectName, "getUsers", new ListElem(), this);
        }
        else if (rule.equals("SetCurrentUser"))
        {
            // The flag is set before notifying so the caller reads true once the constructor
            // resumes.
            _loginSuccessful = true;
            synchronized (_sync)
            {
                _sync.notifyAll();
            }
        }
    }

    protected void connect(final String hostname)
    {
        // Runs on the worker thread started by onConnect. Creating the Conduit opens the
        // connection, and only then is the host recorded and the version rule sent; progress then
        // continues in the callbacks, so success returns without touching the UI.
        String hostnameTrim = hostname.trim();
        String extraMsg;
        
        // A blank or all-space host is reported as unknown without any attempt to connect.
        if (hostnameTrim.length() == 0)
        {
            extraMsg = "\n" + _labels.getString("UnknownHost");
        }
        else
        {
            try
            {
                _conduit = new Conduit(hostnameTrim, _logging, _tracing);
                _connectedHostname = hostnameTrim;
                _conduit.callRule("version", new ListElem(), this);
                return;
            }
            catch (UnknownHostException e)
            {
                extraMsg = "\n" + _labels.getString("UnknownHost");
            }
            catch (ConnectException e)
            {
                extraMsg = "\n" + _labels.getString("ConnectionRefused");
            } 
            catch (Exception e)
            {
                // Any other failure gets the generic message with no detail line.
                extraMsg = "";
            }
        }

        // Error path: report the host and reason, then reopen the server controls and select the
        // text for editing.
        JOptionPane.showMessageDialog(this,
                                      MessageFormat.format(_labels.getString("ErrorConnectingToX"), new Object[]{hostnameTrim}) + extraMsg,
                                      _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _connectButton.setEnabled(true);
                _browseButton.setEnabled(true);
                _servers.selectAll();
                _servers.setEnabled(true);
                _servers.requestFocus();
                setCursor(Cursor.DEFAULT_CURSOR);
            }
        });
    }

    protected void disconnect()
    {
        // Shuts the conduit down and clears it so the next Connect click connects again; runs on
        // the worker thread from onDisconnect, with the widget changes posted to the event thread.
        _conduit.shutDown();
        _conduit = null;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _connectButton.setText(_labels.getString("Connect"));
                _connectButton.setEnabled(true);
                _browseButton.setEnabled(true);
                _servers.setEnabled(true);
                _servers.requestFocus();
                setCursor(Cursor.DEFAULT_CURSOR);
            }
        });
    }
     
    protected void onConnect(final String hostname)
    {
        // Server controls are disabled and a busy cursor shown before connecting on a new thread,
        // so the event thread stays free and a second Connect cannot start while this one runs.
        _connectButton.setEnabled(false);
        _browseButton.setEnabled(false);
        _servers.setEnabled(false);
        setCursor(CursorManager.ARROWHOURGLASS_CURSOR);
        new Thread(new Runnable()
        {
            public void run()
            {
               connect(hostname);
            }
        }).start();
    }
    
    protected void onDisconnect()
    {
        // Locks the account area and Connect button while the shutdown runs off the event thread;
        // disconnect reopens the server controls, but the account fields stay disabled until the
        // next getUsers reply.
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
        // Current conduit, or null when none is connected.
        return _conduit;
    }

    protected Vector getLoginParms()
    {
        // Callers read by position: host, account, password, then tracing before logging, the
        // reverse of the constructor's argument order.
        Vector retval = new Vector(5, 1);

        retval.add(_connectedHostname);
        retval.add(_account.getText());
        retval.add(_password.getText());
        retval.add(new Boolean(_tracing));
        retval.add(new Boolean(_logging));

        return retval;
    }

    protected Vector getClientPlugins()
    {
        // Returns the field itself, so a later version reply changes what callers see.
        return _clientPlugins;
    }

    protected void login(String account, String password)
    {
        // Credentials go as a two-element list, account then password; the outcome arrives in
        // ruleSucceeded or ruleFailed under SetCurrentUser.
        _conduit.callRule("SetCurrentUser", new ListElem().add(account).add(password), this);
    }

    protected boolean loginSuccessful()
    {
        return _loginSuccessful;
    }

    protected void onBrowse()
    {
        try
        {
            // Lets the user pick a server from a discovery dialog and connects to it straight
            // away.
            SlpDialog slpDialog = new SlpDialog(this);
            if (slpDialog.okPressed())
            {
                String server = slpDialog.getServer();
                _servers.setText((server.indexOf(":") == -1) ? server : server.substring(0, server.indexOf(":")));
                // Assigned after setText because the field's listener clears _fullHostName during
                // that edit; reversing the two lines would lose the ':' suffix.
                _fullHostName = server;
                onConnect(server);
            }
        }
        catch (Exception ex)
        {
            // Any exception while browsing only produces this message; nothing is connected.
            JOptionPane.showMessageDialog(this, _labels.getString("ErrorBrowsingForMarkVisionServers"), _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    protected MultiServerLoginDialog(boolean logging, boolean tracing)
    {
        // Builds the window, requests saved settings and then blocks the calling thread on _sync
        // until the dialog ends, so it must not be called on the event thread, where the button
        // handlers that end the wait run.
        super();
        _logging = logging;
        _tracing = tracing;

        setTitle(_labels.getString("Login"));

        // Swaps in a root pane that ignores default-button requests, leaving Enter to the key
        // binding registered below.
        setRootPane(new NoDefaultButtonRootPane(this));
        
        try
        {
            setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
        }
        catch (IOException e)
        {
            System.err.println("Error loading MultiServerLoginDialog image: " + e.getMessage());
        }
        
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

        // Splash panel
        try
        {
            // If the splash image cannot be loaded, the panel is simply left out.
            JPanel splashPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
            splashPanel.add(new JLabel(new ImageIcon(ImageLoader.getImage("/graphics/splash.gif"))));
            contentPane.add(splashPanel);
        }
        catch (IOException e)
        {
        }
          
        // Select a markvision server panel
        JPanel serversPanel = new JPanel(new GridBagLayout());
        serversPanel.setBackground(Color.white);
        serversPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
        GridBagConstraints serversConstrs = new GridBagConstraints();
        serversConstrs.anchor = GridBagConstraints.WEST;
        serversConstrs.insets = new Insets(0, 0, 0, 5);

        serversConstrs.gridwidth = 3;
        serversConstrs.gridx = 0;
        serversConstrs.gridy = 0;
        serversConstrs.weightx = 1.0;
        serversConstrs.weighty = 0.0;
        serversPanel.add(new JLabel(_labels.getString("SelectMarkVisionServer") + ":") , serversConstrs);

        serversConstrs.fill = GridBagConstraints.HORIZONTAL;

        serversConstrs.gridwidth = 1;
        serversConstrs.gridx = 0;
        serversConstrs.gridy = 1;
        serversConstrs.weightx = 1.0;
        serversConstrs.weighty = 1.0;
        LimitInputCharactersDocument limitedServers = new LimitInputCharactersDocument(255);
        // The new document is installed before the host listener is added further down, so that
        // listener sits on the document actually in use.
        _servers.setDocument(limitedServers);
        serversPanel.add(_servers, serversConstrs);

        _connectButton = new JButton(_labels.getString("Connect"));
        // Starts disabled because the field is still empty; dataUpdate recomputes it after filling
        // in a saved host.
        _connectButton.setEnabled(_servers.getText().length() > 0);
        _connectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A live conduit means the click disconnects; otherwise a host saved or picked by
                // browsing wins over the field text, so its ':' suffix is kept.
                if (_conduit != null)
                {
                    onDisconnect();
                }
                else if (_fullHostName != null)
                {
                    onConnect(_fullHostName);
                }
                else
                {
                    onConnect(_servers.getText());
                }
            }
        });

        // Any edit to the host invalidates the current choice: the account fields lock and
        // _fullHostName is cleared so the typed text is used for the next connect.
        _serversListener = new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e)
            {
                _connectButton.setEnabled(_servers.getText().length() > 0);
                _accountLabel.setEnabled(false);
                _account.setEnabled(false);
                _passwordLabel.setEnabled(false);
                _password.setEnabled(false);
                _loginButton.setEnabled(false);
                _fullHostName = null;
            }  
        };
        _servers.getDocument().addDocumentListener(_serversListener);
      
        serversConstrs.fill = GridBagConstraints.NONE;
        serversConstrs.gridx = 1;
        serversConstrs.weightx = 0.0;
        serversPanel.add(_connectButton, serversConstrs);

        _browseButton = new JButton(_labels.getString("Browse..."));
        _browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onBrowse();
            }
        });
        serversConstrs.fill = GridBagConstraints.NONE;
        serversConstrs.gridx = 2;
        serversConstrs.weightx = 0.0;
        serversPanel.add(_browseButton, serversConstrs);

        contentPane.add(serversPanel);

        // Separator line between server select and account panels
        JComponent whiteSpaceComp = new JPanel();
        whiteSpaceComp.setBackground(Color.white);
        whiteSpaceComp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10),
                                                                    BorderFactory.createLineBorder(Color.black)));
        // One pixel tall in preferred size; its line border draws the divider between the two
        // panels.
        whiteSpaceComp.setPreferredSize(new Dimension(whiteSpaceComp.getWidth(), 1));
        contentPane.add(whiteSpaceComp);

        // Account panel
        JPanel accountPanel = new JPanel();
        accountPanel.setBackground(Color.white);
        accountPanel.setLayout(new GridBagLayout());
        accountPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

        GridBagConstraints accountConstrs = new GridBagConstraints();
        accountConstrs.anchor = GridBagConstraints.NORTHWEST;
        accountConstrs.fill = GridBagConstraints.HORIZONTAL;
        accountConstrs.insets = new Insets(0, 0, 5, 5);
        accountConstrs.weightx = 0.0;
        accountConstrs.weighty = 0.0;
        
        accountConstrs.gridx = 0;
        accountConstrs.gridy = 0;
        _accountLabel = new JLabel(_labels.getString("Account"));
        // Account controls start disabled and open only when getUsers reports that a login is
        // needed.
        _accountLabel.setEnabled(false);
        accountPanel.add(_accountLabel, accountConstrs);
        
        accountConstrs.weightx = 1.0;
        accountConstrs.gridx = 1;
        _account.setEnabled(false);
        _account.setText(_initialAccount);
        accountPanel.add(_account, accountConstrs);

        accountConstrs.weightx = 0.0;
        accountConstrs.weighty = 1.0;
        accountConstrs.gridx = 0;
        accountConstrs.gridy = 1;
        _passwordLabel = new JLabel(_labels.getString("Password"));
        _passwordLabel.setEnabled(false);
        accountPanel.add(_passwordLabel, accountConstrs);
        accountConstrs.weightx = 1.0;
        accountConstrs.gridx = 1;
        _password.setEnabled(false);
        accountPanel.add(_password, accountConstrs);

        contentPane.add(accountPanel);

        // Login, Cancel button panel
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        GridBagConstraints buttonsConstrs = new GridBagConstraints();
        buttonsConstrs.anchor = GridBagConstraints.SOUTHEAST;
        buttonsConstrs.fill = GridBagConstraints.NONE;
        buttonsConstrs.insets = new Insets(0, 5, 0, 0);
        
        _loginButton = new JButton(_labels.getString("Login"));
        _loginButton.setEnabled(_account.getText().length() > 0);
        _loginButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The password is read with getPassword and turned into a String for the rule
                // call.
                login(_account.getText(), new String(_password.getPassword()));
                _account.requestFocus();
            }
        });
        
        // Keeps Login enabled only while an account name is present; the password may be empty.
        _account.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }
            
            public void removeUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }
            
            public void changedUpdate(DocumentEvent e)
            {
                _loginButton.setEnabled(_account.getText().length() > 0);
            }  
        });
        
        buttonsConstrs.weightx = 1.0;
        buttonsConstrs.gridx = 0;
        buttonsConstrs.gridy = 0;
        buttonsPanel.add(_loginButton, buttonsConstrs);

        _cancelButton = new JButton(_labels.getString("Cancel"));
        _cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel releases the constructor without setting _loginSuccessful, so the caller
                // sees a failed login.
                synchronized (_sync)
                {
                    _sync.notifyAll();
                }
            }
        });
        buttonsConstrs.weightx = 0.0;
        buttonsConstrs.gridx = 1;
        buttonsPanel.add(_cancelButton, buttonsConstrs);
        
        contentPane.add(buttonsPanel);

        // Enter anywhere in the window clicks Login when it is enabled, otherwise Connect; with
        // neither enabled it does nothing.
        contentPane.registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (_loginButton.isEnabled())
                {
                    _loginButton.doClick();
                }
                else if (_connectButton.isEnabled())
                {
                    _connectButton.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


        // The close box neither hides nor disposes the frame; WindowCloseNotifier ends the wait,
        // and the dispose posted below closes the window.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseNotifier(this));
        
        setResizable(false);
        pack();
        
        Vector keys = new Vector(1, 1);
        keys.addElement("LocalSettings.MultiServerLoginDialog");
        // The reply arrives in dataUpdate or dataRequestFailed, and those callbacks position and
        // show the window.
        _localConduit.getData(keys, this);

        synchronized (_sync)
        {
            try
            {
                // Blocks until a notifyAll on _sync; an interrupt also ends the wait and is
                // otherwise ignored.
                _sync.wait();
            }
            catch (InterruptedException e)
            {
            }
            // Disposal is posted to the event thread; dispose also saves the location and host.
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
