package com.dranotia.util;

/** Told when an item of an OrderedList is moved up or down. */
public interface OrderedListListener
{
    /**
     * Called after the item is moved and reselected; item is the moved value.
     */
    public void itemReordered(OrderedList list, Object item);
}
