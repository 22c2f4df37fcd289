/*
 * A Swing panel for choosing IP discovery methods (unicast query, SLP multicast, SLP listen), an
 * other-vendors adapter option, and three timeout and retry values, converting them to and from
 * MapElem trees. The constructor builds every widget disabled and unselected. setData reads the
 * incoming tree and the SLP support flag, then queues a DataUpdater on the event-dispatch thread,
 * which loads the selections and values, enables the widgets and attaches listeners. The
 * listeners, the Defaults button and the updater report changes through MVPanel's eventOccurred:
 * code 2, followed by 10 or 9 depending on a completeness check. getData reads the widgets back
 * into a new MapElem, and _bSlpSupport gates the SLP widgets in the updater, setEnabled and
 * onDefaults.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.Spinner;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Extends MVPanel, taking the OutputConduit in its constructor and using the inherited
 * eventOccurred(source, String, int) to publish change and completeness codes.
 */
public class AdvancedTab extends MVPanel
{
    //Panel for IP enumeration settings
    JPanel _ipPanel = null;
    /**
     * Drives enablement of _cbOtherVendors: the updater's listener and setEnabled allow that box
     * only while this one is checked.
     */
    JCheckBox _cbIPUnicast = null;
    /**
     * Copied from the "slpSupport" child in setData. While false, the SLP checkboxes and the SLP
     * wait spinner stay disabled, SLP entries in loaded data are ignored, and onDefaults leaves
     * both SLP boxes cleared.
     */
    boolean _bSlpSupport = false;
    JCheckBox _cbSLPMulticast = null;
    JCheckBox _cbSLPListen = null;
    /**
     * Its selection adds "Generic SNMP" to the adapter types list in getData, and loaded data
     * containing that entry checks it.
     */
    JCheckBox _cbOtherVendors = null;
    
    //Panel for IP timeouts and retries
    JPanel _paramsPanel = null;
    /**
     * Each label is enabled and disabled together with the spinner on its row.
     */
    JLabel _lMaxWait = null;
    Spinner _spMaxWait = null;
    JLabel _lMaxSLPWait = null;
    Spinner _spMaxSLPWait = null;
    JLabel _lNumRetries = null;
    Spinner _spNumRetries = null;
    JButton _defaultsButton = null;
    
    
    
    
    /**
     * Expects elem to hold "profile" with a MapElem child "data", plus a boolean "slpSupport". The
     * lookups run in that order, so a missing slpSupport returns after mData is found but before
     * the flag changes.
     */
    @Override // MVPanel
    public void setData(MapElem elem)
    {
        MapElem mData = null;
        try
        {
            Element mProfile = elem.getChild("profile");
            mData = (MapElem) mProfile.getChild("data");
            
            Element myEval = elem.getChild("slpSupport");
            // Written on the calling thread before the updater is queued, so the updater and
            // setEnabled see the new value.
            _bSlpSupport = myEval.booleanValue();
        }
        catch (NoSuchElementException x)
        {
            // No updater is queued in this case, so the widgets keep their current state; after
            // construction that means all disabled.
            return;
        }
        
        final MapElem mNewData = elem;
        final MapElem mFinalData = mData;
        // invokeLater moves all widget work to the event-dispatch thread. The updater gets the
        // nested data map, read for methods and adapter types under its "IP" child, and the whole
        // elem, read for the three top-level retry and timeout keys.
        SwingUtilities.invokeLater(new DataUpdater(mFinalData, mNewData));
    }
    
