package com.dranotia.util;

import javax.swing.JComponent;

/** The accessible scroll pane of the newer pages; it forwards unused wheel turns as InnerScrollPane does. */
public class MVPScrollPane extends InnerScrollPane
{
	/**
	 * passWheel goes unchanged to InnerScrollPane, which decides the forwarding.
	 */
	public MVPScrollPane(JComponent view, boolean passWheel)
	{
		super(view, passWheel);
	}
}
