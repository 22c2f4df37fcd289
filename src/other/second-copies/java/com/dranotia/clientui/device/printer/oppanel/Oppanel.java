/*
 * Hosts a printer's operator panel after checking whether the target device is authorized. The
 * check joins two sources: an asynchronous device list from the local conduit, delivered through
 * dataUpdate or dataRequestFailed and waited on under a lock, and a synchronous adapter query. An
 * authorized target gets a family-specific panel proxy, or the generic one, and a lock icon if the
 * remote panel reports being locked. Otherwise a text label is shown. All layout changes are
 * queued to the Swing event thread.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPFocusableLabel;
import com.dranotia.util.MVPLabel;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.MapElem;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class Oppanel extends MVPanel implements DataListener 
{
	String _printer;
	VisualProxy _oppanel;
	/**
	 * Replaced wholesale by dataUpdate; its keys are the device addresses tested by
	 * checkTargetAuthorizedState.
	 */
	Hashtable _localConduitDeviceList = new Hashtable();
	private LocalConduit			_localConduit = LocalConduit.getInstance();
	private final Object _deviceListLock = new Object();
	/**
	 * Becomes true once either callback has run; the authorization check waits on it under
	 * _deviceListLock.
	 */
	private boolean _deviceListReceived = false;

	public Oppanel(OutputConduit c, Hashtable features) 
	{
		super(c);
		_printer = (String)features.get("Target");

		setLayout(new GridBagLayout());
	}

	public void initialize() 
	{
		if (checkTargetAuthorizedState(_printer))
		{
			try 
			{
				// request oppanel proxy for known families
				try {
					// The family id selects a proxy key from the shared resource table. An unknown
					// family throws MissingResourceException and falls through to the generic
					// proxy.
					String famId = _conduit.getData(_printer+".familyId").stringValue();
					String proxyKey = VisualProxy._core
							.getValue("Oppanel." + famId);
					_oppanel = _conduit.requestVisualProxy(proxyKey, _printer);
				}
				// request generic oppanel proxy for unknown families
				catch (MissingResourceException f) {
					_oppanel = _conduit.requestVisualProxy(
							"clientui.device.printer.oppanel.GenericSNMP",
							_printer);
				}

				// If any excpetions occur, we assume the panel is not locked
				boolean isLocked = false;
				try {
					isLocked = _conduit.getData(
							_printer + ".remoteOpPanel.isLocked")
							.booleanValue();
				} catch (Exception f) {
				}

				final boolean locked = isLocked;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						GridBagConstraints c = new GridBagConstraints();
						c.insets = new Insets(10, 10, 10, 10);
						c.anchor = GridBagConstraints.NORTHWEST;
						c.gridx = 0;
						c.gridy = 0;
						c.weighty = 1.0;
						// When locked, the panel takes no extra width, so column 1, which has
						// weightx 1, absorbs it and the lock icon stays beside the panel.
						c.weightx = locked ? 0.0 : 1.0;
						add((JComponent) _oppanel, c);

						if (locked) {
							try {
								MVPFocusableLabel lockIcon = new MVPFocusableLabel(
										new ImageIcon(ImageLoader
												.getImage("/graphics/storage/Lock.gif")),
										"LockedOperatorPanel");

								c.insets = new Insets(10, 0, 10, 10);
								c.gridx = 1;
								c.weightx = 1;

								add(lockIcon, c);
							} catch (IOException e) {
								System.err
										.println("Error loading lock icon: "
												+ e.getMessage());
							}
						}

						revalidate();
						repaint();
					}
				});
			} catch (Exception f) {
				// Any other failure while getting the proxy, such as a conduit error, shows a
				// fallback label instead of the panel.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						GridBagConstraints c = new GridBagConstraints();
						c.anchor = GridBagConstraints.NORTHWEST;
						c.gridx = 0;
						c.gridy = 0;
						c.weightx = 1.0;
						c.weighty = 1.0;
						add(new MVPLabel(
								"Unkown"),
								c);
						revalidate();
						repaint();
					}
				});
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					GridBagConstraints c = new GridBagConstraints();
					c.anchor = GridBagConstraints.NORTHWEST;
					c.gridx = 0;
					c.gridy = 0;
					c.weightx = 1.0;
					c.weighty = 1.0;
					add(new MVPLabel(
							"Unauthorizeddevice"),
							c);
					revalidate();
					repaint();
				}
			});
		}
	}
	
	boolean checkTargetAuthorizedState(Object target)
	{
		boolean myReturn = false;
		String deviceAddress = new String();
		String myTarget = ((String)target);
		// A target shorter than 22 characters makes substring throw here. This happens before any
		// try block, so the exception leaves initialize.
		String connectionType = myTarget.substring(22);
		
		Vector varList = new Vector(1, 1);
		varList.addElement("SessionBased.AuthorizedDeviceList");
		// This request is asynchronous through dataUpdate; the check below waits for its reply.
		synchronized (_deviceListLock)
		{
			// The flag is reset before the request, so a reply from an earlier call cannot end
			// this call's wait.
			_deviceListReceived = false;
		}
		_localConduit.getData(varList, this);
		
		if( connectionType.startsWith("prtSnmp") )
		{
			// Targets of this type return at once, without waiting for the device list or querying
			// the adapter.
			return true;
		}
		else if( connectionType.startsWith("prt") )
		{
			try
			{
				Element connectedDevicesElement = _conduit.getData(myTarget + ".connectedDevices");
				ElementIterator iter = connectedDevicesElement.iterator();
				// If several MapElem entries exist, the name of the last one is used. If there are
				// none, deviceAddress stays empty.
				while(iter.hasNext())
				{
					Element deviceMap = (Element)iter.next();
					if (deviceMap instanceof MapElem)
					{
						deviceAddress = deviceMap.getChild("name").stringValue();
					}
				}
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			deviceAddress = (String)target;
		}
		try
		{
			// If this query or the cast fails, the method returns false, and it does so before
			// waiting for the device list.
			boolean isAuthorizedDevice = ((BooleanElem)_conduit.getData(deviceAddress + ".getAdapterAuthorizedState")).booleanValue();
			synchronized (_deviceListLock)
			{
				// The loop re-checks the flag after each wakeup. If neither callback ever runs,
				// this blocks indefinitely.
				while (!_deviceListReceived)
					_deviceListLock.wait();
			}
			boolean portMatches = _localConduitDeviceList.containsKey(deviceAddress);
			// Either source alone is enough: an authorized adapter or an address found in the
			// local list.
			if( isAuthorizedDevice || portMatches )
			{
				myReturn = true;
			}
			else
			{
				myReturn = false;
			}
		}
		catch(Exception e)
		{
		}
		return myReturn;
   	}

	public void dataRequestFailed(GetDataException e)
	{
		synchronized (_deviceListLock)
		{
			_deviceListReceived = true;
			_deviceListLock.notifyAll();
		}
	}

	public void dataUpdate(Hashtable data) 
	{
		
		try
		{
			// Wrapped in finally so the waiting check is released even if this cast or lookup
			// throws. A missing "AuthorizedDeviceList" child leaves the earlier list in place.
			MapElem results = (MapElem) data.get("SessionBased.AuthorizedDeviceList");
			if (results.hasChild("AuthorizedDeviceList"))
				_localConduitDeviceList = (Hashtable) results.getChild("AuthorizedDeviceList").objectValue();
		}
		finally
		{
			synchronized (_deviceListLock)
			{
				_deviceListReceived = true;
				_deviceListLock.notifyAll();
			}
		}
	}

	public void shutDown() 
	{
		try
		{
			// _oppanel is null if initialize never got a proxy, for example for an unauthorized
			// target; the NullPointerException is swallowed in that case.
			_oppanel.shutDown();
		}
		catch (NullPointerException ignore) { }
	}

}
