package com.dranotia.clientui.setup;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;

import core.Element;
import core.ElementIterator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A setup wizard step offering sample items (accounts, groups) to create on the server. The
 * samples are the keys under the Core entry "SetupWizard.Panels.&lt;Step&gt;.choices"; each gets a
 * check box labelled with its id. A sample already on the server (isSameItem) starts checked. On
 * synchronize a checked sample not on the server is created and an unchecked one found there is
 * removed.
 */
public abstract class SetupPanel extends MVPanel implements ItemListener
{
    /**
     * Read for the keys "Step", "stepText", "bigFont" and "Label"; "Step" also names this step in
     * selection events and builds _panelKey.
     */
    protected Hashtable _extraInfo;
    protected String    _panelName;
    /**
     * Prefix of this step's Core entries, for example "SetupWizard.Panels.Accounts" when Step is
     * "Accounts".
     */
    protected String    _panelKey;
    protected JPanel    _mainPanel = new JPanel(new BorderLayout());
    /** One Hashtable per sample (getSampleData). */
    protected Vector    _sampleParameters = new Vector();
    /** The samples whose check box is checked. */
    protected Vector    _selectedChoices = new Vector();
    /** The items on the server, from getServerData. */
    protected Element   _serverData;
    /** The server object the subclass adds items to (set by getServerData). */
    protected String    _globalData;
    /** True once the step has been shown. */
    protected boolean   _viewed;
    protected int       _createdItems;
    protected int       _removedItems;

    /**
     * The samples that matched a server item at the last read; synchronize compares the selection
     * against this.
     */
    Vector    _onServer = new Vector();
    JPanel    _choices = new JPanel(new GridLayout(0, 1));

    public abstract void setPanelName();
    protected abstract Hashtable getSampleData(String sampleId);
    protected abstract Element getServerData() throws MethodException, RuleException;
    protected abstract boolean isSameItem(Hashtable sample, Element serverItem);
    protected abstract void createObject(Hashtable sample, SynchronizationListener listener);
    protected abstract void removeObject(Hashtable sample, SynchronizationListener listener);
    protected abstract void updateParam();

    public String getPanelName()
    {
        return _panelName;
    }

    /**
     * A server name is the sample's name when it is the sample name itself or the sample name with
     * the " (n)" suffix createObject gives when the name is taken.
     */
    protected boolean isSameName(String sampleName, String serverName)
    {
        if (serverName.equals(sampleName))
            return true;
        // For sample "Admin" and server "Admin (2)" the digits between index 7 and the closing
        // bracket are "2", so it matches; "Admin ()" does not, since at least one digit is
        // required.
        return serverName.startsWith(sampleName + " (") && serverName.endsWith(")")
            && serverName.substring(sampleName.length() + 2, serverName.length() - 1).matches("[0-9]+");
    }

