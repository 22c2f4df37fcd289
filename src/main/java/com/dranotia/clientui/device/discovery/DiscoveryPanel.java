/*
 * Wraps a discovery pane, obtained by name from the output conduit, in a panel with optional Full
 * Discovery and Stop Discovery buttons plus a tips button. The constructor subscribes this panel
 * to every pane event id from 2 through 13. eventOccurred reacts to a few of these by
 * re-evaluating the buttons and hands everything else to the superclass. Full discovery runs the
 * pane's synchronize through the conduit, while stop resets the buttons, posts a status message
 * and tells the pane to stop. The Full Discovery button can only be on while the pane reports
 * include addresses.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.TipsButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DiscoveryPanel extends MVPanel implements MVEventListener
{

    /**
     * Returns true only for the two handled event-13 messages. Every other event, including 2 and
     * 3 after the Full Discovery button has been updated, is passed to the superclass and its
     * answer is returned.
     */
    public boolean eventOccurred(Object source, Object message, int eventId)
    {
        switch(eventId)
        {
        case 2:
            enableFullDiscovery(true);
            break;

        case 3:
            // The button comes back on only when the pane is no longer synchronizing. The cast
            // assumes the proxy created in the constructor is a DiscoveryPane.
            enableFullDiscovery(!((DiscoveryPane) _discoveryPane).isSynchronizing());
            break;

        case 13:
            if(message.equals("DiscoveryPane:discoveryComplete"))
            {
                enableFullDiscovery(true);
                // The buttons are null when the panel was built with showButtons false, hence the
                // check.
                if(_stopDiscoveryButton != null)
                    _stopDiscoveryButton.setEnabled(false);
                return true;
            }
            if(message.equals("DevicesTab:setDataComplete"))
            {
                enableFullDiscovery(true);
                return true;
            }
            // Event-13 messages other than the two above fall through to the superclass.
            break;
        }
        return super.eventOccurred(source, message, eventId);
    }

    public void synchronize(SynchronizationListener synchronizationlistener)
    {
        _discoveryPane.synchronize(synchronizationlistener);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // If the pane is missing, the NullPointerException is swallowed, so the superclass state
        // still changes.
        try
        {
            enableFullDiscovery(enabled);
            ((DiscoveryPane) _discoveryPane).setEnabled(enabled);
        }
        catch (NullPointerException nullpointerexception) { }
    }

    public void enableFullDiscovery(boolean enabled)
    {
        // With showButtons false, _fullDiscoveryButton is null and the exception is dropped, so
        // the call does nothing. Even when enabled is true, the button stays off until hasIncludes
        // returns true.
        try
        {
            // full discovery is only possible once include addresses exist
            if(((DiscoveryPane) _discoveryPane).hasIncludes())
                _fullDiscoveryButton.setEnabled(enabled);
            else
                _fullDiscoveryButton.setEnabled(false);
        }
        catch (NullPointerException nullpointerexception) { }
    }

    protected void onFullDiscovery()
    {
        // The pane is synchronized through the conduit's post, not directly on this thread.
        // setPrompt(false) is applied before synchronize(null) inside the same posted task.
        _conduit.post(new Runnable() {
			public void run() {
                ((DiscoveryPane) _discoveryPane).setPrompt(false);
                synchronize(null);
            }
        });
        
        // The Stop button is enabled at once on the calling thread, without waiting for the posted
        // task to run.
        _stopDiscoveryButton.setEnabled(true);
    }

    protected void onStopDiscovery()
    {
        // The buttons are reset before the pane is told to stop. The status message goes through
        // this panel's own eventOccurred, so it reaches the superclass handling like any pane
        // event.
        _stopDiscoveryButton.setEnabled(false);
        _fullDiscoveryButton.setEnabled(true);
        eventOccurred(this, VisualProxy._labels.getString("CancellingDiscovery"), MVEventListener.EVENT_STATUSMESSAGE);
        ((DiscoveryPane) _discoveryPane).onStopDiscovery();
    }

    public DiscoveryPanel(OutputConduit outputconduit)
    {
        // Same as passing true for showButtons.
        this(outputconduit, new Boolean(true));
    }

    public DiscoveryPanel(OutputConduit outputconduit, Boolean showButtons)
    {
        super(outputconduit);
        _buttonPanel = new JPanel();
        setLayout(new BorderLayout());
        Hashtable hashtable = new Hashtable();
        hashtable.put("identity", "Discovery");
        // The pane is created by name through the conduit with the identity "Discovery". It is
        // later added as the center component, so it must be a JComponent.
        _discoveryPane = _conduit.requestVisualProxy("clientui.device.discovery.DiscoveryPane", hashtable);
        // Together with the single registrations below, this subscribes to each event id from 2 to
        // 13.
        for(int i = 4; i <= 8; i++)
            _discoveryPane.registerForEvent(i, this);

        _discoveryPane.registerForEvent(2, this);
        _discoveryPane.registerForEvent(3, this);
        _discoveryPane.registerForEvent(11, this);
        _discoveryPane.registerForEvent(12, this);
        _discoveryPane.registerForEvent(10, this);
        _discoveryPane.registerForEvent(9, this);
        _discoveryPane.registerForEvent(13, this);
        add((JComponent) _discoveryPane, "Center");
        _buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        if(showButtons.booleanValue())
        {
            _fullDiscoveryButton = new JButton(VisualProxy._labels.getString("FullDiscovery"));
            // Called right after the button exists, so its first enabled state depends on whether
            // the pane already has includes.
            enableFullDiscovery(true);
            _fullDiscoveryButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionevent) {
                    onFullDiscovery();
                }
            });
            _buttonPanel.add(_fullDiscoveryButton);
            _stopDiscoveryButton = new JButton(VisualProxy._labels.getString("StopDiscovery"));
            _stopDiscoveryButton.setEnabled(false);
            _stopDiscoveryButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionevent) {
                    onStopDiscovery();
                }
            });
            _buttonPanel.add(_stopDiscoveryButton);
        } else
        {
            _fullDiscoveryButton = null;
            _stopDiscoveryButton = null;
        }
        // The tips button is added in both branches, so the south row exists even without the
        // discovery buttons.
        _buttonPanel.add(new TipsButton("tips_discover"));
        add(_buttonPanel, "South");
    }

    /**
     * Cast to DiscoveryPane wherever pane-specific calls are needed.
     */
    VisualProxy _discoveryPane;
    JPanel _buttonPanel;
    /**
     * Both buttons are null when the panel was built with showButtons false.
     */
    JButton _fullDiscoveryButton;
    JButton _stopDiscoveryButton;
}
