/*
 * Wraps a component settings page in a scrolling center panel and, when the settings' ".apply"
 * value is true, adds Undo and Apply buttons along the bottom with an optional reset warning.
 * Event type 2 from the wrapped page enables both buttons; Undo refreshes the page and Apply
 * synchronizes it. When reset on synchronization is configured, a successful synchronization is
 * followed by a reset of every device in the semicolon-separated target string. During that reset
 * a status label replaces the center panel, one asynchronous reset call per device is counted down
 * in _outstandingCalls, and the settings view returns and refreshes when the count reaches zero.
 * initialize reads a user setting that decides whether a confirmation dialog comes before the
 * reset, and keeps it current through an observer that shutDown removes.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.InnerScrollPane;

import core.Element;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * This visual proxy displays a settings page.
 */
public class SettingsPage extends MVPanel implements MethodListener, EventListener
   {
   /**
    * Semicolon-separated device object names from the "Target" argument; resetDevices splits it
    * and calls each one.
    */
   String _target;
   InnerScrollPane _centerPanel;
   /**
    * The wrapped settings proxy; it is also cast to JComponent and shown inside _centerPanel.
    */
   VisualProxy _settingsPage;

   /**
    * Created only when the ".apply" value is true, so both stay null otherwise; refresh and
    * setEnabled allow for that.
    */
   JButton _applyButton;
   JButton _undoButton;

   /**
    * Set in the constructor from the ".resetOnSynchronization" value, and forced false when apply
    * is off or a key is missing.
    */
   boolean _resetOnSynchronization;
   /**
    * Object name returned by the GetPersistentData rule; the observer added in initialize and
    * removed in shutDown is keyed on it.
    */
   String _persistentData;

   /**
    * Maps each target object name to its display name; resetDevices fills it and the status and
    * error messages are formatted from it.
    */
   Hashtable _names = new Hashtable(20);
   /**
    * Reset calls still waiting for methodSucceeded or methodFailed; when it reaches zero the
    * settings view is put back.
    */
   int _outstandingCalls;
   /**
    * Built on the first reset and reused by later ones.
    */
   JLabel _resetLabel = null;
   /**
    * Whether synchronize asks before resetting; true until initialize or the observer delivers the
    * stored setting.
    */
   boolean _confirmReset = true;
   
   //---------------------------------------------------------------------------
   // Interface methods for EventListener
   //---------------------------------------------------------------------------
   public void event(String objName, String event, Element data)
      {
      // Observer callback for the confirm-reset setting; the event data, read as a boolean,
      // replaces the flag.
      _confirmReset = data.booleanValue();
      }


   //--------------------------------------------------------------------------
   // Methods inherited from MVPanel
   //--------------------------------------------------------------------------

   public boolean eventOccurred( Object source, Object obj, int eventType )
      {
      // Only events the superclass consumed are considered, and of those only type 2 enables Undo
      // and Apply so a pending edit can be undone or applied.
      boolean consumed = super.eventOccurred(source, obj, eventType);
      if ( consumed )
         {
         if ( eventType == 2 )
            {
            _undoButton.setEnabled(true);
            _applyButton.setEnabled(true);
            }
         }

      return(consumed);
      }

   //---------------------------------------------------------------------------
   // Interface methods for Scrollable
   //---------------------------------------------------------------------------
   public boolean getScrollableTracksViewportHeight()
      {
      // Track the viewport height only while the viewport is taller than the preferred height, so
      // a short page fills the view and a tall one scrolls.
      if ( getParent() instanceof JViewport )
         return(((JViewport)getParent()).getHeight() > getPreferredSize().height );
      else
         return(false);
      }

   public void initialize()
      {
      // Only pages that reset on synchronization need the confirm setting.
      if ( this._resetOnSynchronization )
         {
         try {
            // Finds the user's persistent data object, registers for changes to the confirm
            // setting, then passes its current value through event so the flag starts in step; if
            // any call throws OutputConduitException the later steps are skipped and _confirmReset
            // stays true.
            this._persistentData = _conduit.callRule("GetPersistentData",
                  new ListElem().add("user")).stringValue();

            this._conduit.addObserver(_persistentData,
                  "MarkVision.PersonalSettings.ConfirmDeviceReset",
                  this);

            event(_persistentData, "MarkVision.PersonalSettings.ConfirmDeviceReset",
                  _conduit.callMethod(_persistentData, "getData",
                     new ListElem().add("MarkVision").add("PersonalSettings.ConfirmDeviceReset")));
            
         } catch ( OutputConduitException e )
            {
            }
         }
      }

   //---------------------------------------------------------------------------
   // Interface methods for MethodListener
   //---------------------------------------------------------------------------

   public void methodFailed(MethodException e)
      {
      // Called by the conduit when a reset call fails, and by methodSucceeded when reset returns
      // false, so each device lowers the count exactly once.
      _outstandingCalls--;
      if ( _outstandingCalls == 0 )
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               remove(_resetLabel);
               add(_centerPanel, BorderLayout.CENTER);
               revalidate();
               repaint();
               refresh();
               }
            });
         
      // The error message names the device through _names, keyed by the exception's object name.
      eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("ErrorResetingX"),
            new Object[] { _names.get(e.getObjName()) } ),
            MVEventListener.EVENT_ERRORMESSAGE);
      }

   public void methodSucceeded( String objName,
                                String methodName,
                                ListElem args,
                                Element result )
      {
      // A false reset result is handed to methodFailed as a failure instead of counting here.
      if ( result.booleanValue() )
         {
         _outstandingCalls--;
         if ( _outstandingCalls == 0 )
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  remove(_resetLabel);
                  add(_centerPanel, BorderLayout.CENTER);
                  revalidate();
                  repaint();
                  refresh();
                  }
               });
                  
         // Status message naming the device whose reset finished.
         eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("FinishedResetingX"),
               new Object[] { _names.get(objName) } ),
               MVEventListener.EVENT_STATUSMESSAGE);
         }
      else
         methodFailed(new MethodException(objName, methodName, args, null));
      }

   //---------------------------------------------------------------------------
   // Public interface utility methods
   //---------------------------------------------------------------------------
   public void refresh()
      {
      try {
         _undoButton.setEnabled(false);
      } catch ( NullPointerException e ) {}  // This exception occurs if the undo button isn't constructed yet

      try {
         _applyButton.setEnabled(false);
      } catch ( NullPointerException e ) {}  // This exception occurs if the apply button isn't constructed yet

      // Reloading the wrapped page discards unapplied edits, which is what the Undo button relies
      // on.
      _settingsPage.refresh();

      // Fires event type 3 with an empty message to this panel's listeners.
      eventOccurred(this, new String(), 3);
      }

   /**
    * Enable/disable the page and disable the undo and apply buttons
    */
   public void setEnabled( boolean enabled )
      {
      super.setEnabled(enabled);
      ((JComponent)_settingsPage).setEnabled(enabled);
      // Both buttons are created together in the constructor, so one null check covers both; they
      // are disabled whether the page is being enabled or disabled.
      if ( _applyButton != null )
         {
         _undoButton.setEnabled(false);
         _applyButton.setEnabled(false);
         }
      }
   //--------------------------------------------------------------------------
   // Overridden MVPanel methods
   //--------------------------------------------------------------------------
   public void shutDown()
      {
      super.shutDown();
      _settingsPage.shutDown();

      // Only pages that registered an observer in initialize remove it.
      if ( this._resetOnSynchronization )
         {
         try {
            this._conduit.removeObserver(_persistentData,
                  "MarkVision.PersonalSettings.ConfirmDeviceReset",
                  this,
                  new RemoveObserverAdapter());
         } catch (NullPointerException e) { }
         }
      }

   public void synchronize( final SynchronizationListener listener )
      {
      // Short-circuit evaluation shows the dialog only when resetting is configured and
      // confirmation is wanted; a result of 0 is YES_OPTION, and any other answer, closing the
      // dialog included, leaves everything unchanged.
      if ( !_resetOnSynchronization || !_confirmReset || JOptionPane.showConfirmDialog(this,
            VisualProxy._labels.getString("DevicesWillBeReset")
            + "\n" +
            VisualProxy._labels.getString("VerifyReset"),
            VisualProxy._labels.getString("ConfirmDeviceReset"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) == 0 )
         {
         // The page stays disabled while synchronizing; each outcome below re-enables it.
         setEnabled(false);
         _settingsPage.synchronize(new SynchronizationListener() {
            public void synchronizationFailed(VisualProxy which)
               {
               // The caller hears of the failure first, then the page is re-enabled on the Swing
               // thread so edits can be retried.
               listener.synchronizationFailed(which);
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() { setEnabled(true); }
                  });
               }
            public void synchronizationSucceeded(VisualProxy which)
               {
               // With resetting configured, resetDevices is queued through the conduit's post
               // instead of running here, and it re-enables the page itself when it shows the
               // reset label.
               listener.synchronizationSucceeded(which);
               if ( _resetOnSynchronization )
                  _conduit.post(new Runnable() {
                     public void run() { resetDevices(); }
                     });
               else
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() { setEnabled(true); }
                     });
               }
            });
         // Same event type 3 notification that refresh sends.
         eventOccurred(this, new String(), 3);
         }
      }


   protected void resetDevices()
      {
      try {
         // First pass gets each target's display name with a blocking getName call; a
         // MethodException ends this pass, so targets after it have no entry in _names.
         StringTokenizer str = new StringTokenizer(_target, ";");
         while ( str.hasMoreTokens() )
            {
            String target = str.nextToken();
            _names.put(target,
                       _conduit.callMethod(target,
                                           "getName").stringValue());
            }
         }
      catch ( MethodException e ) {}

      if ( _resetLabel == null )
         {
         // A target without ';' gets a label naming that one device; a target such as "a;b" gets
         // the generic ResettingDevices text instead.
         _resetLabel = new JLabel(_target.indexOf(";") == -1 ?
               MessageFormat.format(VisualProxy._labels.getString("ResetingX"),
                            new Object[] { _names.get(_target) } ) :
               VisualProxy._labels.getString("ResettingDevices"));
         _resetLabel.setBorder(BorderFactory.createCompoundBorder(
                  BorderFactory.createLineBorder(Color.gray),
                  BorderFactory.createEmptyBorder(10,10,10,10)));
         _resetLabel.setBackground(Color.white);
         _resetLabel.setOpaque(true);
         }

      // The label replaces the settings view on the Swing thread, and setEnabled(true) undoes the
      // disabling done in synchronize.
      SwingUtilities.invokeLater(new Runnable() {
         public void run()
            {
            remove(_centerPanel);
            setEnabled(true);
            add(_resetLabel, BorderLayout.CENTER);
            revalidate();
            repaint();
            }
         });

      StringTokenizer str = new StringTokenizer(_target, ";");
      // The count is set before any reset is issued, so an early callback cannot reach zero too
      // soon; "a;b;c" gives 3, and the view returns after the third callback.
      _outstandingCalls = str.countTokens();
      while ( str.hasMoreTokens() )
         {
         String target = str.nextToken();
         eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("ResetingX"),
               new Object[] { _names.get(target) }), MVEventListener.EVENT_STATUSMESSAGE);
         // Asynchronous call whose outcome arrives at methodSucceeded or methodFailed, with this
         // panel as the listener.
         _conduit.callMethod(target, "reset", this);
         }
      }

   public SettingsPage(OutputConduit invoker, Hashtable args)
      {
      super(invoker, true, false);
      
      _target = (String)args.get("Target");
      setLayout(new BorderLayout());

      // The wrapped page is requested with the same argument table, so it sees the same Target and
      // Settings.
      _settingsPage = _conduit.requestVisualProxy(
            "clientui.device.settings.ComponentSettingsPage",
            args );

      // Event types 2, 1, 4 through 8, 11 and 12 from the wrapped page are routed to this panel's
      // eventOccurred.
      _settingsPage.registerForEvent(2,    this);
      _settingsPage.registerForEvent(1,    this);
      for ( int i=4; i <= 8; i++ )
         _settingsPage.registerForEvent(i,    this);
      _settingsPage.registerForEvent(11,   this);
      _settingsPage.registerForEvent(12,   this);

      _centerPanel = new InnerScrollPane((JComponent)_settingsPage, true);
      _centerPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
      _centerPanel.getViewport().setBackground(Color.white);

      add(_centerPanel, BorderLayout.CENTER);

      try {

         // A missing ".apply" key throws MissingResourceException, caught at the end, so the page
         // gets no buttons and never resets.
         if ( new Boolean(VisualProxy._core.getValue(args.get("Settings") + ".apply") ).booleanValue() )
            {
            JPanel applyPanel = new JPanel();

            applyPanel.setLayout(new BorderLayout());

            // The reset warning is shown when devices are reset on
            // synchronization, or when only the warning is configured.
            boolean advanceWarning;

            try {
               // Whenever the resetOnSynchronization key exists, whatever its value, the warning
               // is shown; resetWarningOnly is read only when that key is missing.
               _resetOnSynchronization = new Boolean(VisualProxy._core.getValue(args.get("Settings") + ".resetOnSynchronization") ).booleanValue();
               advanceWarning = true;
               }
            catch ( MissingResourceException e )
               {
               _resetOnSynchronization = false;
               try {
                  advanceWarning = new Boolean(VisualProxy._core.getValue(args.get("Settings") + ".resetWarningOnly") ).booleanValue();
                  }
               catch ( MissingResourceException ex )
                  {
                  advanceWarning = false;
                  }
               }


            if ( advanceWarning )
               {
               JLabel reset = new JLabel("** " + VisualProxy._labels.getString("DevicesWillBeReset"));
               Font prev = reset.getFont();
               reset.setFont(new Font(prev.getName(), Font.BOLD, prev.getSize()));
               applyPanel.add(reset, BorderLayout.CENTER);
               }

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0 ,0 ,0));

            _undoButton = new JButton(VisualProxy._labels.getString("Undo"));
            _undoButton.setEnabled(false);
            _undoButton.addActionListener(new ActionListener()
                  {
                  public void actionPerformed(ActionEvent evt)
                     {
                     refresh();
                     }
                  });
            buttonPanel.add(_undoButton);

            _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
            _applyButton.setEnabled(false);
            _applyButton.addActionListener(new ActionListener()
                  {
                  public void actionPerformed(ActionEvent evt)
                     {
                     // Apply calls the no-argument synchronize this class inherits, not the
                     // listener overload above.
                     synchronize();
                     }
                  });
            buttonPanel.add(_applyButton);

            applyPanel.add(buttonPanel, BorderLayout.EAST);

            add(applyPanel, BorderLayout.SOUTH);

            }
         else
            _resetOnSynchronization = false;
         }
      catch ( MissingResourceException e )
         {
         _resetOnSynchronization = false;
         }
      }
   }
