/*
 * Builds a settings page from the MarkVision configuration. The category names a set of panels,
 * each panel names its objects, and each object's proxy key is turned into a visual proxy
 * component by the output conduit. Each created proxy is registered for a fixed set of event ids,
 * added to the layout and kept in _proxies. refresh, shutDown and synchronize pass the same call
 * to every stored proxy in order, and refresh and synchronize end by reporting event 3 from the
 * page. Subclasses supply the category and the message keys.
 */
package com.dranotia.markvision.tasks;

import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.InnerScrollPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 *  The AuxSettingsPage class implements the look for a preferences/settings panel
 */
abstract class AuxSettingsPage extends MVPanel
{
    /**
     * Proxies in the order they were created; the methods below walk them in that order.
     */
    Vector _proxies = new Vector(5,5);

    /**
     * Label keys for the start, finish and error texts handed to the synchronization monitor.
     */
    String _startMessageKey;
    String _finishMessageKey;
    String _errorMessageKey;

    /**
     * Refreshes each proxy, then reports event 3 with an empty string through eventOccurred.
     */
    public void refresh()
    {
        Enumeration proxies = _proxies.elements();

        while (proxies.hasMoreElements())
        {
            ((VisualProxy)proxies.nextElement()).refresh();
        }

        eventOccurred(this, new String(), 3);
    }

    @Override
    public void shutDown()
    {
        // The panel itself is shut down first, then each proxy in turn.
        super.shutDown();

        Enumeration proxies = _proxies.elements();

        while (proxies.hasMoreElements())
        {
            VisualProxy proxy = (VisualProxy)proxies.nextElement();
            proxy.shutDown();
        }
    }

    /**
     * All proxies share a single monitor. incrementCalls runs just before each proxy receives the
     * monitor, and finalCall follows once every proxy has it. With three proxies, the monitor sees
     * three increments before finalCall. The listener and the three message texts go to the
     * monitor.
     */
    public void synchronize(SynchronizationListener listener)
    {
        SynchronizationMonitor monitor =
            new SynchronizationMonitor(this,
                                       listener,
                                       VisualProxy._labels.getString(_startMessageKey),
                                       VisualProxy._labels.getString(_finishMessageKey),
				                       VisualProxy._labels.getString(_errorMessageKey));

        Enumeration proxies = _proxies.elements();

        while (proxies.hasMoreElements())
        {
            monitor.incrementCalls();

            VisualProxy proxy = (VisualProxy)proxies.nextElement();
            proxy.synchronize(monitor);
        }

        monitor.finalCall();

        eventOccurred(this, new String(), 3);
    }

    protected AuxSettingsPage(OutputConduit    conduit,
                              String           category,
                              String           startMessageKey,
                              String           finishMessageKey,
                              String           errorMessageKey)
    {
        super(conduit);

        _startMessageKey = startMessageKey;
        _finishMessageKey = finishMessageKey;
        _errorMessageKey = errorMessageKey;

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.anchor = GridBagConstraints.NORTHWEST;
        mainConstraints.gridy = 0;
        mainConstraints.gridx = 0;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.weightx = 1.0;

        // Iterate through the panels in this category and add them to the screen
        ConfigResource msgs = ConfigResourceManager.getConfigResource("MarkVision");

        // Each key under the category is a panel name. For category C and panel P, the page reads
        // C.P.help for optional help text and the keys under C.P for that panel's objects.
        Enumeration panels = msgs.getKeys(category);
        while (panels.hasMoreElements())
        {
            String panel = (String)panels.nextElement();

            JPanel panelPanel = new JPanel();
            panelPanel.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
            panelPanel.setLayout(new GridBagLayout());

            GridBagConstraints objectConstraints = new GridBagConstraints();
            objectConstraints.anchor = GridBagConstraints.NORTHWEST;

            // Panels whose name starts with Untitled get no heading row.
            if (!panel.startsWith("Untitled"))
            {
            	// optional help text for the panel heading
                String property = null;
                try
                {
                    property = msgs.getValue(category + "." + panel + ".help");
                }
                catch (MissingResourceException e) {}

                JComponent comp = new JLabel(VisualProxy._labels.getString(panel));
                Font titledFont = UIManager.getFont("TitledBorder.font");
                comp.setFont(new Font(titledFont.getName(),
                      Font.BOLD, titledFont.getSize()));

                objectConstraints.gridx = 0;
                objectConstraints.fill = GridBagConstraints.NONE;
                objectConstraints.gridwidth = 1;
                // Without a help button, the heading takes the spare width. With one, the button's
                // column takes it instead, which keeps the button next to the heading.
                objectConstraints.weightx = (property == null) ? 1.0 : 0.0;

                panelPanel.add(comp, objectConstraints);

                if (property != null)
                {
                    ChicletHelpButton cb = new ChicletHelpButton(comp, property);

				    objectConstraints.weightx = 1.0;
                    objectConstraints.gridx = 1;
				    objectConstraints.insets = new Insets(0, 10, 3, 0);
			        panelPanel.add(cb, objectConstraints);

				    objectConstraints.insets = new Insets(0, 0, 0, 0);
                }

                objectConstraints.gridy++;
            }

            TaskEnumerator taskEnum = TaskEnumerator.getInstance(_conduit);

            Enumeration objects = msgs.getKeys(category + "." + panel);
            while (objects.hasMoreElements())
            {
                String object = (String)objects.nextElement();

                // The optional help text key sits under the same prefix as the objects, so it is
                // skipped here.
                if (object.equals("help"))
                {
                    // the help entry is not an object
                    continue;
                }

                // For object O, this reads C.P.O.proxy, the name passed to requestVisualProxy.
                String proxy = msgs.getValue(category + "." + panel + "." + object + ".proxy");

                boolean createIt = true;

                // An object with no C.P.O.task key is created regardless. One that names a task is
                // created only when that task reports itself accessible.
                try
                {
                    createIt = taskEnum.getTask(msgs.getValue(category + "." + panel + "." + object + ".task")).isAccessible();
                }
                catch (MissingResourceException e) {}

                if (!createIt)
                    continue;

                MVEventSource source = _conduit.requestVisualProxy(proxy);
                // The page listens for events 2 and 4 through 12 from each proxy.
                source.registerForEvent(2, this);
                source.registerForEvent(10, this);
                source.registerForEvent(9, this);

                for (int i = 4; i <= 8; i++)
                    source.registerForEvent(i, this);

                source.registerForEvent(11,
                                              this);
                source.registerForEvent(12,
                                              this);
                _proxies.addElement(source);
                objectConstraints.gridx = 0;
                objectConstraints.gridy++;
                // Only a panel's last object gets vertical weight, so extra height falls below its
                // final row. A gridwidth of 2 spans the heading and help-button columns.
                objectConstraints.weighty = objects.hasMoreElements() ?
                                               0.0 : 1.0;
                objectConstraints.gridwidth = 2;
                objectConstraints.fill = GridBagConstraints.HORIZONTAL;
                panelPanel.add((JComponent)source, objectConstraints);
            }

            taskEnum.removeListener(null);

            // In the same way, only the last panel takes the main panel's leftover height.
            mainConstraints.weighty = panels.hasMoreElements() ? 0.0 : 1.0;
            mainPanel.add(panelPanel, mainConstraints);

            mainConstraints.gridy++;
        }

        JComponent scroller = new InnerScrollPane(mainPanel, true);
        scroller.setBorder(BorderFactory.createEmptyBorder());

        add(scroller, BorderLayout.CENTER);
    }
}
