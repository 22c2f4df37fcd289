/*
 * Builds the storage management view for one target. It creates one StorageDevicePanel proxy for
 * each disk or flash option, stacks them in a scrollable grid, and puts a tips button along the
 * bottom. The constructor sets up the layout and the target, while initialize() does the remote
 * work and queues the grid to be added on the event dispatch thread. The device panels are kept by
 * name in _devicePanels, which the event handlers, setEnabled and shutDown all walk. A bidiStatus
 * observer either refreshes every panel or disables the whole view, depending on the reported
 * value.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.ScrollablePanel;
import com.dranotia.util.SortedLinkedList;
import com.dranotia.util.TipsButton;

import core.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StorageDevices extends MVPanel
    implements EventListener
{

    public void event(String objectName, String eventName, final Element data)
    {
        // The reaction is deferred to the event dispatch thread because it touches Swing
        // components.
        SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                // Only the exact value "bidiActive" refreshes the device panels; any other value
                // disables this view and, through the setEnabled override, every device panel.
                if(data.stringValue().equals("bidiActive"))
                {
                    Iterator iterator = _devicePanels.values().iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        VisualProxy visualproxy = (VisualProxy)iterator.next();
                        visualproxy.refresh();
                    } while(true);
                } else
                {
                    setEnabled(false);
                }
            }
        });
    }

    public boolean eventOccurred(Object src, Object param, int eventID)
    {
        // Code 2 with a non-empty name (see ReportMoveTarget) refreshes the Table of the
        // named device. The name must be a key of _devicePanels, otherwise the lookup is null. An
        // empty name falls through to the default handling.
        if(eventID == 2 && ((String)param).length() > 0)
        {
            ((VisualProxy)_devicePanels.get(param)).refresh("Table");
            return true;
        } else
        {
            return super.eventOccurred(src, param, eventID);
        }
    }

    public void initialize()
    {
        try
        {
            // This registers the object for bidiStatus changes, and shutDown removes the same
            // observer.
            _conduit.addObserver(_target, "bidiStatus", this);
            SortedLinkedList sortedlinkedlist = new SortedLinkedList();
            // Only disk and flash options are storage devices
            for(Enumeration enumeration = _conduit.getData((new StringBuffer()).append(_target).append(".configuration.options.name").toString()).getChildNames(); enumeration.hasMoreElements();)
            {
                String optionName = (String)enumeration.nextElement();
                // For example, options "Disk1", "Flash" and "Tray2" keep only the first two, and
                // each of those becomes one grid row.
                if(optionName.startsWith("Disk") || optionName.startsWith("Flash"))
                    sortedlinkedlist.add(optionName);
            }

            final ScrollablePanel panel = new ScrollablePanel(true, false);
            panel.setLayout(new GridBagLayout());
            panel.setBackground(Color.white);
            GridBagConstraints gridbagconstraints = new GridBagConstraints();
            gridbagconstraints.fill = GridBagConstraints.BOTH;
            gridbagconstraints.gridx = 0;
            gridbagconstraints.gridy = 0;
            // Equal weights with fill BOTH let every device panel share extra space evenly, one
            // panel per row, because gridy rises after each iteration.
            gridbagconstraints.weightx = 1.0D;
            gridbagconstraints.weighty = 1.0D;
            String deviceName;
            for(Iterator iterator = sortedlinkedlist.iterator(); iterator.hasNext(); gridbagconstraints.gridy++)
            {
                deviceName = (String)iterator.next();
                HashMap hashmap = new HashMap(3);
                hashmap.put("Target", _target);
                hashmap.put("StorageDevice", deviceName);
                // Every device panel receives the full device list along with its own name and the
                // target.
                hashmap.put("StorageDevices", sortedlinkedlist);
                MVEventSource mveventsource = _conduit.requestVisualProxy("clientui.device.printer.storage.StorageDevicePanel", hashmap);
                // Code 2 among the registered codes is the one eventOccurred turns into a table
                // refresh of the named device.
                for(int i = 4; i <= 8; i++)
                    mveventsource.registerForEvent(i, this);

                mveventsource.registerForEvent(11, this);
                mveventsource.registerForEvent(12, this);
                mveventsource.registerForEvent(2, this);
                mveventsource.registerForEvent(3, this);
                // Keyed by option name, which is the name eventOccurred looks up for code 2.
                _devicePanels.put(deviceName, mveventsource);
                panel.add((JComponent)mveventsource, gridbagconstraints);
            }

            final InnerScrollPane innerScrollPane = new InnerScrollPane(panel, true);
            innerScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            // Adding the scroll pane is deferred to the event dispatch thread, so until it runs
            // the view holds only the tips bar.
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    add(innerScrollPane, "Center");
                    revalidate();
                    repaint();
                }
            });
        }
        catch(OutputConduitException e)
        {
            // If the option names or a device panel cannot be obtained, an Error label goes at the
            // top instead. Any device panels already built stay out of the view.
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                    JLabel label = new JLabel(VisualProxy._labels.getString("Error"));
                    label.setBackground(Color.white);
                    label.setOpaque(true);
                    label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
                    add(label, "North");
                    revalidate();
                    repaint();
                }
            });
        }
    }

    /**
     * Overrides the Swing setEnabled so that enabling or disabling the view also reaches each
     * device panel.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        JComponent jcomponent;
        for(Iterator iterator = _devicePanels.values().iterator(); iterator.hasNext(); jcomponent.setEnabled(enabled))
            jcomponent = (JComponent)iterator.next();

    }

    public void shutDown()
    {
        super.shutDown();
        // Removes the bidiStatus observer added in initialize, then shuts down each device panel.
        _conduit.removeObserver(_target, "bidiStatus", this, new RemoveObserverAdapter());
        VisualProxy visualproxy;
        for(Iterator iterator = _devicePanels.values().iterator(); iterator.hasNext(); visualproxy.shutDown())
            visualproxy = (VisualProxy)iterator.next();

    }

    public StorageDevices(OutputConduit outputconduit, Hashtable hashtable)
    {
        super(outputconduit, true, true);
        // Filled by initialize(); it is empty until then, so setEnabled reaches only this panel
        // before that.
        _devicePanels = new HashMap(2);
        _target = (String)hashtable.get("Target");
        setLayout(new BorderLayout());
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        jpanel.add(new TipsButton("tips_storage"));
        // The tips bar sits at the bottom, and initialize() later places either the device grid or
        // the error label.
        add(jpanel, "South");
    }

    /**
     * Maps each device option name to its StorageDevicePanel proxy.
     */
    HashMap _devicePanels;
    String _target;



}
