/*
 * Wraps a VisualProxy in a modal dialog with either OK and Cancel or a single Close button, and
 * keeps OK enabled only while the proxy's edits are both dirty and complete. The constructors
 * store parent, conduit, proxy and type before initialize registers the dialog for every event
 * number on the proxy, builds the layout and packs. OK asks the proxy to synchronize and closes
 * the dialog on success. Cancel, Close and the close box go through dispose, which may first show
 * an ApplyDialog, then shuts the proxy down and removes the dialog from the conduit's cursor
 * manager.
 */
package com.dranotia.clientui;

import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.TipsButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class MVDialog extends JDialog implements MVEventSource
{
  /**
   * TYPE_OKCANCEL builds OK and Cancel; any other value builds only Close and leaves _okButton and
   * _cancelButton null, which is why every button update in eventOccurred checks _type first.
   */
  public static final int TYPE_OKCANCEL = 0;
  public static final int TYPE_CLOSE    = 1;

  OutputConduit _conduit;

  Window _parent;

  VisualProxy _proxy;

  MVEventHandler _handler = new MVEventHandler();

  /**
   * _complete starts true, so a proxy that never reports INCOMPLETE counts as complete; dispose
   * offers the apply prompt only when both flags are set.
   */
  boolean _dirty    = false;
  boolean _complete = true;

  JButton _okButton;
  JButton _cancelButton;

  int _type;

  boolean _screenRestricted = false;
  boolean _okPressed        = false;

  /**
   * True while onOk is waiting for the proxy to synchronize; dispose and the window close box do
   * nothing until the sync succeeds or fails.
   */
  boolean _synchronizing = false;

  /**
   * Acts only while the dialog is visible and not synchronizing; super.dispose hides the window,
   * so a second call does nothing. A yes in the ApplyDialog counts as OK, and _dirty is cleared
   * either way.
   */
  public void dispose()
  {
    if (isVisible() && !_synchronizing)
    {
      if (_dirty && _complete)
      {
        if (new ApplyDialog(_conduit, _proxy).yesPressed())
        {
          setOkPressed(true);
        }
  
        _dirty = false;
      }

      super.dispose();
      
      _proxy.shutDown();
      
      CursorManager.getCursorManager(_conduit.getConduitName()).removeComponent(this);
    }
  }

  /**
   * When listeners are registered for this event and param is the same object as last time, the
   * handler returns false and nothing changes. Otherwise OK is re-evaluated: DIRTY enables it only
   * if complete, COMPLETE enables it only if dirty, and CLEAN or INCOMPLETE disable it.
   */
  public boolean eventOccurred(Object src, Object param, int eventID)
  {
    if (_handler.eventOccurred(src, param, eventID))
    {
      switch (eventID)
      {
      case MVEventListener.EVENT_DIRTY:
        _dirty = true;
        if (_type == TYPE_OKCANCEL)
        {
          _okButton.setEnabled(_complete);
        }
        break;

      case MVEventListener.EVENT_CLEAN:
        _dirty = false;
        if (_type == TYPE_OKCANCEL)
        {
          _okButton.setEnabled(false);
        }
        break;
        
      case MVEventListener.EVENT_INCOMPLETE:
        _complete = false;
        if (_type == TYPE_OKCANCEL)
        {
          _okButton.setEnabled(false);
        }
        break;
        
      case MVEventListener.EVENT_COMPLETE:
        _complete = true;
        if (_type == TYPE_OKCANCEL)
        {
          _okButton.setEnabled(_dirty);
        }
        break;
      }

      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean okPressed()
  {
    return _okPressed;
  }

  public void setOkPressed(boolean okPressed)
  {
    _okPressed = okPressed;
  }

  /**
   * Caps the size at 90% of the screen, then centres the dialog on the parent, keeping the
   * top-left at least 20 pixels from the screen edge. Example: a parent at (100,100) sized 400x300
   * and a dialog of 600x200 give x=0, clamped to 20, and y=150.
   */
  public void pack()
  {
    super.pack();

    Dimension dim = getSize();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // The compound assignment truncates, e.g. a width of 1366 becomes 1229.
    screenSize.width  *= .9;
    screenSize.height *= .9;

    if (dim.width > screenSize.width || dim.height > screenSize.height)
    {
      _screenRestricted = true;

      setSize(dim.width  > screenSize.width  ? screenSize.width  : dim.width,
              dim.height > screenSize.height ? screenSize.height : dim.height);
    }
    
    Rectangle parentBounds = _parent.getBounds();

    Point topLeft = new Point(parentBounds.x + parentBounds.width /2  - dim.width /2,
                              parentBounds.y + parentBounds.height/2 - dim.height/2);

    setLocation(topLeft.x > 20 ? topLeft.x : 20, topLeft.y > 20 ? topLeft.y : 20);
  }

  public void registerForEvent(int eventID, MVEventListener listener)
  {
    _handler.registerForEvent(eventID, listener);
  }

  /**
   * The dialog is modal, so super.show returns only after it closes, and the parent is repainted
   * then.
   */
  public void show()
  {
    super.show();
    
    _parent.repaint();
  }

  public void unregisterForEvent(int eventID, MVEventListener listener)
  {
    _handler.unregisterForEvent(eventID, listener);
  }

  /**
   * Clearing _dirty keeps dispose from prompting after a successful sync. _synchronizing and the
   * disabled buttons block Cancel, Enter, the close box and dispose while the proxy works. Both
   * callbacks do their work on the Swing event thread through invokeLater.
   */
  protected void onOk()
  {
    _okPressed = true;
    
    _dirty = false;

    _synchronizing = true;

    _okButton.setEnabled(false);
    _cancelButton.setEnabled(false);

    _proxy.synchronize(new SynchronizationListener()
    {
      // On failure the dialog stays open with the pending edits and buttons restored for a retry or cancel.
      public void synchronizationFailed(VisualProxy source)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            _synchronizing = false;
            _okPressed = false;
            _dirty = true;

            _okButton.setEnabled(_complete);
            _cancelButton.setEnabled(true);
          }
        });
      }
      
      public void synchronizationSucceeded(VisualProxy source)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            // This must be cleared before dispose, whose guard would otherwise skip the close.
            _synchronizing = false;
            
            dispose();
          }
        });
      }
    });
  }
  
  private void initialize(boolean okEnabled, String dialogHelpFile)
  {
    CursorManager.getCursorManager(_conduit.getConduitName()).addComponent(this);
    
    setTitle(_proxy.getTitle());

    // Listening to every event number from 0 to NUMBER_EVENTS-1 lets dirty, clean, complete and
    // incomplete changes from the proxy reach eventOccurred.
    for (int i = 0; i < MVEventListener.NUMBER_EVENTS; i++)
    {
      _proxy.registerForEvent(i, this);
    }

    JPanel contentPanel = (JPanel)getContentPane();

    contentPanel.setLayout(new BorderLayout());

    JPanel proxyContainer = new JPanel();
    
    proxyContainer.setLayout(new BorderLayout());
    proxyContainer.setBorder(BorderFactory.createLineBorder(Color.black));
    proxyContainer.add((JComponent)_proxy);

    contentPanel.add(proxyContainer, BorderLayout.CENTER);

    JPanel buttonContainer = new JPanel();

    buttonContainer.setLayout(new FlowLayout(FlowLayout.RIGHT));

    LabelResource lRes = LabelResourceManager.getLabelResource("Label");

    if (_type == TYPE_OKCANCEL)
    {
      _okButton = new JButton(lRes.getString("Ok"));
      _okButton.setEnabled(okEnabled);

      _okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          onOk();
        }
      });

      buttonContainer.add(_okButton);

      _cancelButton = new JButton(lRes.getString("Cancel"));

      _cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Clearing _dirty first makes dispose close without the apply prompt.
          _dirty = false;

          dispose();
        }
      });

      buttonContainer.add(_cancelButton);

      // Enter, on key release, clicks OK only while it is enabled, so it follows the same rules
      // and does nothing during a sync.
      contentPanel.registerKeyboardAction(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (_okButton.isEnabled())
          {
            _okButton.doClick();
          }
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    else
    {
      // Close keeps _dirty, so dirty and complete edits still get the apply prompt.
      JButton closeButton = new JButton(lRes.getString("Close"));

      closeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          dispose();
        }
      });

      buttonContainer.add(closeButton);
    }

    if (dialogHelpFile != null)
    {
      buttonContainer.add(new TipsButton(dialogHelpFile));
    }

    contentPanel.add(buttonContainer, BorderLayout.SOUTH);

    setModal(true);
    setResizable(false);

    // Closing is left to the listener below, which ignores the close box during a sync.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      {
        if (!_synchronizing)
        {
          dispose();
        }
      }
    });

    pack();
  }

  /**
   * Forms without okEnabled start with OK disabled, forms without a help file add no TipsButton,
   * and the three-argument forms use TYPE_OKCANCEL; the forms with a JDialog parent mirror these.
   */
  public MVDialog(JFrame parent, OutputConduit conduit, VisualProxy proxy, int type)
  {
    this(parent, conduit, proxy, type, false);
  }

  public MVDialog(JFrame parent, OutputConduit conduit, VisualProxy proxy, int type, boolean okEnabled)
  {
    this(parent, conduit, proxy, type, okEnabled, null);
  }

  public MVDialog(JFrame parent, OutputConduit conduit, VisualProxy proxy, int type, boolean okEnabled, String dialogHelpFile)
  {
    super(parent);

    _parent = parent;

    _proxy   = proxy;
    _conduit = conduit;

    _type = type;

    initialize(okEnabled, dialogHelpFile);
  }

  public MVDialog(JFrame parent, OutputConduit conduit, VisualProxy proxy)
  {
    this(parent, conduit, proxy, TYPE_OKCANCEL);
  }

  public MVDialog(JDialog parent, OutputConduit conduit, VisualProxy proxy, int type)
  {
    this(parent, conduit, proxy, type, false);
  }

  public MVDialog(JDialog parent, OutputConduit conduit, VisualProxy proxy, int type, boolean okEnabled)
  {
    this(parent, conduit, proxy, type, okEnabled, null);
  }

  public MVDialog(JDialog parent, OutputConduit conduit, VisualProxy proxy, int type, boolean okEnabled, String dialogHelpFile)
  {
    super(parent);

    _parent = parent;

    _proxy   = proxy;
    _conduit = conduit;

    _type = type;

    initialize(okEnabled, dialogHelpFile);
  }

  public MVDialog(JDialog parent, OutputConduit conduit, VisualProxy proxy)
  {
    this(parent, conduit, proxy, TYPE_OKCANCEL);
  }
}
