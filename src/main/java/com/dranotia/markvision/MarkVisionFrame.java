/*
 * Builds the client's main window once a login dialog has produced a server conduit, and later
 * tears it down again. main wraps that conduit in a data model and creates the frame on the event
 * thread. Work that calls the server (finding the account, logging in again after expiry, shutting
 * down) is packaged as Runnable tasks posted to the conduit. Title and cursor changes go back to
 * the event thread through invokeLater. The nested listeners and tasks share state through the
 * frame's package fields such as _conduit, _account, _split and _dividerLocation, plus the static
 * _localConduit.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.DataConduit;
import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.SetDataException;
import com.dranotia.clientui.SetDataListener;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.clientui.messages.MessagePanel;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.SessionExpiryHandle;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NumberElem;
import core.ObjectElem;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The client's main window: the main panel (menu, toolbar, target selection and task pages) above
 * the message panel in a split pane. The title names the logged-in account and follows its
 * renames. Window layout is restored from and saved to LocalSettings.MarkVision. After
 * MarkVision:SessionTimeout minutes without input the session of an account expires and its
 * password must be given again.
 *
 * Start: MarkVisionFrame [host] [-logging] [-tracing]; with a host the login goes to that server,
 * without one the server is picked in the multi-server login dialog.
 */
public class MarkVisionFrame extends JFrame implements EventListener
{
  /**
   * Set only by main; checkApplet tests it for null, and ShutDownTask clears the session's
   * authorized devices through it.
   */
  static LocalConduit _localConduit;

  static LabelResource _labels = LabelResourceManager.getLabelResource("Label");

  /**
   * Conduit to the server, through which tasks are posted and rules and methods are called.
   */
  OutputConduit _conduit;
  MarkVisionPanel _mvPanel;
  MessagePanel _messagePanel;
  JSplitPane _split;
  /**
   * Divider position as a share of the split's usable height, from 0.0 to 1.0. It is 0.8 unless
   * restored from settings, is updated when the user releases the divider, and is reapplied on
   * each resize.
   */
  double _dividerLocation = 0.8;
  /**
   * Object id of the account whose name is shown, or null when the server has no users; the expiry
   * runnable and ShutDownTask test it before use.
   */
  String _account;
  /**
   * Display name last reported through event(); the expiry dialog shows it and sends it as the
   * login name.
   */
  String _accountName;

  /**
   * True when the client runs as an applet: only the application has a local settings conduit.
   */
  public static boolean checkApplet()
  {
    // Only main assigns _localConduit, so a frame created through any other entry point counts as
    // an applet.
    return _localConduit == null;
  }

