/*
 * Panel for creating or editing the master administrator account: it loads the current
 * administrator through the conduit, lets the user edit the name and password, and writes changes
 * back in synchronize. initialize must run first, since it records the accounts and administrator
 * handles and the initial name and password that synchronize compares against. Every edit to the
 * name or either password field goes through changedUpdate, which colours the match light and
 * sends event 2 (passwords match and name not blank) or 3 to the one listener kept by
 * registerForEvent. synchronize posts its work to the conduit, counts each remote call on a
 * SynchronizationMonitor and closes it with finalCall.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.IndicatorLight;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedComboBoxModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AdministratorPanel 
extends 
	MVPanel
implements 
	DocumentListener
{
    /**
     * Handle of the accounts object returned by the GetAccounts rule; it is the target of the
     * getAdmin, getUsers and setAdmin calls.
     */
    String _accountsObject;
    /**
     * Handle of the administrator object from getAdmin; it is the target of getName, getPassword
     * and setPassword, and stays null until initialize obtains it.
     */
    String _administrator = null;
	
    /**
     *  The instance variables for the AdministratorPanel class
     *  <UL>
     *    <LI> _name</LI>
     *    <LI> _password1</LI>
     *    <LI> _password2</LI>
     *    <LI> _indicatorLight</LI>
     *    <LI> _initialName</LI>
     *    <LI> _initialPassword</LI>
     *  </UL>
     */
    JTextField       _name = new JTextField(25);
    JPasswordField   _password1 = new JPasswordField(25);
    JPasswordField   _password2 = new JPasswordField(25);
    /**
     * Green when the two password fields hold equal text and red otherwise, as set by
     * changedUpdate.
     */
    IndicatorLight   _indicatorLight;
    /**
     * Name read in initialize; synchronize calls setAdmin only when the trimmed name field differs
     * from it, and it is empty when no administrator name exists yet.
     */
    String           _initialName;
    /**
     * Password read in initialize, only when a name exists; synchronize resends it with setAdmin
     * when the password field still holds the placeholder, so a rename keeps the old password.
     */
    String           _initialPassword;
    /**
     * Holds the single fixed Administrator group; the constructor disables it so the choice cannot
     * change.
     */
    LimitedWidthComboBox _group = new LimitedWidthComboBox(new SortedComboBoxModel());
	
	//This is to hold onto the listener to setup something to return
	//back to the initiators event.
	MVEventListener _registerListener;

/**
 * Re-evaluates the form after any edit. Empty strings compare equal, so two empty password fields
 * count as matching. Example: name "root" with both passwords "abc" gives event 2 and green; a
 * second password of "ab" gives event 3 and red; a name of only spaces with matching passwords
 * gives event 3 but a green light, since the light reflects only the password match. A listener
 * must be registered first, because eventOccurred calls it directly.
 */
public void changedUpdate(DocumentEvent ev) 
{
	boolean theSame;
	
	theSame = new String(_password1.getPassword()).equals(new String(_password2.getPassword()));
    eventOccurred(this, new String(), ((theSame && (_name.getText().trim().length() > 0)) ? 2 : 3));
    _indicatorLight.setColor((theSame ? Color.green : Color.red));
}

/**
 * Title text looked up under the AdministratorLogin label key.
 */
public String getTitle()
{
	return(VisualProxy._labels.getString("AdministratorLogin"));
}

/**
 * Makes the remote calls for the accounts object, its administrator and that administrator's name
 * on the calling thread, then fills the fields later on the Swing event thread.
 */
