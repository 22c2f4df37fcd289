package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import javax.swing.SwingUtilities;

/**
 * Passes the synchronization result on and, after a success, rebuilds the page so it shows the
 * values the devices now hold.
 */
class ComponentSettingsPage$1 implements SynchronizationListener
{
	private final ComponentSettingsPage page;

	private final SynchronizationListener listener;

	public void synchronizationSucceeded(VisualProxy which)
	{
		listener.synchronizationSucceeded(which);
		SwingUtilities.invokeLater(page::refresh);
	}

	public void synchronizationFailed(VisualProxy which)
	{
		listener.synchronizationFailed(which);
	}

	ComponentSettingsPage$1(ComponentSettingsPage owner, SynchronizationListener l)
	{
		page = owner;
		listener = l;
	}
}
