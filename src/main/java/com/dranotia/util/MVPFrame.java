/*
 * Abstract JFrame base that routes the Escape key to a subclass close hook instead of a built-in
 * close; the four constructors only forward to JFrame's.
 */
package com.dranotia.util;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

abstract public class MVPFrame extends JFrame
{
	protected JRootPane createRootPane()
	{
		JRootPane rootPane = new JRootPane();

		// WHEN_IN_FOCUSED_WINDOW lets Escape fire while any component in the frame has focus, and
		// the bound action calls onFrameClose, so each subclass decides what closing means.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed")
		{
			public void actionPerformed(ActionEvent evt)
			{
				onFrameClose();
			}
		});

		return rootPane;
	}

	abstract protected void onFrameClose();

	public MVPFrame()
	{
		super();
	}

	public MVPFrame(GraphicsConfiguration gc)
	{
		super(gc);
	}

	public MVPFrame(String title)
	{
		super(title);
	}

	public MVPFrame(String title, GraphicsConfiguration gc)
	{
		super(title, gc);
	}
}
