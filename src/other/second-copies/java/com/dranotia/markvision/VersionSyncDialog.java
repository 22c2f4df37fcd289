/*
 * Shows a modal error dialog about a Java version mismatch between client and server. The
 * constructor compares the two version strings. When the client is older, it adds an upgrade
 * button and a second text area with upgrade steps; otherwise it shows only a Close button.
 * Pressing upgrade sets a flag that upgradePressed returns. It also calls the
 * AppLaunchConduit.LaunchURL rule with a URL built from the conduit host. Because the dialog is
 * modal, the constructor blocks in setVisible until the dialog is disposed, so callers read
 * upgradePressed after construction returns.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.conduit.AppLaunchConduit;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.ListElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import util.Parse;

/**
 * A dialog that presents Java version mismatch information to the user.  This 
 * simple dialog presents a message to the user, with buttons for possible
 * further action.
 */
class VersionSyncDialog extends JDialog 
{
	JFrame _frame;
	Conduit _conduit;
	/**
	 * Labels are looked up by the keys Error, UpgradeClient, Cancel, Close and UpgradeClientSteps.
	 */
	LabelResource _labels = LabelResourceManager.getLabelResource("Label");
	/**
	 * Only onUpgrade sets this flag, so Cancel, Close, Escape and the window's close control all
	 * leave it false.
	 */
	boolean _upgradePressed = false;
	protected boolean olderVersion(String clientVer, String serverVer)
	{
	    int versionRslt = Parse.compareJavaVersionStrings(clientVer, serverVer);
	    // Only a comparison result of exactly 1 counts as the client being older; any other value
	    // does not.
	    return (versionRslt == 1) ? true : false ;
	}

    public boolean upgradePressed()
    {
        return _upgradePressed;
    }
	       
	protected void onUpgrade()
	{
		_upgradePressed = true;
		ServerConduit conduit = new AppLaunchConduit(_conduit, _frame);
		URL url = null;
		
		try
		{
		    // The conduit host goes between the scheme and the fixed port 9180. If the URL is
		    // malformed, url stays null and is still added to the rule parameters.
		    url = new URL("http://"+_conduit.getConduitHost()+":9180/markvision");
		}
		catch (MalformedURLException mue)
		{
		    System.out.println("Error, URL improperly formed: " + mue.toString());
		}
		
		ListElem params = new ListElem();
		params.add(url);
		
		// The listener ignores success and only prints on failure, so the rule's outcome never
		// changes the dialog.
		conduit.callRule("AppLaunchConduit.LaunchURL", params, new RuleListener()
		{
		    public void ruleSucceeded(String ruleName, ListElem params, Element returnValue)
		    {
		    }
		    
		    public void ruleFailed(RuleException exception)
		    {
		        System.out.println("Rule failed (inner class).");
		    }
		});

		// Disposing the modal dialog lets the constructor's setVisible call return.
		this.dispose();
	}
	
	protected void onCancel()
	{
		this.dispose();
	}
	
