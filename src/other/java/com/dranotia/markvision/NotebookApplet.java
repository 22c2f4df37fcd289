/*
 * Shows, in a tabbed pane, the task views for one printer located through the applet parameters.
 * init opens a conduit to the host the applet was loaded from and posts onInitialize onto it.
 * onInitialize discovers the device at the Address parameter, filters it down to printers, and
 * builds one VisualProxy tab for each entry of the configured view. destroy shuts those proxies
 * and the conduit down, then releases any thread blocked in run through the shared _signal
 * monitor.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.device.DeviceNameConduitAdapter;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.ListElem;
import core.MapElem;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * NotebookApplet is an applet that displays a tabbed view of tasks for a single
 * printer discovered at the address given by the applet parameters.
 *
 */
public class NotebookApplet extends JApplet
{
// Instance Variables -------------------------------------------------------

    LinkedList _proxies;
    /**
     * Monitor object shared by run, which waits on it, and destroy, which calls notifyAll on it.
     */
    final Object _signal;
    OutputConduit _conduit;

// Constructor --------------------------------------------------------------

	/**
	 * Create a NotebookApplet.
	 */
    public NotebookApplet()
    {
        _proxies = new LinkedList();
        _signal = new Object();

        // The system look and feel is applied only on Windows; any failure leaves the default look
        // and feel in place.
        if(System.getProperty("os.name" , "").startsWith("Windows"))
        {
            try
            {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch(Exception e)
            {
            }
        }
    }

// Instance Methods ---------------------------------------------------------

	/**
	 * Clean up and shutdown.  This must be called when the applet closes.
	 */
	public void destroy()
	{
		// The proxies are shut down before the conduit they were created on.
		Iterator eachProxy = _proxies.iterator();

		while(eachProxy.hasNext())
			((VisualProxy)eachProxy.next()).shutDown();

		if(_conduit != null)
			_conduit.shutDown();

		synchronized(_signal)
		{
			_signal.notifyAll();
		}
	}


    /**
     * Initialize the applet.  Connect to the server the applet was loaded from and
     * schedule the creation of the tabbed panes on the conduit.
     */
    public void init()
    {
        try
        {
            // If the connection fails, the catch shows ErrorConnectingToX filled with the host
            // name, and onInitialize is never scheduled.
            _conduit = new DeviceNameConduitAdapter(new DataModelImpl(new Conduit(getCodeBase().getHost() , false, false)));
            OutputConduit conduit = _conduit;
            conduit.post(new Runnable()
            {
                public void run()
                {
                    onInitialize();
                }
            });
        }
        catch(Exception e)
        {
            JPanel cp = (JPanel)getContentPane();
            cp.add(new JLabel(MessageFormat.format(LabelResourceManager.getLabelResource(
                "Label").getString("ErrorConnectingToX"), getCodeBase().getHost())));
        }
    }

    /**
     * Allow this thread to sleep.
     */
    public void run()
    {
        // Blocks the calling thread at minimum priority until destroy calls notifyAll; an
        // interrupt also ends the wait.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        synchronized(_signal)
        {
            try
            {
                _signal.wait();
            }
            catch(InterruptedException e)
            {
            }
        }
    }

    /**
     * Method that occurs on initialization.  This needs to be called from an OutputConduit
     * in order to make tasks.
     */
    protected void onInitialize()
    {
        final LabelResource labels = LabelResourceManager.getLabelResource("Label");

        try
        {
            String community = getParameter("CommunityName");
            // A missing or blank CommunityName falls back to "public", which is then used as both
            // the read and the write community.
            if(community == null || community.trim().equals(""))
                community = "public";

            ListElem printerFilter = new ListElem();
            // Each condition is written as a field, value, operator triple, and each extra
            // condition is followed by AND; with Port "p1" and no SerialNumber the filter is
            // category, Printer, EQUAL, connectedDevices.*.connectedToPrintServerVia, p1, EQUAL,
            // AND.
            printerFilter.add("category").add("Printer").add("EQUAL");
            String serverAddress = getParameter("Port");
            if(serverAddress != null)
                printerFilter.add("connectedDevices.*.connectedToPrintServerVia").add(serverAddress).add("EQUAL").add("AND");

            String serialNumber = getParameter("SerialNumber");
            if(serialNumber != null)
                printerFilter.add("configuration.summary.serialNumber").add(serialNumber).add("EQUAL").add("AND");

            // The inner DiscoverDevices call runs first, probing only the Address parameter by IP
            // unicast with the two listed adapter types; its result is then passed with the filter
            // to GetFilteredDevices.
            Element devices = _conduit.callRule("GetFilteredDevices", new ListElem().add(printerFilter).add(
				_conduit.callRule("DiscoverDevices", new ListElem().add(new MapElem().add("IP",
                new MapElem().add("methods", new ListElem().add("IP Unicast")).add("adapter types",
                new ListElem().add("Dranotia").add("Generic SNMP")).add("include addresses", new ListElem().add(
                new MapElem().add("address", getParameter("Address")).add("readCommunityName", community).add(
                "writeCommunityName", community))))))));

			// Only the first matching device becomes the Target; any others are ignored.
			if(devices.getNumChildren() > 0)
			{
            	final JTabbedPane tabs = new JTabbedPane();
	            final ConfigResource views = ConfigResourceManager.getConfigResource("MarkVision");
            	String viewName = "NotebookApplet";
            	if(getParameter("View") != null && getParameter("View").trim().length() != 0)
                	viewName = getParameter("View");

            	// This one table is passed to every proxy created in the loop below, so they all
            	// share the same View, Target and PropertyFile.
            	Hashtable properties = new Hashtable(3);
            	properties.put("View", viewName);
            	properties.put("Target", devices.getChild(0).stringValue());
            	properties.put("PropertyFile", "MarkVision");

            	// Each key under the view name gives one tab, whose label text and icon file come
            	// from the config keys name and icon under it.
            	Enumeration proxyNames = views.getKeys(viewName);
            	String proxyName;
            	String name;
            	String iconFile;

            	while(proxyNames.hasMoreElements())
            	{
                	proxyName = (String)proxyNames.nextElement();
                	name = labels.getString(views.getValue(viewName + "." + proxyName + ".name"));
                	iconFile = views.getValue(viewName + "." + proxyName + ".icon");

                	VisualProxy proxy = new VisualProxy(_conduit)
                	{
                    	// Dirty and clean notifications are ignored because the applet has nothing
                    	// to save.
                    	public void setPanelDirty()
                    	{
                    	}

                    	public void setPanelClean()
                    	{
                    	}
                	}.requestVisualProxy("markvision.tasks.customview.CustomView" , properties);

                	try
                	{
                    	ImageIcon i = new ImageIcon(ImageLoader.getImage(iconFile));
                    	tabs.addTab(name, i, (JComponent)proxy);
                	}
                	catch(Exception e)
                	{
                    	// If the icon cannot be loaded, the tab is still added without an icon.
                    	tabs.addTab(name, (JComponent)proxy);
                	}

                	_proxies.add(proxy);
            	}

	            // Content pane changes are queued with invokeLater so they happen on the Swing
	            // event thread.
	            SwingUtilities.invokeLater(new Runnable()
    	        {
        	    	public void run()
            		{
    	            	JPanel cp = (JPanel)getContentPane();
    					cp.add(tabs);
	            		cp.revalidate();
    	        		cp.repaint();
            		}
	            });
			}
			else
			{
	            SwingUtilities.invokeLater(new Runnable()
    	        {
        	    	public void run()
            		{
    	            	JPanel cp = (JPanel)getContentPane();
    					cp.add(new JLabel(labels.getString("DeviceNotResponding")));
	            		cp.revalidate();
    	        		cp.repaint();
            		}
	            });
			}
        }
        catch(RuleException e)
        {
            // Any rule failure, in discovery or in filtering, is reported as ServerDownMessage.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    JPanel cp = (JPanel)getContentPane();
                    cp.add(new JLabel(labels.getString("ServerDownMessage")));
                    cp.revalidate();
                    cp.repaint();
                }
            });
        }
    }
}
