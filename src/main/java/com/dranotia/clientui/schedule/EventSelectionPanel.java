/*
 * Lets the user pick one of the services under "ScheduleWizard" in a combo box and type a
 * description for it. The constructor loads the keys into _keys, and the combo box is built on
 * that vector, so a combo index is also an index into _keys. A choice by the user goes to
 * actionPerformed, which sends the key and then the key's label. refresh goes the other way: it
 * turns a ListSchedule entry back into a key and selects it with the listener detached, so only
 * the completion event is sent.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import core.Element;
import core.StringElem;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Event step of the schedule wizard: which scheduled service (a key of the Core entry
 * "ScheduleWizard") and a description. Choosing a service sends event 0 with its key, then event 10
 * (step complete) with its label; the run data is the description.
 */
public class EventSelectionPanel extends MVPanel implements ScheduledService, ActionListener
{
    /**
     * Uses the name and size of the look-and-feel label font, made bold; it is read once, when the
     * class loads.
     */
    public static final Font BOLD_FONT = new Font(UIManager.getFont("Label.font").getName(), Font.BOLD,
                                                  UIManager.getFont("Label.font").getSize());

    /**
     * Keys in the order the Core enumeration gives them; a position here is the same row in
     * _events.
     */
    Vector     _keys = new Vector();
    JComboBox  _events;
    JTextField _description = new JTextField(30);

    public void actionPerformed(ActionEvent e)
    {
        // The index is -1 while nothing is chosen, as after the constructor, so no event is sent
        // then.
        if (_events.getSelectedIndex() != -1)
        {
            // The key event is sent before the completion event, which carries the display label
            // rather than the key.
            eventOccurred(this, _keys.get(_events.getSelectedIndex()), 0);
            eventOccurred(this, _labels.getString((String)_keys.get(_events.getSelectedIndex())), MVEventListener.EVENT_COMPLETE);
        }
    }

    public Element getRunData()
    {
        return new StringElem(_description.getText());
    }

    /**
     * eventData is an entry of serviceManager.ListSchedule: the wizard of its service is shown as
     * chosen (the wizard itself switches to it) with the entry's description.
     */
    public void refresh(Object eventData)
    {
        Element event = (Element)eventData;
        String service = event.getChild("service").stringValue();
        String key = service;
        // A missing EnhancedServices entry compares "true" with "" and counts as false. An
        // enhanced service's key is its name with its first parameter appended. Otherwise the loop
        // keeps the last wizard key whose ".service" value matches, with no break. When no key
        // matches, the key stays the service name.
        if ("true".equalsIgnoreCase(_core.containsKey("EnhancedServices." + service) ? _core.getValue("EnhancedServices." + service) : ""))
            key = service + event.getChild("parameters").getChild(0).stringValue();
        else
            for (int i = 0; i < _keys.size(); i++)
                if (_core.getValue("ScheduleWizard." + _keys.get(i) + ".service").equals(service))
                    key = (String)_keys.get(i);
        // Any failure reading a description, such as a missing child, leaves the field empty.
        try
        {
            _description.setText(event.getChild("schedule").getChild("description").stringValue());
        }
        catch (Exception e)
        {
            _description.setText("");
        }
        // The listener is detached so that setSelectedIndex does not call actionPerformed and
        // resend event 0.
        _events.removeActionListener(this);
        // indexOf gives -1 for a key not in _keys, which clears the selection.
        _events.setSelectedIndex(_keys.indexOf(key));
        _events.addActionListener(this);
        // The step counts as complete only when the key was found.
        if (_events.getSelectedIndex() != -1)
            eventOccurred(this, _labels.getString(key), MVEventListener.EVENT_COMPLETE);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        _events.setEnabled(enabled);
        _description.setEnabled(enabled);
    }

    public EventSelectionPanel(OutputConduit conduit)
    {
        super(conduit);
        for (Enumeration e = _core.getKeys("ScheduleWizard"); e.hasMoreElements(); )
            _keys.add(e.nextElement());
        // Positions in the combo box follow _keys, so the indexes used in actionPerformed line up
        // with them.
        _events = new JComboBox(_keys);
        _events.setSelectedIndex(-1);
        _events.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean selected, boolean focus)
            {
                // The list holds keys, and the renderer swaps in their label text. The value is
                // null when nothing is selected, and that shows as empty.
                return super.getListCellRendererComponent(list, value == null ? "" : _labels.getString((String)value),
                                                          index, selected, focus);
            }
        });
        _events.addActionListener(this);

        // gridx stays 0 and gridy stays relative, so each add puts a full-width row below the
        // previous one, with a 5-pixel gap under it.
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 5, 0);
        c.gridx = 0;
        c.weightx = 1;
        JLabel label = new JLabel(_labels.getString("Event"));
        label.setFont(BOLD_FONT);
        add(label, c);
        add(_events, c);
        add(new JLabel(_labels.getString("Description")), c);
        // Only the description row takes the extra height, so everything above stays packed at the
        // top.
        c.weighty = 1;
        add(_description, c);
    }
}
