package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;

import core.StringElem;

import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

/**
 * Refreshes the bidi status of a row's device and creates the setting
 * components for the row.
 */
class MultipleDeviceSettingsTable$4
    implements Runnable
{

    final MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer;

    public void run()
    {
        try
        {
            renderer.event(
                renderer._device,
                "bidiStatus",
                ((MVPanel) table)._conduit.getData(new StringBuffer().
                                     append(renderer._device).
                                     append(".bidiStatus").
                                     toString())
                );
        }
        catch (GetDataException gde)
        {
            renderer.event(
                renderer._device,
                "bidiStatus",
                new StringElem("bidiInactive"));
        }

        final HashMap components = table.createComponents(renderer._device, params, renderer);

        if (components.size() > 0 && !table._shutDown)
        {
            // Enforce that the work is done in the Swing Thread.
            SwingUtilities.invokeLater(new MultipleDeviceSettingsTable$5(this, components));
        }
        table.decrementCalls();
    }

    private final LinkedList params;

    private final MultipleDeviceSettingsTable table;

    MultipleDeviceSettingsTable$4(MultipleDeviceSettingsTable.MultipleTableRowRenderer rowRenderer, LinkedList paramList)
    {
        renderer = rowRenderer;
        params = paramList;
        table = renderer.table;
    }
}
