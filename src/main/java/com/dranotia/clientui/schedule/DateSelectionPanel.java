/*
 * Holds one Calendar as the shown day. A received event 0 sets the day and rewrites the label.
 * Each arrow button moves the day by one and sends the new date as event 0 through eventOccurred,
 * which parses it back and updates the label before forwarding it.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The day shown by the schedule page, written out in full, with buttons to the day before and
 * after. Event 0 ("year.month.day", zero-based month) received shows that day; the buttons send
 * event 0 with the new day.
 */
public class DateSelectionPanel extends MVPanel
{
    /**
     * Starts at the current time; the label stays empty until the first event 0.
     */
    Calendar _day = Calendar.getInstance();
    JLabel   _text = new JLabel("", SwingConstants.CENTER);

    public boolean eventOccurred(Object source, Object data, int id)
    {
        if (id == 0 && data instanceof String)
        {
            StringTokenizer t = new StringTokenizer((String)data, ".");
            // Expects three dot-separated integers: year, zero-based month as Calendar uses, and
            // day. A missing or non-numeric part throws. The Calendar is lenient, so day 32 of a
            // 31-day month rolls into the next month.
            _day.set(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()));
            _text.setText(DateFormat.getDateInstance(DateFormat.FULL).format(_day.getTime()));
        }
        return super.eventOccurred(source, data, id);
    }

    JButton dayButton(String text, final int step)
    {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // add carries across month and year ends, so December 31 plus one day becomes
                // January 1 of the next year.
                _day.add(Calendar.DATE, step);
                // The month is sent zero-based, matching what eventOccurred parses.
                eventOccurred(DateSelectionPanel.this, _day.get(Calendar.YEAR) + "." + _day.get(Calendar.MONTH)
                              + "." + _day.get(Calendar.DATE), 0);
            }
        });
        return button;
    }

    public DateSelectionPanel(OutputConduit conduit)
    {
        super(conduit);
        setLayout(new BorderLayout());
        setOpaque(false);
        add(dayButton("<", -1), BorderLayout.WEST);
        add(_text, BorderLayout.CENTER);
        add(dayButton(">", 1), BorderLayout.EAST);
    }
}
