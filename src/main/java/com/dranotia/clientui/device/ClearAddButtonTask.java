/*
 * Event-thread step queued after a resolved selection is added; it disables the panel's ">"
 * button.
 */
package com.dranotia.clientui.device;

class ClearAddButtonTask implements Runnable
{
	private final ApplySelectionTask task;
	private final DeviceSelectionPanel panel;
	
	public void run()
	{
		panel._addButton.setEnabled(false);
	}

	ClearAddButtonTask(ApplySelectionTask task)
	{
		this.task = task;
		this.panel = task.panel;
	}
}
