package com.dranotia.util;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPopupMenu;

/**
 * The class <code>PopupMenuManager</code> manages the creation of context sensitive popup menus
 * based on a provider that knows how to construct specific menus based on a context.
 */

public class PopupMenuManager
{
    /**
     * Keys are context prefixes and values are PopupMenuProvider objects. The class is static and
     * shared by all callers.
     */
    static Hashtable _providers = new Hashtable(5);

    /**
     * Set the provider for a given context; a null provider removes it.
     *
     * @param context - the context prefix the provider handles.
     * @param provider - the provider, or null.
     */
    public static void setProvider(String context,
                                   PopupMenuProvider provider)
    {
        if (provider != null)
        {
            // Setting a prefix again replaces its previous provider.
            _providers.put(context, provider);
        }
        else
        {
            _providers.remove(context);
        }
    }

    /**
     * Get the popup menu for a given context from the first provider
     * whose context prefix matches; an empty menu if none does.
     *
     * @param context - the context of the menu.
     * @return JPopupMenu - the popup menu.
    */
    public static JPopupMenu getPopupMenu(String context)
    {
        String key;
        // Hashtable key order is unspecified, so when two prefixes both match (e.g. "a" and "ab"
        // for "abc"), which provider answers is not determined.
        Enumeration enumeration = _providers.keys();
        while (enumeration.hasMoreElements())
        {
            key = (String)enumeration.nextElement();
            // A null context throws here if any provider is registered. An empty-string key
            // matches every context.
            if (context.startsWith(key))
            {
                // The provider fills a new menu, with the full context rather than the matched
                // prefix.
                JPopupMenu popupMenu = new JPopupMenu();
                ((PopupMenuProvider)_providers.get(key)).getPopupMenu(context, popupMenu);
                return popupMenu;
            }
        }
        // A new empty menu is returned when nothing matches, so callers never need to handle a
        // missing provider.
        return new JPopupMenu();
    }
}
