package com.dranotia.markvision;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.clientui.messages.MessagePanel;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.SessionExpiryHandle;

import core.Element;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;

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
  static LocalConduit _localConduit;

  static LabelResource _labels = LabelResourceManager.getLabelResource("Label");

  OutputConduit _conduit;
  MarkVisionPanel _mvPanel;
  MessagePanel _messagePanel;
  JSplitPane _split;
  double _dividerLocation = 0.8;
  String _account;
  String _accountName;

  /**
   * True when the client runs as an applet: only the application has a local settings conduit.
   */
  public static boolean checkApplet()
  {
    return _localConduit == null;
  }

  /**
   * Asks for confirmation, then saves the window settings and ends the session on a conduit
   * thread.
   */
  public void confirmClose()
  {
    if (JOptionPane.showConfirmDialog(this, _labels.getString("ConfirmExit"), _labels.getString("ProductName"),
                                      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      _conduit.post(new MarkVisionFrame$16(this));
    }
  }

  /**
   * The account's "setName" event: the title shows the new name.
   */
  public void event(String objectName, String eventName, Element data)
  {
    _accountName = data.stringValue();
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        setTitle(_labels.getString("ProductName") + " - " + _accountName);
      }
    });
  }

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
    final MarkVisionFrame frame;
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
      super(owner, _labels.getString("SessionExpired"), true);
      frame = owner;
      _currentUserName = owner._accountName;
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
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          frame._conduit.post(new MarkVisionFrame$20(SessionExpirationDialog.this));
        }
      });
      JButton exit = new JButton(_labels.getString("Exit"));
      exit.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
          frame._conduit.post(new MarkVisionFrame$16(frame));
        }
      });
      buttons.add(login);
      buttons.add(exit);
      pane.add(buttons, BorderLayout.SOUTH);
      setContentPane(pane);
      getRootPane().setDefaultButton(login);
      pack();
      setLocationRelativeTo(owner);
    }
  }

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
      System.err.println("Error loading MarkVisionFrame image: " + e.getMessage());
    }
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new MarkVisionFrame$4(this));

    _mvPanel = new MarkVisionPanel(conduit, this);
    _mvPanel.initialize();
    _messagePanel = (MessagePanel)conduit.requestVisualProxy("clientui.messages.MessagePanel");
    for (int i = MVEventListener.FIRST_MESSAGE; i <= MVEventListener.LAST_MESSAGE; i++)
      _mvPanel.registerForEvent(i, _messagePanel);

    _split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _mvPanel, _messagePanel);
    _split.setOneTouchExpandable(true);
    ((BasicSplitPaneUI)_split.getUI()).getDivider().addMouseListener(new MarkVisionFrame$6(this));
    getContentPane().add(_split, BorderLayout.CENTER);

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    try
    {
      MapElem settings = (MapElem)_conduit.getData("LocalSettings.MarkVision");

      _dividerLocation = settings.getChild("splitlocation").numberValue().doubleValue();
      setLocation((Point)settings.getChild("location").objectValue());
      setSize((Dimension)settings.getChild("size").objectValue());
    }
    catch (GetDataException e)
    {
      setSize(Math.min(1000, screen.width), Math.min(800, screen.height));
      setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    }
    addComponentListener(new MarkVisionFrame$5(this));

    _conduit.post(new MarkVisionFrame$9(this));
    setupSessionTimeout();
    setVisible(true);
    _split.setDividerLocation(_dividerLocation);
  }

  public static void main(String[] args)
  {
    String host = null;
    boolean logging = false, tracing = false;

    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("-logging"))
        logging = true;
      else if (args[i].equals("-tracing"))
        tracing = true;
      else
        host = args[i];
    }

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

    if (conduit == null)
    {
      _localConduit.shutDown();
      System.exit(1);
    }

    final OutputConduit model = new DataModelImpl(conduit);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        new MarkVisionFrame(model);
      }
    });
  }
}
