package com.dranotia.util;

import javax.swing.JPopupMenu;

/**
 * The interface <code>PopupMenuProvider</code> can be implemented for a given
 * context sensitive popup menu type and instances of the types should be registered with the
 * PopupMenuManager.
 */

public interface PopupMenuProvider
{
    /**
     * Fill the popup menu for a given context.
     *
     * @param context - the context of the menu.
     * @param popupMenu - the popup menu to add the items to.
    */
    public void getPopupMenu(String context, JPopupMenu popupMenu);
}
