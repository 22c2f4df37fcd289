package com.dranotia.clientui.device.settings;

import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Creates the component of a row's newly sorted column and hands it to the Swing thread.
 */
class MultipleDeviceSettingsTable$6 implements Runnable
{
    final MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer;

    private final int sortedColumn;

    public void run()
    {
        MultipleDeviceSettingsTable table = renderer.table;
        LinkedList param = new LinkedList();
        param.add(table._params.get(sortedColumn));
        HashMap components = table.createComponents(renderer._device, param, renderer);
        if (components.size() > 0 && !table._shutDown)
            SwingUtilities.invokeLater(new MultipleDeviceSettingsTable$7(this, sortedColumn, (JComponent) components.get(param.getFirst())));
        table.decrementCalls();
    }

    MultipleDeviceSettingsTable$6(MultipleDeviceSettingsTable.MultipleTableRowRenderer rowRenderer, int column)
    {
        renderer = rowRenderer;
        sortedColumn = column;
    }
}