	// Construct dialog
	protected VersionSyncDialog(Conduit conduit, JFrame frame, String title, String message, String clientVer, String serverVer)
	{
		_conduit = conduit;
		
		// Set title
		this.setTitle(_labels.getString("Error"));
	
		// Setup components
		JLabel label = new JLabel(title, UIManager.getIcon("OptionPane.errorIcon"), JLabel.CENTER);
		JTextArea text = new JTextArea(message);
		// The text area is styled to read like a label: it is not editable, wraps at word
		// boundaries, and blends its selection and caret colours into the background.
		text.setForeground(Color.black);
        text.setSelectedTextColor(text.getForeground());
		text.setSelectionColor(UIManager.getColor("Label.background"));
		text.setCaretColor(text.getBackground());
		text.setMargin(new Insets(2, 2, 2, 2));
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        text.setBackground(UIManager.getColor("Label.background"));
        // Uses the label font's name and size with Font.BOLD added to its style.
        text.setFont(new Font(UIManager.getFont("Label.font").getName(),UIManager.getFont("Label.font").getStyle()+Font.BOLD,UIManager.getFont("Label.font").getSize() ));
		
		// Setup button panel w/proper default button...
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		JButton button;
		// This single comparison decides both the button set and whether the upgrade steps are
		// shown.
		boolean clientIsOlderVersion = olderVersion(clientVer, serverVer);

		if (clientIsOlderVersion)
		{
		    button = new JButton(_labels.getString("UpgradeClient"));
		    button.addActionListener(new ActionListener()
		    {
			    public void actionPerformed(ActionEvent e)
			    {
				    onUpgrade();
				}
    		});
		    buttonPanel.add(button);
	    }
		// The second button reads Cancel when an upgrade is offered and Close otherwise; both only
		// dispose the dialog.
		button = (clientIsOlderVersion) ? new JButton(_labels.getString("Cancel")) :new JButton(_labels.getString("Close"));
		button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onCancel();
				}
			});
		buttonPanel.add(button);
		
		// Setup content pane
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new GridBagLayout());
		contentPane.setBorder(BorderFactory.createRaisedBevelBorder());
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		JPanel panel = new JPanel();
		panel.add(label);
		contentPane.add(panel, constraints);
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(text.getFont());
        // The width is 1.5 times the wider of the button panel and the title panel; for example,
        // 200 and 160 give 300.
        int l1Width = (int)(Math.max(buttonPanel.getPreferredSize().width, panel.getPreferredSize().width) * 1.5 ) ;
        // Despite its name, this holds the message's width in pixels on a single line. Dividing it
        // by the width and rounding up gives the wrapped line count. For example, 750 px over 300
        // is 2 with remainder 150, so 3 lines; at a font height of 16 that gives 3*16+10 = 58.
        int l1Height = fontMetrics.stringWidth(text.getText());
        //Size the text area to fit the wrapped string plus a small margin
        text.setPreferredSize (new Dimension(l1Width, (l1Height / l1Width + ((l1Height % l1Width > 0) ? 1 : 0)) * fontMetrics.getHeight() + 10));

		JPanel panelText = new JPanel();
		panelText.add(text);
		constraints.gridy++;
		contentPane.add(panelText, constraints);
		
		// Setup 2nd message if the client could 
        // be upgraded to match the server version
        if (clientIsOlderVersion)
        {
            // Setup a label to display the upgrade steps
            JTextArea text2 = new JTextArea(_labels.getString("UpgradeClientSteps"));
            text2.setForeground(Color.black);
            text2.setSelectedTextColor(UIManager.getColor("Label.background"));
            text2.setSelectionColor(this.getBackground());
            text2.setCaretColor(text2.getBackground());
            text2.setMargin(new Insets(0, 0, 0, 0));
            text2.setLineWrap(true);
            text2.setWrapStyleWord(true);
            text2.setEditable(false);
            text2.setBackground(UIManager.getColor("Label.background"));
            text2.setFont(new Font(UIManager.getFont("Label.font").getName(),UIManager.getFont("Label.font").getStyle(),UIManager.getFont("Label.font").getSize() ));
            
            // Automatically size dialog to fit steps
            fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(text2.getFont());
            // The steps area takes the wider of the button panel and the message panel.
            int l2Width = Math.max(buttonPanel.getPreferredSize().width, panelText.getPreferredSize().width);
            // The variable is reused for the steps text's single-line width. Three extra line
            // heights are then added; for example, 900 px over 320 gives 3 lines, plus 3, for 6
            // lines.
            l1Height = fontMetrics.stringWidth(text2.getText());
            
            //Size the text area to fit the wrapped string plus three extra lines
            text2.setPreferredSize (new Dimension(l2Width, (l1Height / l2Width + ((l1Height % l2Width > 0) ? 1 : 0)) * fontMetrics.getHeight() + 3 * fontMetrics.getHeight()));
            
            // Widens the message area to the steps width while keeping its height, so both text
            // areas line up.
            if (l2Width > l1Width)
            {
                text.setPreferredSize(new Dimension(l2Width, (int)(text.getPreferredSize().getHeight() )));
            }
            
            JPanel panelText2 = new JPanel();
            panelText2.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
            panelText2.add(text2);
            constraints.gridy++;
            contentPane.add(panelText2, constraints);
        }
		
		// The buttons go in the last row, centred, and weighty 1.0 gives that row any extra
		// vertical space.
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridy++;
		constraints.weighty = 1.0;
		contentPane.add(buttonPanel, constraints);

		// Setup key listener
		this.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					// Escape behaves like Cancel and leaves the upgrade flag false.
					if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
						onCancel();
				}
			});

		// Show
		pack();
		// Runs after pack so the size is known, then centres the dialog on screen; for example, a
		// 1280 px screen and a 400 px dialog give x = 440.
		setLocation((java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - this.getSize().width) / 2,
					(java.awt.Toolkit.getDefaultToolkit().getScreenSize().height - this.getSize().height) / 2);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Not resizable, so the preferred sizes computed above stay in effect.
		setResizable(false);
		// Modal, so setVisible(true) does not return until the dialog is disposed.
		setModal(true);
		setVisible(true);
	}
}
