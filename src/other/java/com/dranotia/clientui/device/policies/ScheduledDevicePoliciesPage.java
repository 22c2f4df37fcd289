/*
 * Combines two server-supplied visual proxies, a policy-application panel and a device-selection
 * panel, into one schedulable page that shows one of them at a time and merges their run data into
 * an "ApplyPolicy" request. The apply panel's events are relayed in two ways: ids 9 and 10 are
 * rebroadcast with a "DevicePolicies:" prefix, and the other registered ids go straight to this
 * page's eventOccurred. When the apply panel reports a device type with id 0, a selection panel
 * for that type is created once, cached in _deviceDependentProxies and reused on later switches.
 * getRunData, refresh(Object) and setEnabled act on whichever selection panel is current, and
 * shutDown stops the apply panel and each cached per-type panel.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.discovery.DiscoveryProfileComparator;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.ListElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;

public class ScheduledDevicePoliciesPage extends MVPanel implements ScheduledService, MVEventListener
{	
	VisualProxy _applyPoliciesPanel;
	VisualProxy _deviceSelectionPanel;
	/**
	 * Per-device-type selection panels, keyed by the type string the apply panel reports. Entries
	 * are added lazily in eventOccurred and are not removed here.
	 */
	HashMap _deviceDependentProxies = new HashMap(2);
	String _type;
	/**
	 * The first type reported while initial data was supplied. Only the selection panel for this
	 * type is built with the preloaded data.
	 */
	String _initialType;
	ListElem _initialData;

	public ScheduledDevicePoliciesPage(OutputConduit conduit) {
		this(conduit, null);
	}
	
	/**
	 * Builds the apply panel with its apply button and status hidden. It then builds a
	 * type-independent selection panel, which stands in until a type is reported.
	 */
	public ScheduledDevicePoliciesPage(OutputConduit conduit, ListElem initialData) {
		super(conduit);
		setLayout(new BorderLayout());
		
		Hashtable initData = new Hashtable(3);
		if (initialData != null) {
			_initialData = initialData;
			initData.put("InitialData", initialData);
		}
		initData.put("HideApplyAndStatus", new Boolean(true));
		initData.put("DisableManagePoliciesLink", new Boolean(true));
		initData.put("EnableProxy", new Boolean(true));
		_applyPoliciesPanel = _conduit.requestVisualProxy("clientui.device.policies.ApplyDevicePolicies", initData);
		MVEventListener panelListener = new MVEventListener() {
			public boolean eventOccurred(Object src, Object data, int id)
			{
				// The prefix tells this page's listeners which sub-panel produced the event. For
				// example, data "x" becomes "DevicePolicies:x".
				return broadcastEvent("DevicePolicies:" + data, id);
			}
		};
		
		((MVEventSource)_applyPoliciesPanel).registerForEvent(10, panelListener);
		((MVEventSource)_applyPoliciesPanel).registerForEvent(9, panelListener);
		// Ids 4 through 8, then 11, 12 and 0, reach this page unchanged. Id 0 is what drives the
		// type switch in eventOccurred.
		for (int i = 4; i <= 8; i++)
		{
			((MVEventSource)_applyPoliciesPanel).registerForEvent(i, this);
		}
		((MVEventSource)_applyPoliciesPanel).registerForEvent(11, this);			
		((MVEventSource)_applyPoliciesPanel).registerForEvent(12, this);			
		((MVEventSource)_applyPoliciesPanel).registerForEvent(0, this);			

		initData = new Hashtable(3);
		// The capability expression is passed on unchanged. eventOccurred builds the per-type
		// panels with the same string, so change both together.
		initData.put("Capability", "capabilities.menuedOpPanel\nTRUE\nEQUAL\nfamilyId\n65535\nGT\nNOT\nAND\n");
		initData.put("HelpId", "SelectedPrinters");
		if (initialData != null)
		{
			initData.put("InitialData", initialData);
		}
		// This fallback panel has no DeviceType and is not registered for events.
		_deviceSelectionPanel = _conduit.requestVisualProxy("clientui.device.policies.DevicesSelectionPanel", initData);
	}

	/**
	 * Routes through this page's own eventOccurred, so prefixed events reach the MVPanel listeners
	 * through super.eventOccurred.
	 */
	protected boolean broadcastEvent(String data, int event)
	{
		return eventOccurred(this, data, event);
	}

	public boolean eventOccurred(Object src, Object data, int id)
	{
		// Only id 0 from an ApplyDevicePolicies source switches the type. Every event, including
		// this one, still falls through to super.eventOccurred at the end.
		if (id == 0 && src instanceof ApplyDevicePolicies)
		{
			_type = (String)data;
			// Captures the first reported type, and only when initial data exists.
			if (_initialData != null && _initialType == null)
			{
				_initialType = _type;
			}
			if (_deviceDependentProxies.containsKey(_type))
			{
				// Reuses the cached panel for this type and calls its broadcastEvent, as is also
				// done right after a new panel is created.
				_deviceSelectionPanel = (VisualProxy)_deviceDependentProxies.get(_type);
				((DevicesSelectionPanel)_deviceDependentProxies.get(_type)).broadcastEvent();
			}
			else if (_type != null && !_deviceDependentProxies.containsKey(_type))
			{
				Hashtable initData = new Hashtable(3);
				initData.put("Capability", "capabilities.menuedOpPanel\nTRUE\nEQUAL\nfamilyId\n65535\nGT\nNOT\nAND\n");
				initData.put("DeviceType", _type);
				initData.put("HelpId", "SelectedPrinters");
				// Only the initial type's panel receives the preloaded data, so a panel for any
				// other type starts without it.
				if (_initialData != null && _type.equals(_initialType))
				{
					initData.put("InitialData", _initialData);
				}
				_deviceSelectionPanel = _conduit.requestVisualProxy("clientui.device.policies.DevicesSelectionPanel", initData);
				MVEventListener panelListener = new MVEventListener() {
					public boolean eventOccurred(Object src, Object data, int id)
					{
						return broadcastEvent("DeviceSelection:" + data, id);
					}
				};
		
				((MVEventSource)_deviceSelectionPanel).registerForEvent(10, panelListener);
				((MVEventSource)_deviceSelectionPanel).registerForEvent(9, panelListener);
				for (int i = 4; i <= 8; i++)
				{
					((MVEventSource)_deviceSelectionPanel).registerForEvent(i, this);
				}
				((MVEventSource)_deviceSelectionPanel).registerForEvent(11, this);			
				((MVEventSource)_deviceSelectionPanel).registerForEvent(12, this);			
				// Cached before broadcasting, so a later switch back to this type reuses the same
				// panel instead of building another one.
				_deviceDependentProxies.put(_type, _deviceSelectionPanel);
				((DevicesSelectionPanel)_deviceDependentProxies.get(_type)).broadcastEvent();
			}
			else
			{
				// Reached only when the reported type is null. It sends id 9 with
				// "DeviceSelection:" as the data.
				broadcastEvent("DeviceSelection:", 9);
			}
		}
		return super.eventOccurred(src, data, id);
	}
	
	/**
	 * Copies the apply panel's run-data children into one map, then adds the current selection
	 * panel's children. The result is the list ["ApplyPolicy", map], which synchronize reads at
	 * child index 1.
	 */
	public Element getRunData()
	{
		MapElem map = new MapElem();
		Element data = ((ScheduledService)_applyPoliciesPanel).getRunData();
		Enumeration e = data.getChildNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			map.addChild(name, data.getChild(name));
		}
		if (_type != null)
		{
			data = ((ScheduledService)_deviceDependentProxies.get(_type)).getRunData();
		}
		else
		{
			data = ((ScheduledService)_deviceSelectionPanel).getRunData();
		}
		e = data.getChildNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			map.addChild(name, data.getChild(name));
		}
		return new ListElem().add("ApplyPolicy").add(map);
	}

	public void refresh(){
		_deviceSelectionPanel.refresh();
		_applyPoliciesPanel.refresh();
	}

	/**
	 * Swaps the displayed component. "DevicePolicies" shows the apply panel, and any other value
	 * shows the current type's panel, or the fallback while no type is set. A null argument throws
	 * a NullPointerException at equals.
	 */
	public void refresh(Object type)
	{
		removeAll();
		if (type.equals("DevicePolicies"))
		{
			add((JComponent)_applyPoliciesPanel);
		}
		else
		{	
			add(_type == null ? (JComponent)_deviceSelectionPanel : (JComponent)_deviceDependentProxies.get(_type));
		}
		revalidate();
		repaint();
	}
	
	public void shutDown(){
		_applyPoliciesPanel.shutDown();
		Iterator deps = _deviceDependentProxies.values().iterator();
		while (deps.hasNext())
		{
			((VisualProxy)deps.next()).shutDown();
		}		
	}
	
	/**
	 * Only the current selection panel is toggled. Other cached per-type panels keep their
	 * previous enabled state.
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		((JComponent)_applyPoliciesPanel).setEnabled(b);
		((JComponent)_deviceSelectionPanel).setEnabled(b);
	}
	
	/**
	 * The work is posted to the conduit. It reads printerSelection from the merged run data, and
	 * when typeName is "deviceIdList" it adds devices that fall outside the discovery profile. The
	 * listener is then told of success, or of failure if an OutputConduitException is thrown.
	 */
	public void synchronize(final SynchronizationListener listener)
	{
		_conduit.post(new Runnable()
		{
			public void run()
			{
				try
				{
					Element printerSelection = getRunData().getChild(1).getChild("printerSelection");
					if (printerSelection.getChild("typeName").stringValue().equals("deviceIdList"))
					{
						new DiscoveryProfileComparator(_conduit).addDevicesOutsideProfile(printerSelection.getChild("typeData"));
					}					
					listener.synchronizationSucceeded(ScheduledDevicePoliciesPage.this);
				}
				catch (OutputConduitException e)
				{
					listener.synchronizationFailed(ScheduledDevicePoliciesPage.this);
				}
			}
		});
	}

}
