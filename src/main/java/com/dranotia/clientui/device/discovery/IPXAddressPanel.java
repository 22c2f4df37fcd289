/*
 * Collects an IPX network or network:node address and reports it as a MapElem of type "Ipx" with
 * the network part zero-padded to eight characters. Unlike the IP panels, it has no community
 * panel, only an address label and field, both disabled until setEnabled(true). The instance
 * include and exclude checks first require isValidIPX. They then build the map with getAddressInfo
 * and apply the same tests as the static overloads to the padded address.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.AddressDocument;
import com.dranotia.util.LabelResource;

import core.Element;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

public class IPXAddressPanel extends JPanel implements AddressSubPanel
{

    public MapElem getAddressInfo()
    {
        MapElem mapelem = new MapElem();
        mapelem.addChild("type", new StringElem("Ipx"));
        AbstractDocument abstractdocument = (AddressDocument) _ipxName.getDocument();
        try
        {
            // The whole document text is read and split on ':', and the number of tokens decides
            // how it is padded.
            String address = abstractdocument.getText(0, abstractdocument.getLength());
            StringTokenizer stringtokenizer = new StringTokenizer(address, ":", false);
            // left-pad the network part to eight hex digits
            switch(stringtokenizer.countTokens())
            {
            // A lone network number shorter than eight characters is left-padded with zeros, so
            // "1A2" becomes "000001A2". Longer text is left unchanged.
            case 1:
                String padding = "00000000";
                int length = address.length();
                if(length < 8)
                {
                    String prefix = padding.substring(0, 8 - length);
                    address = (new StringBuffer()).append(prefix).append(address).toString();
                }
                break;

            // With a network and a node, only the network part is padded, so "1A:0000C0123456"
            // becomes "0000001A:0000C0123456". Other token counts, such as empty text or more than
            // one colon, keep the text as typed.
            case 2:
                String networkPadding = "00000000";
                String network = stringtokenizer.nextToken();
                String node = stringtokenizer.nextToken();
                int networkLength = network.length();
                node.length();
                if(networkLength < 8)
                {
                    String networkPrefix = networkPadding.substring(0, 8 - networkLength);
                    address = (new StringBuffer()).append(networkPrefix).append(network).append(":").append(node).toString();
                }
                break;
            }
            mapelem.addChild("address", new StringElem((new StringBuffer()).append("").append(address).toString()));
        }
        catch (BadLocationException badlocationexception) { }
        return mapelem;
    }

    public boolean isAddressValid()
    {
        AddressDocument addressdocument = (AddressDocument) _ipxName.getDocument();
        return addressdocument.isValidIPX();
    }

    public boolean isAddressValidInclude()
    {
        boolean valid = false;
        if(isAddressValid())
        {
            MapElem mapelem = getAddressInfo();
            String address = ((Element) mapelem).getChild("address").stringValue();
            // Code point 58 is ':'. An include must either name a node or be a network-only
            // address of at most eight characters after padding.
            if(address.indexOf(58) != -1 || address.length() <= 8)
                valid = true;
        }
        return valid;
    }

    public boolean isAddressValidExclude()
    {
        boolean valid = false;
        if(isAddressValid())
        {
            MapElem mapelem = getAddressInfo();
            String address = ((Element) mapelem).getChild("address").stringValue();
            // Exclude rejects only the exact address "00000000"; typing "0" pads to it and fails.
            if(!address.equals("00000000"))
                valid = true;
        }
        return valid;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        try
        {
           	_ipxNameLabel.setEnabled(enabled);
        	_ipxName.setEnabled(enabled);
        }
        catch (NullPointerException nullpointerexception) { }
    }

    public void setDocumentListener(DocumentListener documentlistener)
    {
        ((AddressDocument) _ipxName.getDocument()).addDocumentListener(documentlistener);
    }

    public void takeFocus()
    {
        _ipxName.requestFocus();
    }

	/**
	 * The static include test, applied to an already built map, whose address child must be
	 * present for stringValue to be read.
	 */
	public static boolean isAddressValidInclude(MapElem mapelem) {
        String address = ((Element) mapelem).getChild("address").stringValue();
        if(address.indexOf(58) != -1 || address.length() <= 8)
			return true;
		else 
			return false;
    }
	/**
	 * The static exclude test on a built map; any address other than "00000000" passes.
	 */
	public static boolean isAddressValidExclude(MapElem mapelem) {
        String address = ((Element) mapelem).getChild("address").stringValue();
        if(!address.equals("00000000"))
			return true;
		else
			return false;
    }

    public IPXAddressPanel()
    {
        _labels = VisualProxy._labels;
        setLayout(new GridBagLayout());
        setBackground(Color.white);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.insets = new Insets(0, 0, 5, 5);
        // The document provides isValidIPX and the text that getAddressInfo reads and pads.
        AddressDocument addressdocument = new AddressDocument(false, false, true);
        _ipxNameLabel = new JLabel(_labels.getString("IPXNetworkNode"));
        _ipxNameLabel.setEnabled(false);
        add(_ipxNameLabel, gridbagconstraints);
        _ipxName = new JTextField(21);
        _ipxName.getAccessibleContext().setAccessibleName("NetworkNodeTextField");
        _ipxName.setDocument(addressdocument);
        _ipxName.setEnabled(false);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 0.0D;
        add(_ipxName, gridbagconstraints);
    }

    JLabel _ipxNameLabel;
    JTextField _ipxName;
    LabelResource _labels;
}
