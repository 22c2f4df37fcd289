/*
 * Recomputes the preferred size by simulating how the components wrap at the container's current
 * width. FlowLayout's own preferred size lays them in a single row, so without this the container
 * would not grow taller to show wrapped rows.
 */
package com.dranotia.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Flow layout whose preferred size follows the rows it wraps into at the container's current
 * width.
 */
public class WrappedFlowLayout extends FlowLayout
{
  public Dimension preferredLayoutSize(Container target)
  {
    // Holds the tree lock, as FlowLayout does, so components are not added or removed while they
    // are measured.
    synchronized (target.getTreeLock())
    {
      int maxWidth = target.getWidth();

      // Before the first layout the width is 0, so FlowLayout's single-row size is returned.
      if (maxWidth <= 0)
        return super.preferredLayoutSize(target);

      Insets insets = target.getInsets();
      // The usable width matches how FlowLayout places rows: one hgap at each side inside the
      // insets.
      maxWidth -= insets.left + insets.right + getHgap() * 2;
      int width = 0, height = 0, rowWidth = 0, rowHeight = 0;

      for (int i = 0; i < target.getComponentCount(); i++)
      {
        if (!target.getComponent(i).isVisible())
          continue;
        Dimension d = target.getComponent(i).getPreferredSize();

        // Wraps when the next component would overflow; rowWidth > 0 lets an over-wide component
        // sit alone. With maxWidth 200, hgap 5 and widths 120 and 90: 120+5+90=215 > 200, so the
        // 90 starts row two.
        if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth)
        {
          width = Math.max(width, rowWidth);
          height += rowHeight + getVgap();
          rowWidth = 0;
          rowHeight = 0;
        }
        rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
        rowHeight = Math.max(rowHeight, d.height);
      }
      width = Math.max(width, rowWidth);
      height += rowHeight;
      return new Dimension(width + insets.left + insets.right + getHgap() * 2,
                           height + insets.top + insets.bottom + getVgap() * 2);
    }
  }

  public Dimension minimumLayoutSize(Container target)
  {
    Dimension d = preferredLayoutSize(target);
    // A zero minimum width lets the container shrink horizontally, which wraps the components into
    // more rows.
    d.width = 0;
    return d;
  }

  public WrappedFlowLayout(int align)
  {
    super(align);
  }

  public WrappedFlowLayout(int align, int hgap, int vgap)
  {
    super(align, hgap, vgap);
  }
}
