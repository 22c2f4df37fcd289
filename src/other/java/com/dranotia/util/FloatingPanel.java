/*
 * Shows a panel in the root pane's popup layer next to a reference component and closes it on
 * Escape or on any mouse press in the rest of the window. show() works out a position, attaches
 * the shared key and mouse listeners to every descendant of the top-level ancestor, then adds the
 * panel to the layered pane; dispose() undoes both steps. show() must run before dispose(), which
 * relies on the _rootPane and _parent fields that show() sets.
 */
package com.dranotia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class FloatingPanel extends JPanel {
  JComponent _reference;
  Container _parent;
  JRootPane _rootPane;

  /**
   * Attached to each component in the window so that Escape closes the panel wherever focus sits.
   */
  KeyAdapter _keyAdapter = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
	if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
	  dispose();
      }
  };

  MouseAdapter _mouseAdapter = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
	dispose();
      }
  };
  
  /**
   * show the floating panel
   */
  public void show() {
    _parent = _reference.getTopLevelAncestor();
    _rootPane = _reference.getRootPane();

    Dimension rootSize = _rootPane.getSize();
    Dimension size = _reference.getSize();
    Dimension popupSize = this.getSize();

    // The reference's location is converted from its parent's coordinates to root pane
    // coordinates, so it can be compared with rootSize.
    Point location = _reference.getLocation();
    SwingUtilities.convertPointToScreen(location, _reference.getParent());
    SwingUtilities.convertPointFromScreen(location, _rootPane);

    Point popupLoc;
    // Tries right, then below, then left, each with a 10-pixel gap and only if it fits, else
    // above. For example, with a root 800 wide, a reference at x=600 that is 100 wide and a popup
    // 150 wide, 600+100+10+150=860, so the right side is rejected.
    if ((location.x + size.width+10+popupSize.width <= rootSize.width) &&
	(location.y+popupSize.height <= rootSize.height))
      popupLoc = new Point(location.x + size.width+10, location.y);
    else if ((location.y + size.height+10+popupSize.height <= rootSize.height) &&
	     (location.x+popupSize.width <= rootSize.width))
      popupLoc = new Point(location.x, location.y + size.height+10);
    else if ((location.x-10-popupSize.width >= 0) &&
	(location.y+popupSize.height <= rootSize.height))
      popupLoc = new Point(location.x - popupSize.width-10, location.y);
    else
      popupLoc = new Point(location.x, location.y - popupSize.height-10);

    if (popupLoc.y + popupSize.height > rootSize.height)
      popupLoc.y = rootSize.height - popupSize.height;

    // Top and left are clamped after bottom and right, so a popup larger than the root pane is
    // pinned at 0.
    if (popupLoc.y < 0)
      popupLoc.y = 0;

    if (popupLoc.x + popupSize.width > rootSize.width)
      popupLoc.x = rootSize.width - popupSize.width;

    if (popupLoc.x < 0)
      popupLoc.x = 0;

    this.setLocation(popupLoc);

    // This runs before the panel is added, so the panel's own components get no listeners and
    // presses inside it do not close it.
    register(_parent);

    _rootPane.getLayeredPane().add(this, JLayeredPane.POPUP_LAYER, 0);
    _rootPane.repaint();
  }

  /**
   * hide the floating panel
   */
  protected void dispose() {
    _rootPane.getLayeredPane().remove(this);
    _rootPane.repaint();

    unregister(_parent);
  }

  private void register(Container parent) {
    for (int i=0; i < parent.getComponentCount(); i++) {
      Component child = parent.getComponent(i);

      child.addKeyListener(_keyAdapter);
      child.addMouseListener(_mouseAdapter);

      if (child instanceof Container)
	register((Container)child);
    }
  }

  private void unregister(Container parent) {
    for (int i=0; i < parent.getComponentCount(); i++) {
      Component child = parent.getComponent(i);

      child.removeKeyListener(_keyAdapter);
      child.removeMouseListener(_mouseAdapter);

      if (child instanceof Container)
	unregister((Container)child);
    }
  }
  
  public FloatingPanel(JComponent reference) {
    super();
    
    _reference = reference;
    
    // Handles Escape while focus is inside the panel, since _keyAdapter is not attached there.
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
    getActionMap().put("esc", new AbstractAction("esc") {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
  }
}
