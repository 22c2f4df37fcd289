package com.dranotia.markvision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.LinkLabel;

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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A modal dialog warning about Oracle support, with a link that opens the
 * Dranotia plugins page.
 *
 */
public class OracleWarningDialog extends JDialog
{
    // Local references
    LabelResource _labels = LabelResourceManager.getLabelResource("Label");
    OutputConduit _conduit;

// Action responders -----------------------------------------------

    /**
     * Open a browser to download the updated Dranotia plugins
     */
    private void onDranotiaPlugins()
    {
        String url = _labels.getString("URL.PluginsPage");

        try
        {
            // The browser is launched through a server rule; if it fails, an error dialog shows
            // the URL so it can be opened by hand.
            _conduit.callRule("AppLaunchConduit.LaunchURL", new ListElem().add(url));
        }
        catch(RuleException re)
        {
            String title = _labels.getString("ErrorLaunchingBrowser");
            String message = _labels.getString("ErrorLaunchingApplication") + ": " + url;
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }

// Construction -----------------------------------------------------

    /**
     * Construct this dialog with a reference to the parent frame
     */
    public OracleWarningDialog(OutputConduit conduit, JFrame parentFrame)
    {
        super(parentFrame);

        // Keep a reference to the output conduit
        _conduit = conduit;

        // Set the dialog title
        setTitle(_labels.getString("Warning"));

        // Construct the dialog
        JPanel contents = (JPanel)getContentPane();
        contents.setLayout(new GridBagLayout());
        contents.setBorder(BorderFactory.createRaisedBevelBorder());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // - Add the icon and title text for the dialog
        JLabel lbl = new JLabel(_labels.getString("OracleSupport"), UIManager.getIcon("OptionPane.informationIcon"), JLabel.CENTER);
        JPanel lblPanel = new JPanel();
        lblPanel.add(lbl);
        contents.add(lblPanel, c);

        // - Add the warning message text
        JTextArea txt = new JTextArea(_labels.getString("OracleWarning"));
        txt.setForeground(Color.black);
        // Selection and caret colors match the text and background so the read-only text area
        // looks like a label.
        txt.setSelectedTextColor(txt.getForeground());
        txt.setSelectionColor(UIManager.getColor("Label.background"));
        txt.setCaretColor(txt.getBackground());
        txt.setMargin(new Insets(2,2,2,2));
        txt.setLineWrap(true);
        txt.setWrapStyleWord(true);
        txt.setEditable(false);
        txt.setBackground(UIManager.getColor("Label.background"));
        // A new Font is built from the label font's name, style and size to match label text.
        txt.setFont(new Font(UIManager.getFont("Label.font").getName(),
            UIManager.getFont("Label.font").getStyle(),
            UIManager.getFont("Label.font").getSize()));

        c.gridy++;

        JPanel txtPanel = new JPanel();
        txtPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        txtPanel.add(txt);
        contents.add(txtPanel, c);

        // - Add the OK button
        JButton ok = new JButton(_labels.getString("Ok"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        buttonPanel.add(ok);

        // - Resize the text
        FontMetrics fMetrics = Toolkit.getDefaultToolkit().getFontMetrics(txt.getFont());

        // - Assert a width
        int width = (int)(Math.max(buttonPanel.getPreferredSize().width, lblPanel.getPreferredSize().width) * 1.5);

        // - Calculate the number of rows
        int nRows = fMetrics.stringWidth(txt.getText()) / width;

        txt.setPreferredSize(new Dimension(width, (nRows + 2) * fMetrics.getHeight() + 10));

        // - Add a link to download a copy of the Dranotia plugins
        LinkLabel linkLabel = new LinkLabel(_labels.getString("DranotiaPluginsPage"));
        linkLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        linkLabel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                onDranotiaPlugins();
            }
        });

        c.anchor = GridBagConstraints.CENTER;
        // gridy jumps by 2, leaving empty rows between the text, the link and the button.
        c.gridy += 2;
        contents.add(linkLabel, c);

        // - Add the button panel
        c.gridy += 2;
        // Only the button row takes extra vertical space, keeping the content above it at the top.
        c.weighty = 1;
        contents.add(buttonPanel, c);

        // Set the close method
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Set to be modal
        setModal(true);

        // Size the dialog
        pack();

        // Position the dialog
        setLocationRelativeTo(parentFrame);
    }
}
