package com.dranotia.markvision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPLinkLabel;

import core.ListElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Modal dialog that shows the warning text, a link label and an OK button stacked in one GridBag
 * column.
 */
public class OracleWarningDialog extends MVPDialog {
	LabelResource _labels = LabelResourceManager.getLabelResource("Label");

	OutputConduit _conduit;

	public OracleWarningDialog(OutputConduit conduit, JFrame frame) {
		super(frame);
		_conduit = conduit;
		setTitle(_labels.getString("Warning"));

		JPanel dialogPanel = (JPanel)getContentPane();
		dialogPanel.setLayout(new GridBagLayout());
		dialogPanel.setBorder(BorderFactory.createRaisedBevelBorder());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;

		// Create and add the info icon and text to the top of the panel
		MVPLabel label = new MVPLabel("OracleSupport", UIManager.getIcon("OptionPane.informationIcon"),
			SwingConstants.CENTER);
		JPanel iconPanel = new JPanel();
		iconPanel.add(label);
		dialogPanel.add(iconPanel, constraints);

		JPanel tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The text area is made read-only and disabled, and its selection and caret colours are
		// matched to the background, so it reads as a wrapped label.
		JTextArea warningRegion = new JTextArea(_labels.getString("OracleWarning"));
		warningRegion.setForeground(Color.black);
		warningRegion.setSelectedTextColor(warningRegion.getForeground());
		warningRegion.setSelectionColor(tempPanel.getBackground());
		warningRegion.setOpaque(false);
		warningRegion.setCaretColor(warningRegion.getBackground());
		warningRegion.setMargin(new Insets(2, 2, 2, 2));
		warningRegion.setLineWrap(true);
		warningRegion.setWrapStyleWord(true);
		warningRegion.setEditable(false);
		warningRegion.setEnabled(false);
		warningRegion.setDisabledTextColor(Color.black);
		// A new Font built from the "Label.font" name, style and size, so the area uses the label
		// font instead of the text-area default.
		warningRegion.setFont(new Font(UIManager.getFont("Label.font").getName(),
			UIManager.getFont("Label.font").getStyle(), UIManager.getFont("Label.font").getSize()));

		constraints.gridy++;
		tempPanel.add(warningRegion);
		dialogPanel.add(tempPanel, constraints);

		// The OK button
		MVPButton okButton = new MVPButton("Ok", 1);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				OracleWarningDialog.this.dispose();
			}
		});
		tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		tempPanel.add(okButton);

		// Now, the warning region is actually the control that has to be resized
		// here to correctly form the dialog, with 2 extra rows added to the calculation.
		FontMetrics warningFont = Toolkit.getDefaultToolkit().getFontMetrics(warningRegion.getFont());
		// Width is 1.5 times the wider of the OK button panel and the icon panel; tempPanel
		// already holds the button here, so its preferred size counts.
		int width = (int)(1.5 * Math.max(tempPanel.getPreferredSize().width, iconPanel.getPreferredSize().width));
		// Lines needed is the text's pixel width divided by the area width, rounded down. For
		// example, 900 px of text at a width of 300 gives 3.
		int height = warningFont.stringWidth(warningRegion.getText()) / width;
		// Two extra rows cover the rounding down and word-wrap breaks, plus 10 px. With 3 lines
		// and a 15 px font height this gives 10 + 5 * 15 = 85.
		height = 10 + (2 + height) * warningFont.getHeight();
		warningRegion.setPreferredSize(new Dimension(width, height));

		// Insert the Dranotia Plugins Page URL link
		MVPLinkLabel pluginsPage = new MVPLinkLabel("DranotiaPluginsPage");
		pluginsPage.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		pluginsPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onDranotiaPlugins();
			}
		});
		constraints.anchor = GridBagConstraints.CENTER;
		// Skipping a grid row leaves an empty row; GridBag gives empty rows no height, so this
		// only orders the components.
		constraints.gridy = constraints.gridy + 2;
		dialogPanel.add(pluginsPage, constraints);

		// Finally, insert the OK button panel
		constraints.gridy = constraints.gridy + 2;
		// Only the last row takes extra vertical space, so growth goes below the link.
		constraints.weighty = 1;
		dialogPanel.add(tempPanel, constraints);

		// Fire up the dialog, then, make sure the OK button has the focus and center the dialog with respect to the
		// parent
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		pack();
		// Focus is requested after pack(), once the button sits in a realized window.
		okButton.requestFocus();
		setLocationRelativeTo(frame);
	}

	protected void onDialogClose() {
		dispose();
	}

	// Simple function to launch the Dranotia Plugins page. If we cannot
	// launch the browser, bring up a message with the URL inline
	// (the proverbial last resort).
	private void onDranotiaPlugins() {
		// If the launch rule fails, the URL is shown in an error message so the user can open it
		// by hand.
		String url = _labels.getString("URL.PluginsPage");
		try {
			_conduit.callRule("AppLaunchConduit.LaunchURL", new ListElem().add(url));
		} catch (RuleException e) {
			JOptionPane.showMessageDialog(null, _labels.getString("ErrorLaunchingApplication") + ": " + url,
				_labels.getString("ErrorLaunchingBrowser"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
