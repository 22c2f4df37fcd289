/*
 * Lets the user enter one discovery address as an IP address or host, an IP range, or an IPX
 * address, with three radio buttons choosing which sub-panel is shown in the shared box
 * _curAddressPanel. Every query (address info, validity, focus) goes to the single child at index
 * 0 of that box, cast to AddressSubPanel. One SNMP community panel is shared by the two IP
 * sub-panels and handed to whichever of them is shown. The box is sized once to the largest
 * sub-panel so switching does not resize the dialog. setDocumentListener must be called before any
 * radio is clicked, and the radios stay disabled until setEnabled(true), with IPX also needing
 * enableIpx.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.LabelResource;

import core.Element;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

public class AddressEntryPanel extends JPanel
{
    /**
     * Whether IPX entry is allowed; only enableIpx sets it, and setEnabled reads it to keep the
     * IPX radio off otherwise.
     */
    boolean _bIpx = false;

    JRadioButton _ipAddressRadio;
    JRadioButton _ipRangeRadio;
    JRadioButton _ipxAddressRadio;

    /**
     * Shared by the IP address and IP range panels; setAddressInfo writes stored community names
     * into it.
     */
    SnmpCommunityPanel _snmpCommunityPanel = new SnmpCommunityPanel();

    /**
     * Holds exactly one sub-panel at index 0, which is the one every query reads.
     */
    JPanel _curAddressPanel;

    IPAddressPanel _ipAddressPanel = null;
    IPRangePanel  _ipRangePanel = null;
    IPXAddressPanel _ipxAddressPanel = null;

    /**
     * Largest preferred width and height of the three sub-panels plus 20, reapplied to
     * _curAddressPanel on each switch.
     */
    int _xMax = 0;
    int _yMax = 0;

    /**
     * Set by setDocumentListener; the radio handlers call it after every switch, so it must be set
     * before a radio can be clicked.
     */
    DocumentListener _documentListener;

    /** Shows why the entered address can't be taken (setError). */
    JLabel _errorLabel = new JLabel(" ");
    
    LabelResource _labels = VisualProxy._labels;

    
    
    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Constructor
     */
    public AddressEntryPanel()
    {        
        this.setLayout(new GridBagLayout());
        this.setBackground(Color.white);   
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy  = 0;
        c.gridx  = 0;
        c.fill   = GridBagConstraints.HORIZONTAL;
        
        // Row 0 of this panel: a bordered box with the three radios, each beside its own help
        // button.
        JPanel topPanel = new JPanel();
        topPanel.setLayout( new GridBagLayout() );
        topPanel.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
                                                               BorderFactory.createEmptyBorder(10, 10, 10, 10)) );
        topPanel.setBackground(Color.white);   
         
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor  = GridBagConstraints.NORTHWEST;
        c2.gridy   = 0;
        c2.gridx   = 0;
        c2.weightx = 1.0;
        c2.insets  = new java.awt.Insets(0, 0, 0, 0);
                    
        // Makes the three radios mutually exclusive.
        ButtonGroup addressButtonGroup = new ButtonGroup();

        _ipAddressRadio = new JRadioButton(_labels.getString("IPAddressSubnetHostname"));    
        _ipAddressRadio.setBackground(Color.white);   
        // Matches the address panel the constructor places in _curAddressPanel.
        _ipAddressRadio.setSelected(true); // start with the IP address entry selected
        _ipAddressRadio.addActionListener( new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
                // Hands the shared community panel to the address panel before it is shown, since
                // the range panel may be holding it.
                _ipAddressPanel.setSnmpCommunityPanel(_snmpCommunityPanel);
                // Swaps the shown sub-panel, then focuses it, reapplies the fixed size, notifies
                // the listener and lays the box out again; the other two handlers follow the same
                // steps.
                _curAddressPanel.removeAll();
                _curAddressPanel.add(_ipAddressPanel);
                ((AddressSubPanel)_curAddressPanel.getComponent(0)).takeFocus();
                _curAddressPanel.setPreferredSize(new Dimension(_xMax, _yMax));
                _curAddressPanel.setMinimumSize(new Dimension(_xMax, _yMax));
                // A null event makes the listener re-check validity for the newly shown panel even
                // though no text changed; the listener must accept null.
                _documentListener.changedUpdate(null);
                // After removeAll and add on a showing container, revalidate and repaint are what
                // make the swap appear.
                revalidate();
                repaint();
            }
        } );
        // Off until setEnabled(true).
        _ipAddressRadio.setEnabled(false);
        addressButtonGroup.add(_ipAddressRadio);
        JComponent b = new ChicletHelpButton(_ipAddressRadio, "Help.DiscoverAddress");
        b.setBackground(Color.white);   

        JPanel tmpPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        tmpPanel.setBackground(Color.white);
        tmpPanel.add(_ipAddressRadio);
        tmpPanel.add(b);
                    
        topPanel.add( tmpPanel, c2 );
    
        _ipRangeRadio = new JRadioButton(_labels.getString("IPAddressRange")); 
        _ipRangeRadio.setBackground(Color.white);   
        _ipRangeRadio.setSelected(false);
        _ipRangeRadio.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same hand-off as in the address handler, this time to the range panel.
                _ipRangePanel.setSnmpCommunityPanel(_snmpCommunityPanel);
                _curAddressPanel.removeAll();
                _curAddressPanel.add(_ipRangePanel);
                ((AddressSubPanel)_curAddressPanel.getComponent(0)).takeFocus();
                _curAddressPanel.setPreferredSize(new Dimension(_xMax, _yMax));
                _curAddressPanel.setMinimumSize(new Dimension(_xMax, _yMax));
                _documentListener.changedUpdate(null);
                revalidate();
                repaint();

            }
        } );
        _ipRangeRadio.setEnabled(false);
        addressButtonGroup.add(_ipRangeRadio);
        
        b = new ChicletHelpButton(_ipRangeRadio, "Help.DiscoverRange");
        b.setBackground(Color.white);   

        tmpPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        tmpPanel.setBackground(Color.white);
        tmpPanel.add(_ipRangeRadio);
        tmpPanel.add(b);
                    
        c2.gridy++;
        topPanel.add( tmpPanel, c2 );

        _ipxAddressRadio = new JRadioButton(_labels.getString("IPXAddress")); 
        _ipxAddressRadio.setBackground(Color.white);   
        _ipxAddressRadio.setSelected(false);
        // No community hand-off here, since the IPX panel is constructed without the community
        // panel.
        _ipxAddressRadio.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _curAddressPanel.removeAll();
                _curAddressPanel.add(_ipxAddressPanel);
                ((AddressSubPanel)_curAddressPanel.getComponent(0)).takeFocus();
                _curAddressPanel.setPreferredSize(new Dimension(_xMax, _yMax));
                _curAddressPanel.setMinimumSize(new Dimension(_xMax, _yMax));
                _documentListener.changedUpdate(null);
                revalidate();
                repaint();
            }
        } );
        // Turning on also needs _bIpx, set by enableIpx.
        _ipxAddressRadio.setEnabled(false);
        addressButtonGroup.add(_ipxAddressRadio);

        b = new ChicletHelpButton(_ipxAddressRadio, "Help.DiscoverIPX");
        b.setBackground(Color.white);   
                                        
        tmpPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        tmpPanel.setBackground(Color.white);
        tmpPanel.add(_ipxAddressRadio);
        tmpPanel.add(b);

        c2.gridy++;
        // Giving the last row the box's spare height keeps the radios at the top.
        c2.weighty = 1.0;
        topPanel.add( tmpPanel, c2 );

        this.add(topPanel, c);

        _curAddressPanel = new JPanel();
        _curAddressPanel.setBackground(Color.white);   
        _curAddressPanel.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
                                                                       BorderFactory.createEmptyBorder(10, 10, 10, 10)) );
        
        // size the sub panels so that we will do the resizing just once
        
        Dimension dDim = new Dimension();      
        // All three sub-panels are measured before any is shown; for example, sizes 300x120,
        // 280x140 and 250x100 give 300x140, then 320x160 after the padding.
        _ipRangePanel = new IPRangePanel(_snmpCommunityPanel); 
        dDim = _ipRangePanel.getPreferredSize(); 
        if (dDim.width > _xMax)
            _xMax = dDim.width;
        if (dDim.height > _yMax)
            _yMax = dDim.height;
        _ipAddressPanel = new IPAddressPanel(_snmpCommunityPanel); 
        dDim = _ipAddressPanel.getPreferredSize(); 
        if (dDim.width > _xMax)
            _xMax = dDim.width;
        if (dDim.height > _yMax)
            _yMax = dDim.height;
        _ipxAddressPanel = new IPXAddressPanel(); 
        dDim = _ipxAddressPanel.getPreferredSize(); 
        if (dDim.width > _xMax)
            _xMax = dDim.width;
        if (dDim.height > _yMax)
            _yMax = dDim.height;
        // The 20 matches the two 10-pixel sides of the empty border on _curAddressPanel.
        _xMax += 20;
        _yMax += 20;
         
        // set default size and add initial panel
        _curAddressPanel.setPreferredSize(new Dimension(_xMax, _yMax));
        _curAddressPanel.setMinimumSize(new Dimension(_xMax, _yMax));
        _curAddressPanel.add(_ipAddressPanel);
           
        //
        // add AddressPanel to the dialog
        //
                
        c.gridy++;
        // The negative top inset pulls the address box 2 pixels up onto the radio box above it.
        c.insets = new Insets(-2, 0, 0, 0);
        this.add(_curAddressPanel, c );

        c.gridy++;
        // Red by default; setError switches the colour.
        _errorLabel.setForeground(Color.red);
        this.add(_errorLabel, c);
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Get the entered info
     */
    public MapElem getAddressInfo()
    {
        // Reads whichever sub-panel is shown at the moment.
        AddressSubPanel adrPanel = (AddressSubPanel)_curAddressPanel.getComponent(0);
        // The map must carry a type child, because protocol is derived from it.
        MapElem addressInfo = adrPanel.getAddressInfo();        
        // the discovery profile names the kind of address by its protocol: "IP" or "IPX"
        addressInfo.addChild("protocol", new StringElem(addressInfo.getChild("type").stringValue().toUpperCase()));
        
        return addressInfo;
    }

    /** The entered address as text, to tell one entry from another. */
    public String toString()
    {
        // Reflects the shown sub-panel, since it goes through getAddressInfo.
        return getAddressInfo().toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Show an address entry (protocol IP or IPX, address, community names) for editing:
     *  an IP address "a-b" goes to the range panel, another IP address to the address panel.
     */
    public void setAddressInfo(Element info)
    {
        // info must have address and protocol children.
        String address = info.getChild("address").stringValue();
        JPanel panel;
        // Only an exact, case-sensitive IPX counts as IPX; any other protocol is treated as IP.
        if (info.getChild("protocol").stringValue().equals("IPX"))
        {
            // setSelected fires no action listeners, so this method swaps the shown panel itself
            // below, without reapplying the size or notifying the document listener.
            _ipxAddressRadio.setSelected(true);
            _ipxAddressPanel._ipxName.setText(address);
            panel = _ipxAddressPanel;
        }
        else
        {
            if (address.indexOf('-') > 0)
            {
                _ipRangeRadio.setSelected(true);
                _ipRangePanel._ipFrom.setText(address.substring(0, address.indexOf('-')));
                _ipRangePanel._ipTo.setText(address.substring(address.indexOf('-') + 1));
                _ipRangePanel.setSnmpCommunityPanel(_snmpCommunityPanel);
                panel = _ipRangePanel;
            }
            else
            {
                _ipAddressRadio.setSelected(true);
                _ipAddressPanel._ipName.setText(address);
                _ipAddressPanel.setSnmpCommunityPanel(_snmpCommunityPanel);
                panel = _ipAddressPanel;
            }
            // Both community names are optional; a missing one leaves the shared panel's text as
            // it was.
            if (info.hasChild("readCommunityName"))
                _snmpCommunityPanel._readCommunityName.setText(info.getChild("readCommunityName").stringValue());
            if (info.hasChild("writeCommunityName"))
                _snmpCommunityPanel._writeCommunityName.setText(info.getChild("writeCommunityName").stringValue());
        }
        _curAddressPanel.removeAll();
        _curAddressPanel.add(panel);
        revalidate();
        repaint();
    }

    /** Show the text of label key message (empty: none), in red unless the entry is valid. */
    public void setError(String message, boolean valid)
    {
        // An empty message shows a single space so the label keeps its height; any other message
        // is a label key to look up.
        _errorLabel.setText(message.length() == 0 ? " " : _labels.getString(message));
        // Black marks an informational note on a valid entry.
        _errorLabel.setForeground(valid ? Color.black : Color.red);
    }
    
    
    
    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Enable or re-enable the panel 
     */
    public void setEnabled(boolean bEnab)
    {
        super.setEnabled(bEnab);
        
        // A NullPointerException from a field not yet built is ignored, which skips the remaining
        // calls.
        try
        {
            _ipAddressRadio.setEnabled(bEnab);
            _ipRangeRadio.setEnabled(bEnab);
            // The IPX radio comes on only when both bEnab is true and enableIpx has been called.
            _ipxAddressRadio.setEnabled(bEnab ? _bIpx : false);

            _snmpCommunityPanel.setEnabled(bEnab);
            _ipAddressPanel.setEnabled(bEnab);
            _ipRangePanel.setEnabled(bEnab);
            _ipxAddressPanel.setEnabled(bEnab);
        }
        catch (NullPointerException e)
        {        
        }
    }
    
    
   
    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  set the document listener on the text fields
     */
    public void setDocumentListener(DocumentListener listener)
    {
        // Kept for the radio handlers, which call it after each switch.
        _documentListener = listener;

        // set up the document listening for the text fields

        _ipAddressPanel.setDocumentListener(listener);
        _ipRangePanel.setDocumentListener(listener);
        _ipxAddressPanel.setDocumentListener(listener);                 
    }
    
    
    
    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Return true if the data on the panel is valid. 
     */
    public boolean isAddressValid()
    { 
        // Validity of whichever sub-panel is shown.
        AddressSubPanel adrPanel = (AddressSubPanel)_curAddressPanel.getComponent(0);
        return adrPanel.isAddressValid();
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Return true if the include data on the panel is valid. 
     */
    public boolean isAddressValidInclude()
    { 
        // Include check of the shown sub-panel.
        AddressSubPanel adrPanel = (AddressSubPanel)_curAddressPanel.getComponent(0);
        return adrPanel.isAddressValidInclude();
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Return true if the exclude data on the panel is valid. 
     */
    public boolean isAddressValidExclude()
    { 
        // Exclude check of the shown sub-panel.
        AddressSubPanel adrPanel = (AddressSubPanel)_curAddressPanel.getComponent(0);
        return adrPanel.isAddressValidExclude();
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Enable IPX discovery methods
     */
    public void enableIpx()
    {
        // Also read by later setEnabled calls.
        _bIpx = true;
        
        // On the Swing thread the IPX radio copies the IP radio's state, so it turns on now only
        // if the panel is currently enabled.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        _ipxAddressRadio.setEnabled(_ipAddressRadio.isEnabled());
                        revalidate();
                        repaint();
                    }
                });

        return;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Enable Rendezvous discovery: a Rendezvous device is found by its IP address, so
     *  the IP entries (always enabled) cover it and there is no panel of its own to enable.
     */
    public void enableRendezvous()
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Stop telling listener of edits in the text fields (undoes setDocumentListener)
     */
    public void removeDocumentListener(DocumentListener listener)
    {
        // The text fields of the three sub-panels and of the shared community panel.
        JTextField[] fields = { _ipAddressPanel._ipName, _ipRangePanel._ipFrom, _ipRangePanel._ipTo, _ipxAddressPanel._ipxName,
                                _snmpCommunityPanel._readCommunityName, _snmpCommunityPanel._writeCommunityName };
        for (int i = 0; i < fields.length; i++)
        {
            // The cast gives access to getDocumentListeners; a JTextField's default document
            // extends AbstractDocument.
            AbstractDocument document = (AbstractDocument) fields[i].getDocument();
            // the community fields may hold the listener more than once
            while (java.util.Arrays.asList(document.getDocumentListeners()).contains(listener))
                document.removeDocumentListener(listener);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     *  Set the focus to the first component in this container 
     *  that should take focus.
     */
    public void takeFocus()
    {
        // Focus goes to the shown sub-panel.
        AddressSubPanel adrPanel = (AddressSubPanel)_curAddressPanel.getComponent(0);
        adrPanel.takeFocus();
    }
    

    
}
