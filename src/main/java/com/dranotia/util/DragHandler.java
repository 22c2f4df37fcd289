package com.dranotia.util;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Moves the owning panel by mouse drag, ignoring jitter of up to 5 pixels before the drag starts.
 */
class DragHandler extends MouseInputAdapter
{
	Point _anchor;
	boolean _dragging;
	private final FloatingPanel owner;

	public void mousePressed(MouseEvent e)
	{
		_anchor = e.getPoint();
		_dragging = false;
	}

	public void mouseDragged(MouseEvent e)
	{
		// Only start moving the panel once the mouse has moved more than 5
		// pixels away from where it was pressed.

		if (_dragging	||
			((e.getX() - _anchor.x) > 5)	||
			((_anchor.x - e.getX()) > 5)	||
			((e.getY() - _anchor.y) > 5)	||
			((_anchor.y - e.getY()) > 5))
		{
			_dragging = true;
			Point location = owner.getLocation();
			// Event points are relative to the panel, so the offset from the anchor is added to
			// the panel's current location.
			owner.setLocation(
				location.x + e.getX() - _anchor.x,
				location.y + e.getY() - _anchor.y
			);
		}
	}

	DragHandler(FloatingPanel panel)
	{
		super();
		this.owner = panel;
		init(panel);
	}
	private final void init(FloatingPanel panel)
	{
	}
}
