package com.dranotia.util;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * A scroll pane placed inside another scrolling page. With passWheel set, a wheel turn that this
 * pane cannot use any more (its view at the top or bottom) scrolls the enclosing scroll pane.
 */
public class InnerScrollPane extends JScrollPane
{
	boolean _passWheel;

	/** An outermost pane: wheel turns stay here. */
	public InnerScrollPane(JComponent view)
	{
		this(view, false);
	}

	public InnerScrollPane(JComponent view, boolean passWheel)
	{
		this(view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED, passWheel);
	}

	public InnerScrollPane(JComponent view, int vsbPolicy, int hsbPolicy, boolean passWheel)
	{
		super(view, vsbPolicy, hsbPolicy);
		_passWheel = passWheel;
		// 16 pixels per step instead of the small default.
		getVerticalScrollBar().setUnitIncrement(16);
	}

	protected void processMouseWheelEvent(MouseWheelEvent e)
	{
		JScrollBar bar = getVerticalScrollBar();
		// Counts as at the end when the bar is hidden, or when the turn points past the top or
		// bottom. A zero rotation on a visible bar never counts.
		boolean atEnd = !bar.isVisible()
			|| (e.getWheelRotation() < 0 && bar.getValue() == bar.getMinimum())
			|| (e.getWheelRotation() > 0 && bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum());
		// This is the nearest enclosing JScrollPane. With none, the turn is always handled here,
		// even with passWheel set.
		Component outer = SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		if (_passWheel && atEnd && outer != null)
			outer.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, outer));
		else
			super.processMouseWheelEvent(e);
	}
}
