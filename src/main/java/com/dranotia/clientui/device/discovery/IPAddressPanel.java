/*
 * Collects one IP address or host name for discovery, with an embedded SNMP community panel below
 * it. It turns the entry into a MapElem of type "Ip" carrying the validated address and both
 * community names. Validation, the include and exclude checks, and focus all go through the single
 * address field. The field and its label start disabled until setEnabled(true) is called.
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

public class IPAddressPanel extends JPanel implements AddressSubPanel
{

    /**
     * Swaps in another community panel and hands it the listener last passed to
     * setDocumentListener. It then adds the panel in row 1 across both columns, matching the
     * constructor's layout.
     */
    public void setSnmpCommunityPanel(SnmpCommunityPanel snmpcommunitypanel)
    {
        _snmpCommunityPanel = snmpcommunitypanel;
        _snmpCommunityPanel.setDocumentListener(_docListener);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.insets = new Insets(15, 0, 0, 0);
        add(_snmpCommunityPanel, gridbagconstraints);
    }

    public MapElem getAddressInfo()
    {
        MapElem mapelem = new MapElem();
        mapelem.addChild("type", new StringElem("Ip"));
        // The address comes from the document's validated text rather than the raw field text.
        mapelem.addChild("address", new StringElem(((AddressDocument) _ipName.getDocument()).getValidatedTextForIP()));
        mapelem.addChild("readCommunityName", new StringElem(_snmpCommunityPanel.getReadCommunityName()));
        mapelem.addChild("writeCommunityName", new StringElem(_snmpCommunityPanel.getWriteCommunityName()));
        return mapelem;
    }

    public boolean isAddressValid()
    {
        AddressDocument addressdocument = (AddressDocument) _ipName.getDocument();
        // Either form is enough. The same test serves both the include and the exclude check
        // below.
        return addressdocument.isValidIP() || addressdocument.isValidHostName();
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
        // super.setEnabled does not reach child components, so the label and the field are
        // switched explicitly. A NullPointerException from a field not yet assigned is ignored.
        try
        {
			_ipNameLabel.setEnabled(enabled);
			_ipName.setEnabled(enabled);
        }
        catch (NullPointerException nullpointerexception) { }
    }

    public void setDocumentListener(DocumentListener documentlistener)
    {
        // The listener is stored so that a community panel set later with setSnmpCommunityPanel
        // receives it too.
        _docListener = documentlistener;
        ((AddressDocument) _ipName.getDocument()).addDocumentListener(documentlistener);
        _snmpCommunityPanel.setDocumentListener(documentlistener);
    }

    public void takeFocus()
    {
        _ipName.requestFocus();
    }

	public static boolean isAddressValidInclude(MapElem mapelem) {
		return true;  //every IP address is accepted as an include
    }
	public static boolean isAddressValidExclude(MapElem mapelem) {
		return true;  //every IP address is accepted as an exclude
    }


    public IPAddressPanel(SnmpCommunityPanel snmpcommunitypanel)
    {
        _ipName = new JTextField(20);
        _labels = VisualProxy._labels;
        _snmpCommunityPanel = snmpcommunitypanel;
        setLayout(new GridBagLayout());
        setBackground(Color.white);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.insets = new Insets(0, 0, 5, 5);
        // The field uses an AddressDocument, which supplies the IP and host-name checks and the
        // validated text used above.
        AddressDocument addressdocument = new AddressDocument(true, true, false, true);
        _ipNameLabel = new JLabel(_labels.getString("Address"));
        // The label and the field start disabled and are only turned on through setEnabled(true).
        _ipNameLabel.setEnabled(false);
        add(_ipNameLabel, gridbagconstraints);
        _ipName.getAccessibleContext().setAccessibleName("IPAddressTextField");
        _ipName.setDocument(addressdocument);
        _ipName.setEnabled(false);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 0.0D;
        add(_ipName, gridbagconstraints);
        // Row 1 holds the community panel across both columns with a 15-pixel top gap. Its weighty
        // of 1 takes the spare height, so the rows stay at the top.
        gridbagconstraints.gridy++;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.insets = new Insets(15, 0, 0, 0);
        add(_snmpCommunityPanel, gridbagconstraints);
    }

    JLabel _ipNameLabel;
    JTextField _ipName;
    LabelResource _labels;
    SnmpCommunityPanel _snmpCommunityPanel;
    /**
     * The last listener given to setDocumentListener; null until that is called.
     */
    DocumentListener _docListener;
}
