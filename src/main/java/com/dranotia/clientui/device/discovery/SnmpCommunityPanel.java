/*
 * Holds the SNMP read and write community names for an address sub-panel, each in a text field
 * that starts with "public". A title row with a help button sits above two rows of label and
 * field. Every label and field starts disabled until setEnabled(true) is called. The owning panel
 * reads the names through the getters and attaches its change listener with setDocumentListener.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.LabelResource;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

public class SnmpCommunityPanel extends JPanel
{

    /**
     * The listener is added to both fields' documents, so an edit in either field fires it.
     */
    public void setDocumentListener(DocumentListener documentlistener)
    {
        ((PlainDocument) _readCommunityName.getDocument()).addDocumentListener(documentlistener);
        ((PlainDocument) _writeCommunityName.getDocument()).addDocumentListener(documentlistener);
    }

    public String getReadCommunityName()
    {
        // The raw text is returned as typed and may be empty; nothing here validates it.
        return _readCommunityName.getText();
    }

    public String getWriteCommunityName()
    {
        return _writeCommunityName.getText();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // super.setEnabled does not reach the children, so the title, both labels and both fields
        // are switched explicitly. A NullPointerException from an unassigned field is ignored.
        try
        {
			_title.setEnabled(enabled);
			_readLabel.setEnabled(enabled);
			_readCommunityName.setEnabled(enabled);
			_writeLabel.setEnabled(enabled);
			_writeCommunityName.setEnabled(enabled);
        }
        catch (NullPointerException nullpointerexception) { }
    }

    public SnmpCommunityPanel()
    {
        // Both names default to "public" until the user edits them.
        _readCommunityName = new JTextField("public", 12);
        _writeCommunityName = new JTextField("public", 12);
        _labels = VisualProxy._labels;
        setLayout(new GridBagLayout());
        setBackground(Color.white);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.insets = new Insets(0, 0, 0, 0);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridwidth = 2;
        _title = new JLabel(_labels.getString("SNMPCommunityNames"));
        _title.setEnabled(false);
        // The help button is tied to the title label and the "Help.CommunityName" help key. It
        // gets the same white background as the rest of the panel.
        JComponent jcomponent = new ChicletHelpButton(_title, "Help.CommunityName");
        jcomponent.setBackground(Color.white);
        JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpanel.setBackground(Color.white);
        jpanel.add(_title);
        jpanel.add(jcomponent);
        // The title and the help button share one left-aligned row spanning both columns.
        add(jpanel, gridbagconstraints);
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 1.0D;
        // The labels are indented 20 pixels under the title, and the fields sit 5 pixels to their
        // right.
        gridbagconstraints.insets = new Insets(0, 20, 5, 0);
        _readLabel = new JLabel(_labels.getString("Read"));
        _readLabel.setEnabled(false);
        add(_readLabel, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.insets = new Insets(0, 5, 5, 0);
        _readCommunityName.getAccessibleContext().setAccessibleName("ReadCommunityNameTextField");
        _readCommunityName.setEnabled(false);
        add(_readCommunityName, gridbagconstraints);
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 1.0D;
        // The weighty of 1 on the last row takes the spare height, keeping the rows at the top.
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.insets = new Insets(0, 20, 5, 0);
        _writeLabel = new JLabel(_labels.getString("Write"));
        _writeLabel.setEnabled(false);
        add(_writeLabel, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.insets = new Insets(0, 5, 5, 0);
        _writeCommunityName.getAccessibleContext().setAccessibleName("WriteCommunityNameTextField");
        _writeCommunityName.setEnabled(false);
        add(_writeCommunityName, gridbagconstraints);
    }

    JLabel _title;
    JLabel _readLabel;
    JTextField _readCommunityName;
    JLabel _writeLabel;
    JTextField _writeCommunityName;
    LabelResource _labels;
}
