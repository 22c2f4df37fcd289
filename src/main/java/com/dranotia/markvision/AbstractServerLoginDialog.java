/*
 * Base for a Swing login window that signs in to a server over a Conduit. A subclass builds the
 * window by calling initializeGui, createAccountPasswordPanel and createButtonPanel, in that
 * order, and sets _conduit and _connectedHostname. Pressing Login calls onLogin, which sends the
 * SetCurrentUser rule, and the server's replies come back through the rule and method callbacks. A
 * version reply either continues with GetAccounts and the plugin list or opens a
 * VersionSyncDialog. Success, Cancel and closing the window never close the window; each only
 * calls notifyAll on _sync, and isLoggedIn tells a woken thread which case happened.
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
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AbstractServerLoginDialog extends JFrame implements MethodListener, RuleListener {
  /**
   * parseErrorMessage compares against this same text written out as a literal, so the two must be
   * changed together.
   */
  static final String EXCEED_MAX_CLIENT_COUNT_ERROR = "Maximum number of non-local sessions reached:";
  static final String EXCEED_MAX_CLIENT_COUNT_ERROR_KEY = "ExceedMaxClientCount";
  /**
   * Object name returned by the GetAccounts rule; getUsers is then called on that object.
   */
  private String _accountsObjectName;
  private MVPButton _cancelButton = new MVPButton("Cancel", 2);
  /**
   * Names of mvp_client components collected by getPlugins from the version reply;
   * getClientPlugins returns this same list object.
   */
  private List _clientPlugins = new LinkedList();
  /**
   * Changed only through setLoggedIn; it stays false when the waiter is woken by Cancel or by
   * closing the window.
   */
  private boolean _loggedIn;

  MVPLabel _accountLabel;
  JTextField _account = new JTextField(20);
  MVPLabel _passwordLabel;
  JPasswordField _password = new JPasswordField(20);
  MVPButton _loginButton = new MVPButton("Login");
  boolean _autoLogin;
  Conduit _conduit;
  String _connectedHostname;
  LabelResource _labels = LabelResourceManager.getLabelResource("Label");
  /**
   * Monitor that a successful login, Cancel and window closing all notify; a thread waiting on it
   * learns which case happened from isLoggedIn.
   */
  Object _sync = new Object();
  boolean _logging;
  boolean _tracing;
  boolean _versionMismatch;
  VersionSyncDialog _versionSyncDialog;

  /**
   * A failed method call, such as getUsers, is reported as a connection error naming the host; the
   * Login button and cursor are left as they are.
   */
  public void methodFailed(MethodException exception) {
    displayErrorMessage(
        "ErrorConnectingToX",
        new Object[]{this._connectedHostname});
  }

  /**
   * Successful method results, including the getUsers reply, are ignored.
   */
  public void methodSucceeded(String objectName, String methodName, ListElem params, Element result) {
  }

  public void ruleFailed(RuleException exception) {
    // Child 0 of the rule parameters is the account name, because onLogin adds the account before
    // the password.
    if (exception.getRule().equals("SetCurrentUser")) {
      displayErrorMessage(
          "ErrorLoggingInAsXInvalidAccountNameOrPassword",
          new Object[]{((Element) exception.getParams()).getChild(0).stringValue()});

      // The error dialog is modal, so this runs after it is dismissed; it clears the password and
      // undoes the wait cursor and disabled button set by the Login action.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          AbstractServerLoginDialog.this._password.setText(null);
          AbstractServerLoginDialog.this._loginButton.setEnabled(true);
          AbstractServerLoginDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      });
    } else {
      displayErrorMessage(
          "ErrorConnectingToX",
          new Object[]{this._connectedHostname});
    }
  }

  public void ruleSucceeded(String rule, ListElem params, Element result) {
    if (rule.equals("version")) {
      ConfigResource configResource = ConfigResourceManager.getConfigResource("MarkVision");

      String serverObjectModel = result.hasChild("objectModel") ? result.getChild("objectModel").stringValue() :
          this._labels.getString("Unknown");
      String clientObjectModel = configResource.getValue("ServerVersion.ObjectModel");

      // Server and client object models must agree on the first two version components
      StringTokenizer serverTokens = new StringTokenizer(serverObjectModel, ".");
      StringTokenizer clientTokens = new StringTokenizer(clientObjectModel, ".");
      // Example: a server value of 3.1.4 and a client value of 3.1.0 match; 3.2 against 3.1 does
      // not, and neither does a one-part server value such as 3.
      if ((serverTokens.nextToken().equals(clientTokens.nextToken())) &&
          (((serverTokens.hasMoreTokens()) && (serverTokens.nextToken().equals(
              clientTokens.nextToken()))))) {
        this._versionMismatch = false;

        // The login flow continues only on a match: the GetAccounts reply leads to a getUsers
        // call.
        this._conduit.callRule("GetAccounts", new ListElem(), this);

        getPlugins(result);
      } else {
        this._versionMismatch = true;

        String serverGranite = result.hasChild("granite") ? result.getChild("granite").stringValue() :
            this._labels.getString("Unknown");
        String clientGranite = configResource.getValue("ServerVersion.Granite");

        // The dialog receives the conduit, this window, the formatted title and text, and both
        // object model strings.
        this._versionSyncDialog = new VersionSyncDialog(
            this._conduit,
            this,
            MessageFormat.format(this._labels.getString("ErrorConnectingToX"), this._connectedHostname),
            MessageFormat.format(this._labels.getString("WrongGraniteVersion"), clientGranite, serverGranite),
            serverObjectModel,
            clientObjectModel);
      }
    } else if (rule.equals("GetAccounts")) {
      this._accountsObjectName = result.stringValue();

      this._conduit.callMethod(this._accountsObjectName, "getUsers", new ListElem(), this);
    } else if (rule.equals("SetCurrentUser")) {
      String days = "";

      // A true state means the login was accepted; an optional message then carries a password
      // expiry notice.
      if (result.getChild("state").booleanValue()) {
        if (result.hasChild("message")) {
          String message = result.getChild("message").stringValue();

          // Cut the day count out of the server's password expiry message
          days = message.substring(41, message.length() - 6).trim();

          // Message type 2 is JOptionPane.WARNING_MESSAGE.
          JOptionPane.showMessageDialog(
              this,
              MessageFormat.format(
                  this._labels.getString("ChangePasswordCurrentPasswordWillExpireInXDay(s)"),
                  (Object[]) new String[]{
                      days}),
              this._labels.getString("Warning"),
              2);
        }

        // Runs only after the modal warning is dismissed, and wakes the thread waiting on _sync.
        setLoggedIn(true);
      } else {
        String message = result.getChild("message").stringValue();
        // For these three keys, the second format argument is the label for the key without its
        // first six characters; for example, VerifyLDAPAuthenticationParams gives
        // LDAPAuthenticationParams. Message type 0 is ERROR_MESSAGE.
        if ((message.equals("VerifyLDAPAuthenticationParams")) || (message.equals("VerifyLDAPAuthenticationServer")) ||
            (message.equals("VerifyKerberosAuthentication"))) {
          JOptionPane.showMessageDialog(
              this,
              MessageFormat.format(new StringBuffer().append(this._labels.getString("XOrWrongYParametersHaveBeenSet")).append(
                  this._labels.getString("ContactMVPAdministrator")).toString(), (Object[]) new String[]{
                  this._labels.getString(message),
                  this._labels.getString(message.substring(6))}),
              this._labels.getString("Error"),
              0);
        } else {
          // Any other server message is itself used as a label key.
          JOptionPane.showMessageDialog(
              this,
              this._labels.getString(message),
              this._labels.getString("Error"),
              0);

          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              AbstractServerLoginDialog.this._password.setText(null);
            }
          });
        }

      }

      // Both outcomes re-enable Login and restore the default cursor that the Login action
      // replaced.
      this._loginButton.setEnabled(true);
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  void initializeGui() {
    try {
      // An image that fails to load is only logged, and the window is built without it.
      setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
    } catch (IOException e) {
      System.err.println(new StringBuffer().append("Error loading Login dialog image: ").append(
          e.getMessage()).toString());
    }

    // Closing the window does not dispose it; it only wakes the waiter,
    // the same way Cancel does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        synchronized (AbstractServerLoginDialog.this._sync) {
          AbstractServerLoginDialog.this._sync.notifyAll();
        }
      }
    });
    setResizable(false);
    setTitle(this._labels.getString("Login"));

    // The vertical BoxLayout stacks the splash image and then the panels added by the create
    // methods, in the order they are called.
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    contentPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
    try {
      JPanel splashPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
      splashPanel.add(new MVPLabel(new ImageIcon(ImageLoader.getImage("/graphics/splash.gif")),
          "SplashImage"));
      contentPane.add(splashPanel);
    } catch (IOException e) {
      System.err.println(new StringBuffer().append("Error loading Login dialog image: ").append(
          e.getMessage()).toString());
    }
  }

  /**
   * The enabled flag applies to both labels and both fields. Only column 1 gets weightx 1, so the
   * fields take the extra width, and weighty 1 on the second row puts spare height below it.
   */
  void createAccountPasswordPanel(boolean enabled) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBackground(Color.white);
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(0, 0, 5, 5);
    constraints.weightx = 0.0D;
    constraints.weighty = 0.0D;

    constraints.gridx = 0;
    constraints.gridy = 0;
    this._accountLabel = new MVPLabel("AccountNameLabel", this._account);
    this._accountLabel.setEnabled(enabled);
    panel.add(this._accountLabel, constraints);

    constraints.weightx = 1.0D;
    constraints.gridx = 1;
    this._account.setEnabled(enabled);
    panel.add(this._account, constraints);

    constraints.weightx = 0.0D;
    constraints.weighty = 1.0D;
    constraints.gridx = 0;
    constraints.gridy = 1;
    this._passwordLabel = new MVPLabel("Password", this._password);
    this._passwordLabel.setEnabled(enabled);
    panel.add(this._passwordLabel, constraints);

    constraints.weightx = 1.0D;
    constraints.gridx = 1;
    this._password.setEnabled(enabled);
    panel.add(this._password, constraints);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.add(panel);
  }

  void createButtonPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.SOUTHEAST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets = new Insets(0, 5, 0, 0);

    // The initial state uses the account text present at call time, so text set before this call
    // is taken into account.
    this._loginButton.setEnabled(this._account.getText().trim().length() > 0);
    this._loginButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // The wait cursor and disabled button stay until a SetCurrentUser reply reaches
        // ruleSucceeded or ruleFailed.
        AbstractServerLoginDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        AbstractServerLoginDialog.this._loginButton.setEnabled(false);

        AbstractServerLoginDialog.this.onLogin();

        AbstractServerLoginDialog.this._account.requestFocus();
      }
    });
    constraints.weightx = 1.0D;
    constraints.gridx = 0;
    constraints.gridy = 0;
    panel.add(this._loginButton, constraints);

    // Every edit to the account name re-checks whether Login may be enabled and clears the
    // password, so a password is never kept for a changed name.
    this._account.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent event) {
        changedUpdate(event);
      }

      public void removeUpdate(DocumentEvent event) {
        changedUpdate(event);
      }

      // Insert and remove events both delegate here; a name made only of spaces keeps Login
      // disabled.
      public void changedUpdate(DocumentEvent event) {
        AbstractServerLoginDialog.this._loginButton.setEnabled(AbstractServerLoginDialog.this._account.getText().trim().length() > 0);

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            AbstractServerLoginDialog.this._password.setText(null);
          }
        });
      }
    });
    // Cancel only wakes the waiter, and _loggedIn stays false.
    this._cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        synchronized (AbstractServerLoginDialog.this._sync) {
          AbstractServerLoginDialog.this._sync.notifyAll();
        }
      }
    });
    constraints.weightx = 0.0D;
    constraints.gridx = 1;
    panel.add(this._cancelButton, constraints);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.add(panel);
  }

  List getClientPlugins() {
    return this._clientPlugins;
  }

  Conduit getConduit() {
    return this._conduit;
  }

  /**
   * Five entries in a fixed order: host, account, password, tracing flag, logging flag.
   */
  List getLoginParms() {
    ArrayList params = new ArrayList(5);
    params.add(this._connectedHostname);
    params.add(this._account.getText());
    params.add(String.valueOf(this._password.getPassword()));
    params.add(Boolean.valueOf(this._tracing));
    params.add(Boolean.valueOf(this._logging));

    return params;
  }

  /**
   * The account goes first and the password second; ruleFailed reads the account back from child
   * 0.
   */
  void onLogin() {
    this._conduit.callRule(
        "SetCurrentUser",
        new ListElem().add(this._account.getText()).add(String.valueOf(this._password.getPassword())),
        this);
  }

  boolean isLoggedIn() {
    return this._loggedIn;
  }

  /**
   * The flag is set before the notify, so a thread woken on _sync reads the new value.
   */
  void setLoggedIn(boolean loggedIn) {
    this._loggedIn = loggedIn;
    synchronized (this._sync) {
      this._sync.notifyAll();
    }
  }

  /**
   * Returns an empty string unless error is the maximum-client text and it occurs in message. For
   * example, given "...reached: 5; ...", the code skips one character after the colon, reads up to
   * the first semicolon, and formats "5" into the ExceedMaxClientCount label.
   */
  String parseErrorMessage(String message, String error) {
    String result = "";
    int index = message.indexOf(error);
    if ((index >= 0) && (error.equals("Maximum number of non-local sessions reached:"))) {
      String tail = message.substring(index);
      int end = tail.indexOf(";");
      String count = tail.substring("Maximum number of non-local sessions reached:".length() + 1, end);
      result = MessageFormat.format(this._labels.getString("ExceedMaxClientCount"), (Object[]) new String[]{count});
    }

    return result;
  }

  private void displayErrorMessage(String key, Object[] args) {
    JOptionPane.showMessageDialog(
        this,
        MessageFormat.format(this._labels.getString(key), args),
        this._labels.getString("Error"),
        0);
  }

  /**
   * The list is replaced only when the reply has plugins. Each plugin's components.mvp_client
   * strings are appended, and a plugin without them is skipped through the caught
   * NoSuchElementException.
   */
  private void getPlugins(Element versionInfo) {
    if (versionInfo.hasChild("plugins")) {
      this._clientPlugins.clear();

      Enumeration plugins = ((MapElem) versionInfo.getChild("plugins")).getChildren();
      while (plugins.hasMoreElements()) {
        MapElem plugin = (MapElem) plugins.nextElement();
        try {
          ListElem clientComponents = (ListElem) ((MapElem) plugin.getChild("components")).getChild("mvp_client");
          Enumeration components = clientComponents.getChildren();
          while (components.hasMoreElements())
            this._clientPlugins.add(((StringElem) components.nextElement()).stringValue());
        } catch (NoSuchElementException e) {
          // plugin has no client components
        }
      }
    }
  }

  /**
   * The logging and tracing flags are used later by getLoginParms. If the extendedState system
   * property is ICONIFIED, the window starts minimized, since 1 is Frame.ICONIFIED.
   */
  public AbstractServerLoginDialog(boolean logging, boolean tracing) {
    this._logging = logging;
    this._tracing = tracing;

    String extendedState = System.getProperty("extendedState");

    if ((extendedState != null) && (extendedState.equals("ICONIFIED")))
      setExtendedState(1);
  }
}
