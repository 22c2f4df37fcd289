/*
 * Runs a blocking login handshake with one server and keeps the results for the caller to read
 * once the constructor returns. The constructor opens a Conduit, calls the "version" rule, then
 * waits on _sync until some callback or button sets _done. The callbacks run in a chain: a version
 * check, then the GetAccounts rule, then getUsers on the returned object, which either builds an
 * account/password form or succeeds at once. Each failure path shows an error dialog and ends the
 * wait with _loginSuccessful false, except a failed SetCurrentUser, which leaves the form open for
 * another try.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Receives every callback for the calls it makes through _conduit, because each call passes this
 * as the listener.
 */
class SingleServerLoginDialog extends JFrame implements RuleListener, MethodListener
{
   
   /**
    * Created in the constructor, and every rule and method call in this class goes through it;
    * callers can also get it from getConduit after a successful login.
    */
   Conduit       _conduit;
   /**
    * Monitor for _done: every writer sets _done and calls notifyAll while holding it, so the
    * constructor's wait loop sees each change.
    */
   Object        _sync      = new Object(); 
   String        _hostname;
   /**
    * Object name returned by the GetAccounts rule, used as the target of the getUsers method call.
    */
   String        _accountsObjectName;
   JTextField    _account   = new JTextField(20);
   JPasswordField _password = new JPasswordField(20);
   JButton       _loginButton;
   /**
    * Set true on only two paths: getUsers returns no users, or a rule other than version or
    * GetAccounts succeeds.
    */
   boolean       _loginSuccessful = false;
   /**
    * Once true, the constructor stops waiting and disposes the frame.
    */
   boolean       _done      = false;
   boolean       _tracing   = false;
   boolean       _logging   = false;
   /**
    * Client plugin names from the version response, with initial capacity 10 that grows by 5.
    */
   Vector        _clientPlugins = new Vector(10, 5);
   LabelResource _labels    = LabelResourceManager.getLabelResource("Label");
   
   
   /**
    * Any failed method call, and getUsers is the only one issued here, is reported as a connection
    * error to _hostname and ends the wait as a failure.
    */
   public void methodFailed(MethodException me)
   {
      try
      {
         setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
      }
      catch (IOException e)
      {
         System.err.println("Error loading SingleServerLoginDialog image: " + e.getMessage());
      }
      
      // The host name is the single format argument for the localized message.
      JOptionPane.showMessageDialog(this, 
                                    MessageFormat.format(_labels.getString("ErrorConnectingToX"), (Object[])new String[] { _hostname }), 
                                    _labels.getString("Error"), 
                                    JOptionPane.ERROR_MESSAGE);

      _loginSuccessful = false;

      synchronized(_sync)
      {
         _done = true;
         _sync.notifyAll();
      }
   }

