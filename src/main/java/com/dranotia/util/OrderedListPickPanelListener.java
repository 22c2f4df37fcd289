package com.dranotia.util;

/** Told also when an item of the right list of an OrderedListPickPanel is moved up or down. */
public interface OrderedListPickPanelListener extends ListPickPanelListener
{
    /**
     * Receives the panel itself, not its inner list, and the moved item.
     */
    public void itemReordered(OrderedListPickPanel panel, Object item);
}
