/*
 * Lets the user set the administrator account's name and password, reading the stored values from
 * the accounts object over the conduit and writing edits back to it. The constructor lays out the
 * name, password and confirm fields disabled. initialize fetches the stored name and password,
 * fills the fields on the Swing event thread and enables them. Every edit in any field runs
 * changedUpdate, which compares the two passwords, reports a status and colors the indicator
 * light. synchronize, posted to the conduit's queue, compares the fields with the values
 * initialize kept and calls setAdmin or setPassword, counting each call on a
 * SynchronizationMonitor.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.IndicatorLight;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * A panel that collects the administrator account information.
 */

public class AdministratorPanel extends MVPanel implements DocumentListener
{
    /**
     * Conduit references, held as strings, to the accounts object and its administrator.
     * initialize sets them, and they are the targets of the later callMethod calls.
     */
    String _accountsObject, _administrator = null;

    JTextField _name = new JTextField(25);

    JPasswordField _password1 = new JPasswordField(25), _password2 = new JPasswordField(25);

    IndicatorLight _indicatorLight;

    /**
     * synchronize compares the trimmed name field with _initialName to detect a rename. It sends
     * _initialPassword in place of an untouched placeholder.
     */
    String _initialName, _initialPassword;

    public void changedUpdate(DocumentEvent e)
    {
        // The passwords are compared as whole strings, so two empty fields also count as a match.
        boolean match = new String(_password1.getPassword()).equals(new String(_password2.getPassword()));

        // Status 2 is sent only when the passwords match and the trimmed name is non-empty,
        // otherwise 3. For example, name "ops" with "abc" twice gives 2 and green. "abc" against
        // "ab" gives 3 and red. "abc" twice with a blank name gives 3 but a green light.
        eventOccurred(this, new String(), match && _name.getText().trim().length() > 0 ? 2
            : 3);

        _indicatorLight.setColor((match ? Color.green : Color.red));
    }

    public String getTitle()
    {
        return VisualProxy._labels.getString("AdministratorLogin");
    }

    public void initialize()
    {
        try
        {
            // Each call needs the result of the one before: the accounts reference yields the
            // administrator reference, which yields the stored name. Any OutputConduitException in
            // this chain lands in the catch below.
            _accountsObject = _conduit.callRule("GetAccounts").stringValue();

            _administrator = _conduit.callMethod(_accountsObject, "getAdmin").stringValue();

            _initialName = _conduit.callMethod(_administrator, "getName").stringValue();

            // A non-empty stored name means an administrator exists, so its password is fetched
            // too. Otherwise _initialPassword is not read, and the name field gets a default
            // label.
            if (_initialName.length() > 0)
            {
                _initialPassword = _conduit.callMethod(_administrator, "getPassword").stringValue();

                // Swing changes are queued to the event dispatch thread. Each field's listener is
                // removed around setText, so filling in stored values does not run changedUpdate
                // and send a status.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        _name.getDocument().removeDocumentListener(AdministratorPanel.this);

                        _name.setText(_initialName);

                        _name.getDocument().addDocumentListener(AdministratorPanel.this);

                        _name.setEnabled(true);

                        _password1.getDocument().removeDocumentListener(AdministratorPanel.this);

                        // When a password is stored, both fields show the shared placeholder
                        // instead of the real value. synchronize treats a field still equal to the
                        // placeholder as unedited.
                        _password1.setText(_initialPassword.length() > 0 ? AccountPanel.PASSWORD_PLACEHOLDER : "");

                        _password1.getDocument().addDocumentListener(AdministratorPanel.this);

                        _password1.setEnabled(true);

                        _password2.getDocument().removeDocumentListener(AdministratorPanel.this);

                        _password2.setText(_initialPassword.length() > 0 ? AccountPanel.PASSWORD_PLACEHOLDER : "");

                        _password2.getDocument().addDocumentListener(AdministratorPanel.this);

                        _password2.setEnabled(true);
                    }
                });
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        _name.getDocument().removeDocumentListener(AdministratorPanel.this);