    /**
     * Retrieves the entered data from the currently displayed panel.
     *
     * @return MapElem, the data from this panel session
     */
    public MapElem getData()
    {
        // Builds a new tree on each call from the widgets' current selection and text; nothing is
        // cached between calls.
        MapElem elem = new MapElem();
        
        ListElem methods = new ListElem();
        // Entries follow checkbox order. For example, with unicast and listen checked the list is
        // ["IP Unicast", "SLP Listen"].
        if( _cbIPUnicast.isSelected() )
        {
            methods.add( new StringElem( "IP Unicast" ) );
        }
        
        if( _cbSLPMulticast.isSelected() )
        {
            methods.add( new StringElem( "SLP Multicast" ) );
        }
        
        if( _cbSLPListen.isSelected() )
        {
            methods.add( new StringElem( "SLP Listen" ) );
        }
        
        // When no method is checked, the "methods" key is left out entirely rather than sent as an
        // empty list; isComplete tests the same three boxes.
        if( methods.getNumChildren() != 0 )
        {
            elem.addChild( "methods", methods );
        }
        
        ListElem adapterTypes = new ListElem();
        // The adapter types list always starts with this fixed entry; "Generic SNMP" is appended
        // only when the other-vendors box is selected, giving two entries.
        adapterTypes.add( new StringElem( "Dranotia" ) );
        if( _cbOtherVendors.isSelected() )
        {
            adapterTypes.add( new StringElem( "Generic SNMP" ) );
        }
        elem.addChild( "adapter types", adapterTypes );
        
        // Spinner text is copied as is, not parsed, so an empty spinner yields an empty string;
        // areSpinnersComplete is the check that catches this. These keys sit at the top level,
        // where DataUpdater later reads them from mNewData.
        elem.addChild( "commRetries", new StringElem( _spNumRetries.getText() ) );
        elem.addChild( "commTimeout", new StringElem( _spMaxWait.getText() ) );
        elem.addChild( "multicastTimeout", new StringElem( _spMaxSLPWait.getText() ) );
        
        return elem;
    }
    
    /**
     * We do this here, rather than using the propagating Container.setEnabled()
     * because not all components should be set to the state passed in.
     *
     * @param bTrueEnable boolean
     */
    @Override // JComponent
    public void setEnabled( boolean bTrueEnable )
    {
        // Calls super first so the panel itself records the flag, then sets each widget by its own
        // rule instead of propagating the flag unchanged.
        super.setEnabled( bTrueEnable );
        
        try
        {
            _cbIPUnicast.setEnabled( bTrueEnable);
            // Requires both the panel flag and a checked unicast box, matching the rule in the
            // unicast listener.
            _cbOtherVendors.setEnabled( bTrueEnable && _cbIPUnicast.isSelected() );
            // SLP widgets need both the panel flag and SLP support, so enabling the panel does not
            // unlock SLP options the device data does not support.
            _cbSLPMulticast.setEnabled( bTrueEnable && _bSlpSupport );
            _cbSLPListen.setEnabled( bTrueEnable && _bSlpSupport );
            
            _spNumRetries.setEnabled( bTrueEnable );
            _defaultsButton.setEnabled( bTrueEnable );
            _spMaxWait.setEnabled( bTrueEnable );
            _lMaxWait.setEnabled( bTrueEnable );
            _spMaxWait.setEnabled( bTrueEnable );
            _lMaxSLPWait.setEnabled( bTrueEnable && _bSlpSupport );
            _spMaxSLPWait.setEnabled( bTrueEnable && _bSlpSupport );
            _lNumRetries.setEnabled( bTrueEnable );
        }
        catch (NullPointerException x)
        {
            // A NullPointerException from any widget call ends the method, leaving the widgets
            // after that call unchanged.
            return;
        }
    }
    
    /**
     * Returns true if at least one discovery method is selected.
     *
     * @return boolean
     */
    public boolean isComplete()
    {
        // Looks only at the three method checkboxes, not the spinners. Callers turn the result
        // into event code 10 when true and 9 when false.
        return _cbIPUnicast.isSelected() ||
                _cbSLPMulticast.isSelected() ||
                _cbSLPListen.isSelected();
    }
    
    /**
     * Restores the defaults: unicast and other vendors checked, SLP boxes following the support
     * flag, retries 0, wait 5 and SLP wait 10.
     */
    protected void onDefaults()
    {
        //Discovery settings
        _cbIPUnicast.setSelected( true );
        // Enabled directly because unicast has just been checked, satisfying the rule used in
        // setEnabled and the unicast listener.
        _cbOtherVendors.setSelected( true );
        _cbOtherVendors.setEnabled( true );
        _cbSLPMulticast.setSelected( _bSlpSupport );
        _cbSLPListen.setSelected( _bSlpSupport );
        
        //Timouts and retries
        _spNumRetries.setValue( 0 );
        _spMaxWait.setValue( 5 );
        _spMaxSLPWait.setValue( 10 );
        
        
        // JCheckBox.setSelected fires no ActionEvent, so the checkbox listeners do not run; the
        // codes are sent here instead. 10 is sent unconditionally because unicast is now checked,
        // which makes isComplete true.
        eventOccurred(this, new String(), 2);
        
        eventOccurred(this, new String(), 10);
    }
    
