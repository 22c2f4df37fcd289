package com.dranotia.markvision.tasks.customview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Layout of a custom view: each component keeps the place and size it was given (never left of
 * or above the origin; its preferred size while it has none); the container is as large as the
 * area they cover.
 */
class CustomViewLayout implements LayoutManager
{
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    /**
     * The preferred size reaches the farthest right and bottom edges, including any space left of
     * or above the components. A component at (50, 20) sized 100x40 gives 150x60. An empty
     * container gives 0x0.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension size = new Dimension(0, 0);
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            Component comp = parent.getComponent(i);
            Dimension own = size(comp);
            size.width = Math.max(size.width, comp.getX() + own.width);
            size.height = Math.max(size.height, comp.getY() + own.height);
        }
        return size;
    }

    /**
     * A component with zero width or height falls back to its preferred size.
     */
    static Dimension size(Component comp)
    {
        return comp.getWidth() > 0 && comp.getHeight() > 0 ? comp.getSize() : comp.getPreferredSize();
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent)
    {
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            Component comp = parent.getComponent(i);
            Dimension own = size(comp);
            // A negative coordinate is placed at 0.
            comp.setBounds(Math.max(0, comp.getX()), Math.max(0, comp.getY()), own.width, own.height);
        }
    }
}