                        // The stored name is empty here, so any non-blank name left in this field
                        // differs from it and synchronize takes the setAdmin path.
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
            // No stored name: synchronize then applies nothing and reports the failure.
            _initialName = null;
        }
    }

    public void insertUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void synchronize(final SynchronizationListener listener)
    {
        // The work runs on the conduit's queue, not on the calling thread. The monitor reports
        // start, finish or error to the listener with the three localized messages.
        _conduit.post(new Runnable()
        {
            public void run()
            {
                SynchronizationMonitor monitor = new SynchronizationMonitor(AdministratorPanel.this, listener,
                    VisualProxy._labels.getString("ApplyingAdministratorAccountChanges"),
                    VisualProxy._labels.getString("FinishedApplyingAdministratorAccountChanges"),
                    VisualProxy._labels.getString("ErrorApplyingAdministratorAccountChanges"));

                try
                {
                    // Only the first field is read; changedUpdate has already compared it with the
                    // confirm field.
                    String password = new String(_password1.getPassword());

                    // After a failed initialize nothing is applied. A changed name goes through
                    // setAdmin with the password; an unchanged name only sends setPassword, and
                    // only if the password was edited.
                    if (_initialName == null)
                    {
                        monitor.incrementCalls();

                        monitor.synchronizationFailed(AdministratorPanel.this);
                    }
                    else if (!_name.getText().trim().equals(_initialName))
                    {
                        // Rename path. Example: stored name "root", field "ops", password fields
                        // untouched. The field then still holds the placeholder, so the call
                        // becomes setAdmin("ops", stored password).
                        monitor.incrementCalls();

                        Element users = _conduit.callMethod(_accountsObject, "getUsers");

                        // One getName call per user reference collects every existing user name,
                        // so a new name already held by another account can be rejected.
                        Vector names = new Vector(users.getNumChildren(), 1);

                        for (ElementIterator i = users.iterator(); i.hasNext();)
                        {
                            names.addElement(_conduit.callMethod(i.next().stringValue(), "getName").stringValue());
                        }

                        if (names.contains(_name.getText().trim())) // newName exists
                        {
                            // For a taken name, a MethodException carrying the arguments setAdmin
                            // would have received is thrown. The catch below reports it through
                            // methodFailed, and setAdmin is not called.
                            throw new MethodException(_accountsObject, "setAdmin",
                                new ListElem().add(_name.getText().trim()).add(password.equals(AccountPanel.PASSWORD_PLACEHOLDER) ? _initialPassword
                                    : password), null);
                        }
                        else
                        {
                            _conduit.callMethod(_accountsObject, "setAdmin",
                                new ListElem().add(_name.getText().trim()).add(password.equals(AccountPanel.PASSWORD_PLACEHOLDER) ? _initialPassword
                                    : password), monitor);
                        }
                    }
                    else if (!password.equals(AccountPanel.PASSWORD_PLACEHOLDER))
                    {
                        // Name unchanged and password edited: only setPassword on the
                        // administrator is called. If neither changed, no call is counted and only
                        // finalCall runs.
                        monitor.incrementCalls();

                        _conduit.callMethod(_administrator, "setPassword", new ListElem().add(password), monitor);
                    }
                }
                catch (MethodException e)
                {
                    monitor.methodFailed(e);
                }

                // Runs on every path, including after methodFailed, and closes the count built by
                // incrementCalls.
                monitor.finalCall();
            }
        });
    }

    public AdministratorPanel(OutputConduit conduit, Boolean loginView)
    {
        super(conduit);

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setLayout(new BorderLayout());

        final JPanel mainPanel = new JPanel();

        // main panel layout
        GridBagLayout gridbag = new GridBagLayout();
        mainPanel.setLayout(gridbag);

        // setup constraints for main panel
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // This one constraints object is reused for every cell. Each row puts the label in column
        // 0 with weightx 0, the field in column 1 with weightx 1 so it takes any extra width, and
        // the help button in column 2.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 5, 5, 5);
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;

        // Add name field to  main Panel
        mainPanel.add(new JLabel(VisualProxy._labels.getString("Name")), c);

        _name.getDocument().addDocumentListener(this);
        
        // The fields stay disabled until initialize's queued update enables them, so nothing can
        // be typed before the stored values arrive.
        _name.setEnabled(false);
        
        _name.getAccessibleContext().setAccessibleName("NameTextField");
        // add textfield
        c.gridx++;
        c.weightx = 1;
        mainPanel.add(_name, c);

        // add help button
        c.gridx++;
        ChicletHelpButton helpButton2 = new ChicletHelpButton(_name, "Help.AccountName");
        mainPanel.add(helpButton2, c);

        // add password row to main panel
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        mainPanel.add(new JLabel(VisualProxy._labels.getString("Password")), c);

        _password1.getDocument().addDocumentListener(this);
        
        _password1.setEnabled(false);
        
        _password1.getAccessibleContext().setAccessibleName("PasswordTextField");
        
        // add textfield
        c.gridx++;
        c.weightx = 1;
        mainPanel.add(_password1, c);

        // add help button
        c.gridx++;
        ChicletHelpButton helpButton3 = new ChicletHelpButton(_password1, "Help.AccountPassword");
        mainPanel.add(helpButton3, c);

        // add confirm password row to main panel
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        mainPanel.add(new JLabel(VisualProxy._labels.getString("ConfirmNewPassword")), c);

        // Put Password field and indicator light in JPanel with FlowLayout
        JPanel panel = new JPanel();
        // The confirm field and the indicator light share column 1 through this left-aligned
        // panel, which keeps the light right beside the field.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        _password2.getDocument().addDocumentListener(this);
        
        _password2.setEnabled(false);
        
        _password2.getAccessibleContext().setAccessibleName("ConfirmNewPasswordTextField");
        	
        panel.add(_password2);
        panel.add(Box.createHorizontalStrut(5));
        // The light starts green, which matches two empty password fields.
        _indicatorLight = new IndicatorLight(Color.green);
        panel.add(_indicatorLight);
        c.gridx = 1;
        c.weightx = 1;
        mainPanel.add(panel, c);

        // add help button
        c.gridx++;
        ChicletHelpButton helpButton4 = new ChicletHelpButton(_password2, "Help.AccountConfirmPassword");
        mainPanel.add(helpButton4, c);

        add(mainPanel, BorderLayout.CENTER);

        // setup the tab order
        _name.setNextFocusableComponent(_password1);
        // With the line above, focus moves through the three fields and then the three help
        // buttons.
        _password1.setNextFocusableComponent(_password2);
        _password2.setNextFocusableComponent(helpButton2);
        helpButton2.setNextFocusableComponent(helpButton3);
        helpButton3.setNextFocusableComponent(helpButton4);

        if (loginView.booleanValue())
        {
            // create and add an text area for the informational message at the top of the panel
            JTextArea textArea = new JTextArea();
            textArea.setFont(UIManager.getFont("ToolTip.font"));
            textArea.setBackground(new Color(216, 230, 250));
            textArea.setText(VisualProxy._labels.getString("FirstAccountsMessage"));
            textArea.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            // Selection and caret colors equal the background, so neither shows in the read-only
            // message.
            textArea.setSelectedTextColor(textArea.getForeground());
            textArea.setSelectionColor(textArea.getBackground());
            textArea.setCaretColor(textArea.getBackground());
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setEditable(false);
            // set the preferred size height based on these criteria
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(textArea.getFont());
            // The line count divides the unwrapped text width by the form's preferred width and
            // rounds up. Example: panel 300 px, text 750 px gives 2 with remainder 150, so 3
            // lines. The height is then 3 times the font height plus 6 for the 3-pixel top and
            // bottom border.
            int panelWidth = mainPanel.getPreferredSize().width;
            int stringWidth = fm.stringWidth(textArea.getText());
            int numberOfLines = stringWidth / panelWidth + (stringWidth % panelWidth > 0 ? 1 : 0);
            textArea.setPreferredSize(new Dimension(panelWidth, numberOfLines * fm.getHeight() + 6));
            add(textArea, BorderLayout.NORTH);
        }
    }

    public AdministratorPanel(OutputConduit conduit)
    {
        // The one-argument form always shows the login message.
        this(conduit, new Boolean(true));
    }
}
