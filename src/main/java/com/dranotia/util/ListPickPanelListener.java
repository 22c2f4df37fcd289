package com.dranotia.util;

/** Told when items move between the two lists of a ListPickPanel. */
public interface ListPickPanelListener
{
    /**
     * Called with the panel that raised the event and the item that moved.
     */
    public void itemAdded(ListPickPanel panel, Object item);

    public void itemRemoved(ListPickPanel panel, Object item);
}
