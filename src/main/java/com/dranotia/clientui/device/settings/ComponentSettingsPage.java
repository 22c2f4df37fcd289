/*
 * Builds a settings page from child visual proxies listed in a configuration resource and stacks
 * them in one GridBagLayout column. refresh rebuilds everything. It shuts down the old children,
 * requests new ones through the conduit with a copy of the parameters whose "Settings" entry
 * points at each child's config subtree, registers the page for their events and gives each child
 * a titled or plain border. Enable, shutdown and synchronize calls are passed on to every child.
 * The constructor reads the refresh-on-synchronization flag before calling refresh, so a new page
 * is already populated. When that flag is set, a successful synchronization also rebuilds the
 * page.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class ComponentSettingsPage extends MVPanel
{
  /**
   * This is the look-and-feel label font in bold at the same size, computed once when the class
   * loads.
   */
  static Font TITLE_FONT = new Font(UIManager.getFont("Label.font").getName(), Font.BOLD, UIManager.getFont("Label.font").getSize());
	/**
	 * Children are kept in config order, which sets both their layout rows and the index that
	 * addButton expects.
	 */
	Vector _proxies = new Vector(5, 5);
	/**
	 * The "ConfigResource", "Settings" and "Target" entries are read from here. Each child gets a
	 * shallow clone, so changing its "Settings" entry leaves this table untouched.
	 */
	Hashtable _params;
	boolean _refreshOnSynchronization;

  public boolean getScrollableTracksViewportHeight()
  {
    // Only a page with exactly one child follows that child's height tracking. With zero or
    // several children it returns false, so the page scrolls vertically.
    return _proxies.size() == 1 ? ((Scrollable)_proxies.firstElement()).getScrollableTracksViewportHeight() : false;
  }

  public boolean getScrollableTracksViewportWidth()
  {
      for(Enumeration proxies = _proxies.elements(); proxies.hasMoreElements();)
		  {
        // Any child that does not track width sends the decision to the superclass. An empty list
        // returns true.
        if(!((Scrollable)proxies.nextElement()).getScrollableTracksViewportWidth()) return super.getScrollableTracksViewportWidth();
      }
      return true;
  }

	public void refresh()
	{
		// A ConfigResource passed in the parameters takes precedence over the shared
		// VisualProxy._core.
		ConfigResource core = _params.containsKey("ConfigResource") ? (ConfigResource)_params.get("ConfigResource") : VisualProxy._core;
		String panelSettingsKey = (String)_params.get("Settings");

		// Shut down old instances.
		for (Enumeration proxies = _proxies.elements(); proxies.hasMoreElements(); ((VisualProxy)proxies.nextElement()).shutDown());

		_proxies.removeAllElements();
		removeAll();

		// Each key names one child. For settings "Fax" and key "Header", the subtree is
		// "Fax.panels.Header" and the proxy is requested with the value at
		// "Fax.panels.Header.proxy".
		for (Enumeration keys = core.getKeys(panelSettingsKey + ".panels"); keys.hasMoreElements();) // Create new instances based on config resource.
		{
			String proxyKey = (String)keys.nextElement();
			String nextSettingsKey = panelSettingsKey + ".panels." + proxyKey;
			Hashtable newParams = (Hashtable)_params.clone();
			newParams.put("Settings", nextSettingsKey);
			MVEventSource newProxy = _conduit.requestVisualProxy(core.getValue(nextSettingsKey + ".proxy"), newParams);
			// The page is registered for event types 0, 1, 2, 4 to 8, 11 and 12, but not for 3, 9
			// or 10.
			newProxy.registerForEvent(2, this);
			newProxy.registerForEvent(1, this);
			newProxy.registerForEvent(0, this);
			for (int i = 4; i <= 8; newProxy.registerForEvent(i++, this));
			newProxy.registerForEvent(11, this);
			newProxy.registerForEvent(12, this);
			try
			{
				// A missing ".title" throws to the outer catch, which gives a plain 10-pixel
				// border and no title. A title that is not a label key is shown as written,
				// because the inner catch keeps the raw text. The compound-with-titled-border
				// shape is what onSynchronize later reads titles from.
				String title = core.getValue(nextSettingsKey + ".title");
				try
				{
					title = VisualProxy._labels.getStringWithException(title);
				}
				catch (MissingResourceException mre) { }
				((JComponent)newProxy).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), title, TitledBorder.LEFT, TitledBorder.TOP, TITLE_FONT), BorderFactory.createEmptyBorder(0, 10, 5, 10)));
			}
			catch (MissingResourceException mre)
			{
				((JComponent)newProxy).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			}
			_proxies.addElement(newProxy);
		}

		// Add the proxies to the display.
		GridBagConstraints constraints = new GridBagConstraints();
		// These constraints give a single column where every row fills the full width.
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1D;
		constraints.gridx = 0;
		constraints.gridy = 0;

		boolean blurb;
		try
		{
			// This is true only when the ".apply" value is "true" in any case. A missing key or
			// any other text gives false.
			blurb = new Boolean(VisualProxy._core.getValue(panelSettingsKey + ".apply")).booleanValue();
		}
		catch (MissingResourceException mre)
		{
			blurb = false;
		}

		String target = (String)_params.get("Target");
		setBackground(Color.white);
		// The blurb row appears only when the apply flag is set and Target lists more than one
		// device, for example "dev1;dev2".
		if (blurb && target.indexOf(";") != -1)
		{
			JLabel label = new JLabel(VisualProxy._labels.getString("MultipleDeviceBlurb"));
			Font font = label.getFont();
			label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
			label.setBackground(Color.white);
			// The label gets a 5-pixel bottom gap and no extra height, and the proxies start from
			// row 1.
			constraints.insets = new Insets(0, 0, 5, 0);
			constraints.weighty = 0.0D;
			add(label, constraints);
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.gridy = 1;
		}
		for (Enumeration proxies = _proxies.elements(); proxies.hasMoreElements();)
		{
			JComponent p = (JComponent)proxies.nextElement();
			// For example, with three non-table children the first two get weight 0 and the last
			// gets 1, while a SettingsTable anywhere gets 1.
			constraints.weighty = proxies.hasMoreElements() && !(p instanceof SettingsTable) ? 0.0D : 1D; // Only the last component or a table takes up extra vertical space.
			add(p, constraints);
			constraints.gridy++;
		}

		// Revalidation is needed because removeAll and add change the component tree after layout.
		revalidate();
		repaint();

		// Signal that there are no pending changes.
		eventOccurred(this, new String(), 3);
	}

	public void setEnabled(boolean value)
	{
		super.setEnabled(value);
		Enumeration proxies = _proxies.elements();
		while (proxies.hasMoreElements()) ((JComponent)proxies.nextElement()).setEnabled(value);
	}

	/**
	 * The index follows config order. A child that is not a SettingsTable fails the cast, and an
	 * out-of-range index throws.
	 */
	public void addButton(int component, JButton button)
	{
		((SettingsTable)_proxies.elementAt(component)).addButton(button); //TODO: This should be more generic.
	}

	public void shutDown()
	{
		super.shutDown();
		// The page shuts itself down first and then each child.
		for (Enumeration proxies = _proxies.elements(); proxies.hasMoreElements(); ((VisualProxy)proxies.nextElement()).shutDown());
	}

	// *** Section: Synchronization *** //

	public void synchronize(SynchronizationListener listener)
	{
		SynchronizationListener newListener;
		// With the flag off, the caller's listener goes straight to onSynchronize.
		if (_refreshOnSynchronization)
		{
			// When refreshOnSynchronization is set, the caller's listener is wrapped in
			// RefreshAfterSynchronization.
			newListener = new RefreshAfterSynchronization(this, listener);
		}
		else
		{
			newListener = listener;
		}
		onSynchronize(newListener);
	}

	private void onSynchronize(SynchronizationListener listener)
	{
		// Set up a custom progress monitor.
		String panelTitle = "";
		for (Enumeration proxies = _proxies.elements(); proxies.hasMoreElements();)
		{
			Border b = ((JComponent)proxies.nextElement()).getBorder();
			if (b instanceof CompoundBorder)
			{
				// Only children with a compound border contribute their titles, joined as
				// "General, Dialing".
				panelTitle += (panelTitle.length() > 0 ? ", " : "") + ((TitledBorder)((CompoundBorder)b).getOutsideBorder()).getTitle();
			}
		}
		// The start, finish and error messages each get ": " and the joined titles when there are
		// any. In the loop below, incrementCalls comes before each child's synchronize call, and
		// finalCall follows only after every child has been started.
		SynchronizationListener s = new SynchronizationMonitor(this, listener, VisualProxy._labels.getString("ApplyingSettingsChanges") + (panelTitle.length() > 0 ? (": " + panelTitle) : ""), VisualProxy._labels.getString("FinishedApplyingSettingsChanges") + (panelTitle.length() > 0 ? (": " + panelTitle) : ""), VisualProxy._labels.getString("ErrorApplyingSettingsChanges") + (panelTitle.length() > 0 ? (": " + panelTitle) : ""), false);

		// Alert enclosed objects to begin synchronization.
		for (Enumeration proxies = _proxies.elements(); proxies.hasMoreElements();)
		{
			((SynchronizationMonitor)s).incrementCalls();
			((VisualProxy)proxies.nextElement()).synchronize(s);
		}
		((SynchronizationMonitor)s).finalCall();
		// Type 3 is sent right after the children are started, not after they report back.
		eventOccurred(this, new String(), 3);
	}

	// *** Section: Constructors *** //

	public ComponentSettingsPage(OutputConduit parent, Hashtable params)
	{
		super(parent);

		setLayout(new GridBagLayout());

		_params = params;

		try
		{
			// The flag comes from "<Settings>.refreshOnSynchronization", and a missing key means
			// false.
			_refreshOnSynchronization = new Boolean(VisualProxy._core.getValue((String)params.get("Settings") + ".refreshOnSynchronization")).booleanValue();
		}
		catch (MissingResourceException mre)
		{
			_refreshOnSynchronization = false;
		}

		// refresh must run last because it reads _params.
		refresh();
	}

  /**
   * Passes the synchronization result on and, after a success, rebuilds the page so it shows the
   * values the devices now hold.
   */
  static class RefreshAfterSynchronization implements SynchronizationListener
  {
  	private final ComponentSettingsPage page;

  	private final SynchronizationListener listener;

  	public void synchronizationSucceeded(VisualProxy which)
  	{
  		listener.synchronizationSucceeded(which);
  		// The refresh is queued on the Swing event thread after the result is passed on; a failure
  		// never rebuilds the page.
  		SwingUtilities.invokeLater(page::refresh);
  	}

  	public void synchronizationFailed(VisualProxy which)
  	{
  		listener.synchronizationFailed(which);
  	}

  	RefreshAfterSynchronization(ComponentSettingsPage owner, SynchronizationListener l)
  	{
  		page = owner;
  		listener = l;
  	}
  }
}
