/*
 * Builds and runs a Swing tab of discovery settings: three checkboxes choose IP unicast querying,
 * the generic SNMP device search and SLP multicast, and three number spinners hold the wait times
 * and the retry count. Settings come in through one of two setData overloads, each of which reads
 * its own map layout and queues the widget updates on the Swing event thread. The matching getData
 * overloads read the controls back into maps. The shared _bSlpSupport flag gates every SLP
 * control, and it is read when a queued update runs, so it must be set before then. Each control
 * change reports EVENT_DIRTY and, for most controls, EVENT_COMPLETE or EVENT_INCOMPLETE through
 * eventOccurred.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPCheckBox;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPNumberSpinner;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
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
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * All controls start disabled in the constructor and stay that way until a setData call,
 * setEnabled or the Defaults button enables them.
 */
public class AdvancedTab extends MVPanel
{

    /**
     * Loads the layout that keeps the method and adapter lists under profile/data/IP and keeps
     * commRetries, commTimeout, multicastTimeout and slpSupport at the top level of settings. The
     * profile/data and slpSupport lookups run on the caller's thread before anything is queued, so
     * if one of them throws NoSuchElementException, no widget is touched and the controls stay as
     * they were.
     */
    public void setData(final MapElem settings)
    {
        try
        {
            // Declared final so that the queued Runnable can capture it.
            final MapElem data = (MapElem)((Element) (settings)).getChild("profile").getChild("data");
            // Stored here rather than inside the Runnable, so the flag is already set when the
            // queued code tests it.
            _bSlpSupport = ((Element) (settings)).getChild("slpSupport").booleanValue();
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    _defaultsButton.setEnabled(true);
                    _cbIPUnicast.setEnabled(true);
                    // Without SLP support the SLP box is left in whatever enabled state it already
                    // had.
                    if (_bSlpSupport)
                        _cbSLPMulticast.setEnabled(true);
                    Enumeration methods;
                    Enumeration adapterTypes;
                    try
                    {
                        // Both boxes are cleared first so that only the methods named in the list
                        // end up checked. If IP or methods is missing, the catch below leaves both
                        // boxes unchecked.
                        _cbSLPMulticast.setSelected(false);
                        _cbIPUnicast.setSelected(false);
                        methods = ((ListElem)data.getChild("IP").getChild("methods")).getChildren();
                        // Walks every entry until the enumeration is empty. For the list ["IP
                        // Unicast", "SLP Multicast"] with _bSlpSupport false, only the unicast box
                        // gets checked, because the SLP name counts only when support is on.
                        do
                        {
                            if (!methods.hasMoreElements())
                                break;
                            String method = ((StringElem)methods.nextElement()).stringValue();
                            if (method.equals("IP Unicast"))
                            {
                                _cbIPUnicast.setSelected(true);
                                continue;
                            }
                            if (method.equals("SLP Multicast") && _bSlpSupport)
                                _cbSLPMulticast.setSelected(true);
                        } while (true);
                    }
                    catch (NoSuchElementException e) { }
                    // Reports completeness once the boxes reflect the data. isComplete is true as
                    // soon as either method box is checked.
                    eventOccurred(AdvancedTab.this, new String(), isComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                    // This listener runs alongside the one the constructor attached. It marks the
                    // tab dirty, recomputes completeness and keeps the other-vendors box enabled
                    // only while unicast is checked.
                    _cbIPUnicast.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                            eventOccurred(AdvancedTab.this, new String(), isComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                            _cbOtherVendors.setEnabled(_cbIPUnicast.isSelected());
                        }

                    });
                    _cbSLPMulticast.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                            eventOccurred(AdvancedTab.this, new String(), isComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                        }

                    });
                    _cbOtherVendors.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                        }

                    });
                    // Keeps the other-vendors box in step with the unicast state that was just
                    // loaded.
                    _cbOtherVendors.setEnabled(_cbIPUnicast.isSelected());
                    try
                    {
                        // A match on "Generic SNMP" checks the other-vendors box, but this loop
                        // never unchecks it, so an earlier checked state stays when the entry is
                        // absent.
                        adapterTypes = ((ListElem)data.getChild("IP").getChild("adapter types")).getChildren();
                        do
                        {
                            if (!adapterTypes.hasMoreElements())
                                break;
                            if (((StringElem)adapterTypes.nextElement()).stringValue().equals("Generic SNMP"))
                                _cbOtherVendors.setSelected(true);
                        } while (true);
                    }
                    catch (NoSuchElementException e) { }
                    // The three numeric reads below sit outside the inner try blocks. A missing
                    // key, or text that new Integer cannot parse, therefore ends run() at that
                    // point, and the later spinners are left unset and no revalidate happens.
                    String retries = ((Element) (settings)).getChild("commRetries").stringValue();
                    int retryCount = (new Integer(retries)).intValue();
                    _spNumRetries.setValue(retryCount);
                    _lNumRetries.setEnabled(true);
                    _spNumRetries.setEnabled(true);
                    // Spinner edits judge completeness with areSpinnersComplete, which checks that
                    // all three spinner texts are non-empty; it does not look at the method
                    // checkboxes.
                    _spNumRetries.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                            eventOccurred(AdvancedTab.this, new String(), areSpinnersComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                        }

                    });
                    String timeout = ((Element) (settings)).getChild("commTimeout").stringValue();
                    int timeoutValue = (new Integer(timeout)).intValue();
                    _spMaxWait.setValue(timeoutValue);
                    _lMaxWait.setEnabled(true);
                    _spMaxWait.setEnabled(true);
                    _spMaxWait.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                            eventOccurred(AdvancedTab.this, new String(), areSpinnersComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                        }

                    });
                    String multicastTimeout = ((Element) (settings)).getChild("multicastTimeout").stringValue();
                    int multicastTimeoutValue = (new Integer(multicastTimeout)).intValue();
                    _spMaxSLPWait.setValue(multicastTimeoutValue);
                    // The SLP wait controls are enabled according to SLP support alone, whether or
                    // not the SLP box is checked.
                    _lMaxSLPWait.setEnabled(_bSlpSupport);
                    _spMaxSLPWait.setEnabled(_bSlpSupport);
                    _spMaxSLPWait.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                            eventOccurred(AdvancedTab.this, new String(), areSpinnersComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                        }

                    });
                    // The enabled states and values changed above need a fresh layout and paint to
                    // show.
                    revalidate();
                    repaint();
                }

            });
        }
        catch (NoSuchElementException e) { }
    }

    /**
     * Loads the layout produced by getData(MapElem): a protocolSettings map keyed by IP_UNICAST
     * and SLP_MULTICAST, plus a deviceTypes list. Unlike the other overload, this one does not set
     * _bSlpSupport. It depends on setSupportedProtocols or an earlier setData(MapElem) having set
     * the flag before the queued Runnable runs.
     */
    public void setData(final MapElem data, final boolean newFormat)
    {
        try
        {
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    _defaultsButton.setEnabled(true);
                    _cbIPUnicast.setEnabled(true);
                    // Evaluated when run() executes, so a setSupportedProtocols call made before
                    // then still counts.
                    _cbSLPMulticast.setEnabled(_bSlpSupport);
                    try
                    {
                        MapElem protocolSettings = (MapElem)data.getChild("protocolSettings");
                        // With no IP_UNICAST entry, the unicast box is unchecked and the retry and
                        // wait spinners keep their previous values and enabled state.
                        if (protocolSettings.hasChild("IP_UNICAST"))
                        {
                            _cbIPUnicast.setSelected(true);
                            // For example, IP_UNICAST {retries: 2, timeout: 5} puts 2 in the
                            // retries spinner and 5 in the wait spinner, because each value is
                            // read as text and then parsed.
                            Element unicastSettings = (MapElem)protocolSettings.getChild("IP_UNICAST");
                            String retries = unicastSettings.getChild("retries").stringValue();
                            int retryCount = (new Integer(retries)).intValue();
                            _spNumRetries.setValue(retryCount);
                            _lNumRetries.setEnabled(true);
                            _spNumRetries.setEnabled(true);
                            _spNumRetries.addActionListener(new ActionListener() {

                                public void actionPerformed(ActionEvent e)
                                {
                                    eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                                    eventOccurred(AdvancedTab.this, new String(), areSpinnersComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                                }

                            });
                            String timeout = unicastSettings.getChild("timeout").stringValue();
                            int timeoutValue = (new Integer(timeout)).intValue();
                            _spMaxWait.setValue(timeoutValue);
                            _lMaxWait.setEnabled(true);
                            _spMaxWait.setEnabled(true);
                            _spMaxWait.addActionListener(new ActionListener() {

                                public void actionPerformed(ActionEvent e)
                                {
                                    eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                                    eventOccurred(AdvancedTab.this, new String(), areSpinnersComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                                }

                            });
                        } else
                        {
                            _cbIPUnicast.setSelected(false);
                        }
                        // An SLP_MULTICAST entry is honoured only when SLP is supported. Otherwise
                        // the box is unchecked and its wait label and spinner are disabled, even
                        // if the entry is present.
                        if (protocolSettings.hasChild("SLP_MULTICAST") && _bSlpSupport)
                        {
                            _cbSLPMulticast.setSelected(true);
                            Element multicastSettings = (MapElem)protocolSettings.getChild("SLP_MULTICAST");
                            String multicastTimeout = multicastSettings.getChild("timeout").stringValue();
                            int multicastTimeoutValue = (new Integer(multicastTimeout)).intValue();
                            _spMaxSLPWait.setValue(multicastTimeoutValue);
                            System.out.println((new StringBuffer("Setting SLP timeout now based on value of _bSLPSupport=")).append(_bSlpSupport).toString());
                            _lMaxSLPWait.setEnabled(_bSlpSupport);
                            _spMaxSLPWait.setEnabled(_bSlpSupport);
                            _spMaxSLPWait.addActionListener(new ActionListener() {

                                public void actionPerformed(ActionEvent e)
                                {
                                    eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                                    eventOccurred(AdvancedTab.this, new String(), areSpinnersComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                                }

                            });
                        } else
                        {
                            _cbSLPMulticast.setSelected(false);
                            _lMaxSLPWait.setEnabled(false);
                            _spMaxSLPWait.setEnabled(false);
                        }
                    }
                    catch (NoSuchElementException e) { }
                    eventOccurred(AdvancedTab.this, new String(), isComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                    _cbIPUnicast.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                            eventOccurred(AdvancedTab.this, new String(), isComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                            _cbOtherVendors.setEnabled(_cbIPUnicast.isSelected());
                        }

                    });
                    _cbSLPMulticast.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                            eventOccurred(AdvancedTab.this, new String(), isComplete() ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
                        }

                    });
                    _cbOtherVendors.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e)
                        {
                            eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                        }

                    });
                    _cbOtherVendors.setEnabled(_cbIPUnicast.isSelected());
                    try
                    {
                        // This format spells the entry "GENERIC SNMP" in capitals, unlike the
                        // "Generic SNMP" adapter type read by the other overload. As there, a
                        // match only ever checks the box.
                        ListElem deviceTypes = (ListElem)data.getChild("deviceTypes");
                        for (Enumeration types = deviceTypes.getChildren(); types.hasMoreElements();)
                            if (((StringElem)types.nextElement()).stringValue().equals("GENERIC SNMP"))
                                _cbOtherVendors.setSelected(true);

                    }
                    catch (NoSuchElementException e) { }
                    revalidate();
                    repaint();
                }

            });
        }
        catch (NoSuchElementException e)
        {
            System.out.println((new StringBuffer("Exception in new setData(), exception=")).append(e.toString()).toString());
        }
    }

    /**
     * Writes into the caller's map and returns that same map. A protocol whose box is unchecked is
     * left out of protocolSettings entirely, so with neither box checked the map holds an empty
     * protocolSettings. With unicast checked, retries 1 and wait 5, protocolSettings holds
     * IP_UNICAST {retries: 1, timeout: 5}.
     */
    public MapElem getData(MapElem settings)
    {
        MapElem protocolSettings = new MapElem();
        if (_cbIPUnicast.isSelected())
        {
            MapElem unicastSettings = new MapElem();
            // Values are stored as IntegerElem. setData(MapElem, boolean) reads them back through
            // stringValue and parses them.
            unicastSettings.add("retries", new IntegerElem(new Integer(_spNumRetries.getIntValue())));
            unicastSettings.add("timeout", new IntegerElem(new Integer(_spMaxWait.getIntValue())));
            protocolSettings.add(new String("IP_UNICAST"), unicastSettings);
        }
        if (_cbSLPMulticast.isSelected())
        {
            MapElem multicastSettings = new MapElem();
            // Only the SLP wait spinner is saved for multicast; the retry count belongs to the
            // unicast entry alone.
            multicastSettings.add("timeout", new IntegerElem(new Integer(_spMaxSLPWait.getIntValue())));
            protocolSettings.add(new String("SLP_MULTICAST"), multicastSettings);
        }
        settings.addChild("protocolSettings", protocolSettings);
        ListElem deviceTypes = new ListElem();
        // DRANOTIA is always listed, and GENERIC SNMP is added only when the other-vendors box is
        // checked.
        deviceTypes.add(new StringElem("DRANOTIA"));
        if (_cbOtherVendors.isSelected())
            deviceTypes.add(new StringElem("GENERIC SNMP"));
        settings.addChild("deviceTypes", deviceTypes);
        return settings;
    }

    /**
     * Builds a fresh flat map in the older style, with display-cased method names and adapter
     * types and with all spinner values written as decimal strings. With retries 2, wait 5 and SLP
     * wait 10, this gives commRetries "2", commTimeout "5" and multicastTimeout "10".
     */
    public MapElem getData()
    {
        MapElem data = new MapElem();
        ListElem methods = new ListElem();
        if (_cbIPUnicast.isSelected())
            methods.add(new StringElem("IP Unicast"));
        if (_cbSLPMulticast.isSelected())
            methods.add(new StringElem("SLP Multicast"));
        // An empty methods list is left out rather than stored, so with no method box checked the
        // map has no methods key.
        if (methods.getNumChildren() != 0)
            data.addChild("methods", methods);
        ListElem adapterTypes = new ListElem();
        // "Dranotia" is always listed first, and "Generic SNMP" follows only when the other-vendors
        // box is checked.
        adapterTypes.add(new StringElem("Dranotia"));
        if (_cbOtherVendors.isSelected())
            adapterTypes.add(new StringElem("Generic SNMP"));
        data.addChild("adapter types", adapterTypes);
        // All three spinner values are written whether or not their protocol is selected.
        data.addChild("commRetries", new StringElem(String.valueOf(_spNumRetries.getIntValue())));
        data.addChild("commTimeout", new StringElem(String.valueOf(_spMaxWait.getIntValue())));
        data.addChild("multicastTimeout", new StringElem(String.valueOf(_spMaxSLPWait.getIntValue())));
        return data;
    }

    /**
     * Applies enable to every control, but dependent controls also need their condition: the
     * other-vendors box needs unicast checked, the SLP box needs SLP support, and the SLP wait
     * label and spinner need both support and the SLP box checked.
     */
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        try
        {
            _cbIPUnicast.setEnabled(enable);
            _cbOtherVendors.setEnabled(enable && _cbIPUnicast.isSelected());
            _cbSLPMulticast.setEnabled(enable && _bSlpSupport);
            _spNumRetries.setEnabled(enable);
            _defaultsButton.setEnabled(enable);
            _spMaxWait.setEnabled(enable);
            _lMaxWait.setEnabled(enable);
            _spMaxWait.setEnabled(enable);
            _lMaxSLPWait.setEnabled(enable && _bSlpSupport && _cbSLPMulticast.isSelected());
            _spMaxSLPWait.setEnabled(enable && _bSlpSupport && _cbSLPMulticast.isSelected());
            _lNumRetries.setEnabled(enable);
        }
        catch (NullPointerException e)
        {
            System.out.println((new StringBuffer("Caught NullPointerException from SetEnabled:")).append(e.getMessage()).toString());
        }
    }

    /**
     * Complete means at least one discovery method is checked. The vendor box and the spinner
     * texts play no part.
     */
    public boolean isComplete()
    {
        return _cbIPUnicast.isSelected() || _cbSLPMulticast.isSelected();
    }

    /**
     * Queued on the event thread like the setData updates. It checks unicast and other vendors,
     * checks SLP only when it is supported, and sets retries to 0, wait to 5 and SLP wait to 10.
     * EVENT_COMPLETE is sent without testing, which holds because unicast is now checked.
     */
    protected void onDefaults()
    {
        System.out.println("onDefaults(), AdvancedTab");
        SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                _cbIPUnicast.setSelected(true);
                _cbOtherVendors.setSelected(true);
                _cbOtherVendors.setEnabled(true);
                _cbSLPMulticast.setSelected(_bSlpSupport);
                _lMaxSLPWait.setEnabled(_bSlpSupport && _cbSLPMulticast.isSelected());
                _spMaxSLPWait.setEnabled(_cbSLPMulticast.isSelected());
                _spNumRetries.setValue(0);
                _spMaxWait.setValue(5);
                _spMaxSLPWait.setValue(10);
                eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
                eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_COMPLETE);
            }

        });
    }

    /**
     * Sets _bSlpSupport to true when any entry is "SLP_MULTICAST". It never sets the flag back to
     * false, so a true value from an earlier call or from setData(MapElem) survives a list that
     * lacks the entry. Each entry is cast to StringElem.
     */
    public void setSupportedProtocols(ListElem protocols)
    {
        _supportedProtocols = protocols;
        ElementIterator iterator = ((Element) (protocols)).iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            String protocol = ((StringElem)iterator.next()).stringValue();
            if (protocol.equals("SLP_MULTICAST"))
                _bSlpSupport = true;
        } while (true);
    }

    /**
     * True only when all three spinner text fields hold at least one character. Clearing the
     * retries field, for example, makes it false, and the spinner listeners then send
     * EVENT_INCOMPLETE.
     */
    final boolean areSpinnersComplete()
    {
        if (_spNumRetries.getText().length() > 0 && _spMaxWait.getText().length() > 0 && _spMaxSLPWait.getText().length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Lays out one column of rows on a white background: the bordered method panel in row 0, the
     * bordered parameter panel in row 1 and the Defaults button in row 2. The button row takes
     * weighty 1, so spare height goes there and both panels stay at the top.
     */
    public AdvancedTab(OutputConduit conduit)
    {
        super(conduit);
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setBackground(Color.white);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // Leaves a 10-pixel gap under each of the stacked panels.
        constraints.insets = new Insets(0, 0, 10, 0);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0D;
        constraints.weighty = 0.0D;
        _ipPanel = new JPanel();
        _ipPanel.setLayout(new GridBagLayout());
        _ipPanel.setBackground(Color.white);
        Border lineBorder = BorderFactory.createLineBorder(Color.darkGray);
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
        _ipPanel.setBorder(compoundBorder);
        GridBagConstraints ipConstraints = new GridBagConstraints();
        ipConstraints.anchor = GridBagConstraints.NORTHWEST;
        ipConstraints.gridx = 0;
        ipConstraints.gridy = 0;
        ipConstraints.fill = GridBagConstraints.HORIZONTAL;
        ipConstraints.weightx = 1.0D;
        ipConstraints.weighty = 1.0D;
        // The title spans both columns of the method panel; the rows below it use one column.
        ipConstraints.gridwidth = 2;
        MVPLabel ipTitle = new MVPLabel("IPDiscoverySettings");
        Font labelFont = ipTitle.getFont();
        // This font is reused for both parameter titles.
        Font boldFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());
        ipTitle.setFont(boldFont);
        _ipPanel.add(ipTitle, ipConstraints);
        // Created unchecked and disabled, like every input here, until data or defaults arrive.
        _cbIPUnicast = new MVPCheckBox("QueryEachAddress", false);
        _cbIPUnicast.setBackground(Color.white);
        _cbIPUnicast.setEnabled(false);
        ipConstraints.gridy++;
        ipConstraints.gridwidth = 1;
        // A 15-pixel indent for the top-level method boxes. The vendor box below uses 35 so that
        // it sits nested under unicast.
        Insets indent = new Insets(0, 15, 0, 0);
        ipConstraints.insets = indent;
        JComponent queryHelp = new MVPHelpButton(_cbIPUnicast, "DiscoverQuery");
        queryHelp.setBackground(Color.white);
        // Left-aligned, with no gaps, so each help button sits directly beside
        // its control.
        JPanel queryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        queryPanel.setBackground(Color.white);
        queryPanel.add(_cbIPUnicast);
        queryPanel.add(queryHelp);
        _ipPanel.add(queryPanel, ipConstraints);
        _cbOtherVendors = new MVPCheckBox("SNMPCommunitySearch", false);
        _cbOtherVendors.setBackground(Color.white);
        _cbOtherVendors.setEnabled(false);
        // The vendor search depends on unicast querying, so its box follows the unicast box's
        // checked state.
        _cbIPUnicast.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                _cbOtherVendors.setEnabled(_cbIPUnicast.isSelected());
                eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
            }

        });
        ipConstraints.gridy++;
        indent = new Insets(0, 35, 0, 0);
        ipConstraints.insets = indent;
        JComponent vendorHelp = new MVPHelpButton(_cbOtherVendors, "DiscoverVendor");
        vendorHelp.setBackground(Color.white);
        JPanel vendorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        vendorPanel.setBackground(Color.white);
        vendorPanel.add(_cbOtherVendors);
        vendorPanel.add(vendorHelp);
        _ipPanel.add(vendorPanel, ipConstraints);
        _cbSLPMulticast = new MVPCheckBox("SLPMulticast", false);
        _cbSLPMulticast.setBackground(Color.white);
        _cbSLPMulticast.setEnabled(false);
        // Ties the SLP wait label and spinner to the SLP box, so they are enabled only while the
        // box is checked.
        _cbSLPMulticast.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                _spMaxSLPWait.setEnabled(_cbSLPMulticast.isSelected());
                _lMaxSLPWait.setEnabled(_cbSLPMulticast.isSelected());
                eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
            }

        });
        ipConstraints.gridy++;
        indent = new Insets(0, 15, 0, 0);
        ipConstraints.insets = indent;
        JComponent multicastHelp = new MVPHelpButton(_cbSLPMulticast, "DiscoverMulticast");
        multicastHelp.setBackground(Color.white);
        JPanel multicastPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        multicastPanel.setBackground(Color.white);
        multicastPanel.add(_cbSLPMulticast);
        multicastPanel.add(multicastHelp);
        _ipPanel.add(multicastPanel, ipConstraints);
        ipConstraints.gridy++;
        constraints.weighty = 0.0D;
        add(_ipPanel, constraints);
        _paramsPanel = new JPanel();
        _paramsPanel.setLayout(new GridBagLayout());
        _paramsPanel.setBackground(Color.white);
        lineBorder = BorderFactory.createLineBorder(Color.darkGray);
        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        compoundBorder = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
        _paramsPanel.setBorder(compoundBorder);
        GridBagConstraints paramsConstraints = new GridBagConstraints();
        paramsConstraints.anchor = GridBagConstraints.NORTHWEST;
        paramsConstraints.gridx = 0;
        paramsConstraints.gridy = 0;
        Insets insets = new Insets(0, 0, 0, 0);
        paramsConstraints.insets = insets;
        paramsConstraints.weightx = 1.0D;
        paramsConstraints.weighty = 1.0D;
        // Title rows span three columns: the label, the spinner and its help button.
        paramsConstraints.gridwidth = 3;
        MVPLabel paramsTitle1 = new MVPLabel("DiscoveryParameters1");
        paramsTitle1.getFont();
        paramsTitle1.setFont(boldFont);
        _paramsPanel.add(paramsTitle1, paramsConstraints);
        paramsConstraints.gridy++;
        MVPLabel paramsTitle2 = new MVPLabel("DiscoveryParameters2");
        paramsTitle2.getFont();
        paramsTitle2.setFont(boldFont);
        _paramsPanel.add(paramsTitle2, paramsConstraints);
        paramsConstraints.gridwidth = 1;
        paramsConstraints.gridy++;
        insets = new Insets(5, 15, 0, 0);
        paramsConstraints.insets = insets;
        // A weightx of 0 keeps the label column at its natural width.
        paramsConstraints.weightx = 0.0D;
        _lMaxWait = new MVPLabel("MaximumWait", _spMaxWait);
        _lMaxWait.setEnabled(false);
        _paramsPanel.add(_lMaxWait, paramsConstraints);
        // The wait spinner accepts values from 2 to 30.
        _spMaxWait = new MVPNumberSpinner(2, 30);
        _spMaxWait.setBackground(Color.white);
        _spMaxWait.setEnabled(false);
        // The spinner and its label are linked in both directions, through setLabel here and the
        // label's constructor argument above.
        _spMaxWait.setLabel(_lMaxWait);
        _spMaxWait.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
            }

        });
        paramsConstraints.gridx = 1;
        paramsConstraints.weightx = 0.0D;
        // The spinner sits right-aligned in column 1. The help button in column 2 takes weightx 1
        // and absorbs the extra width, so the label and spinner stay packed on the left.
        paramsConstraints.anchor = GridBagConstraints.NORTHEAST;
        _paramsPanel.add(_spMaxWait, paramsConstraints);
        paramsConstraints.anchor = GridBagConstraints.NORTHWEST;
        JComponent waitHelp = new MVPHelpButton(_spMaxWait, "DiscoverWait");
        waitHelp.setBackground(Color.white);
        paramsConstraints.gridx = 2;
        paramsConstraints.weightx = 1.0D;
        _paramsPanel.add(waitHelp, paramsConstraints);
        paramsConstraints.gridy++;
        paramsConstraints.gridx = 0;
        _lMaxSLPWait = new MVPLabel("MaximumSLPWait", _spMaxSLPWait);
        _lMaxSLPWait.setEnabled(false);
        paramsConstraints.weightx = 0.0D;
        _paramsPanel.add(_lMaxSLPWait, paramsConstraints);
        // The SLP wait spinner shares the 2 to 30 range and starts at 10, the same value
        // onDefaults uses.
        _spMaxSLPWait = new MVPNumberSpinner(2, 30);
        _spMaxSLPWait.setBackground(Color.white);
        _spMaxSLPWait.setEnabled(false);
        _spMaxSLPWait.setLabel(_lMaxSLPWait);
        _spMaxSLPWait.setValue(10);
        _spMaxSLPWait.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
            }

        });
        paramsConstraints.gridx = 1;
        paramsConstraints.weightx = 0.0D;
        paramsConstraints.anchor = GridBagConstraints.NORTHEAST;
        _paramsPanel.add(_spMaxSLPWait, paramsConstraints);
        paramsConstraints.anchor = GridBagConstraints.NORTHWEST;
        JComponent slpWaitHelp = new MVPHelpButton(_spMaxSLPWait, "DiscoverSLPWait");
        slpWaitHelp.setBackground(Color.white);
        paramsConstraints.gridx = 2;
        paramsConstraints.weightx = 1.0D;
        _paramsPanel.add(slpWaitHelp, paramsConstraints);
        paramsConstraints.gridy++;
        paramsConstraints.gridx = 0;
        _lNumRetries = new MVPLabel("NumRetries", _spNumRetries);
        _lNumRetries.setEnabled(false);
        paramsConstraints.weightx = 0.0D;
        _paramsPanel.add(_lNumRetries, paramsConstraints);
        // Retries range from 0 to 3.
        _spNumRetries = new MVPNumberSpinner(0, 3);
        // String.valueOf(30).length() is 2, so this spinner gets two columns of width, enough for
        // the two-digit maximum of the wait spinners, even though its own maximum is 3.
        _spNumRetries.setColumns(String.valueOf(30).length());
        _spNumRetries.setBackground(Color.white);
        _spNumRetries.setEnabled(false);
        _spNumRetries.setLabel(_lNumRetries);
        _spNumRetries.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                eventOccurred(AdvancedTab.this, new String(), MVEventListener.EVENT_DIRTY);
            }

        });
        paramsConstraints.gridx = 1;
        paramsConstraints.weightx = 0.0D;
        paramsConstraints.anchor = GridBagConstraints.NORTHEAST;
        _paramsPanel.add(_spNumRetries, paramsConstraints);
        paramsConstraints.anchor = GridBagConstraints.NORTHWEST;
        JComponent retryHelp = new MVPHelpButton(_spNumRetries, "DiscoverRetry");
        retryHelp.setBackground(Color.white);
        paramsConstraints.gridx = 2;
        paramsConstraints.weightx = 1.0D;
        _paramsPanel.add(retryHelp, paramsConstraints);
        constraints.gridy++;
        add(_paramsPanel, constraints);
        _defaultsButton = new MVPButton("Defaults");
        _defaultsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                onDefaults();
            }

        });
        // Disabled until a setData or setEnabled call enables it, so defaults cannot be applied
        // before data is loaded.
        _defaultsButton.setEnabled(false);
        constraints.gridy++;
        // NONE keeps the button at its natural size, and SOUTHEAST with weighty 1 pushes it into
        // the bottom-right corner of the remaining height.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        insets = new Insets(0, 0, 0, 0);
        constraints.insets = insets;
        constraints.weighty = 1.0D;
        add(_defaultsButton, constraints);
    }

    JPanel _ipPanel;
    MVPCheckBox _cbIPUnicast;
    /**
     * Set by setData(MapElem) or setSupportedProtocols and read by the queued update code,
     * setEnabled and onDefaults to decide whether the SLP box and SLP wait controls may be used.
     */
    boolean _bSlpSupport;
    MVPCheckBox _cbSLPMulticast;
    /**
     * Saved as the "Generic SNMP" adapter type or the "GENERIC SNMP" device type, depending on the
     * getData overload.
     */
    MVPCheckBox _cbOtherVendors;
    JPanel _paramsPanel;
    MVPLabel _lMaxWait;
    MVPNumberSpinner _spMaxWait;
    MVPLabel _lMaxSLPWait;
    MVPNumberSpinner _spMaxSLPWait;
    MVPLabel _lNumRetries;
    MVPNumberSpinner _spNumRetries;
    MVPButton _defaultsButton;
    ListElem _supportedProtocols;


}
