package com.dranotia.clientui;

import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.IntegerElem;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal prompt asking whether pending changes are applied, driven by a per-user policy read from
 * persistent data before anything is shown; depending on that policy it may never appear and
 * instead acts as Yes or No at once.
 */
public class ApplyDialog extends JDialog
    implements MethodListener, RuleListener
{
  //Constants for the policies on how to apply changes
  static final int CHANGES_PROMPT = 0;
  /**
   * These values double as combo box indexes in ApplyDialogAux, so their order must match the
   * Prompt, Always, Never items there.
   */
  static final int CHANGES_ALWAYS = 1;
  static final int CHANGES_NEVER  = 2;

  //Default value for apply changes policy
  static final int DEFAULT_CHANGES_PROMPT = CHANGES_PROMPT;

  //Persistent data object for remote call
  String _persistentData;

  //Conduit and proxy for this window
  OutputConduit _conduit;
  VisualProxy   _proxy;

  //Radio button objects 
  JRadioButton _promptApply;
  JRadioButton _alwaysApply;
  JRadioButton _neverApply;

  //Apply policy for current user (obtain through remote procedure calls)
  int _applyPolicy;

  //Indicates whether Yes button was pressed
  boolean _yesPressed = false;

  //Synchronization object for remote procedure call
  Object _sync = new Object();

  /**
   * Only a prompted dialog that was actually shown saves its policy; in the Always or Never paths
   * the radio buttons were never created.
   */
  public void
  dispose()
  {
    //If the dialog was shown, store the policy selected by the radio buttons
    if (isVisible())
    {
      int policy;
      if (_promptApply.isSelected())
        policy = CHANGES_PROMPT;
      else if (_alwaysApply.isSelected())
        policy = CHANGES_ALWAYS;
      else
        policy = CHANGES_NEVER;

      // Asynchronous write of the chosen policy; MethodAdapter receives the outcome, so a failed
      // save leaves the stored policy unchanged.
      _conduit.callMethod(_persistentData, "putData",
                          new ListElem().add("MarkVision").add("PersonalSettings.ApplyChangesAction")
                          .add(new IntegerElem(policy)),
                          new MethodAdapter());
    }
    // The policy is read from the radio buttons before super.dispose() hides the window, because
    // afterwards isVisible() is false and nothing would be saved.
    super.dispose();
  }

  public void
  methodFailed(MethodException excp)
  {
    //Set apply policy to the default value
    _applyPolicy = DEFAULT_CHANGES_PROMPT;

    // Wakes the constructor blocked on _sync; the policy is assigned first so the constructor sees
    // it when it resumes.
    synchronized (_sync)
    {
      //Notify the thread waiting on the synchronization object
      _sync.notifyAll();
    }
  }

  /**
   * Result of the getData call made in ruleSucceeded; the integer is expected to be one of the
   * CHANGES_ constants, and anything else falls through to the No path in the constructor's
   * switch.
   */
  public void
  methodSucceeded(String dataName, String methodName, ListElem parmList, Element result)
  {
    //Extract the apply policy for current user from the result and store it
    _applyPolicy = result.intValue();

    synchronized(_sync)
    {
      //Notify the thread waiting on the synchronization object
      _sync.notifyAll();
    }
  }

  /**
   * Without a persistent data handle no policy can be read or saved, so the dialog behaves as if
   * No were chosen.
   */
  public void
  ruleFailed(RuleException excp)
  {
    //Without persistent data, never apply changes
    _applyPolicy = CHANGES_NEVER;

    synchronized (_sync)
    {
      //Notify the thread waiting on the synchronization object
      _sync.notifyAll();
    }
  }

  /**
   * Does not notify _sync itself; the constructor keeps waiting until methodSucceeded or
   * methodFailed answers the chained getData call.
   */
  public void
  ruleSucceeded(String ruleName, ListElem parmList, Element result)
  {
    //Store away the persistent data object name for future use
    _persistentData = result.stringValue();

    //For the current user, request data describing whether user has chosen
    //to always apply changes, or prompt the user before applying changes
    _conduit.callMethod(_persistentData, "getData", 
                        new ListElem().add("MarkVision").add("PersonalSettings.ApplyChangesAction"),
                        this);
  }

  public boolean
  yesPressed()
  {
    return _yesPressed;
  }

  protected void
  onNo()
  {
    // Event code 3 matches the one ApplyDialogAux sends after refresh and synchronize; how the
    // proxy handles it is up to the proxy.
    _proxy.eventOccurred(_proxy, new String(), 3);
    this.dispose();
  }

  /**
   * _yesPressed is set right after synchronize is started, so it may already be true before
   * synchronization finishes.
   */
  protected void
  onYes()
  {
    //Synchronize the proxy and close the dialog once synchronization completes
    _proxy.synchronize(new SynchronizationListener()
                       {
                         public void
                         synchronizationFailed(VisualProxy source)
                         {
                           //Synchronization failed, close dialog
                           dispose();
                         }

                         public void
                         synchronizationSucceeded(VisualProxy source)
                         {
                           //Synchronization succeeded, close dialog
                           dispose();
                         }
                       });

    //Remember that the user chose to apply the changes
    _yesPressed = true;
  }

  /**
   * Blocks the calling thread until the remote policy lookup finishes, so it should not be built
   * on a thread that delivers the conduit callbacks, or the wait never ends.
   */
  public
  ApplyDialog(OutputConduit conduit, VisualProxy proxy)
  {
    //Call base class constructor
    super((((JComponent)proxy).getTopLevelAncestor() instanceof Frame) 
          ? (Frame)((JComponent)proxy).getTopLevelAncestor() 
          : null);

    //Store information identifying local and remote data
    _conduit = conduit;
    // The proxy is cast to JComponent both here and for centering, so it must be a Swing component
    // inside a window.
    _proxy   = proxy;

    //Attempt to obtain the handle to a PersistentData subclass instance for the
    //current user.  If it is possible to obtain the objectID, then as part of the callback
    //the apply policy for the current user will be obtained.
    synchronized (_sync)
    {
      // callRule is issued while holding _sync, so a callback on another thread cannot notifyAll
      // before wait() starts and the wakeup cannot be lost.
      _conduit.callRule("GetPersistentData", 
                        new ListElem().add("user"),
                        this);

      // If the wait is interrupted, _applyPolicy keeps its field default of 0, which is
      // CHANGES_PROMPT, and the dialog is shown.
      try
      {
        //Wait on the synchronization object.  It is notified once the apply policy
        //has been obtained or one of the remote calls has failed.
        _sync.wait();
      }
      catch (InterruptedException e)
      {
        //If the blocked thread is interrupted, the sync object may not have been
        //signalled.  That is OK.  We continue because a failure in the getting of
        //persistent data or apply policy of current user is not a true error case.
      }
    }

    //Depending on policy, display the dialog or simulate the pressing of the
    //Yes or No button.
    switch (_applyPolicy)
    {
      // Only this branch builds the radio buttons that dispose() reads.
      case CHANGES_PROMPT:
        LabelResource labels = LabelResourceManager.getLabelResource("Label");
        setTitle(labels.getString("ApplyChanges"));
        
        JPanel content = (JPanel)getContentPane();
        content.setLayout(new BorderLayout());
        
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        JPanel topPane = new JPanel();
        topPane.setLayout( new BoxLayout(topPane, BoxLayout.Y_AXIS));
        topPane.setBorder(BorderFactory.createEtchedBorder());
        
        Container textPane = new JPanel();
        textPane.setLayout(new FlowLayout());
        
        JLabel textLabel = new JLabel(labels.getString("DoYouWantToApplyChanges")); 
        textPane.add(textLabel);
        topPane.add(textPane);
        
        Container buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout());
        AbstractButton yesButton = new JButton(labels.getString("Yes"));
        yesButton.addActionListener(new ActionListener()
                                    {
                                      public void
                                      actionPerformed(ActionEvent event)
                                      {
                                        onYes();
                                      }
                                    });
        buttonPane.add(yesButton);
        
        AbstractButton noButton = new JButton(labels.getString("No"));
        noButton.addActionListener(new ActionListener()
                                   {
                                     public void
                                     actionPerformed(ActionEvent event)
                                     {
                                       onNo();
                                     }
                                   });
        buttonPane.add(noButton);
        
        topPane.add(buttonPane);
        
        content.add(topPane, BorderLayout.CENTER);
        
        // This button group will manage the radio buttons
        ButtonGroup bg = new ButtonGroup();

        // Bottom pane holding the apply changes policy controls
        JPanel bottomPane = new JPanel();
        bottomPane.setLayout(new GridBagLayout());
        bottomPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        
        //Add a label to indicate that the following is for controlling how changes
        //are applied
        GridBagConstraints gbc = new GridBagConstraints();        
        gbc.anchor= GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx   = 0;
        gbc.gridy   = 0;
        bottomPane.add(new JLabel(labels.getString("AutomaticallyApplyChanges")), gbc);
        
        //Add the radio buttons that manipulate the apply changes policy
        Container radioPane = new JPanel();
        radioPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        _promptApply = new JRadioButton(labels.getString("Prompt"));
        // Prompt starts selected because reaching this branch means the current policy is Prompt.
        _promptApply.setSelected(true);
        radioPane.add(_promptApply);
        bg.add(_promptApply);
        
        _alwaysApply = new JRadioButton(labels.getString("Always"));
        radioPane.add(_alwaysApply);
        bg.add(_alwaysApply);
        
        _neverApply = new JRadioButton(labels.getString("Never"));
        radioPane.add(_neverApply);
        bg.add(_neverApply);
        
        gbc.weighty = 1.0;
        gbc.gridy++;
        bottomPane.add(radioPane, gbc);

        content.add(bottomPane, BorderLayout.SOUTH);
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        setResizable(false);
        
        // Being modal, show() blocks the constructor until the dialog is disposed.
        setModal(true);
        
        pack();
        
        // getLocationOnScreen throws if the owner is not showing, so the proxy's window must be on
        // screen here.
        Component topComponent = (Window)((JComponent)proxy).getTopLevelAncestor();
        
        Dimension dialogSize = getSize();
        Dimension ownerSize = topComponent.getSize();
        Point ownerLocation = topComponent.getLocationOnScreen();
        // Centers on the owner; for example an owner at x 100 and 800 wide with a 300 wide dialog
        // gives 100 + (800 - 300) / 2 = 350.
        int x = ownerLocation.x + ((ownerSize.width - dialogSize.width) / 2);
        int y = ownerLocation.y + ((ownerSize.height - dialogSize.height) / 2);
        // Clamps to at least 1 so a dialog larger than its owner is not placed off screen to the
        // left or top.
        setLocation(x > 0 ? x : 1, y > 0 ? y : 1);
        
        show();
        break;
      case CHANGES_ALWAYS:
        onYes();
        break;
      case CHANGES_NEVER:
      // Any unknown stored policy is treated as Never.
      default:
        onNo();
        break;
    }
  }
}
