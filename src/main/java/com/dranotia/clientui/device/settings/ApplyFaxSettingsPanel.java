/*
 * Adds Apply and Undo buttons to a fax settings panel and keeps them enabled only while edits are
 * waiting to be applied. Event type 2 from the superclass turns both buttons on, and type 3 or a
 * refresh turns them off. Apply calls synchronize and Undo calls refresh, which reloads the values
 * and disables the buttons again.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ApplyFaxSettingsPanel extends FaxSettingsPanel
{
    JButton _applyButton;
    JButton _undoButton;

    public boolean eventOccurred(Object src, Object msg, int type)
    {
        // The buttons change only for events the superclass accepts; types other than 2 and 3
        // leave them as they are.
        if (super.eventOccurred(src, msg, type))
        {
            if (type == 2)
            {
                _applyButton.setEnabled(true);
                _undoButton.setEnabled(true);
            }
            else if (type == 3)
            {
                _applyButton.setEnabled(false);
                _undoButton.setEnabled(false);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Tracking both viewport dimensions makes the panel stretch to fill an enclosing scroll pane
     * instead of scrolling inside it.
     */
    public boolean getScrollableTracksViewportHeight()
    {
        return true;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }

    public void refresh()
    {
        super.refresh();

        _applyButton.setEnabled(false);
        _undoButton.setEnabled(false);
    }

    public void setEnabled(boolean value)
    {
        super.setEnabled(value);

        // Both conditions must hold, so re-enabling a panel with no pending edits still leaves the
        // buttons off.
        _applyButton.setEnabled(value && _dirty);
        _undoButton.setEnabled(value && _dirty);
    }

    public ApplyFaxSettingsPanel(OutputConduit parent, Hashtable params)
    {
        super(parent, params);

        setBorder(BorderFactory.createEmptyBorder(5, 0, 8, 0));

        _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
        _applyButton.setEnabled(false);
        _applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                synchronize();
            }
        });

        _undoButton = new JButton(VisualProxy._labels.getString("Undo"));
        _undoButton.setEnabled(false);
        _undoButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                refresh();
            }
        });

        // This expects the superclass's first child to be a JPanel of buttons. Inserting at 0 and
        // then 1 puts Undo before Apply, ahead of any buttons already there.
        JPanel buttons = (JPanel)getComponent(0);
        buttons.add(_undoButton, 0);
        buttons.add(_applyButton, 1);
    }
}
