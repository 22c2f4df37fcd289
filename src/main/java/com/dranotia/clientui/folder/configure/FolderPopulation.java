package com.dranotia.clientui.folder.configure;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import core.Element;
import core.ListElem;

/**
 * A tab of ConfigureFolder that decides which devices a folder holds (by filter, by manual
 * selection). The folder's filter list is shared: each tab reads its part of it.
 */
public abstract class FolderPopulation extends MVPanel
{
    /**
     * Reads this tab's part of the folder's filter, starting at index start; returns the index
     * where its part ends.
     */
    public abstract int setFilter(ListElem filter, int start);

    /**
     * This tab's filter; its first child is "false" while the tab does not populate the folder.
     */
    public abstract Element getFilter();

    /**
     * Whether getFilter can be used as it stands. PopulateByManualSelection always answers true;
     * PopulateByFilter answers from the last completeness event of its filter panel.
     */
    public abstract boolean isComplete();

    /**
     * Called when the user selects this tab.
     */
    public abstract void activate();

    protected FolderPopulation(OutputConduit conduit)
    {
        super(conduit);
    }
}