public void initialize()
{
    try
    {
        _accountsObject = _conduit.callRule("GetAccounts").stringValue();
        _administrator  = _conduit.callMethod(_accountsObject, "getAdmin").stringValue();

        _initialName    = _conduit.callMethod(_administrator, "getName").stringValue();
        // An existing name means an administrator is already set. The panel shows that name and
        // puts the placeholder in both password fields instead of the real password.
        if (_initialName.length() > 0)
        {
            _initialPassword = _conduit.callMethod(_administrator, "getPassword").stringValue();

            SwingUtilities.invokeLater(new Runnable() 
            {
                public void run() 
                {
                    // Detaching the listener while the text is set keeps this programmatic fill
                    // from running changedUpdate and sending events; the listener is reattached
                    // right after.
                    _name.getDocument().removeDocumentListener(AdministratorPanel.this);
                    _name.setText(_initialName);
                    _name.getDocument().addDocumentListener(AdministratorPanel.this);
                    _name.setEnabled(true);

                    _password1.getDocument().removeDocumentListener(AdministratorPanel.this);
                    // Both fields get the same placeholder, so they match, and synchronize can
                    // tell an untouched password from a newly typed one.
                    _password1.setText(AccountsGroupsPanel.PASSWORD_PLACEHOLDER);
                    _password1.getDocument().addDocumentListener(AdministratorPanel.this);
                    _password1.setEnabled(true);

                    _password2.getDocument().removeDocumentListener(AdministratorPanel.this);
                    _password2.setText(AccountsGroupsPanel.PASSWORD_PLACEHOLDER);
                    _password2.getDocument().addDocumentListener(AdministratorPanel.this);
                    _password2.setEnabled(true);
                }
            });
        }
        else
        {
            // No name yet: the localised Administrator label is proposed as the name, and the
            // password fields stay empty for the user to fill.
            SwingUtilities.invokeLater(new Runnable() 
            {
                public void run() 
                {
                    _name.getDocument().removeDocumentListener(AdministratorPanel.this);
                    _name.setText(VisualProxy._labels.getString("Administrator"));
                    _name.getDocument().addDocumentListener(AdministratorPanel.this);
                    _name.setEnabled(true);

                    _password1.setEnabled(true);
                    _password2.setEnabled(true);
                }
            });
        }
    }
    catch (OutputConduitException e)
    {
    }
	
	_name.requestFocus();
}

/**
 * Keeps one listener for every event number; the event argument is ignored, and a later call
 * replaces the earlier listener.
 */
public void registerForEvent(int event, MVEventListener listener)
{
	_registerListener = listener;
}

/**
 * Forwards to the registered listener, always passing this panel as the source whatever source is
 * given, and returns that listener's answer.
 */
public boolean eventOccurred(Object source, Object data, int eventID) 
{
	if(_registerListener.eventOccurred(this,data,eventID))
		return(true);
	else
		return(false);
}

public void unregisterForEvent(int event, MVEventListener listener)
{
	listener = null;
}

/**
 * Insertions are handled like any other change, so typing refreshes the light and the event.
 */
public void insertUpdate(DocumentEvent ev) 
{
   changedUpdate(ev);
}

/**
 * Deletions also re-run the same check.
 */
public void removeUpdate(DocumentEvent ev) 
{
   changedUpdate(ev);
}

/**
 * Runs the write-back inside a task posted to the conduit, reading the field values when that task
 * runs.
 */
public void synchronize(final SynchronizationListener listener)
{
    _conduit.post(new Runnable()
    {
        public void run()
        {
            // The monitor shows the three localised progress, finish and error messages. Each call
            // counted by incrementCalls is handed the monitor so it can report completion.
            SynchronizationMonitor monitor = new SynchronizationMonitor(AdministratorPanel.this, listener, VisualProxy._labels.getString("ApplyingAdministratorAccountChanges"), VisualProxy._labels.getString("FinishedApplyingAdministratorAccountChanges"), VisualProxy._labels.getString("ErrorApplyingAdministratorAccountChanges"));

            try
            {
               // If this still equals the placeholder, the user never retyped the password.
               String password = new String(_password1.getPassword());

               // A changed name sets a new administrator. Example: initial name "admin" and field
               // "root" with the placeholder left in place calls setAdmin with "root" and the
               // initial password.
               if (!_name.getText().trim().equals(_initialName))
               {
                  monitor.incrementCalls();

                  // Collects the name of every existing user, so that a name already in use is
                  // refused.
                  Element users = _conduit.callMethod(_accountsObject, "getUsers");
                  Vector names = new Vector(users.getNumChildren(), 1);

                  ElementIterator iter = users.iterator();

                  while (iter.hasNext())
                       names.addElement(_conduit.callMethod(iter.next().stringValue(), "getName").stringValue());

                  // A clash is raised as a MethodException carrying the setAdmin call details and
                  // caught below, so the monitor reports the failure and setAdmin is never sent.
                  if (names.contains(_name.getText().trim()))
                     throw new MethodException(_accountsObject, 
				                                      "setAdmin", 
                                              new ListElem().add(_name.getText().trim()).add((password.equals(AccountsGroupsPanel.PASSWORD_PLACEHOLDER) ? _initialPassword : password)),
                                              null);

                  _conduit.callMethod(_accountsObject, 
				                              "setAdmin", 
                                          new ListElem().add(_name.getText().trim()).add((password.equals(AccountsGroupsPanel.PASSWORD_PLACEHOLDER) ? _initialPassword : password)),
                                          monitor);
               }
               else if (!password.equals(AccountsGroupsPanel.PASSWORD_PLACEHOLDER))
               {
                  // Name unchanged but a new password typed: only the password of the existing
                  // administrator is updated. When neither has changed, no remote call is made.
                  monitor.incrementCalls();
                  _conduit.callMethod(_administrator, "setPassword", new ListElem().add(password), monitor);
               }

               // Sends event 3 once the calls are issued; it is skipped when a MethodException is
               // thrown. Here this is the Runnable, but eventOccurred substitutes the panel as the
               // source.
               eventOccurred(this, new String(), 3);
            }
            catch (MethodException e)
            {
               monitor.methodFailed(e);
            }

            // Runs after both success and failure, closing the monitor after all counted calls.
            monitor.finalCall();
        }
    });
}

