/*
 * Event-thread step queued when adding devices fails; it disables the whole panel.
 */
package com.dranotia.clientui.device;

class DisableAfterAddTask implements Runnable
{
	private final AddDevicesTask task;
	private final DeviceSelectionPanel panel;

	public void run()
	{
		panel.setEnabled(false);
	}

	DisableAfterAddTask(AddDevicesTask task)
	{
		this.task = task;
		this.panel = task.panel;
	}
}
