/*
 * Shows a draggable panel in the root pane's popup layer beside a reference component, and hides
 * it again when a key or mouse button is pressed elsewhere in the window. show places the panel,
 * adds it to the layer and registers it as key and mouse listener on every component under the
 * reference's top-level ancestor. dispose removes the panel from the layer and undoes that
 * registration, so each show should be paired with one dispose.
 */
package com.dranotia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class FloatingPanel extends JPanel
	implements MouseListener, KeyListener
{
	JComponent _reference;
	/**
	 * Set by show and read by dispose, so dispose must only follow a show.
	 */
	Container _parent;
	JRootPane _rootPane;

	public void keyPressed(KeyEvent e)
	{
		// Dismiss the panel if the user presses a key outside the panel.

		if(e.getSource() != this)
			dispose();
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Dismiss the panel if the user presses the mouse button outside the
		// panel.

		if(e.getSource() != this)
			dispose();
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * The reference must already sit inside a JRootPane, and the panel should be sized before this
	 * call, because its current size drives where it is placed.
	 */
	public void show()
	{
		_parent = _reference.getTopLevelAncestor();
		_rootPane = _reference.getRootPane();

		Dimension rootPaneSize = _rootPane.getSize();

		Dimension referenceSize = _reference.getSize();
		Dimension panelSize = getSize();

		// Convert the upper left of reference to be relative to the rootPane.
		// referenceLocation will contain this upper left location.

		Point referenceLocation = _reference.getLocation();

		// getLocation is relative to the reference's parent, so the point goes through screen
		// coordinates to become relative to the root pane.
		SwingUtilities.convertPointToScreen(referenceLocation,
			_reference.getParent()
		);

		SwingUtilities.convertPointFromScreen(referenceLocation, _rootPane);

		// Use referenceLocation to figure out where to put panel.

		Point corner;

		// Tries right, then below, then left, then above, each with a 10-pixel gap. With a root
		// pane of 800x600, a reference at (700,100) sized 80x20 and a panel of 200x150: right
		// needs 990 > 800; below fits vertically but 700+200 > 800; left gives 490 >= 0 and 250 <=
		// 600, so the corner is (490,100).
		if ((referenceLocation.x + referenceSize.width + 10 + panelSize.width) <=
			rootPaneSize.width &&
			(referenceLocation.y + panelSize.height) <= rootPaneSize.height)
			corner = new Point(
				referenceLocation.x + referenceSize.width + 10,
				referenceLocation.y
			);
		else if ((referenceLocation.y + referenceSize.height + 10 +
				  panelSize.height) <= rootPaneSize.height &&
				 (referenceLocation.x + panelSize.width) <= rootPaneSize.width)
			corner = new Point(
				referenceLocation.x,
				referenceLocation.y + referenceSize.height + 10
			);
		else if ((referenceLocation.x - 10 - panelSize.width) >= 0 &&
            	 (referenceLocation.y + panelSize.height) <= rootPaneSize.height)
			corner = new Point(
				referenceLocation.x - panelSize.width - 10,
				referenceLocation.y
			);
		else
			corner = new Point(
				referenceLocation.x, referenceLocation.y - panelSize.height - 10
			);

		// Keep the corner inside the root pane.

		if ((corner.y + panelSize.height) > rootPaneSize.height)
			corner.y = rootPaneSize.height - panelSize.height;

		// Clamping to the bottom first and the top second means a panel taller than the root pane
		// ends up at y = 0; the same holds for x.
		if (corner.y < 0)
			corner.y = 0;

		if ((corner.x + panelSize.width) > rootPaneSize.width)
			corner.x = rootPaneSize.width - panelSize.width;

		if (corner.x < 0)
			corner.x = 0;

		// Adjust location, place in popup layer, and repaint.

		setLocation(corner);

		// Registering before the panel is added keeps the panel's own subtree out of the listener
		// traversal, so presses inside it don't dismiss it.
		register(_parent);
		_rootPane.getLayeredPane().add(this, JLayeredPane.POPUP_LAYER, 0);
		_rootPane.repaint();
	}

	protected void dispose()
	{
		// Removing before unregistering mirrors show, so the traversal again skips the panel.
		_rootPane.getLayeredPane().remove(this);
		_rootPane.repaint();

		unregister(_parent);
	}

	public FloatingPanel(JComponent reference)
	{
		_reference = reference;

		// The handler moves the panel only once the pointer has been dragged more than 5 pixels
		// from where it was pressed.
		DragHandler handler = new DragHandler(this);
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	private void register(Container container)
	{
		int i;
		Component child;

		for (i = 0; i < container.getComponentCount(); i++)
		{
			child = container.getComponent(i);
			child.addKeyListener(this);
			child.addMouseListener(this);

			if(child instanceof Container)
				register((Container)child);
		}
	}

	private void unregister(Container container)
	{
		int i;
		Component child;

		for (i = 0; i < container.getComponentCount(); i++)
		{
			child = container.getComponent(i);
			child.removeKeyListener(this);
			child.removeMouseListener(this);

			if (child instanceof Container)
				unregister((Container)child);
		}
	}
}
