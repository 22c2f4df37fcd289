/*
 * Collects the master administrator's account name, a password typed twice and an optional LDAP
 * authentication mechanism, and writes them to the server through the panel's conduit. The
 * constructor builds the form and attaches this panel as listener to all three text fields.
 * initialize loads any existing administrator, then blocks on _sync until the parent sends basis
 * 13, and then computes the first button state. Every edit, checkbox click or combo change goes
 * through eventOccurred basis 1, which rebuilds _panelInfo and forwards it to the parent.
 * onSynchronize compares the fields with the values read in initialize and issues only the needed
 * setAdmin or setPassword call, then the LDAP settings.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.IndicatorLight;
import com.dranotia.util.MVPCheckBox;
import com.dranotia.util.MVPComboBox;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedComboBoxModel;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AdministratorPanel extends MVPanel implements DocumentListener
{
   /**
    * Constructor map; only the keys "accountsObject" and "hasLdapConfiguration" are read, and it
    * may be null.
    */
   private Map _hash;
   /**
    * Server object id returned by getAdmin in initialize; setPassword is sent to it.
    */
   private String _administrator;
   private JTextField _name = new JTextField (25);
   private JPasswordField _password1 = new JPasswordField (25);
   private JPasswordField _password2 = new JPasswordField (25);
   private IndicatorLight _indicatorLight;
   private MVPCheckBox _useLdapCheckBox;
   private MVPComboBox _authenticateCombo;
   private MVPLabel _authenticateLabel;
   /**
    * Name read in initialize; onSynchronize treats any other trimmed name as a new administrator.
    */
   private String _initialName;
   /**
    * Password read in initialize; it stands in for the placeholder text when saving and blocks a
    * redundant setPassword.
    */
   private String _initialPassword;
   /**
    * Map built by the last basis 1 event and returned by getPanelInfo.
    */
   private Map _panelInfo;
   /**
    * Lock and flag pair: basis 13 sets the flag under _sync and wakes the thread blocked in
    * initialize.
    */
   private Object _sync = new Object();
   private String _accountsObject;
   private boolean _parentInitialized = false;

   public String getTitle ()
   {
      return (VisualProxy._labels.getString ("AdministratorLogin"));
   }

   public void initialize ()
   {
      try
      {
         // Reads the administrator through the accounts object named in the constructor map, or
         // through GetAccounts without a map. If any server call fails, the exception is swallowed
         // and the fields keep their constructor defaults.
         String accountsObject = _hash != null ? (String)_hash.get ("accountsObject") : super._conduit.callRule ("GetAccounts").stringValue ();
         _administrator = super._conduit.callMethod (accountsObject, "getAdmin").stringValue ();
         _initialName = super._conduit.callMethod (_administrator, "getName").stringValue ();
         // An empty name means no administrator is stored yet, so the else branch fills in a
         // default name instead.
         if (_initialName.length () > 0)
         {
            _initialPassword = super._conduit.callMethod (_administrator, "getPassword").stringValue ();

            // Field updates are queued onto the Swing event thread; each document listener is
            // removed around setText so the programmatic text does not trigger changedUpdate and a
            // premature eventOccurred.
            SwingUtilities.invokeLater (new Runnable ()
            {
               public void run ()
               {
                  _name.getDocument ().removeDocumentListener (AdministratorPanel.this);
                  _name.setText (_initialName);
                  _name.getDocument ().addDocumentListener (AdministratorPanel.this);
                  _name.setEnabled (true);

                  _password1.getDocument ().removeDocumentListener (AdministratorPanel.this);
                  // The stored password is never shown; a non-empty one appears as the placeholder
                  // in both fields, and an empty one leaves both empty, so the two fields match in
                  // either case.
                  _password1.setText (_initialPassword.length () > 0 ? AccountsGroupsPanel.PASSWORD_PLACEHOLDER : "");
                  _password1.getDocument ().addDocumentListener (AdministratorPanel.this);
                  _password1.setEnabled (true);

                  _password2.getDocument ().removeDocumentListener (AdministratorPanel.this);
                  _password2.setText (_initialPassword.length () > 0 ? AccountsGroupsPanel.PASSWORD_PLACEHOLDER : "");
                  _password2.getDocument ().addDocumentListener (AdministratorPanel.this);
                  _password2.setEnabled (true);
               }
            }
            );

            // LDAP state is only read when an administrator already exists.
            boolean useLdap = ((BooleanElem)super._conduit.callMethod (_administrator, "getLdapStatus", new ListElem ())).booleanValue ();
            if (useLdap)
            {
               // setSelected does not fire the checkbox's ActionListener, so the label and combo
               // are enabled here directly.
               _useLdapCheckBox.setSelected (true);
               _authenticateLabel.setEnabled (true);
               _authenticateCombo.setEnabled (true);
               _authenticateCombo.setVisible (true);
               _authenticateLabel.setVisible (true);

               String authType = super._conduit.callMethod (_administrator, "getAuthType", new ListElem ()).stringValue ();
               if (authType.length () > 0)
               {
                  // Selecting an item fires the combo's ItemListener when the selection changes,
                  // which recomputes the button state.
                  _authenticateCombo.setSelectedItem (authType);
               }
            }
         }
         else
         {
            // Only the name is prefilled, with the localized default label; the password fields
            // stay empty.
            _name.getDocument ().removeDocumentListener (this);
            _name.setText (VisualProxy._labels.getString ("Administrator"));
            _name.getDocument ().addDocumentListener (this);
            _name.setEnabled (true);

            _password1.setEnabled (true);
            _password2.setEnabled (true);
         }
      }
      catch (OutputConduitException ei) {}

      try
      {
         synchronized (_sync)
         {
            // The loop also covers a basis 13 that arrived before this point: the flag is already
            // true and no wait happens. If basis 13 never comes, initialize stays blocked; an
            // interrupt ends the wait.
            while (false == _parentInitialized)
            {
               _sync.wait ();
            }
         }
      }
      catch (InterruptedException ie) {}

      // First button-state computation, made only after the parent can receive it.
      eventOccurred (this, new String (), 1);
      _name.requestFocus ();
   }

   /**
    * Basis 1 turns the form state into Finish/Next/Back flags and forwards them with
    * super.eventOccurred; basis 13 releases initialize; any other basis returns false. Back is
    * always false. Example: matching passwords, name "admin", LDAP unchecked gives Finish true and
    * Next false; with LDAP checked and a mechanism chosen, both are true; a mismatch, a blank name
    * or LDAP without a mechanism gives all false.
    */
   public boolean eventOccurred (Object obj, Object msg, int basis)
   {
      boolean retVal = false;

      switch (basis)
      {
         case 1:
         {
            // A fresh map each time, so getPanelInfo never returns stale button flags.
            _panelInfo = new HashMap ();
            _panelInfo.put ("panel", new Integer (0));
            HashMap mechanism = null;

            // The password arrays are compared as strings; two empty fields count as matching.
            if (new String (_password1.getPassword()).equals (new String (_password2.getPassword())))
            {
               if (_name.getText ().trim ().length () > 0)
               {
                  if (_useLdapCheckBox.isSelected ())
                  {
                     if (_authenticateCombo.getSelectedItem () != null)
                     {
                        mechanism = new HashMap ();
                        mechanism.put ("authentication", _authenticateCombo.getSelectedItem ());
                        _panelInfo.put ("mechanism", mechanism);
                        HashMap buttonState = new HashMap ();
                        buttonState.put ("Finish", new Boolean (true));
                        buttonState.put ("Next", new Boolean (true));
                        buttonState.put ("Back", new Boolean (false));
                        _panelInfo.put ("buttonState", buttonState);
                        // The chosen mechanism travels in the "mechanism" entry only in this case.
                        retVal = super.eventOccurred (this, _panelInfo, 1);
                     }
                     else
                     {
                        HashMap buttonState = new HashMap ();
                        buttonState.put ("Finish", new Boolean (false));
                        buttonState.put ("Next", new Boolean (false));
                        buttonState.put ("Back", new Boolean (false));
                        _panelInfo.put ("buttonState", buttonState);
                        retVal = super.eventOccurred (this, _panelInfo, 1);
                     }
                  }
                  else
                  {
                     HashMap buttonState = new HashMap ();
                     buttonState.put ("Finish", new Boolean (true));
                     buttonState.put ("Next", new Boolean (false));
                     buttonState.put ("Back", new Boolean (false));
                     _panelInfo.put ("buttonState", buttonState);
                     retVal = super.eventOccurred (this, _panelInfo, 1);
                  }
               }
               else
               {
                  HashMap buttonState = new HashMap ();
                  buttonState.put ("Finish", new Boolean (false));
                  buttonState.put ("Next", new Boolean (false));
                  buttonState.put ("Back", new Boolean (false));
                  _panelInfo.put ("buttonState", buttonState);
                  retVal = super.eventOccurred (this, _panelInfo, 1);
               }
            }
            else
            {
               HashMap buttonState = new HashMap ();
               buttonState.put ("Finish", new Boolean (false));
               buttonState.put ("Next", new Boolean (false));
               buttonState.put ("Back", new Boolean (false));
               _panelInfo.put ("buttonState", buttonState);
               retVal = super.eventOccurred (this, _panelInfo, 1);
            }

            break;
         }

         // Sent by the parent once it is ready; wakes initialize.
         case 13:
         {
            synchronized (_sync)
            {
               _parentInitialized = true;
               _sync.notifyAll ();  // as soon as the parent container is initialized, notify the initialization thread
               retVal = true;
            }

            break;
         }
      }
      return retVal;
   }

   /**
    * Writes the form back in a fixed order: administrator name and password, then LDAP status,
    * then the auth type. Each server call is bracketed by incrementCalls and methodSucceeded on
    * the monitor.
    */
   public void onSynchronize (SynchronizationMonitor monitor)
      throws MethodException, RuleException
   {
      // Only the first field is read; a mismatch already keeps Finish disabled through
      // eventOccurred.
      String password = new String (_password1.getPassword ());

      // if name has been modified, create a new administrator and assign it the password
      if (!_name.getText ().trim ().equals (_initialName))
      {
         // Builds the list of existing user names with one getName call per user object.
         _accountsObject = super._conduit.callRule ("GetAccounts").stringValue();
         Element users = super._conduit.callMethod (_accountsObject, "getUsers");
         List userNames = new ArrayList (users.getNumChildren ());
         for (ElementIterator itr = users.iterator (); itr.hasNext (); )
         {
            String userObject = itr.next ().stringValue ();
            String _userName = super._conduit.callMethod (userObject, "getName").stringValue ();
            userNames.add (_userName);
         }

         // A name already used by a user is rejected before any write: the MethodException
         // describes the setAdmin call that was not made, and the LDAP steps below are skipped.
         if (userNames.contains (_name.getText ().trim ()))
         {
             throw new MethodException(_accountsObject,
                                      "setAdmin",
                                      new ListElem()
                                          .add (_name.getText ().trim ())
                                          .add(password.equals(AccountsGroupsPanel.PASSWORD_PLACEHOLDER)
                                               ? _initialPassword
                                               : password),
                                      null);
         }

         // If the password field still holds the placeholder, the initial password is sent, so
         // renaming keeps the old password.
         monitor.incrementCalls();
         ((ServerConduit)super._conduit).callMethod (_accountsObject, "setAdmin", new ListElem().add (_name.getText ().trim ()).add (password.equals (AccountsGroupsPanel.PASSWORD_PLACEHOLDER) ? _initialPassword : password), monitor);
         monitor.methodSucceeded(null, null, null, null);
      }
      else if (!(password.equals (AccountsGroupsPanel.PASSWORD_PLACEHOLDER) || password.equals (_initialPassword)))
      {
         // if password has been modified, reassign the changes
         // Do not want to update the password if it is the default password

         monitor.incrementCalls();
         ((ServerConduit)super._conduit).callMethod (_administrator, "setPassword", new ListElem ().add (password), monitor);
         monitor.methodSucceeded(null, null, null, null);
      }

      // The accounts and admin objects are fetched again after the name/password step so the LDAP
      // settings go to the administrator as it now stands on the server.
      _accountsObject = super._conduit.callRule ("GetAccounts").stringValue();
      String adminObject = super._conduit.callMethod (_accountsObject, "getAdmin").stringValue ();

      // LDAP status is always written, as the string "true" or "false"; without the LDAP controls
      // the checkbox is never selected, so this writes "false".
      monitor.incrementCalls();
      ((ServerConduit)super._conduit).callMethod (adminObject, "setLdapStatus", new ListElem ().add (new StringElem (new Boolean (_useLdapCheckBox.isSelected ()).toString ())), monitor);
      monitor.methodSucceeded(null, null, null, null);

      // The auth type is written only when LDAP is selected and a mechanism is present.
      if ((_authenticateCombo.getSelectedItem () != null) && _useLdapCheckBox.isSelected ())
      {
         monitor.incrementCalls();
         super._conduit.callMethod (adminObject, "setAuthType", new ListElem ().add (new StringElem (_authenticateCombo.getSelectedItem ().toString ())));
         monitor.methodSucceeded(null, null, null, null);
      }
   }

   /**
    * Null until the first basis 1 event.
    */
   public Map getPanelInfo ()
   {
      return (_panelInfo);
   }

   /**
    * Recomputes the button state, then colors the indicator: green when both password fields hold
    * the same text (including both empty), red otherwise.
    */
   public void changedUpdate (DocumentEvent e)
   {
      boolean passwordsMatch = (new String (_password1.getPassword ()).equals (new String (_password2.getPassword ())));
      eventOccurred (this, new String (), 1);
      _indicatorLight.setColor (passwordsMatch ? (Color.green) : (Color.red));
   }

   /**
    * Insertions and removals take the same path as attribute changes, so each keystroke refreshes
    * buttons and indicator.
    */
   public void insertUpdate (DocumentEvent e)
   {
      changedUpdate (e);
   }

   public void removeUpdate (DocumentEvent e)
   {
      changedUpdate (e);
   }

   /**
    * hasLdap defaults to true when the map is null or lacks "hasLdapConfiguration", so the LDAP
    * controls are then shown.
    */
   public AdministratorPanel (OutputConduit conduit, Map hash)
   {
      super (conduit);
      _hash = hash;
      Boolean hasLdapConfiguration = hash != null ? (Boolean)hash.get ("hasLdapConfiguration") : null;
      boolean hasLdap = hasLdapConfiguration != null ? hasLdapConfiguration.booleanValue () : true;

      setLayout (new GridBagLayout ());

      JTextArea textArea;

      // BEGIN TOP TEXT PANEL
      JPanel topTextPanel = new JPanel (new BorderLayout ());
      textArea = new JTextArea ();
      textArea.setFont (new Font ("", Font.BOLD, 16));
      textArea.setBackground (topTextPanel.getBackground ());
      textArea.setText (VisualProxy._labels.getString ("MasterAdministratorAccount"));
      textArea.setLineWrap (false);
      textArea.setWrapStyleWord (false);
      textArea.setEditable (false);
      textArea.setFocusable (false);
      textArea.setBorder (BorderFactory.createEmptyBorder (3, 0, 3, 0));
      topTextPanel.add (textArea, BorderLayout.CENTER);
      topTextPanel.setBorder (BorderFactory.createEmptyBorder (0, 0, 10, 0));
      // END TOP TEXT PANEL

      // BEGIN MIDDLE TEXT PANEL
      JPanel middleTextPanel = new JPanel (new BorderLayout ());
      textArea = new JTextArea ();
      textArea.setFont (new Font ("", Font.PLAIN, 12));
      textArea.setText (VisualProxy._labels.getString ("BeforeContinuingWithTheCreationOfANewUserAnAdministratorHavingFullPrivilegseMustBeFirstCreated"));
      textArea.setBackground (new Color (222, 231, 255));
      textArea.setLineWrap (true);
      textArea.setWrapStyleWord (true);
      textArea.setEditable (false);
      textArea.setFocusable (false);
      middleTextPanel.add (textArea, BorderLayout.CENTER);
      // END MIDDLE TEXT PANEL

      // BEGIN GRID PANEL
      JPanel gridPanel = new JPanel (new GridLayout (2, 1));
      gridPanel.add (topTextPanel);
      gridPanel.add (middleTextPanel);
      // END GRID PANEL

      // BEGIN ALL TEXT PANEL
      JPanel allTextPanel = new JPanel (new BorderLayout ());
      allTextPanel.add (gridPanel, BorderLayout.CENTER);
      // END ALL TEXT PANEL

      // BEGIN ACCOUNT / PASSWORD PANEL
      JPanel accountPswdPanel = new JPanel (new GridBagLayout ());
      GridBagConstraints apgbc = new GridBagConstraints ();
      apgbc.anchor = GridBagConstraints.NORTHWEST;
      apgbc.gridx = 0;
      apgbc.gridy = 0;
      apgbc.insets = new Insets (5, 5, 5, 5);
      apgbc.weightx = 0.0;
      apgbc.weighty = 0.0;
      apgbc.fill = GridBagConstraints.NONE;

      // BEGIN ACCOUNT NAME
      MVPLabel label = new MVPLabel ("AccountNameLabel", _name);
      label.setLabelingRequiredField (true);
      accountPswdPanel.add (label, apgbc);
      apgbc.gridx++;
      apgbc.weightx = 1.0;
      apgbc.fill = GridBagConstraints.HORIZONTAL;
      _name.getDocument ().addDocumentListener (this);
      accountPswdPanel.add (_name, apgbc);
      // Column 2 is left empty on this row because the confirm row uses it for the indicator
      // light; all help buttons then sit in column 3.
      apgbc.gridx += 2;
      accountPswdPanel.add (new MVPHelpButton (_name, "AccountName"), apgbc);
      // END ACCOUNT NAME

      // BEGIN PASSWORD
      apgbc.gridx = 0;
      apgbc.gridy++;
      apgbc.weightx = 1.0;
      accountPswdPanel.add (new MVPLabel ("Password", _password1), apgbc);
      apgbc.gridx++;
      apgbc.weightx = 1.0;
      apgbc.fill = GridBagConstraints.HORIZONTAL;
      _password1.getDocument ().addDocumentListener (this);
      accountPswdPanel.add (_password1, apgbc);
      apgbc.gridx += 2;
      apgbc.weightx = 1.0;
      apgbc.fill = GridBagConstraints.NONE;
      accountPswdPanel.add (new MVPHelpButton (_password1, "AccountPassword"), apgbc);
      // END PASSWORD

      // BEGIN PASSWORD CONFIRM
      apgbc.gridx = 0;
      apgbc.gridy++;
      apgbc.weightx = 1.0;
      accountPswdPanel.add (new MVPLabel ("ConfirmPasswordLabel", _password2), apgbc);
      apgbc.gridx++;
      apgbc.weightx = 1.0;
      apgbc.fill = GridBagConstraints.HORIZONTAL;
      _password2.getDocument ().addDocumentListener (this);
      accountPswdPanel.add (_password2, apgbc);
      apgbc.gridx++;
      apgbc.weightx = 0.0;
      apgbc.fill = GridBagConstraints.NONE;
      // Starts green because both password fields start empty and therefore match.
      _indicatorLight = new IndicatorLight (Color.green);
      accountPswdPanel.add (_indicatorLight, apgbc);
      apgbc.gridx++;
      apgbc.weightx = 0.0;
      accountPswdPanel.add (new MVPHelpButton (_password2, "AccountConfirmPassword"), apgbc);
      // END PASSWORD CONFIRM

     _useLdapCheckBox = new MVPCheckBox ("AuthenticateWithAnLDAPServer");

      // The model is sorted, so the order of the two mechanisms follows their localized text.
      SortedComboBoxModel authCboModel = new SortedComboBoxModel ();
      authCboModel.addItem (VisualProxy._labels.getString ("Kerberos"));
      authCboModel.addItem (VisualProxy._labels.getString ("SimpleLdap"));
      _authenticateCombo = new MVPComboBox (authCboModel);

      // The checkbox and combo are created either way, but only added and wired here;
      // _authenticateLabel is assigned only inside this block.
      if ( hasLdap )
      {
         apgbc.gridx = 0;
         apgbc.gridy++;
         // Toggling LDAP enables or disables the mechanism controls and recomputes the buttons,
         // since LDAP without a mechanism disables Finish.
         _useLdapCheckBox.addActionListener (new ActionListener ()
            {
               public void actionPerformed (ActionEvent e)
               {
                  boolean state = _useLdapCheckBox.isSelected ();
                  _authenticateLabel.setEnabled (state);
                  _authenticateCombo.setEnabled (state);
                  eventOccurred (this, new String (), 1);
               }
            });

         accountPswdPanel.add (_useLdapCheckBox, apgbc);

         _authenticateCombo.setEnabled (false);
         _authenticateCombo.addItemListener (new ItemListener ()
            {
               public void itemStateChanged (ItemEvent e)
               {
                  eventOccurred (this, new String (), 1);
               }
            });

         apgbc.gridy++;
         apgbc.gridx = 0;
         _authenticateLabel = new MVPLabel ("AuthenticationMechanism", _authenticateCombo);
         _authenticateLabel.setEnabled (false);
         accountPswdPanel.add (_authenticateLabel, apgbc);
         apgbc.gridx++;
         accountPswdPanel.add (_authenticateCombo, apgbc);
      }
      // BEGIN REQUIRED LABEL
      apgbc.gridx = 0;
      // The required-field note goes into the outer layout with the inner constraints; gridy is 4
      // plus 2, giving 6, with LDAP, or 2 plus 2, giving 4, without, in both cases below the outer
      // rows 0 and 1.
      apgbc.gridy += 2;
      apgbc.weightx = 0.0;
      MVPLabel reqLabel = new MVPLabel ();
      reqLabel.format ("XIndicatesTheFieldIsRequired",
                       new Object [] {VisualProxy._labels.getString ("RequiredFieldIndicator")});
      reqLabel.setFont (new Font ("SansSerif", Font.BOLD, 12));
      add (reqLabel, apgbc);
      // END REQUIRED LABEL

      GridBagConstraints gbc = new GridBagConstraints ();
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.insets = new Insets (3, 10, 3, 10);
      // Text panel in outer row 0, form in row 1, both anchored top-left and filling their cells.
      add (allTextPanel, gbc);
      gbc.gridy++;
      add (accountPswdPanel, gbc);

   }

   public AdministratorPanel (OutputConduit conduit)
   {
     // Passing a null map means LDAP controls are shown. initialize then asks GetAccounts for the
     // accounts object.
     this (conduit, null);
   }
}
