/*
 * Shows one StorageDevicePanel visual proxy for each target option whose name starts with "Disk"
 * or "Flash", stacked in a scroll pane. The constructor only records the target and adds a help
 * button; initialize subscribes to bidiStatus, reads the option names and builds the child panels.
 * Panels, or an error label if a conduit call throws, are added on the Swing thread. A bidiStatus
 * of "bidiActive" refreshes every child, and any other value disables the panel. Event 2 from a
 * child refreshes that device's table, while all other events go to MVPanel.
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
import com.dranotia.util.MVPContextHelpButton;
import com.dranotia.util.ScrollablePanel;
import com.dranotia.util.SortedLinkedList;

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

public class StorageDevices extends MVPanel implements EventListener {
    String _target;
    /**
     * Storage device name to its visual proxy; initialize fills it.
     */
    HashMap _devicePanels = new HashMap(2);

    /**
     * Runs on the event thread. Any value other than "bidiActive" disables this panel and, through
     * setEnabled, every child; the loop refreshes children in its update clause.
     */
    public void event(final String target, String property, final Element data) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (data.stringValue().equals("bidiActive"))
                    for (Iterator it = _devicePanels.values().iterator();
                         it.hasNext(); ((VisualProxy) it.next()).refresh()) ;
                else
                    setEnabled(false);
            }
        });
    }

    /**
     * For event 2, a non-empty arg must be a device name that is a key of _devicePanels; empty
     * strings and all other IDs go to MVPanel.
     */
    public boolean eventOccurred(Object source, Object arg, int eventID) {
        if (eventID == 2 &&
                ((String) arg).length() > 0) {
            ((VisualProxy) _devicePanels.get(arg)).refresh("Table");
            return true;
        }
        else
            return super.eventOccurred(source, arg, eventID);
    }

    public void initialize() {
        try {
            _conduit.addObserver(_target, "bidiStatus", this);
            // The sorted list fixes the top-to-bottom order of the panels.
            SortedLinkedList list = new SortedLinkedList();
            Enumeration e = _conduit.getData(
                    _target + ".configuration.options.name").getChildNames();
            while (e.hasMoreElements()) {
                String next = (String) e.nextElement();
                // Example: "Disk1" and "Flash" are kept, while "Tray2" is dropped.
                if (next.startsWith("Disk") ||
                        next.startsWith("Flash")) {
                    list.add(next);
                }
            }

            final ScrollablePanel panelPanel = new ScrollablePanel(
                    true, false);
            panelPanel.setLayout(new GridBagLayout());
            panelPanel.setBackground(Color.white);
            GridBagConstraints gc = new GridBagConstraints();
            // A single column; gridy grows by one per panel, and weighty 1.0 lets the panels share
            // any spare height.
            gc.fill = GridBagConstraints.BOTH;
            gc.gridx = 0;
            gc.weightx = 1.0;
            gc.weighty = 1.0;

            gc.gridy = 0;
            for (Iterator it = list.iterator(); it.hasNext();) {
                String storageDevice = (String) it.next();
                HashMap parameters = new HashMap(3);
                parameters.put("Target", _target);
                parameters.put("StorageDevice", storageDevice);
                // Each child also receives the full list of storage device names.
                parameters.put("StorageDevices", list);

                MVEventSource panel = _conduit.requestVisualProxy(
                        "clientui.device.printer.storage.StorageDevicePanel",
                        parameters);
                // Registers for IDs 4 to 8, 11, 12, 2 and 3; only 2 is handled here, and the rest
                // fall through to MVPanel.eventOccurred.
                for (int c = 4; c <= 8; c++) {
                    panel.registerForEvent(c, this);
                }
                panel.registerForEvent(11, this);
                panel.registerForEvent(12, this);
                panel.registerForEvent(2, this);
                panel.registerForEvent(3, this);
                _devicePanels.put(storageDevice, panel);

                // The proxy is cast to JComponent, so requestVisualProxy must return a component.
                panelPanel.add((JComponent) panel, gc);
                ++gc.gridy;
            }

            final InnerScrollPane scrollPane = new InnerScrollPane(
                    panelPanel, true);
            scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    add(scrollPane, BorderLayout.CENTER);
                    revalidate();
                    repaint();
                }
            });
        }
        catch (OutputConduitException oce) {
            // Any OutputConduitException from the calls above replaces the list with an "Error"
            // label at the top.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setBorder(BorderFactory.createEmptyBorder(
                            10, 10, 10, 10));
                    JComponent c = new JLabel(
                            VisualProxy._labels.getString("Error"));
                    c.setBackground(Color.white);
                    c.setOpaque(true);
                    c.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(Color.darkGray),
                            BorderFactory.createEmptyBorder(10, 10, 10, 10)));
                    add(c, BorderLayout.NORTH);
                    revalidate();
                    repaint();
                }
            });
        }
    }

    public void setEnabled(boolean arg0) {
        super.setEnabled(arg0);
        // Propagates the enabled state to each child panel.
        for (Iterator it = _devicePanels.values().iterator(); it.hasNext();) {
            JComponent c = (JComponent) it.next();
            c.setEnabled(arg0);
        }
    }

    public void shutDown() {
        super.shutDown();
        // Removes the bidiStatus observer added in initialize, then shuts each child down.
        _conduit.removeObserver(_target, "bidiStatus", this,
                new RemoveObserverAdapter());
        for (Iterator i = _devicePanels.values().iterator(); i.hasNext();) {
            VisualProxy proxy = (VisualProxy) i.next();
            proxy.shutDown();
        }
    }

    public StorageDevices(OutputConduit oc, Hashtable parameters) {
        // Only layout and the help button are set up here; the device panels are built later in
        // initialize.
        super(oc, true, true);
        _target = (String) parameters.get("Target");
        setLayout(new BorderLayout());

        JPanel help = new JPanel();
        help.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        help.add(new MVPContextHelpButton(oc, "tips_storage"));
        add(help, BorderLayout.SOUTH);
    }
}