public void shutDown()
{
	super.shutDown();
	
	unregisterForEvent(2,_registerListener);
	unregisterForEvent(3,_registerListener);
}


/**
 *  Constructor for the AdministratorPanel object
 */
public AdministratorPanel(OutputConduit conduit, Hashtable creationParameters) 
{
	// Builds the layout: a title and description block above a grid of labelled fields, each with
	// a help button.
	super(conduit);
	
	// Border that paints a 5-pixel light grey frame starting 5 pixels in from the edges, with
	// 5-pixel insets on every side.
	setBorder(
	   new Border()
	   {
		  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		  {
			 Color shadeColor = new Color(224, 224, 224);

			 g.setColor(shadeColor);
			 g.fillRect(x + 5, y + 5, width - 10, 5);
			 g.fillRect(width - 5, y + 5, 5, height - 10);
			 g.fillRect(x + 5, height - 10, width - 10, 5);
			 g.fillRect(x + 5, y + 5, 5, height - 10);
		  }

		  public Insets getBorderInsets(Component c)
		  {
			 return(new Insets(5, 5, 5, 5));
		  }

		  public boolean isBorderOpaque()
		  {
			 return(true);
		  }
	   }
	);

	setLayout(new GridBagLayout());
	
	GridBagConstraints gbConstraints = new GridBagConstraints();
			
	JPanel topPanel   = new JPanel(new BorderLayout());
	// Two equal rows: the bold title, then a wrapping description on a pale blue background.
	JPanel notePanel  = new JPanel(new GridLayout(2,1));
	JPanel titlePanel = new JPanel(new BorderLayout());
	JTextArea titleLabel = new JTextArea();
	titleLabel.setFont(new Font("",Font.BOLD, 16));
	// Matching the panel background makes the read-only text area look like a plain label.
	titleLabel.setBackground(titlePanel.getBackground());
	titleLabel.setText(VisualProxy._labels.getString("MasterAdministratorAccount"));
	titleLabel.setLineWrap(false);
	titleLabel.setWrapStyleWord(false);
	titleLabel.setEditable(false);
	titlePanel.add(titleLabel, BorderLayout.CENTER);

	JPanel descriptionPanel = new JPanel(new BorderLayout());
	JTextArea descLabel = new JTextArea();
	descLabel.setFont(new Font("",Font.PLAIN,12));
	descLabel.setText(VisualProxy._labels.getString("BeforeContinuingWithTheCreationOfANewUserAnAdministratorHavingFullPrivilegseMustBeFirstCreated"));
	descLabel.setBackground(new Color(222,231,255));
	descLabel.setLineWrap(true);
	descLabel.setWrapStyleWord(true);
	descLabel.setEditable(false);
	descriptionPanel.add(descLabel,BorderLayout.CENTER);

	notePanel.add(titlePanel);
	notePanel.add(descriptionPanel);
	topPanel.add(notePanel,BorderLayout.CENTER);

	// Rows from top to bottom: name, password, confirmation, group, a blank row, the
	// required-field note and a stretching spacer.
	JPanel passwordPanel = new JPanel(new GridBagLayout());
	
	GridBagConstraints innerGBConstraints = new GridBagConstraints();
	innerGBConstraints.anchor      = GridBagConstraints.NORTHWEST;
	innerGBConstraints.gridx       = 0;
	innerGBConstraints.gridy       = 0;
	innerGBConstraints.insets      = new Insets(5,5,5,5);
	innerGBConstraints.weightx     = 0.0;
	innerGBConstraints.weighty     = 0.0;
	innerGBConstraints.fill        = GridBagConstraints.NONE;
	MVPLabel nameLabel = new MVPLabel("TypeInAccountName");
    nameLabel.setFont(new Font("", Font.BOLD, 12));
    passwordPanel.add(nameLabel, innerGBConstraints);
	innerGBConstraints.gridx++;
	innerGBConstraints.weightx     = 0.0;
	// The listener is attached here, before initialize, so every user edit is tracked; initialize
	// detaches it only while it fills the field.
	_name.getDocument().addDocumentListener(this);
	passwordPanel.add(_name, innerGBConstraints);
	// Column 2 is skipped so that this help button lines up with the confirmation row, where the
	// indicator light takes column 2.
	innerGBConstraints.gridx++;
	innerGBConstraints.gridx++;
	gbConstraints.gridx++;
	passwordPanel.add(new MVPHelpButton(_name,"AccountName"),innerGBConstraints);
	innerGBConstraints.gridx++;
	passwordPanel.add(new JLabel(" "), innerGBConstraints);
	
	innerGBConstraints.gridx = 0;
	innerGBConstraints.gridy++;
	innerGBConstraints.weightx = 1.0;
	passwordPanel.add(new MVPLabel("TypeInPassword"),innerGBConstraints);
	innerGBConstraints.gridx++;
	innerGBConstraints.weightx = 1.0;
	innerGBConstraints.fill    = GridBagConstraints.HORIZONTAL;
	_password1.getDocument().addDocumentListener(this);
	passwordPanel.add(_password1, innerGBConstraints);
	innerGBConstraints.gridx++;
	innerGBConstraints.gridx++;
	innerGBConstraints.weightx = 1.0;
	innerGBConstraints.fill = GridBagConstraints.NONE;
	passwordPanel.add(new MVPHelpButton(_password1,"AccountPassword"),innerGBConstraints);
	innerGBConstraints.gridx++;
	passwordPanel.add(new JLabel(" "), innerGBConstraints);
	
	innerGBConstraints.gridx = 0;
	innerGBConstraints.gridy++;
	innerGBConstraints.weightx = 1.0;
	passwordPanel.add(new MVPLabel("ConfirmNewPassword"),innerGBConstraints);
	innerGBConstraints.gridx++;
	innerGBConstraints.weightx = 1.0;
	innerGBConstraints.fill = GridBagConstraints.HORIZONTAL;
	_password2.getDocument().addDocumentListener(this);
	passwordPanel.add(_password2, innerGBConstraints);
	innerGBConstraints.gridx++;
	innerGBConstraints.weightx = 0.0;
	innerGBConstraints.fill = GridBagConstraints.NONE;
	// Starts green, which fits the two password fields both being empty at this point.
	_indicatorLight = new IndicatorLight(Color.green);
	passwordPanel.add(_indicatorLight,innerGBConstraints);
	innerGBConstraints.gridx++;
	innerGBConstraints.weightx = 0.0;
	passwordPanel.add(new MVPHelpButton(_password2,"AccountConfirmPassword"), innerGBConstraints);
	innerGBConstraints.gridx++;
	passwordPanel.add(new JLabel(" "), innerGBConstraints);
    innerGBConstraints.gridy++;

	innerGBConstraints.gridx = 0;
    passwordPanel.add(new MVPLabel("BelongToWhichUserGroup"), innerGBConstraints);
	innerGBConstraints.gridx++;
    ((SortedComboBoxModel)_group.getModel()).addItem(VisualProxy._labels.getString("Administrator"));
    _group.setSelectedIndex(0);
    _group.setEditable(false);
    _group.setEnabled(false);
    passwordPanel.add(_group, innerGBConstraints);

    // Skipping a row leaves a blank gap above the required-field note.
    innerGBConstraints.gridy  += 2;
    innerGBConstraints.gridx   = 0;
    MVPLabel requiredFieldLabel = new MVPLabel(new StringBuffer(" *").append(VisualProxy._labels.getString("RequiredFieldInBoldLetters")).toString());
    requiredFieldLabel.setFont(new Font("",Font.BOLD,12));
    passwordPanel.add(requiredFieldLabel, innerGBConstraints);

	innerGBConstraints.gridy++;
	// The last spacer takes all the extra height, keeping the rows at the top.
	innerGBConstraints.weighty = 1.0;
	passwordPanel.add(new JLabel(" "), innerGBConstraints);
	
	gbConstraints.anchor  = GridBagConstraints.NORTHWEST;
	gbConstraints.fill    = GridBagConstraints.BOTH;
	gbConstraints.gridx   = 0;
	gbConstraints.gridy   = 0;
	gbConstraints.insets  = new Insets(10,10,10,10);
	add(topPanel,gbConstraints);
	
	gbConstraints.gridy++;
	add(passwordPanel,gbConstraints);
	
	gbConstraints.gridy++;
	// The spacer rows below the two panels take the extra height, so the content stays at the top.
	gbConstraints.weighty = 1.0;
	add(new JLabel(" "),gbConstraints);
    gbConstraints.gridy++;
    add(new JLabel(" "),gbConstraints);
}

/**
 *  Constructor for the AdministratorPanel object
 */
 public AdministratorPanel(OutputConduit conduit) 
 { 
    // Delegates with no creation parameters.
    this(conduit, null); 
}

}
