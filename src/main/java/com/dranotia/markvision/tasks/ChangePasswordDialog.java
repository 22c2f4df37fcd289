/*
 * Shows a dialog for changing the current user's password. The constructor asks the conduit for
 * the current user and that user's stored password. If the user rule fails, it uses the admin of
 * the accounts object instead. It then builds the screen. Each edit to the three password fields
 * recolours two indicator lights, and OK is enabled only while both are green. OK sends the new
 * password through the conduit, confirms the change and disposes the dialog.
 */
package com.dranotia.markvision.tasks;

import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.util.IndicatorLight;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MDPasswordField;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.MVPLabel;

import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChangePasswordDialog extends MVPDialog implements DocumentListener
{
	/**
	 * Localised strings for the dialog's text and message boxes are looked up here by key.
	 */
	LabelResource 	_labels = 	LabelResourceManager.getLabelResource("Label");
	OutputConduit 	_conduit;
	JFrame			_parent = 	null;

	MVPButton 		_okButton,
					_cancelButton;
	
	private String 	_currentUser,
					_adminUser,
					_adminPassword,
					_currentPassword;
	/**
	 * The three password fields are 17 columns wide.
	 */
	private MDPasswordField _oldPassword = new MDPasswordField(17);
	private MDPasswordField _newPassword = new MDPasswordField(17);
	private MDPasswordField _confirmPassword = new MDPasswordField(17);
	private IndicatorLight _light; 
	private IndicatorLight _light2 = new IndicatorLight(Color.RED);

	public void buildScreen()
	{
		JPanel layoutPanel = (JPanel) getContentPane();
		layoutPanel.setLayout(new BorderLayout(0,10));
		layoutPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		
		JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(5,5,5,5);
        c.anchor = GridBagConstraints.NORTHWEST;
       	// The intro text spans four columns: label, field, indicator light and help button.
       	c.gridwidth = 4;

  		JTextArea ta = new JTextArea();
  		ta.setFont(new  Font("", 0, 12));
		ta.setText(_labels.getString("ChangeTheOldPasswordAndEnterANewPassword"));
		ta.setBackground(new Color(222,231,255));
		ta.setEditable(false);
		
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(ta, c);
		
		// old password
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		contentPanel.add(new MVPLabel("OldPassword"), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// Registering the dialog as a listener makes every edit re-run the light checks in
		// changedUpdate.
		_oldPassword.addDocumentListener(this);
		contentPanel.add(_oldPassword, c);
		
		c.weightx = 0;
		c.gridx ++;
		c.fill = GridBagConstraints.NONE;
		_light = new IndicatorLight(Color.RED);
		contentPanel.add ( _light, c);
		
		//help
		MVPHelpButton hButton = new MVPHelpButton(_oldPassword, "ChangeOldPassword");
		c.gridx++;
		contentPanel.add(hButton, c);
		
		//new password
		c.weightx = 0;
		c.gridx = 0;
		c.gridy++;
		contentPanel.add(new MVPLabel("NewPassword"), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		_newPassword.addDocumentListener(this);
		contentPanel.add(_newPassword, c);

		//confirm password
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		contentPanel.add(new MVPLabel("ConfirmNewPassword"), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		_confirmPassword.addDocumentListener(this);
		contentPanel.add(_confirmPassword, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// This light starts green even while both fields are empty, but OK stays disabled until
		// the first edit runs checkStatusOfLights.
		_light2 = new IndicatorLight(Color.green);
		contentPanel.add ( _light2, c);

		//help
		hButton = new MVPHelpButton(_confirmPassword, "AccountConfirmPassword");
		c.gridx++;
		contentPanel.add(hButton, c);

		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		_okButton = new MVPButton("Ok");
		// OK starts disabled because no document event has yet checked the fields.
		_okButton.setEnabled(false);
		_okButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				onOk();
				
			}
		});
		
		_cancelButton = new MVPButton("Cancel");
		_cancelButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				onCancel();
				
			}
		});
		
		p2.add(_okButton);
		p2.add(_cancelButton);
		
		// add main panels
		layoutPanel.add(contentPanel, BorderLayout.CENTER);
		layoutPanel.add(p2, BorderLayout.SOUTH);
		
		pack();

	}
    
    public void pack()
   	 {
        super.pack();
        Dimension prefSize = getPreferredSize();
        java.awt.Dimension scr =
            Toolkit.getDefaultToolkit().getScreenSize();
        // The size is clamped to the screen in each dimension, so an oversized preferred size
        // cannot make the dialog larger than the display.
        int w        = prefSize.width > scr.width  ? scr.width  : prefSize.width;
        int h        = prefSize.height > scr.height ? scr.height : prefSize.height;
        setSize(w, h);
        
        setLocationRelativeTo(_parent);
        // This overrides the parent-relative placement above, centring the dialog on the screen by
        // its preferred size. With a 1280x1024 screen and a 400x300 dialog it lands at (440, 362).
        setLocation((scr.width - prefSize.width)/2, (scr.height - prefSize.height)/2 );

        setResizable(false);
    }
    
    /**
     * Inserts and removals both go through changedUpdate, so every kind of edit recomputes the
     * lights the same way.
     */
    public void insertUpdate(DocumentEvent e) 
    {
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e) 
	{
		changedUpdate(e);

	}

	public void changedUpdate(DocumentEvent e) 
	{
		// The repaint is queued on the event thread, so the new light colours are drawn after this
		// handler returns.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				repaint();
			}
		});
	
		// The typed old password is compared with the stored password fetched in the constructor.
		if (_currentPassword.equals(new String(_oldPassword.getPassword())))
		{
			_light.setColor(java.awt.Color.green);
		}
		else
		{
			_light.setColor(java.awt.Color.red);

		}
		// The length check keeps two empty fields from counting as a match. A green light needs a
		// non-empty new password that equals the confirmation.
		if(_newPassword.getPassword().length > 0 && (new String(_newPassword.getPassword())).equals(new String(_confirmPassword.getPassword())))
		{
			_light2.setColor(java.awt.Color.green);
		}
		else
		{
			_light2.setColor(java.awt.Color.red);
		}
		checkStatusOfLights();

	}
	
	protected void onDialogClose()
	{
		dispose();
	}
 
	void onOk()
	{
		try
		{
			// Only the new password is sent. The old one was verified locally against the stored
			// value through the first light.
			_conduit.callMethod(_currentUser,"setPassword",new ListElem().add(new String(_newPassword.getPassword())));
			JOptionPane.showConfirmDialog(this,  new String(_labels.getString("TheOldPasswordHasBeenChanged")),  new String(_labels.getString("PasswordChanged")),  JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
			onDialogClose();
		}
		catch(MethodException e)
		{
			// Enabling OK again lets the user retry after the conduit rejects the call.
			_okButton.setEnabled(true);
			JOptionPane.showConfirmDialog(this,  new String(_labels.getString("ErrorChangingPassword")),  _labels.getString("Error"),  JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			System.out.println(" Method Exception :: " + e.getMessage() );
		}
	}	 
	 
	void onCancel()
	{
		onDialogClose();
	}
       
	
	void checkStatusOfLights()
	{
		// Both lights must be green for OK to be usable, so a wrong old password or a mismatched
		// confirmation keeps it disabled.
		if((_light.getColor() == Color.green) &&  (_light2.getColor() == Color.green))
		{
			_okButton.setEnabled(true);
		}
		else
		{
			_okButton.setEnabled(false);
		}
		
	}
	
    public ChangePasswordDialog(JFrame parent, OutputConduit conduit)
    {
        super(parent);
        
        _parent = parent;
        _conduit = conduit;
  	    
  	    setTitle(_labels.getString("ChangePassword"));
  	    
        try
        {
        	// The user name returned by the rule becomes the target of later getPassword and
        	// setPassword calls.
        	_currentUser = _conduit.callRule("GetCurrentUser").stringValue();
        	_currentPassword = _conduit.callMethod(_currentUser,"getPassword").stringValue();
        }
        catch(RuleException re)
        {
        	System.out.println("Rule Call Failed " + re.getMessage());
        	// When the current-user rule fails, the accounts object is fetched and its admin
        	// becomes the user whose password is changed.
        	try
        	{
        	 	String temp =	_conduit.callRule("GetAccounts").stringValue();
        	 	_currentUser = _conduit.callMethod(temp,"getAdmin").stringValue();
        	 	_currentPassword =  _conduit.callMethod(_currentUser,"getPassword").stringValue();
        	}
        	catch(RuleException e)
        	{
        	
        	}
        	catch(MethodException me)
        	{
        	}
        }
        catch(MethodException me)
        {
        	System.out.println("Method Call Failed :: " + me.getMessage());

        }
        catch(OutputConduitException oce)
        {}
        
        // The screen is built last, so the listeners it attaches only ever run after the user and
        // stored password have been looked up.
        buildScreen();
        
    }
}
