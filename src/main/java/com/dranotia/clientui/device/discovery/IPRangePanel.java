/*
 * Collects a start and an end IP address plus SNMP community names. It reports them as an "Ip"
 * MapElem whose address is the validated form of the text "from-to". Both fields and their labels
 * start disabled until setEnabled(true) turns them on. The community panel sits in row 2, below
 * the two address rows. A listener given to setDocumentListener is attached to both address fields
 * and to the community fields, so an edit anywhere notifies the same listener.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.AddressDocument;
import com.dranotia.util.LabelResource;

import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class IPRangePanel extends JPanel implements AddressSubPanel
{

    /**
     * Replaces the community panel and passes it the stored listener. It then places the panel at
     * row 2, spanning both columns, as the constructor does.
     */
    public void setSnmpCommunityPanel(SnmpCommunityPanel snmpcommunitypanel)
    {
        _snmpCommunityPanel = snmpcommunitypanel;
        _snmpCommunityPanel.setDocumentListener(_docListener);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.insets = new Insets(15, 0, 0, 0);
        add(_snmpCommunityPanel, gridbagconstraints);
    }

    public MapElem getAddressInfo()
    {
        MapElem mapelem = new MapElem();
        mapelem.addChild("type", new StringElem("Ip"));
        try
        {
            AddressDocument addressdocument = new AddressDocument(true, false, false, true);
            addressdocument.insertString(0, (new StringBuffer()).append(_ipFrom.getText()).append("-").append(_ipTo.getText()).toString(), null);
            mapelem.addChild("address", new StringElem(addressdocument.getValidatedTextForIP()));
        }
        catch (BadLocationException badlocationexception) { }
        mapelem.addChild("readCommunityName", new StringElem(_snmpCommunityPanel.getReadCommunityName()));
        mapelem.addChild("writeCommunityName", new StringElem(_snmpCommunityPanel.getWriteCommunityName()));
        return mapelem;
    }

    public boolean isAddressValid()
    {
        AddressDocument addressdocument = (AddressDocument) _ipFrom.getDocument();
        AddressDocument addressdocument1 = (AddressDocument) _ipTo.getDocument();
        return addressdocument.isValidIP() && addressdocument1.isValidIP() && !addressdocument.getValidatedTextForIP().equals(addressdocument1.getValidatedTextForIP());
    }

    public boolean isAddressValidInclude()
    {
        return isAddressValid();
    }

    public boolean isAddressValidExclude()
    {
        return isAddressValid();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // super.setEnabled does not reach the children, so both labels and both fields are
        // switched one by one. A NullPointerException from an unassigned field is ignored.
        try
        {
			_ipFromLabel.setEnabled(enabled);
			_ipFrom.setEnabled(enabled);
			_ipToLabel.setEnabled(enabled);
			_ipTo.setEnabled(enabled);
        }
        catch (NullPointerException nullpointerexception) { }
    }

    public void setDocumentListener(DocumentListener documentlistener)
    {
        // The listener is stored so that a community panel set later with setSnmpCommunityPanel is
        // wired to it too.
        _docListener = documentlistener;
        ((AddressDocument) _ipFrom.getDocument()).addDocumentListener(documentlistener);
        ((AddressDocument) _ipTo.getDocument()).addDocumentListener(documentlistener);
        _snmpCommunityPanel.setDocumentListener(documentlistener);
    }

    public void takeFocus()
    {
        _ipFrom.requestFocus();
    }

	public static boolean isAddressValidInclude(MapElem mapelem) {
		return true;  //every IP range is accepted as an include
    }
	public static boolean isAddressValidExclude(MapElem mapelem) {
		return true;  //every IP range is accepted as an exclude
    }

    public IPRangePanel(SnmpCommunityPanel snmpcommunitypanel)
    {
        _ipFrom = new JTextField(20);
        _ipTo = new JTextField(20);
        _labels = VisualProxy._labels;
        _snmpCommunityPanel = snmpcommunitypanel;
        setLayout(new GridBagLayout());
        setBackground(Color.white);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.insets = new Insets(0, 0, 5, 5);
        // Each field gets its own AddressDocument, so isAddressValid can check the two ends
        // separately.
        AddressDocument addressdocument = new AddressDocument(true, false, false);
        _ipFromLabel = new JLabel(_labels.getString("AddressFrom"));
        _ipFromLabel.setEnabled(false);
        add(_ipFromLabel, gridbagconstraints);
        _ipFrom.getAccessibleContext().setAccessibleName("FromTextField");
        _ipFrom.setDocument(addressdocument);
        _ipFrom.setEnabled(false);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 0.0D;
        add(_ipFrom, gridbagconstraints);
        AddressDocument addressdocument1 = new AddressDocument(true, false, false);
        _ipToLabel = new JLabel(_labels.getString("AddressTo"));
        _ipToLabel.setEnabled(false);
        // Row 1 holds the "to" label and field; weightx alternates so that the labels take the
        // spare width and the fields keep their size.
        gridbagconstraints.gridy++;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.weightx = 1.0D;
        add(_ipToLabel, gridbagconstraints);
        _ipTo.getAccessibleContext().setAccessibleName("ToTextField");
        _ipTo.setDocument(addressdocument1);
        _ipTo.setEnabled(false);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 0.0D;
        add(_ipTo, gridbagconstraints);
        // Row 2 holds the community panel across both columns with a 15-pixel top gap.
        gridbagconstraints.gridy++;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.insets = new Insets(15, 0, 0, 0);
        add(_snmpCommunityPanel, gridbagconstraints);
    }

    JLabel _ipFromLabel;
    JTextField _ipFrom;
    JLabel _ipToLabel;
    JTextField _ipTo;
    LabelResource _labels;
    SnmpCommunityPanel _snmpCommunityPanel;
    DocumentListener _docListener;
}
