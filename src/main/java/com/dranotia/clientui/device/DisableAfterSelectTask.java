/*
 * Event-thread step queued when resolving or adding a selection fails; it disables the whole
 * panel.
 */
package com.dranotia.clientui.device;

class DisableAfterSelectTask implements Runnable
{
	private final ApplySelectionTask task;
	private final DeviceSelectionPanel panel;
	
	public void run()
	{
		panel.setEnabled(false);
	}

	DisableAfterSelectTask(ApplySelectionTask task)
	{
		this.task = task;
		this.panel = task.panel;
	}
}
