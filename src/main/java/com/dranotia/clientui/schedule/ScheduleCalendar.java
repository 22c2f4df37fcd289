/*
 * Shows one month as a grid of day buttons and keeps the selected date in two fields: _shown for
 * the year and month, and _selectedDay for the day. Every change of date, whether it comes from
 * outside, from a day click or from a month button, goes through eventOccurred with event 0. There
 * the text is parsed, the state is set and the grid is rebuilt before the event is passed to
 * super. showMonth redraws everything from scratch each time: the weekday header, the blank cells,
 * then one toggle button per day.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Month calendar of the schedule page. A date is the text "year.month.day" with a zero-based
 * month. Event 0 (received or sent) selects a date and shows its month; a click on a day sends
 * event 0, a double click event 1 (add a schedule on that day).
 */
public class ScheduleCalendar extends MVPanel
{
    public static final Font BOLD_FONT = new Font(UIManager.getFont("Label.font").getName(), Font.BOLD,
                                                  UIManager.getFont("Label.font").getSize());

    /**
     * Only the year and month are used for drawing; eventOccurred sets the day of month to 1.
     */
    Calendar _shown = Calendar.getInstance();
    /**
     * May be outside the shown month, in which case no button is pressed.
     */
    int      _selectedDay;
    JLabel   _month = new JLabel("", SwingConstants.CENTER);
    JPanel   _days = new JPanel(new GridLayout(0, 7));

    public boolean eventOccurred(Object source, Object data, int id)
    {
        if (id == 0 && data instanceof String)
        {
            StringTokenizer t = new StringTokenizer((String)data, ".");
            // The day of month is set to 1 so that later month steps cannot roll over. With month
            // 1 and day 31, _shown goes to the first of month 1, and 31 is kept only in
            // _selectedDay.
            _shown.set(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()), 1);
            _selectedDay = Integer.parseInt(t.nextToken());
            showMonth();
        }
        // Every event is passed on to super, including those handled here.
        return super.eventOccurred(source, data, id);
    }

    public void refresh()
    {
        showMonth();
    }

    String date(int day)
    {
        // The month stays zero-based, as Calendar returns it, so the text can be parsed back by
        // eventOccurred.
        return _shown.get(Calendar.YEAR) + "." + _shown.get(Calendar.MONTH) + "." + day;
    }

    void showMonth()
    {
        // getMonths is indexed by the zero-based month directly.
        _month.setText(new DateFormatSymbols().getMonths()[_shown.get(Calendar.MONTH)] + " " + _shown.get(Calendar.YEAR));
        _days.removeAll();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++)
            _days.add(new JLabel(names[(_shown.getFirstDayOfWeek() - 1 + i) % 7 + 1], SwingConstants.CENTER));
        Calendar first = (Calendar)_shown.clone();
        first.set(Calendar.DATE, 1);
        // One blank per weekday between the first day of the week and day 1. When Sunday (1)
        // starts the week and day 1 is a Wednesday (4), that is (4-1+7)%7 = 3 blanks.
        for (int i = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7; i > 0; i--)
            _days.add(new JLabel());
        for (int day = 1; day <= _shown.getActualMaximum(Calendar.DATE); day++)
        {
            final int thisDay = day;
            // A single click sends event 0, which comes back through eventOccurred and rebuilds
            // the grid, so afterwards only the clicked day is pressed.
            JToggleButton button = new JToggleButton(String.valueOf(day), day == _selectedDay);
            button.setBackground(Color.white);
            button.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e)
                {
                    _selectedDay = thisDay;
                    ScheduleCalendar.this.eventOccurred(ScheduleCalendar.this, date(thisDay), e.getClickCount() > 1 ? 1 : 0);
                }
            });
            _days.add(button);
        }
        // revalidate is needed after removeAll and add so the grid lays out its new buttons.
        revalidate();
        repaint();
    }

    JButton monthButton(String text, final int step)
    {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                _shown.add(Calendar.MONTH, step);
                // The selected day is clamped into the new month. For example, day 31 moved into a
                // 30-day month becomes 30, and 0 is raised to 1.
                _selectedDay = Math.min(Math.max(_selectedDay, 1), _shown.getActualMaximum(Calendar.DATE));
                // Going through eventOccurred both redraws the month and sends the new date on.
                eventOccurred(ScheduleCalendar.this, date(_selectedDay), 0);
            }
        });
        return button;
    }

    public ScheduleCalendar(OutputConduit conduit)
    {
        super(conduit);
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        _month.setFont(BOLD_FONT);
        top.add(monthButton("<", -1), BorderLayout.WEST);
        top.add(_month, BorderLayout.CENTER);
        top.add(monthButton(">", 1), BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        _days.setOpaque(false);
        add(_days, BorderLayout.CENTER);
        // Starts on today's day; _shown keeps today's date until the first event 0 arrives.
        _selectedDay = _shown.get(Calendar.DATE);
        showMonth();
    }
}
