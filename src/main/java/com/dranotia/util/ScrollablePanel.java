/*
 * A JPanel placed in a scroll pane chooses per axis whether it stretches to the viewport or keeps
 * its preferred size and scrolls.
 */
package com.dranotia.util;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Panel for a scroll pane that can follow the viewport's width and/or height.
 */
public class ScrollablePanel extends JPanel implements Scrollable
{
  boolean _tracksWidth;
  boolean _tracksHeight;

  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
  {
    // A fixed 10-pixel step on either axis for arrow clicks and wheel units.
    return 10;
  }

  public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
  {
    // A block scroll moves one full visible page: with a 300-pixel-high viewport, page down moves
    // 300 pixels.
    return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
  }

  /**
   * When true, the viewport sizes the panel to its own width, so no horizontal scrolling occurs.
   */
  public boolean getScrollableTracksViewportWidth()
  {
    return _tracksWidth;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    return _tracksHeight;
  }

  public ScrollablePanel(boolean tracksWidth, boolean tracksHeight)
  {
    _tracksWidth = tracksWidth;
    _tracksHeight = tracksHeight;
  }
}
