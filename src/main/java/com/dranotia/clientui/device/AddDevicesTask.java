/*
 * Runs on the conduit's queue to add a semicolon-separated device id string to the panel; if a
 * conduit call fails, the panel is disabled on the event thread.
 */
package com.dranotia.clientui.device;

import com.dranotia.clientui.OutputConduitException;

import javax.swing.SwingUtilities;

class AddDevicesTask implements Runnable
{
	private final Object selection;
	final DeviceSelectionPanel panel;
	
	public void run()
	{
		try
		{
			panel.addDevices((String)selection);
		}
		catch (final OutputConduitException e)
		{
			SwingUtilities.invokeLater(new DisableAfterAddTask(this));
		}
	}
	
	AddDevicesTask(DeviceSelectionPanel panel, Object selection)
	{
		this.selection = selection;
		this.panel = panel;
	}
}
