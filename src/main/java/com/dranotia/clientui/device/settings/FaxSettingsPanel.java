package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The fax settings of the "Target" device: one row per parameter of the Core section
 * "FaxSettings.params", read with getSetting and written with setSetting (see SettingsPanel). Its
 * first child is the button row, under the settings.
 */
public class FaxSettingsPanel extends SettingsRowPanel
{
    /** Edits not applied yet: set by event 2, cleared by event 3. */
    protected boolean _dirty;

    /**
     * Types 2 and 3 are the events GradedDarknessPanel sends after an edit and after synchronize;
     * every event is still passed on.
     */
    public boolean eventOccurred(Object src, Object msg, int type)
    {
        if (type == 2)
            _dirty = true;
        else if (type == 3)
            _dirty = false;
        return super.eventOccurred(src, msg, type);
    }

    /** Reads the settings again, dropping the edits. */
    public void refresh()
    {
        // Child 0 is the button row and stays; removing index 1 repeatedly works because the later
        // children shift down.
        while (getComponentCount() > 1)
            remove(1);
        // Cleared first so initialize builds the rows from nothing instead of adding to the old
        // ones.
        _controls.clear();
        _dirty = false;
        initialize();
    }

    /** A device without any of the settings gets a line saying so. */
    protected void onInitialize() throws OutputConduitException
    {
        super.onInitialize();
        if (_controls.isEmpty())
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    add(new JLabel(VisualProxy._labels.getString("NoSettingsForDevice")));
                    revalidate();
                }
            });
    }

    public FaxSettingsPanel(OutputConduit conduit, Hashtable params)
    {
        super(conduit, (String)params.get("Target"), "FaxSettings", VisualProxy._core);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // A large row number keeps the buttons below any row with a smaller gridy.
        c.gridy = 1000;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.EAST;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        add(buttons, c);
    }
}
