package com.dranotia.markvision;

import java.awt.Cursor;
import java.awt.Window;

/**
 * Runs on the event thread after a login attempt and sets the dialog's cursor back to the default
 * (type 0).
 */
class MarkVisionFrame$21 implements Runnable
{
	private final MarkVisionFrame$20 owner;
	private final MarkVisionFrame.SessionExpirationDialog dialog;

	public void run()
	{
		((Window)dialog).setCursor(Cursor.getPredefinedCursor(0));
	}

	MarkVisionFrame$21(MarkVisionFrame$20 owner)
	{
		this.owner=owner;
		this.dialog=owner.dialog;
		init(owner);
	}

	private final void init(MarkVisionFrame$20 owner)
	{}
}
