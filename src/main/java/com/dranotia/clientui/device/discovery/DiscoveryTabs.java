/*
 * Hosts the discovery setup as three tabs (include, exclude, advanced), each a visual proxy
 * obtained from the conduit and cast to its concrete tab class. The panel relays the tabs' events,
 * fans initialization, data and defaults out to them, and merges their output into one map in
 * getData. Those calls also cast, so every proxy must really be an IncludeTab, ExcludeTab or
 * AdvancedTab. synchronize disables the tabs, and the success path of onStopDiscovery re-enables
 * them after the active discovery task is stopped.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DiscoveryTabs extends MVPanel implements EventListener {

	static ImageIcon[] TAB_ICON = new ImageIcon[3];

	static {
		// If one image fails to load, the rest are skipped and their slots stay null, so those
		// tabs are added without an icon.
		try {
			TAB_ICON[0] = new ImageIcon(ImageLoader.getImage("/graphics/printers.gif"));
			TAB_ICON[1] = new ImageIcon(ImageLoader.getImage("/graphics/noprinters.gif"));
			TAB_ICON[2] = new ImageIcon(ImageLoader.getImage("/graphics/tasks/SL.gif"));
		} catch (IOException _ex) {
			System.err.println("Error loading DiscoveryTabs icon: " + _ex.getMessage());
		}
	}
	/**
	 * Indexed in step with TAB_ICON by the tab position passed to addTab, so positions 0 to 2 are
	 * valid.
	 */
	static String TAB_TITLE[] =
			{
					_labels.getString("IncludeTab"),
					_labels.getString("ExcludeTab"),
					_labels.getString("Advanced")
			};

	JTabbedPane _tabbedPane;
	VisualProxy _includeTab;
	VisualProxy _excludeTab;
	VisualProxy _advancedTab;

	/**
	 * Sent as the task id in the Stop request of onStopDiscovery.
	 */
	String _activeDiscoveryId = null;
	boolean _bNoPrompt = false;
	boolean _bSynchronizing = false;
	boolean _bComplete = false;
	boolean _bClean = false;

	public DiscoveryTabs(OutputConduit conduit)
	{
		super(conduit);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		_tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		_tabbedPane.getAccessibleContext().setAccessibleName("DiscoveryTabs");
		// Each tab switch re-announces completeness, so listeners hear COMPLETE or INCOMPLETE
		// according to _bComplete.
		_tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				if (_bComplete)
					eventOccurred(this, new String(""), MVEventListener.EVENT_COMPLETE);
				else
					eventOccurred(this, new String(""), MVEventListener.EVENT_INCOMPLETE);
			}
		});

		_includeTab = _conduit.requestVisualProxy("clientui.device.discovery.IncludeTab");
		// Tabs must be added in position order: addTab sets the mnemonic at index iTab, which must
		// be the index the new tab just received.
		addTab(0, _includeTab, KeyEvent.VK_I);

		_excludeTab = _conduit.requestVisualProxy("clientui.device.discovery.ExcludeTab");
		addTab(1, _excludeTab, KeyEvent.VK_X);

		_advancedTab = _conduit.requestVisualProxy("clientui.device.discovery.AdvancedTab");
		addTab(2, _advancedTab, KeyEvent.VK_V);

		add(_tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Subscribes this panel to the tab's events, then appends the tab with its title, icon and
	 * keyboard mnemonic.
	 */
	public void addTab(int iTab, VisualProxy tab, int keyEventMnemonic) {

		// register for specific events in the tab
		for (int i = 4; i <= 8; i++) {
			tab.registerForEvent(i, this);
		}

		tab.registerForEvent(MVEventListener.EVENT_DIRTY, this);
		tab.registerForEvent(MVEventListener.EVENT_CLEAN, this);
		tab.registerForEvent(MVEventListener.EVENT_CUSTOM, this);
		tab.registerForEvent(MVEventListener.EVENT_BUSY, this);
		tab.registerForEvent(MVEventListener.EVENT_NOTBUSY, this);
		tab.registerForEvent(MVEventListener.EVENT_COMPLETE, this);
		tab.registerForEvent(MVEventListener.EVENT_INCOMPLETE, this);

		_tabbedPane.addTab(TAB_TITLE[iTab], TAB_ICON[iTab], (JComponent) tab);
		_tabbedPane.setMnemonicAt(iTab, keyEventMnemonic);
	}

	public String getTitle() {
		return _labels.getString("MarkVisionSetup");
	}

	public void refresh() {
		// Refreshing reports the panel as complete, carrying "Next" as the event data.
		eventOccurred(this, new String("Next"), MVEventListener.EVENT_COMPLETE);
	}

	public boolean hasIncludes() {
		return ((IncludeTab) _includeTab).hasIncludes();
	}

	public void initialize() {
		// Runs later on the event thread; the rule gets the client's protocol list and its answer
		// is handed to all three tabs. On a RuleException the failure is only printed and the tabs
		// keep their previous protocol lists.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					ListElem supportedProtocols = new ListElem();
					supportedProtocols.add("IP_UNICAST");
					supportedProtocols.add("IPX");
					supportedProtocols.add("RENDEZVOUS");

					ListElem availableProtocols = (ListElem) _conduit.callRule("AvailableDiscoveryProtocols", supportedProtocols);
					((IncludeTab) _includeTab).setSupportedProtocols(availableProtocols);
					((ExcludeTab) _excludeTab).setSupportedProtocols(availableProtocols);
					((AdvancedTab) _advancedTab).setSupportedProtocols(availableProtocols);
				} catch (RuleException e) {
					System.out.println("AvailableDiscoveryProtocols RuleException caught: " + e.getMessage());
				}
			}

		}

		);

	}

	/**
	 * Every tab receives the same map with the flag set to true; ExcludeTab, for example, reads
	 * only its "excludeAddresses" list from it.
	 */
	public void setData(MapElem data) {

		((IncludeTab) _includeTab).setData(data, true);
		((ExcludeTab) _excludeTab).setData(data, true);
		((AdvancedTab) _advancedTab).setData(data, true);
	}

	public void setDefaults() {
		((AdvancedTab) _advancedTab).onDefaults();
	}

	public void setDefaultValues() {
		((IncludeTab) _includeTab).onDefaults();
		((ExcludeTab) _excludeTab).onDefaults();
	}

	/**
	 * Each tab writes its own children into one shared map, so a tab writing a key another tab
	 * already wrote would overwrite it.
	 */
	public MapElem getData() {
		MapElem data = new MapElem();

		((IncludeTab) _includeTab).getData(data);
		((ExcludeTab) _excludeTab).getData(data);
		((AdvancedTab) _advancedTab).getData(data);

		// Any include address whose protocol is exactly "IPX" causes an IPX entry to be added to
		// protocolSettings. For example, one include address with protocol "IPX" and
		// protocolSettings lacking IPX gains IPX mapped to the null element.
		boolean ipxPresent = false;
		if (data.hasChild("includeAddresses")) {
			Element addresses = data.getChild("includeAddresses");
			ElementIterator addressesIter = addresses.iterator();
			while (addressesIter.hasNext()) {
				if (addressesIter.next().getChild("protocol").stringValue().equals("IPX")) {
					ipxPresent = true;
				}
			}

			// an IPX include address needs an IPX entry in the protocol settings
			if (ipxPresent) {
				// This path expects a protocolSettings child to already be in the map.
				if (!data.getChild("protocolSettings").hasChild("IPX")) {
					data.getChild("protocolSettings").addChild("IPX", NullElem.getInstance());
				}
			}
		}

		return data;
	}

	public void synchronize(SynchronizationListener synchListener) {
		// Disables this panel and all tabs; only the success path of onStopDiscovery re-enables
		// them.
		setEnabled(false);
		MapElem data = getData();
		int iSynchronizeAction = 0;

		// Only in no-prompt mode is the panel marked as synchronizing and reported clean.
		if (_bNoPrompt) {
			MapElem mDiscRequest = new MapElem();
			String strPrintingTransport = "full";

			_bSynchronizing = true;

			eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
		}
	}

	public void event(String source, String eventType, Element eventData) {
	}

	public boolean eventOccurred(Object obj, Object objData, int id) {
		return super.eventOccurred(obj, objData, id);
	}

	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		// The NullPointerException catch covers a tab field that is still null; any tab after the
		// null one is left unchanged.
		try {
			((IncludeTab) _includeTab).setEnabled(flag);
			((ExcludeTab) _excludeTab).setEnabled(flag);
			((AdvancedTab) _advancedTab).setEnabled(flag);
		} catch (NullPointerException npe) {
		}
	}

	// user has clicked stop
	public void onStopDiscovery() {
		// Stops listening for task status and device additions and removals before asking for the
		// stop, and reports not-busy right away.
		RemoveObserverAdapter discoveryObserver = new RemoveObserverAdapter();
		_conduit.removeObserver("discoveryService", "taskStatus", this, discoveryObserver);
		_conduit.removeObserver("deviceFactory", "deviceRemoved", this, discoveryObserver);
		_conduit.removeObserver("deviceFactory", "newDevice", this, discoveryObserver);

		eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);

		// stop the active discovery task
		_conduit.callMethod("discoveryService",
				"Control",
				new ListElem().add("Stop").add(new ListElem().add(new StringElem(_activeDiscoveryId))),
				new MethodListener() {
					// On failure only an error message is raised; the panel stays disabled.
					public void methodFailed(MethodException e) {
						eventOccurred(DiscoveryTabs.this, _labels.getString("ErrorCancellingDiscovery"), MVEventListener.EVENT_ERRORMESSAGE);
					}

					public void methodSucceeded(String service, String method, ListElem params, Element result) {
						// Success re-enables the tabs, clears the synchronizing flag, reports
						// clean and posts a status message.
						setEnabled(true);

						_bSynchronizing = false;
						eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);

						eventOccurred(DiscoveryTabs.this, _labels.getString("FinishedCancellingDiscovery"), MVEventListener.EVENT_STATUSMESSAGE);
					}
				});
	}
}