   /**
    * Only getUsers results are handled; a success for any other method is ignored and does not end
    * the wait.
    */
   public void methodSucceeded(String object, String method, ListElem returns, Element response)
   {
      if (method.equals("getUsers"))
      {
         // A non-empty user list means credentials are needed, so the form is built; an empty list
         // skips the form and counts as a successful login.
         if (response.getNumChildren() > 0)
         {
            setTitle(_labels.getString("Login"));
            
            JPanel myPane = (JPanel)getContentPane();

            try
            {
               setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
            }
            catch (IOException e)
            {
               System.err.println("Error loading SingleServerLoginDialog image: " + e.getMessage());
            }
            
            // Stacks the banner, the field grid and the button row from top to bottom.
            myPane.setLayout(new BoxLayout(myPane, BoxLayout.Y_AXIS));
            myPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
   
            
            // If the splash image cannot be loaded, the IOException is dropped and the form is
            // built without the banner.
            try
            {
               JPanel box = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
   
               box.add(new JLabel(new ImageIcon(ImageLoader.getImage("/graphics/splash.gif"))));
               myPane.add(box);
            }
            catch (IOException e)
            {
   
            }
   
            JPanel m = new JPanel();
            m.setBackground(Color.white);
            m.setLayout(new GridBagLayout());
            m.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
   
            GridBagConstraints constraints = new GridBagConstraints();
   
            constraints.anchor  = GridBagConstraints.NORTHWEST;
            constraints.fill    = GridBagConstraints.HORIZONTAL;
            constraints.insets  = new Insets(0, 0, 5, 5);
            // Labels sit in column 0 with weightx 0, and fields sit in column 1 with weightx 1, so
            // any extra width goes to the text fields.
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.gridx   = 0;
            constraints.gridy   = 0;
   
            m.add(new JLabel(_labels.getString("Account")), constraints);
   
            constraints.weightx = 1;
            constraints.gridx   = 1;
   
            m.add(_account, constraints);
   
            constraints.weightx = 0;
            // Setting weighty 1 on the second row gives it any extra height, which keeps the rows
            // pinned to the top through the NORTHWEST anchor.
            constraints.weighty = 1;
            constraints.gridx   = 0;
            constraints.gridy   = 1;
   
            m.add(new JLabel(_labels.getString("Password")), constraints);
   
            constraints.weightx = 1;
            constraints.gridx   = 1;
   
            m.add(_password, constraints);
            myPane.add(m);
   
            JPanel b = new JPanel(new GridBagLayout());
   
            b.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            
            constraints = new GridBagConstraints();
   
            constraints.anchor = GridBagConstraints.SOUTHEAST;
            constraints.fill   = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 5, 0, 0);
   
            _loginButton = new JButton(_labels.getString("Login"));
            // Starts disabled, and the document listener below turns it on only while the account
            // field holds text.
            _loginButton.setEnabled(false);
            _loginButton.addActionListener(new ActionListener() 
            {
               public void actionPerformed(ActionEvent e) { onLogin(); }
            });
   
            Document document = _account.getDocument(); 
   
            document.addDocumentListener(new DocumentListener() 
            {
               // Insert and remove both reuse changedUpdate, so every edit re-checks the field:
               // typing "a" enables the button, and deleting it disables it again.
               public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
               public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
               public void changedUpdate(DocumentEvent e)
               {
                  _loginButton.setEnabled(_account.getText().length() > 0);
               }
            });
            
            // Enter, fired on key release anywhere in the content pane, clicks Login only while
            // the button is enabled, so Enter with an empty account does nothing.
            myPane.registerKeyboardAction(new ActionListener() 
            {
               public void actionPerformed(ActionEvent e)
               {
                  if (_loginButton.isEnabled())
                  {
                     _loginButton.doClick();
                  }
               }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
   
   
            constraints.weightx = 1;
            constraints.gridx   = 0;
            constraints.gridy   = 0;
   
            b.add(_loginButton, constraints);
   
            JButton cancel = new JButton(_labels.getString("Cancel"));
   
            // Ends the wait without touching _loginSuccessful, which is still false on this path.
            cancel.addActionListener(new ActionListener() 
            { 
               public void actionPerformed(ActionEvent evt)
               {
                  synchronized(_sync) { _done = true; _sync.notifyAll(); }
               }
            });
   
            constraints.weightx = 0;
            constraints.gridx   = 1;
   
            b.add(cancel, constraints);
   
            myPane.add(b);
   
            // The window close button only signals _done through the listener below; the frame is
            // actually removed by the dispose the constructor queues after its wait.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
   
            addWindowListener(new WindowAdapter()
            {
               public void windowClosing(WindowEvent e)
               {
                  synchronized(_sync) { _done = true; _sync.notifyAll(); }
               }
            });
   
            setResizable(false);
            pack();
            
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  // Centers the packed frame; for example, a 1920-pixel-wide screen and a
                  // 400-pixel-wide frame give x = 760.
                  setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
                  _account.requestFocus();
                  setVisible(true);
               }
            });
         }
         else
         {
            // No users exist, so the login counts as successful without showing any form.
            _loginSuccessful = true;

            synchronized(_sync)
            {
               _done = true;
               _sync.notifyAll();
            }
         }
      }
   }

   /**
    * A failed SetCurrentUser only shows a message and leaves _done false, so the form stays open
    * for a retry; any other failed rule ends the handshake.
    */
   public void ruleFailed(RuleException re)
   {
      if (re.getRule().equals("SetCurrentUser")) 
      {
         JOptionPane.showMessageDialog(this, 
                                       MessageFormat.format(_labels.getString("ErrorLoggingInAsXInvalidAccountNameOrPassword"), 
                                       (Object[])new String[] { ((Element)re.getParams()).getChild(0).stringValue() }), 
                                       _labels.getString("Error"), 
                                       JOptionPane.ERROR_MESSAGE);
      }
      else
      {
         // Failures of version or GetAccounts are reported as a connection error to _hostname, and
         // the wait ends as a failure.
         try
         {
            setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
         }
         catch (IOException ioe)
         {
            System.err.println("Error loading SingleServerLoginDialog image: " + ioe.getMessage());
         }
         
         JOptionPane.showMessageDialog(this, 
                                       MessageFormat.format(_labels.getString("ErrorConnectingToX"), (Object[])new String[] { _hostname }), 
                                       _labels.getString("Error"), 
                                       JOptionPane.ERROR_MESSAGE);

         _loginSuccessful = false;

         synchronized(_sync)
         {
            _done = true;
            _sync.notifyAll();
         }
      }
   }

   /**
    * Handles the three stages: version checks compatibility, GetAccounts leads to getUsers, and
    * any other rule, which in this code is SetCurrentUser from onLogin, completes the login.
    */
   public void ruleSucceeded(String rule, ListElem params, Element response)
   {
      if (rule.equals("version"))
      {
         // Despite its name, this holds configuration, which supplies the required object model
         // version and Granite version.
         ConfigResource labels   = ConfigResourceManager.getConfigResource("MarkVision");
         // A response without objectModel is compared using the localized "Unknown" text.
         String         model    = response.hasChild("objectModel") ? response.getChild("objectModel").stringValue() : _labels.getString("Unknown");
         String         required = labels.getValue("ServerVersion.ObjectModel");
         
         MapElem plugins = new MapElem();
         // The plugin list is cleared and refilled only when the response carries plugins; each
         // plugin adds the strings found under components then mvp_client.
         if(response.hasChild("plugins")) {
            _clientPlugins.removeAllElements();
            plugins = (MapElem) response.getChild("plugins");
            Enumeration e = plugins.getChildren();
            while(e.hasMoreElements()) {
               MapElem thisPlugin = (MapElem) e.nextElement();
               try {
                  MapElem componentMap = (MapElem) thisPlugin.getChild("components");
                  ListElem componentList = (ListElem) componentMap.getChild("mvp_client");
                  Enumeration components = componentList.getChildren();
                  while(components.hasMoreElements()) {
                     _clientPlugins.add(((StringElem) components.nextElement()).stringValue());
                  }
               } catch(NoSuchElementException nse) {
                  ;
               }
            }
         }
         
         StringTokenizer st1 = new StringTokenizer(model, ".");
         StringTokenizer st2 = new StringTokenizer(required, ".");
         
         // Only the first two dot-separated parts must match: model "3.2.7" against required
         // "3.2.0" passes, "3.1" fails, and "3" fails because it has no second part.
         if (!st1.nextToken().equals(st2.nextToken()) ||
             !st1.hasMoreTokens() ||
             !st1.nextToken().equals(st2.nextToken()))
         {
            // The server's Granite version, or "Unknown", and the configured Granite version are
            // passed to VersionSyncDialog with both object model versions.
            String granite      = response.hasChild("granite") ? response.getChild("granite").stringValue() : _labels.getString("Unknown");
            String requiredVers = labels.getValue("ServerVersion.Granite");
            
            try
            {
               setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
            }
            catch (IOException ioe)
            {
               System.err.println("Error loading SingleServerLoginDialog image: " + ioe.getMessage());
            }
            
            new VersionSyncDialog(_conduit, this, 
                                  MessageFormat.format(_labels.getString("ErrorConnectingToX"), (Object[])new String[] { _hostname }),
                                  MessageFormat.format(_labels.getString("WrongGraniteVersion"), (Object[])new String[] { requiredVers, granite }),
                                  model, required);
            // A version mismatch ends the handshake as a failure after the sync dialog is created.
            _loginSuccessful = false;

            synchronized(_sync)
            {
               _done = true;
               _sync.notifyAll();
            }
         }
         else
         {
            //versions match, get the accounts
            _conduit.callRule("GetAccounts", new ListElem(), this);
         }
      }
      else if (rule.equals("GetAccounts"))
      {
         // The string value of the response names the accounts object that is queried next.
         _accountsObjectName = response.stringValue();
         _conduit.callMethod(_accountsObjectName, "getUsers", new ListElem(), this);
      }
      else
      {
         // Reaching this branch after SetCurrentUser means the credentials were accepted.
         _loginSuccessful = true;

         synchronized(_sync)
         {
            _done = true;
            _sync.notifyAll();
         }
      }
   }


   /**
    * Ends the wait and explicitly marks the login as failed.
    */
   protected void onCancel()
   {
      _loginSuccessful = false;

      synchronized(_sync)
      {
         _done = true;
         _sync.notifyAll();
      }
   }


   protected Conduit getConduit()
   {
      return _conduit;
   }

   /**
    * Returns five entries in a fixed order, so callers read them by position: host, account,
    * password, tracing flag, logging flag.
    */
   protected Vector getLoginParms()
   {
      Vector retp = new Vector(5, 1);

      retp.add(_hostname);
      retp.add(_account.getText());
      retp.add(_password.getText());
      retp.add(new Boolean(_tracing));
      retp.add(new Boolean(_logging));
      return retp;
   }

   protected Vector getClientPlugins() {
      // Returns the live field rather than a copy, and it is refilled whenever a version response
      // contains plugins.
      return _clientPlugins;
   }
   
   protected void onLogin()
   {
      // Sends the account, then the password, as the rule's parameters; the result arrives in
      // ruleSucceeded or ruleFailed.
      _conduit.callRule("SetCurrentUser", (new ListElem()).add(_account.getText()).add(new String(_password.getPassword())), this);
   }


   protected boolean loginSuccessful()
   {
      return _loginSuccessful;
   }


   /**
    * Blocks the calling thread until the handshake ends. If it were called on the event dispatch
    * thread, the queued task that shows the form could not run while the wait holds that thread.
    */
   protected SingleServerLoginDialog(String hostname, boolean logging, boolean tracing)
   {
      String msg = null;

      _hostname = hostname;
      _logging  = logging;
      _tracing  = tracing;

      try
      {
         // Connection problems thrown while building the Conduit or sending the first rule are
         // caught below and turned into message suffixes.
         _conduit = new Conduit(_hostname, logging, tracing);
         _conduit.callRule("version", new ListElem(), this);
         
         synchronized(_sync)
         {
            try
            {
               // The constructor thread blocks here until a callback or a Cancel/close handler
               // calls notifyAll; _done records that notify, so one sent before this wait starts
               // still ends it.
               while (!_done)
               {
                  _sync.wait();
               }
            }
            catch (InterruptedException ignore)
            {
            }
            
            // Disposal is queued on the event dispatch thread, and it happens whichever way the
            // wait ended.
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  dispose();
               }
            });
         }
         
         // Returning here skips the connection-error dialog below.
         return;
      }
      catch (UnknownHostException e)
      {
         // The detail goes on a new line after the generic connection error message.
         msg = "\n" + _labels.getString("UnknownHost");
      }
      catch (ConnectException e)
      {
         msg = "\n" + _labels.getString("ConnectionRefused");
      }
      catch (Exception e)
      {
         // Any other exception adds no detail to the message.
         msg = "";
      }

      try
      {
         setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
      }
      catch (IOException e)
      {
         System.err.println("Error loading SingleServerLoginDialog image: " + e.getMessage());
      }
      
      // The frame is never made visible on this path but still serves as the dialog's parent, and
      // _loginSuccessful stays false.
      JOptionPane.showMessageDialog(this, 
                                    MessageFormat.format(_labels.getString("ErrorConnectingToX"), (Object[])new String[] { _hostname }) + msg, 
                                    _labels.getString("Error"), 
                                    JOptionPane.ERROR_MESSAGE);
   }
}