  /**
   * Asks for confirmation, then saves the window settings and ends the session on a conduit
   * thread.
   */
  public void confirmClose()
  {
    // Only YES proceeds; NO or closing the confirmation dialog leaves the window open.
    if (JOptionPane.showConfirmDialog(this, _labels.getString("ConfirmExit"), _labels.getString("ProductName"),
                                      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      // Shutdown is posted rather than run here because it makes conduit calls and ends by closing
      // the server conduit.
      _conduit.post(new ShutDownTask(this));
    }
  }

  /**
   * The account's "setName" event: the title shows the new name.
   */
  public void event(String objectName, String eventName, Element data)
  {
    // Every event this frame observes is treated as a rename: objectName and eventName are not
    // checked, and only setName is registered in AccountLookup.
    _accountName = data.stringValue();
    // The title is set through invokeLater because this method is also called from AccountLookup,
    // a task posted to the conduit.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        setTitle(_labels.getString("ProductName") + " - " + _accountName);
      }
    });
  }

  /**
   * Reads MarkVision:SessionTimeout in minutes and registers the expiry listener only when it is
   * positive; a missing value gives 0, so sessions never expire. SessionLogin calls this again
   * after a successful re-login, so "15" again means 15 idle minutes.
   */
  void setupSessionTimeout()
  {
    int minutes;

    try
    {
      minutes = Integer.parseInt(ConfigResourceManager.getConfigResource("MarkVision").getValue("SessionTimeout"));
    }
    catch (MissingResourceException e)
    {
      minutes = 0;
    }
    if (minutes > 0)
    {
      SessionExpiryHandle.getInstance().setSessionExpirationListener(minutes, new Runnable()
      {
        public void run()
        {
          // a session without an account (no users, so no login) has no password to ask for
          if (_account != null)
            new SessionExpirationDialog(MarkVisionFrame.this).setVisible(true);
        }
      });
    }
  }

  /**
   * Shown when the session has expired: the account's password logs in again; Exit ends the
   * client.
   */
  class SessionExpirationDialog extends JDialog
  {
    /**
     * The owning frame, used to post SessionLogin and ShutDownTask to its conduit.
     */
    final MarkVisionFrame frame;
    /**
     * Copied from the frame's _accountName at construction, so a rename while the dialog is open
     * does not change the name sent to SetCurrentUser.
     */
    String _currentUserName;
    JPasswordField _password = new JPasswordField(20);

    void displayBadPasswordDialog()
    {
      JOptionPane.showMessageDialog(this,
                                    MessageFormat.format(_labels.getString("ErrorLoggingInAsXInvalidAccountNameOrPassword"), new Object[] { _currentUserName }),
                                    _labels.getString("Error"), JOptionPane.ERROR_MESSAGE);
    }

    SessionExpirationDialog(MarkVisionFrame owner)
    {
      // Modal, so the rest of the client takes no input until the user logs in or exits.
      super(owner, _labels.getString("SessionExpired"), true);
      frame = owner;
      _currentUserName = owner._accountName;
      // Closing the window does nothing, so the dialog can only be left through Login or Exit.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      JPanel pane = new JPanel(new BorderLayout(5, 5));
      pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      pane.add(new JLabel(MessageFormat.format(_labels.getString("SessionExpiredEnterPasswordForX"), new Object[] { _currentUserName })), BorderLayout.NORTH);
      pane.add(_password, BorderLayout.CENTER);

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton login = new JButton(_labels.getString("Login"));
      login.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The wait cursor stays until ResetDialogCursor restores it after the login attempt.
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // The password check calls a server rule, so it runs as a task on the conduit.
          frame._conduit.post(new SessionLogin(SessionExpirationDialog.this));
        }
      });
      JButton exit = new JButton(_labels.getString("Exit"));
      exit.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The dialog is closed first; ShutDownTask then saves settings, disposes the frame and
          // closes the server conduit.
          dispose();
          frame._conduit.post(new ShutDownTask(frame));
        }
      });
      buttons.add(login);
      buttons.add(exit);
      pane.add(buttons, BorderLayout.SOUTH);
      setContentPane(pane);
      // Enter in the password field triggers Login.
      getRootPane().setDefaultButton(login);
      pack();
      setLocationRelativeTo(owner);
    }
  }

  /**
   * Builds the window for an already logged-in conduit; main creates it inside invokeLater.
   */
  public MarkVisionFrame(OutputConduit conduit)
  {
    super(_labels.getString("ProductName"));
    _conduit = conduit;

    try
    {
      setIconImage(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
    }
    catch (IOException e)
    {
      // A missing icon is only logged, and the window opens without it.
      System.err.println("Error loading MarkVisionFrame image: " + e.getMessage());
    }
    // DO_NOTHING_ON_CLOSE routes the window's close button through ConfirmCloseListener and
    // confirmClose instead of hiding the frame at once.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new ConfirmCloseListener(this));

    _mvPanel = new MarkVisionPanel(conduit, this);
    _mvPanel.initialize();
    _messagePanel = (MessagePanel)conduit.requestVisualProxy("clientui.messages.MessagePanel");
    // Registers the message panel for each event id from FIRST_MESSAGE to LAST_MESSAGE inclusive,
    // so those messages from the main panel reach it.
    for (int i = MVEventListener.FIRST_MESSAGE; i <= MVEventListener.LAST_MESSAGE; i++)
      _mvPanel.registerForEvent(i, _messagePanel);

    // Main panel on top, message panel below; the one-touch arrows collapse either side.
    _split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _mvPanel, _messagePanel);
    _split.setOneTouchExpandable(true);
    ((BasicSplitPaneUI)_split.getUI()).getDivider().addMouseListener(new DividerReleaseListener(this));
    getContentPane().add(_split, BorderLayout.CENTER);

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    try
    {
      // Reads the layout ShutDownTask saved: splitlocation as a proportion, plus location and
      // size.
      MapElem settings = (MapElem)_conduit.getData("LocalSettings.MarkVision");

      _dividerLocation = settings.getChild("splitlocation").numberValue().doubleValue();
      setLocation((Point)settings.getChild("location").objectValue());
      setSize((Dimension)settings.getChild("size").objectValue());
    }
    catch (GetDataException e)
    {
      // Without saved settings the frame gets at most 1000 by 800 and is centred. On a 1280x1024
      // screen it is 1000x800 at (140, 112), and _dividerLocation keeps its 0.8.
      setSize(Math.min(1000, screen.width), Math.min(800, screen.height));
      setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    }
    // Added after the size is set; each later resize reapplies the stored proportion.
    addComponentListener(new DividerResizeListener(this));

    // The account and title are looked up by a conduit task, so the frame shows the plain product
    // name until that task finishes.
    _conduit.post(new AccountLookup(this));
    setupSessionTimeout();
    setVisible(true);
    // Set after setVisible: the proportional form works from the split's current height, which is
    // only known once the frame is laid out.
    _split.setDividerLocation(_dividerLocation);
  }

  public static void main(String[] args)
  {
    String host = null;
    boolean logging = false, tracing = false;

    // Any argument other than the two flags is taken as the host, and the last one wins. For
    // example, "-logging a b" logs in to host b with logging on.
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("-logging"))
        logging = true;
      else if (args[i].equals("-tracing"))
        tracing = true;
      else
        host = args[i];
    }

    // Set before login, so a failed login can shut it down and checkApplet reports an application.
    _localConduit = LocalConduit.getInstance();

    Conduit conduit;
    if (host != null)
    {
      SingleServerLoginDialog login = new SingleServerLoginDialog(host, logging, tracing);
      conduit = login.loginSuccessful() ? login.getConduit() : null;
    }
    else
    {
      MultiServerLoginDialog login = new MultiServerLoginDialog(logging, tracing);
      conduit = login.loginSuccessful() ? login.getConduit() : null;
    }

    // A cancelled or failed login yields no conduit: the local conduit is shut down and the
    // process exits with status 1.
    if (conduit == null)
    {
      _localConduit.shutDown();
      System.exit(1);
    }

    // The logged-in conduit is wrapped in a DataModelImpl, and the frame is built on the event
    // thread.
    final OutputConduit model = new DataModelImpl(conduit);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        new MarkVisionFrame(model);
      }
    });
  }

  static class ConfirmCloseListener extends WindowAdapter
  {
      private final MarkVisionFrame frame;


      /**
       * Every close request on the window goes through the confirmation dialog.
       */
      public void windowClosing(WindowEvent e) {
        frame.confirmClose();
      }

      ConfirmCloseListener(MarkVisionFrame frame)
      {
          this.frame = frame;
      }
  }

  static class DividerResizeListener extends ComponentAdapter
  {
      private final MarkVisionFrame frame;


      /**
       * Reapplies the stored proportion after each resize, so the message panel keeps its share of
       * the height rather than a fixed pixel size.
       */
      public void componentResized(ComponentEvent e) {
        frame._split.setDividerLocation(frame._dividerLocation);
      }

      DividerResizeListener(MarkVisionFrame frame)
      {
          this.frame = frame;
      }
  }

  static class DividerReleaseListener extends MouseAdapter
  {
      private final MarkVisionFrame frame;


      /**
       * Example: a split height of 610 and a divider size of 10, with the divider at 480, gives
       * 480 / 600 = 0.8. The clamp keeps the value in the range that setDividerLocation(double)
       * accepts.
       */
      public void mouseReleased(MouseEvent e) {
        // Store the divider position as a proportion clamped to [0, 1]
        frame._dividerLocation = Math.max(Math.min((double) frame._split.getDividerLocation() / (frame._split.getHeight() - frame._split.getDividerSize()), 1.0D), 0.0D);
      }

      DividerReleaseListener(MarkVisionFrame frame)
      {
          this.frame = frame;
      }
  }

  /**
   * Finds the account to show in the title. It uses the current user first. When GetCurrentUser
   * raises a RuleException, it uses the administrator of GetAccounts if there are users; with no
   * users, _account becomes null and the title shows the conduit's name.
   */
  static class AccountLookup implements Runnable
  {
      final MarkVisionFrame frame;


      public void run()
      {
        // An OutputConduitException from any of these calls is dropped, leaving the title and
        // _account as they were.
        try
        {
          try
          {
            frame._account = frame._conduit.callRule("GetCurrentUser").stringValue();
            // The observer follows later renames, while the direct call to event sets the title
            // from the name read now.
            frame._conduit.addObserver(frame._account, "setName", frame);
            frame.event(frame._account, "setName", frame._conduit.callMethod(frame._account, "getName"));
          }
          catch (RuleException ex)
          {
            String accounts = frame._conduit.callRule("GetAccounts").stringValue();

            if (frame._conduit.callMethod(accounts, "getUsers").getNumChildren() > 0)
            {
              frame._account = frame._conduit.callMethod(accounts, "getAdmin").stringValue();
              frame._conduit.addObserver(frame._account, "setName", frame);
              frame.event(frame._account, "setName", frame._conduit.callMethod(frame._account, "getName"));
            }
            else
            {
              // Null marks a server without users; the expiry runnable and ShutDownTask skip their
              // account work on null.
              frame._account = null;

              SwingUtilities.invokeLater(new ConduitTitle(this));
            }
          }
        }
        catch (OutputConduitException ex) {}
      }

      AccountLookup(MarkVisionFrame frame)
      {
          this.frame = frame;
      }
  }

  /**
   * Run on the event thread; the cast requires the frame's conduit to be a ServerConduit.
   */
  static class ConduitTitle implements Runnable
  {
      private final AccountLookup owner;
      private final MarkVisionFrame frame;


      public void run()
      {
        frame.setTitle(LabelResourceManager.getLabelResource("Label").getString("ProductName") + " - " + ((ServerConduit)frame._conduit).getConduitName());
      }

      ConduitTitle(AccountLookup owner)
      {
          this.owner=owner;
          this.frame = this.owner.frame;
      }
  }

  static class FrameHolder
  {
      private final MarkVisionFrame frame;


      FrameHolder(MarkVisionFrame frame)
      {
          this.frame = frame;
      }
  }

  /**
   * Ends the session. Saving settings, clearing devices and removing the observer all use
   * conduits, so the server conduit is shut down last.
   */
  static class ShutDownTask implements Runnable
  {
    private final MarkVisionFrame frame;

    public void run()
    {
      // Both panels are shut down before the layout is read and saved.
      frame._mvPanel.shutDown();
      frame._messagePanel.shutDown();

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = frame.getSize();


      // Slack is the screen space the frame leaves free, never negative. On a 1920x1080 screen, a
      // 1900x1000 frame leaves 80/1080 ≈ 0.07 and 20/1920 ≈ 0.01, so nothing is saved. A 1000x800
      // frame leaves 920/1920 ≈ 0.48 and is saved.
      double heightSlack = Math.max(0, screenSize.height - size.height);
      double widthSlack = Math.max(0, screenSize.width - size.width);

      // Only remember the window layout when the frame does not (nearly) fill the screen
      if (heightSlack / screenSize.height > 0.1F || widthSlack / screenSize.width > 0.1F)
      {
        // Uses the same keys the constructor reads back: splitlocation, location and size.
        MapElem map = new MapElem();
        map.addChild("splitlocation", new NumberElem(new Double(frame._dividerLocation)));
        map.addChild("location", new ObjectElem(frame.getLocation()));
        map.addChild("size", new ObjectElem(frame.getSize()));

        Hashtable ht = new Hashtable(1);
        ht.put("LocalSettings.MarkVision", map);

        ((DataConduit)frame._conduit).setData(ht, new SetDataAdapter());
      }


      // Clear the devices authorized during this session
      MapElem authorizedDeviceData = new MapElem();
      // An empty table as AuthorizedDeviceList replaces the session's list in the local conduit.
      authorizedDeviceData.add("AuthorizedDeviceList", new Hashtable());

      Hashtable ht = new Hashtable(1);
      ht.put("SessionBased.AuthorizedDeviceList", authorizedDeviceData);

      LocalConduit conduit = MarkVisionFrame._localConduit;
      // The outcome is ignored, because ClearAuthorizedDevicesListener has empty callbacks.
      conduit.setData(ht, new ClearAuthorizedDevicesListener(this));


      // Skipped when no account was observed, that is when _account is null.
      if (frame._account != null) {
        frame._conduit.removeObserver(frame._account, "setName", frame, new RemoveObserverAdapter());
      }



      // Removes the expiry listener, so no password dialog appears for a closed session.
      SessionExpiryHandle.getInstance().removeSessionExpirationListener();



      // The frame is disposed before the server conduit is shut down.
      frame.dispose();


      ((ServerConduit)frame._conduit).shutDown();
    }

    ShutDownTask(MarkVisionFrame frame)
    {
      this.frame = frame;
    }
  }

  /**
   * Both callbacks are empty, so shutdown goes on whether or not the clear succeeds.
   */
  static class ClearAuthorizedDevicesListener implements SetDataListener
  {
      private final ShutDownTask owner;


      public void setDataSucceeded(Vector vector) {}
      public void setDataFailed(SetDataException e) {}

      ClearAuthorizedDevicesListener(ShutDownTask owner)
      {
          this.owner=owner;
      }
  }

  /**
   * Tries the expiry dialog's name and password with the SetCurrentUser rule on the conduit.
   */
  static class SessionLogin implements Runnable
  {
     final MarkVisionFrame.SessionExpirationDialog dialog;

     private final MarkVisionFrame frame;

    public void run()
    {
      try
      {
        // The rule takes [name, password], and the boolean "state" child of its result tells
        // whether they were accepted.
        if (frame._conduit.callRule("SetCurrentUser", new ListElem().add(dialog._currentUserName).add(String.valueOf(dialog._password.getPassword()))).getChild("state").booleanValue())
        {
          // On success the dialog closes and the expiry listener is registered again with the
          // timeout from settings.
          dialog.hide();
          dialog.dispose();

          frame.setupSessionTimeout();
        }
        else
        {
          // On failure the dialog stays open for another try.
          dialog.displayBadPasswordDialog();
        }

        // The cursor reset goes through invokeLater onto the event thread.
        SwingUtilities.invokeLater(new ResetDialogCursor(this));
      }
      catch (RuleException ex) {
        // A RuleException from the rule is also reported as a bad account name or password.
        dialog.displayBadPasswordDialog();
      }
    }

    SessionLogin(MarkVisionFrame.SessionExpirationDialog dialog)
    {
      this.dialog = dialog;
      this.frame=dialog.frame;
    }
  }

  /**
   * Puts back the default cursor that the Login button replaced with a wait cursor.
   */
  static class ResetDialogCursor implements Runnable
  {
  	private final SessionLogin owner;
  	private final MarkVisionFrame.SessionExpirationDialog dialog;

  	public void run()
  	{
  		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  	}

  	ResetDialogCursor(SessionLogin owner)
  	{
  		this.owner=owner;
  		this.dialog=owner.dialog;
  	}
  }
}
