/*
 * Builds a modal error dialog with an icon title, a wrapped message and a button row, and adds an
 * upgrade path when olderVersion decides the client is older than the server. In that case it also
 * shows an Upgrade button and an upgrade-steps text area, and pressing Upgrade asks the conduit to
 * launch a URL on the conduit's host before closing. Text area sizes are worked out by hand from
 * font metrics and the button row's width before pack. The constructor shows the dialog modally,
 * so upgradePressed() is meaningful once it returns.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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

class VersionSyncDialog extends JDialog {

    JFrame _frame;

    Conduit _conduit;

    LabelResource _labels;

    /**
     * Set only by onUpgrade, and read by callers after the modal dialog closes.
     */
    boolean _upgradePressed;

    public boolean upgradePressed() {

        return _upgradePressed;
    }

    /**
     * Counts as older only when Parse.compareJavaVersionStrings returns exactly 1; every other
     * result, 0 and -1 included, means no upgrade is offered.
     */
    protected boolean olderVersion(String clientVersion, String serverVersion) {

        int result = Parse.compareJavaVersionStrings(clientVersion, serverVersion);

        if (result == 1) {

            return true;
        }
        else {

            return false;
        }
    }

    protected void onUpgrade() {

        _upgradePressed = true;

        ServerConduit appConduit = new AppLaunchConduit(_conduit, _frame);

        URL url = null;

        try {
            url = new URL("http://" + _conduit.getConduitHost() + ":9180/markvision");
        }
        catch (MalformedURLException mue) {

            System.out.println("Error, URL improperly formed: " + mue.toString());
        }

        ListElem params = new ListElem().add(url);

        appConduit.callRule("AppLaunchConduit.LaunchURL", params, new RuleListener() {

            public void ruleSucceeded(String module, ListElem parms, Element returnValue) {

            }

            public void ruleFailed(RuleException e) {

                System.out.println("Rule failed (inner class).");
            }
        });

        dispose();
    }

    protected void onCancel() {

        dispose();
    }

    protected VersionSyncDialog(Conduit conduit, JFrame frame, String title,
                                String message, String clientVersion, String serverVersion) {

        _upgradePressed = false;
        _labels = LabelResourceManager.getLabelResource("Label");
        _conduit = conduit;

        // The window title is always the Error label; the title argument goes on the icon label
        // instead.
        setTitle(_labels.getString("Error"));

        //error label with the java error icon
        JLabel errorLabel = new JLabel(title, UIManager.getIcon("OptionPane.errorIcon"), JLabel.CENTER);

        JTextArea msg = new JTextArea(message);
        msg.setForeground(Color.black);
        // Selection colours match the text and the label background, so selecting text in the
        // read-only message looks unchanged.
        msg.setSelectedTextColor(msg.getForeground());
        msg.setSelectionColor(UIManager.getColor("Label.background"));
        msg.setCaretColor(msg.getBackground());
        msg.setMargin(new Insets(2, 2, 2, 2));
        msg.setLineWrap(true);
        msg.setWrapStyleWord(true);
        msg.setEditable(false);
        msg.setBackground(UIManager.getColor("Label.background"));
        msg.setFont(new Font(UIManager.getFont("Label.font").getName(),
                             UIManager.getFont("Label.font").getStyle() + Font.BOLD, UIManager.getFont("Label.font").getSize()));

        //The panel with the button is created first so we can get the preferred width of the bottom panel;
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Computed once and used for three choices: the Upgrade button, Cancel versus Close on the
        // other button, and the upgrade-steps area.
        boolean olderVersion = olderVersion(clientVersion, serverVersion);

        //Create upgrade button
        if (olderVersion) {

            JButton upgradeButton = new JButton(_labels.getString("UpgradeClient"));
            upgradeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {

                    onUpgrade();
                }
            });

            bottomPanel.add(upgradeButton);
        }

        //Create close button
        JButton closeButton = null;

        if (olderVersion) {
            closeButton = new JButton(_labels.getString("Cancel"));
        }
        else {
            closeButton = new JButton(_labels.getString("Close"));
        }

        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                onCancel();
            }
        });

        bottomPanel.add(closeButton);

        //Initialize and add the contents of the dialog

        JPanel contentPane = (JPanel)getContentPane();
        // Every panel sits in column 0, with gridy moving down one row per panel.
        contentPane.setLayout(new GridBagLayout());
        contentPane.setBorder(BorderFactory.createRaisedBevelBorder());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;

        JPanel topPanel = new JPanel();
        topPanel.add(errorLabel);

        contentPane.add(topPanel, gridBagConstraints);

        //Calculate preferred dimensions for message text area
        FontMetrics msgMetrics = Toolkit.getDefaultToolkit().getFontMetrics(msg.getFont());
        // The message area is 1.5 times the wider of the button row and the title panel. Both are
        // measured here, so the buttons must already be added.
        int width = (int)(1.5 * Math.max(bottomPanel.getPreferredSize().width, topPanel.getPreferredSize().width));
        int msgWidth = msgMetrics.stringWidth(msg.getText());
        // Height is the number of lines, rounded up, times the line height, plus 10 px. For width
        // 300, text 700 px and line height 15: 700/300 = 2 with remainder 100, so 3 lines give 45
        // + 10 = 55.
        msg.setPreferredSize(new Dimension(width, (msgWidth / width + ((msgWidth % width > 0) ? 1 : 0)) * msgMetrics.getHeight() + 10));

        topPanel = new JPanel();
        topPanel.add(msg);

        gridBagConstraints.gridy += 1;
        contentPane.add(topPanel, gridBagConstraints);

        //Show upgrade steps
        if (olderVersion) {

            JTextArea upgradeSteps = new JTextArea(_labels.getString("UpgradeClientSteps"));
            upgradeSteps.setForeground(Color.black);
            upgradeSteps.setSelectedTextColor(UIManager.getColor("Label.background"));
            upgradeSteps.setSelectionColor(this.getBackground());
            upgradeSteps.setCaretColor(upgradeSteps.getBackground());
            upgradeSteps.setMargin(new Insets(0, 0, 0, 0));
            upgradeSteps.setLineWrap(true);
            upgradeSteps.setWrapStyleWord(true);
            upgradeSteps.setEditable(false);
            upgradeSteps.setBackground(UIManager.getColor("Label.background"));
            upgradeSteps.setFont(new Font(UIManager.getFont("Label.font").getName(),
                                          UIManager.getFont("Label.font").getStyle(), 
										  UIManager.getFont("Label.font").getSize()));

            //Calculate preferred dimensions for upgrade steps text area
            FontMetrics upgradeMetrics = Toolkit.getDefaultToolkit().getFontMetrics(upgradeSteps.getFont());
            // topPanel now holds the message panel, so the steps area is at least as wide as the
            // message row and the buttons.
            int stepsWidth = Math.max(bottomPanel.getPreferredSize().width, topPanel.getPreferredSize().width);

            int upgradeWidth = upgradeMetrics.stringWidth(upgradeSteps.getText());
            // Same rounding-up line count as the message, plus three spare lines. For a width of
            // 320, text 1000 px and line height 15, that is 4 + 3 = 7 lines, or 105 px.
            upgradeSteps.setPreferredSize(new Dimension(stepsWidth, (upgradeWidth / stepsWidth + ((upgradeWidth % stepsWidth > 0) ? 1 : 0)) * upgradeMetrics.getHeight() + (3 * upgradeMetrics.getHeight())));

            // Widens the message to the steps width, keeping its height, so both text rows line
            // up.
            if (stepsWidth > width) {
                msg.setPreferredSize(new Dimension(stepsWidth, (int)msg.getPreferredSize().getHeight()));
            }

            topPanel = new JPanel();
            topPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            topPanel.add(upgradeSteps);

            gridBagConstraints.gridy += 1;
            contentPane.add(topPanel, gridBagConstraints);
        }

        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridy += 1;
        // Only the button row gets vertical weight, so any extra height goes to the bottom row.
        gridBagConstraints.weighty = 1.0;
        contentPane.add(bottomPanel, gridBagConstraints);

        addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {}

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }
        });

        //Open dialog at center of screen

        pack();

        // Centres after pack, using the packed size. A 400 px wide dialog on a 1280 px screen
        // lands at x = 440.
        setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-getSize().width)/2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height-getSize().height)/2);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setModal(true);
        // Blocks until the dialog is disposed, because it is modal.
        setVisible(true);
    }
}
