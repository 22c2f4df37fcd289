package com.dranotia.clientui.device.settings;

import com.dranotia.util.SortedTableModel;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * Puts a row's created components into the columns of their parameters and refreshes the table.
 */
class MultipleDeviceSettingsTable$5 implements Runnable
{
    private final MultipleDeviceSettingsTable$4 parent;

    private final HashMap components;

    public void run()
    {
        MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer = parent.renderer;
        MultipleDeviceSettingsTable table = renderer.table;
        for (Iterator i = components.keySet().iterator(); i.hasNext();)
        {
            String param = (String) i.next();
            renderer._components[table._params.indexOf(param)] = (JComponent) components.get(param);
        }
        ((SortedTableModel) table._table.getModel()).update(renderer);
        table.stateChanged(null);
    }

    MultipleDeviceSettingsTable$5(MultipleDeviceSettingsTable$4 owner, HashMap comps)
    {
        parent = owner;
        components = comps;
    }
}