    /**
     * Reads the samples and the server items, and shows a check box per sample, checked when the
     * sample is on the server.
     */
    public void initialize()
    {
        // Samples are read only once, so later calls keep the same Hashtable objects and the check
        // boxes and both Vectors keep referring to them.
        if (_sampleParameters.isEmpty())
        {
            for (Enumeration e = _core.getKeys(_panelKey + ".choices"); e.hasMoreElements(); )
                _sampleParameters.add(getSampleData((String)e.nextElement()));
        }
        try
        {
            _serverData = getServerData();
            matchServerItems();
        }
        catch (OutputConduitException e)
        {
            eventOccurred(this, _labels.getString("Error"), MVEventListener.EVENT_ERRORMESSAGE);
        }
        // The selection is reset to what is on the server, dropping any unsynchronized changes.
        _selectedChoices.clear();
        _selectedChoices.addAll(_onServer);
        // The check boxes are rebuilt on the event dispatch thread, where Swing components are
        // meant to be changed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // Clearing first keeps repeated calls from stacking a second set of boxes.
                _choices.removeAll();
                for (Iterator i = _sampleParameters.iterator(); i.hasNext(); )
                {
                    Hashtable sample = (Hashtable)i.next();
                    JCheckBox box = new JCheckBox(_labels.getString((String)sample.get("sampleID")),
                                                  _onServer.contains(sample));
                    box.putClientProperty("sample", sample);
                    box.setEnabled(isEnabled());
                    // Added after the initial state is set, so building the boxes fires no
                    // itemStateChanged and marks nothing dirty.
                    box.addItemListener(SetupPanel.this);
                    _choices.add(box);
                }
                revalidate();
                repaint();
            }
        });
    }

    void matchServerItems()
    {
        _onServer.clear();
        for (Iterator i = _sampleParameters.iterator(); i.hasNext(); )
        {
            Hashtable sample = (Hashtable)i.next();
            for (ElementIterator items = _serverData.iterator(); items.hasNext(); )
            {
                if (isSameItem(sample, items.next()))
                {
                    _onServer.add(sample);
                    break;
                }
            }
        }
    }

    public void itemStateChanged(ItemEvent event)
    {
        Hashtable sample = (Hashtable)((JCheckBox)event.getSource()).getClientProperty("sample");
        // Removed first so a sample is never held twice; it is added back only when checked.
        _selectedChoices.remove(sample);
        if (event.getStateChange() == ItemEvent.SELECTED)
            _selectedChoices.add(sample);
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
    }

    /**
     * An event 0 naming this step means it is shown: it counts as viewed and complete (10).
     */
    public boolean eventOccurred(Object source, Object data, int eventType)
    {
        if (eventType == MVEventListener.EVENT_SELECTION && data instanceof String && data.equals(_extraInfo.get("Step")))
        {
            _viewed = true;
            // Reported with this panel's name rather than the step value that came in.
            return super.eventOccurred(this, getPanelName(), MVEventListener.EVENT_COMPLETE);
        }
        return super.eventOccurred(source, data, eventType);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Boxes built later take the state from isEnabled when created.
        for (int i = 0; i < _choices.getComponentCount(); i++)
            _choices.getComponent(i).setEnabled(enabled);
    }

    /**
     * Creates the checked samples not on the server and removes the unchecked ones that are, then
     * reads the server items again.
     */
    public void synchronize(final SynchronizationListener listener)
    {
        // The create and remove calls run on the conduit's posted task, not on the caller's
        // thread.
        _conduit.post(new Runnable() {
            public void run()
            {
                for (Iterator i = _sampleParameters.iterator(); i.hasNext(); )
                {
                    Hashtable sample = (Hashtable)i.next();
                    boolean selected = _selectedChoices.contains(sample);
                    if (selected && !_onServer.contains(sample))
                        createObject(sample, listener);
                    else if (!selected && _onServer.contains(sample))
                        removeObject(sample, listener);
                }
                // The server is read again so the next synchronize compares against what now
                // exists; success is reported only after that read.
                try
                {
                    _serverData = getServerData();
                    matchServerItems();
                    listener.synchronizationSucceeded(SetupPanel.this);
                }
                catch (OutputConduitException e)
                {
                    listener.synchronizationFailed(SetupPanel.this);
                }
            }
        });
    }

    protected SetupPanel(OutputConduit conduit, Hashtable extraInfo)
    {
        super(conduit);
        _extraInfo = extraInfo;
        // Called before _panelName is used below; a subclass override runs before the subclass's
        // own fields are initialized.
        setPanelName();
        _panelKey = "SetupWizard.Panels." + extraInfo.get("Step");
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel top = new JPanel(new GridLayout(0, 1));
        JLabel title = new JLabel((String)extraInfo.get("stepText") + _labels.getString(_panelName));
        title.setFont((java.awt.Font)extraInfo.get("bigFont"));
        top.add(title);
        Vector labels = (Vector)extraInfo.get("Label");
        // A missing "Label" entry adds no lines.
        for (int i = 0; labels != null && i < labels.size(); i++)
            top.add(new JLabel(_labels.getString((String)labels.get(i))));
        add(top, BorderLayout.NORTH);

        _mainPanel.add(_choices, BorderLayout.NORTH);
        add(_mainPanel, BorderLayout.CENTER);
    }
}