    /**
     * Only checks that all three spinners have non-empty text; no parsing or range check happens
     * here. For example, an empty retries field makes it false, and the spinner listeners then
     * send 9.
     */
    final boolean areSpinnersComplete()
    {
        if ( _spNumRetries.getText().length() > 0 && _spMaxWait.getText().length() > 0 && _spMaxSLPWait.getText().length() > 0 )
            return true;
        return false;
    }
    
    
    
    /**
     * Builds a three-row grid in column 0: the discovery panel in row 0, the parameters panel in
     * row 1 and the Defaults button in row 2. Every input starts disabled and unselected until a
     * DataUpdater runs.
     */
    public AdvancedTab(OutputConduit conduit)
    {
        super( conduit );
        setLayout( new GridBagLayout() );
        setBorder( BorderFactory.createEmptyBorder ( 10, 10, 10, 10 ) );
        setBackground( Color.white );
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        // The 10-pixel bottom inset separates the two bordered panels; it is reset to zero before
        // the button row.
        c.insets = new Insets( 0, 0, 10, 0 );
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL; //easy size for child
        c.weightx = 1.0;  //use all width up to the right edge
        c.weighty = 0.0;
        
        /**
         * discoveries panel setup
         */
        _ipPanel = new JPanel();
        _ipPanel.setLayout( new GridBagLayout() );
        _ipPanel.setBackground( Color.white );
        _ipPanel.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)) );
        
        // One constraints object is mutated and reused row by row; GridBagLayout clones the
        // constraints on add, so later changes do not affect components already added.
        GridBagConstraints copy = new GridBagConstraints();
        copy.anchor = GridBagConstraints.NORTHWEST;
        copy.gridx = 0;
        copy.gridy = 0;
        copy.fill = GridBagConstraints.HORIZONTAL; //easy size for child
        copy.weightx = 1.0;  //use all width up to the right edge
        copy.weighty = 1.0;  //full array fills the bottom
        // The heading spans two columns, while each option row below is set to width 1.
        copy.gridwidth = 2;
        
        JLabel lDisc = new JLabel( VisualProxy._labels.getString("IPDiscoverySettings") );
        Font oldFont = lDisc.getFont();
        Font newFont = new Font( oldFont.getName(), Font.BOLD, oldFont.getSize() );
        lDisc.setFont( newFont );
        _ipPanel.add( lDisc, copy );
        
        _cbIPUnicast = new JCheckBox( VisualProxy._labels.getString("QueryEachAddress"), false );
        _cbIPUnicast.setBackground( Color.white );
        _cbIPUnicast.setEnabled( false );
        copy.gridy++;
        copy.gridwidth = 1;
        // A 15-pixel left indent marks first-level options; the other-vendors row uses 35 to sit
        // nested under unicast, and the SLP rows return to 15.
        copy.insets = new Insets(0, 15, 0, 0);
        ChicletHelpButton helpcb = new ChicletHelpButton(_cbIPUnicast, "Help.DiscoverQuery");
        helpcb.setBackground(Color.white);
        // Each checkbox and its help button share a left-aligned FlowLayout panel with zero gaps,
        // so the pair fills one grid cell.
        JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnl.setBackground(Color.white);
        pnl.add(_cbIPUnicast);
        pnl.add(helpcb);
        
        _ipPanel.add( pnl, copy );
        
        
        _cbOtherVendors = new JCheckBox(  VisualProxy._labels.getString("SNMPCommunitySearch"), false );
        _cbOtherVendors.setBackground( Color.white );
        _cbOtherVendors.setEnabled( false );
        copy.gridy++;
        copy.insets = new Insets(0, 35, 0, 0);
        ChicletHelpButton helpvs = new ChicletHelpButton(_cbOtherVendors, "Help.DiscoverVendor");
        helpvs.setBackground(Color.white);
        pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnl.setBackground(Color.white);
        pnl.add(_cbOtherVendors);
        pnl.add(helpvs);
        
        _ipPanel.add(pnl, copy);
        
        _cbSLPMulticast = new JCheckBox( VisualProxy._labels.getString("SLPMulticast"), false );
        _cbSLPMulticast.setBackground( Color.white );
        _cbSLPMulticast.setEnabled( false );
        copy.gridy++;
        copy.insets = new Insets(0, 15, 0, 0);
        ChicletHelpButton helpmc = new ChicletHelpButton(_cbSLPMulticast, "Help.DiscoverMulticast");
        helpmc.setBackground(Color.white);
        pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnl.setBackground(Color.white);
        pnl.add(_cbSLPMulticast);
        pnl.add(helpmc);
        
        _ipPanel.add(pnl, copy);
        
        _cbSLPListen = new JCheckBox( VisualProxy._labels.getString("SLPListen"), false );
        _cbSLPListen.setBackground( Color.white );
        _cbSLPListen.setEnabled( false );
        copy.gridy++;
        ChicletHelpButton helpListen = new ChicletHelpButton(_cbSLPListen, "Help.DiscoverListen");
        helpListen.setBackground(Color.white);
        pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnl.setBackground(Color.white);
        pnl.add(_cbSLPListen);
        pnl.add(helpListen);
        
        _ipPanel.add(pnl, copy);
        
        c.weighty = 0.0;
        add( _ipPanel, c );
        
        /**
         * End discoveries panel
         */
        
        /**
         * timeuots and retries panel
         */
        _paramsPanel = new JPanel();
        _paramsPanel.setLayout( new GridBagLayout() );
        _paramsPanel.setBackground( Color.white );
        _paramsPanel.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)) );
        
        // Three columns are used: label, spinner and help button, with the two headings spanning
        // all three.
        GridBagConstraints copy1 = new GridBagConstraints();
        copy1.anchor = GridBagConstraints.NORTHWEST;
        copy1.gridx = 0;
        copy1.gridy = 0;
        copy1.insets = new Insets(0, 0, 0, 0 );
        copy1.weightx = 1.0;  //use all width up to the right edge
        copy1.weighty = 1.0;  //full array fills the bottom
        copy1.gridwidth = 3;
        
        /**
         * params label 1
         */
        JLabel lDisc1 = new JLabel(  VisualProxy._labels.getString("DiscoveryParameters1") );
        oldFont = lDisc1.getFont();
        // Reuses the bold font built from the first heading's font for both parameter headings.
        lDisc1.setFont( newFont );
        _paramsPanel.add( lDisc1, copy1 );
        
        /**
         * params label 2
         */
        copy1.gridy++;
        JLabel lDisc2 = new JLabel( VisualProxy._labels.getString("DiscoveryParameters2") );
        oldFont = lDisc2.getFont();
        lDisc2.setFont( newFont );
        _paramsPanel.add( lDisc2, copy1 );
        /**
         * Max wait comp
         */
        copy1.gridwidth = 1;
        copy1.gridy++;
        copy1.insets = new Insets(5, 15, 0, 0);
        // The label and spinner columns get no extra width; the help column has weightx 1.0, so
        // spare width falls to the right of the help button.
        copy1.weightx = 0.0;
        _lMaxWait = new JLabel( VisualProxy._labels.getString("MaximumWait") );
        _lMaxWait.setEnabled( false );
        _paramsPanel.add( _lMaxWait, copy1 );
        _spMaxWait = new Spinner( 2, 30 );
        _spMaxWait.getAccessibleContext().setAccessibleName("MaximumWaitSpinner");
        _spMaxWait.setBackground( Color.white );
        _spMaxWait.setEnabled( false );
        copy1.gridx = 1;
        copy1.weightx = 0.0;
        // NORTHEAST pushes the spinner to the right edge of its cell, next to the help button; the
        // anchor is set back to NORTHWEST for the next component.
        copy1.anchor = GridBagConstraints.NORTHEAST;
        _paramsPanel.add( _spMaxWait, copy1 );
        copy1.anchor = GridBagConstraints.NORTHWEST;
        ChicletHelpButton help = new ChicletHelpButton(_spMaxWait, "Help.DiscoverWait");
        help.setBackground(Color.white);
        copy1.gridx = 2;
        copy1.weightx = 1.0;
        _paramsPanel.add(help, copy1);
        
        copy1.gridy++;
        copy1.gridx = 0;
        _lMaxSLPWait = new JLabel( VisualProxy._labels.getString("MaximumSLPWait") );
        _lMaxSLPWait.setEnabled( false );
        copy1.weightx = 0.0;
        _paramsPanel.add( _lMaxSLPWait, copy1 );
        _spMaxSLPWait = new Spinner( 2, 30 );
        _spMaxSLPWait.getAccessibleContext().setAccessibleName("MaximumSLPWaitSpinner");
        _spMaxSLPWait.setBackground( Color.white );
        _spMaxSLPWait.setEnabled( false );
        copy1.gridx = 1;
        copy1.weightx = 0.0;
        copy1.anchor = GridBagConstraints.NORTHEAST;
        _paramsPanel.add( _spMaxSLPWait, copy1 );
        copy1.anchor = GridBagConstraints.NORTHWEST;
        help = new ChicletHelpButton(_spMaxSLPWait, "Help.DiscoverSLPWait");
        help.setBackground(Color.white);
        copy1.gridx = 2;
        copy1.weightx = 1.0;
        _paramsPanel.add(help, copy1);
        
        copy1.gridy++;
        copy1.gridx = 0;
        _lNumRetries = new JLabel( VisualProxy._labels.getString("NumRetries") );
        _lNumRetries.setEnabled( false );
        copy1.weightx = 0.0;
        _paramsPanel.add( _lNumRetries, copy1 );
        // Built with arguments 0 and 3, unlike the two wait spinners, which are built with 2 and
        // 30.
        _spNumRetries = new Spinner( 0, 3 );
        _spNumRetries.getAccessibleContext().setAccessibleName("NumRetriesSpinner");
        _spNumRetries.setBackground( Color.white );
        _spNumRetries.setEnabled( false );
        copy1.gridx = 1;
        copy1.weightx = 0.0;
        copy1.anchor = GridBagConstraints.NORTHEAST;
        _paramsPanel.add( _spNumRetries, copy1 );
        copy1.anchor = GridBagConstraints.NORTHWEST;
        help = new ChicletHelpButton(_spNumRetries, "Help.DiscoverRetry");
        help.setBackground(Color.white);
        copy1.gridx = 2;
        copy1.weightx = 1.0;
        _paramsPanel.add(help, copy1);
        
        // Puts the parameters panel in row 1, below the discovery panel.
        c.gridy++;
        
        add( _paramsPanel, c );
        /**
         * End timouts and retries panel
         */
        
        /**
         * Set to defaults button
         */
        _defaultsButton = new JButton( VisualProxy._labels.getString("Defaults") );
        // Clicking Defaults runs onDefaults, which overwrites the current selections and values
        // and then sends its own event codes.
        _defaultsButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent event )
            {
                onDefaults();
            }
        });
        
        _defaultsButton.setEnabled( false );
        
        c.gridy++;
        // The button keeps its preferred size and sits at the bottom right; with weighty 1.0 this
        // row takes the leftover height, keeping both panels at the top.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.insets = new Insets( 0, 0, 0, 0 );
        c.weighty = 1.0;  //button row takes the remaining height
        
        add( _defaultsButton, c );
    }
    /**
     * Runnable queued by setData, holding the nested data map and the full incoming tree, and run
     * once on the event-dispatch thread.
     */
    private class DataUpdater implements Runnable
    {
        private final MapElem mData;
        private final MapElem mNewData;
        public void run()
        {
            {
                // Enables the Defaults button and unicast unconditionally; the SLP boxes are
                // enabled only with SLP support.
                _defaultsButton.setEnabled( true );
                
                _cbIPUnicast.setEnabled( true );
                if( _bSlpSupport )
                {
                    _cbSLPMulticast.setEnabled( true );
                    _cbSLPListen.setEnabled( true );
                }
                
                //set existing methods
                try
                {
                    // Methods come from mData's "IP" child. A missing "IP" or "methods" key throws
                    // NoSuchElementException, which is caught below, and the rest of run
                    // continues. Matching entries only ever check a box, and entries with other
                    // strings are skipped.
                    ListElem mthds = (ListElem) ((Element) mData).getChild( "IP" ).getChild("methods");
                    Enumeration it = mthds.getChildren();
                    
                    while( it.hasMoreElements() )
                    {
                        StringElem se = (StringElem) it.nextElement();
                        String s = se.stringValue();
                        if( s.equals( "IP Unicast" ))
                        {
                            _cbIPUnicast.setSelected( true );
                        }
                        else if( s.equals( "SLP Multicast" ) && _bSlpSupport )
                        {
                            _cbSLPMulticast.setSelected( true );
                        }
                        else if( s.equals( "SLP Listen" ) && _bSlpSupport )
                        {
                            _cbSLPListen.setSelected( true );
                        }
                    }
                }
                catch (NoSuchElementException e)
                {
                    //discard
                }
                
                //report whether a discovery method is selected
                eventOccurred(AdvancedTab.this, new String(), isComplete() ? 10 : 9);
                // Attached after the loaded selections are applied. Each click on a method box
                // sends code 2, then 10 or 9 from isComplete.
                _cbIPUnicast.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        eventOccurred(AdvancedTab.this, new String(), 2);
                        eventOccurred(AdvancedTab.this, new String(), isComplete() ? 10 : 9);
                        
                        // Re-applies the rule that other vendors is usable only while unicast is
                        // checked; its selected state is left unchanged.
                        _cbOtherVendors.setEnabled( _cbIPUnicast.isSelected() );
                    }
                });
                
                _cbSLPMulticast.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        eventOccurred(AdvancedTab.this, new String(), 2);
                        eventOccurred(AdvancedTab.this, new String(), isComplete() ? 10 : 9);
                    }
                });
                
                _cbSLPListen.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        eventOccurred(AdvancedTab.this, new String(), 2);
                        eventOccurred(AdvancedTab.this, new String(), isComplete() ? 10 : 9);
                    }
                });
                
                // Only code 2 is sent, because this box plays no part in isComplete.
                _cbOtherVendors.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        eventOccurred(AdvancedTab.this, new String(), 2);
                    }
                });
                
                //enumerate adaptertypes to check other vendors
                _cbOtherVendors.setEnabled( _cbIPUnicast.isSelected() );
                // Adapter types are read from the same "IP" child. Only a "Generic SNMP" entry has
                // an effect, and a missing list is caught and ignored.
                try
                {
                    ListElem adaptertypes = (ListElem) ((Element) mData).getChild( "IP" ).getChild("adapter types");
                    Enumeration enumerator = adaptertypes.getChildren();
                    while( enumerator.hasMoreElements() )
                    {
                        StringElem adapterElem = (StringElem) enumerator.nextElement();
                        String adapterString = adapterElem.stringValue();
                        
                        if( adapterString.equals( "Generic SNMP" ) )
                        {
                            _cbOtherVendors.setSelected( true );
                        }
                    }
                }
                catch ( NoSuchElementException n )
                {
                    //discard
                }
                
                //Timouts and Retries
                String sVal = ((Element) mNewData).getChild( "commRetries" ).stringValue();
                // mNewData must carry commRetries, commTimeout and multicastTimeout as decimal
                // integer text. For example, "3" becomes 3 in the spinner. Unlike the lookups
                // above, these reads are not inside a try block.
                Integer iVal = new Integer(sVal);
                _spNumRetries.setValue( iVal.intValue() );
                // The label and spinner are enabled only after the loaded value is set.
                _lNumRetries.setEnabled( true );
                _spNumRetries.setEnabled( true );
                // Spinner listeners send 2, then 10 or 9 from areSpinnersComplete, which tests
                // spinner text instead of the method checkboxes.
                _spNumRetries.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        eventOccurred(AdvancedTab.this,  new String(), 2);
                        eventOccurred(AdvancedTab.this, new String(),
                                areSpinnersComplete() ? 10 : 9);
                    }
                });
                
                sVal = ((Element) mNewData).getChild( "commTimeout" ).stringValue();
                iVal = new Integer(sVal);
                _spMaxWait.setValue( iVal.intValue() );
                _lMaxWait.setEnabled( true );
                _spMaxWait.setEnabled( true );
                _spMaxWait.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        eventOccurred(AdvancedTab.this, new String(), 2);
                        eventOccurred(AdvancedTab.this, new String(),
                                areSpinnersComplete() ? 10 : 9);
                    }
                });
                
                sVal = ((Element) mNewData).getChild( "multicastTimeout" ).stringValue();
                iVal = new Integer(sVal);
                _spMaxSLPWait.setValue( iVal.intValue() );
                // The SLP wait value is loaded whatever the support flag says, but the label and
                // spinner are enabled only with SLP support.
                _lMaxSLPWait.setEnabled( _bSlpSupport );
                _spMaxSLPWait.setEnabled( _bSlpSupport );
                _spMaxSLPWait.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        eventOccurred(AdvancedTab.this, new String(), 2);
                        eventOccurred(AdvancedTab.this, new String(),
                                areSpinnersComplete() ? 10 : 9);
                    }
                });
                
                revalidate(); //lay out again with the loaded values
                repaint();
            }
        }
        /**
         * Private, so only code in AdvancedTab creates one, as setData does.
         */
        private DataUpdater(MapElem mData, MapElem mNewData)
        {
            this.mData = mData;
            this.mNewData = mNewData;
        }
    }
}
