/*
 * The constructor reads the day and the preselected ids from params. initialize asks
 * serviceManager for all scheduled events and keeps those that runsOn accepts for _day. It orders
 * them through a TreeMap, then on the Swing thread replaces _ids and the list rows together, so
 * row i always shows schedule _ids[i]. _selected carries the selection across reloads and incoming
 * events. Every change to the selection made by code happens with the selection listener detached,
 * so event 0 goes out only for changes the user makes.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;

import core.Element;
import core.ElementIterator;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The scheduled events that run on one day ("Date", "year.month.day" with a zero-based month), in
 * the order of their start times. Selecting events sends event 0 with their schedule ids joined
 * by ';'; a double click sends event 1 (edit). Event 0 received selects the events named.
 */
public class SingleDaySchedulePanel extends MVPanel implements ListSelectionListener
{
    /**
     * The date and time text of a schedule is parsed in US short form.
     */
    static DateFormat _dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
    static DateFormat _timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);

    /**
     * Only the date fields are set; runsOn clears the time of day itself.
     */
    Calendar _day = Calendar.getInstance();
    String   _selected;
    Vector   _ids = new Vector();
    JList    _list = new JList();

    /**
     * Whether a schedule ({date, frequency, days} as TimeSelectionPanel writes it) runs on day:
     * never before its date; "Once" on its date; "Daily.N" every N days; "Weekly.N" on its days
     * (1 = Sunday) every N weeks; "Monthly.K.N" on the K-th (5 = last) of its days of the month,
     * every N months.
     */
    static boolean runsOn(Element schedule, Calendar day) throws ParseException
    {
        // Parsing gives midnight of the start date in the default time zone.
        Calendar start = Calendar.getInstance();
        start.setTime(_dateFormat.parse(schedule.getChild("date").stringValue()));
        Calendar date = (Calendar)day.clone();
        // The time of day is cleared so that the day compares as midnight against start, and so
        // that "Once" can use equals.
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        if (date.before(start))
            return false;
        String[] frequency = schedule.getChild("frequency").stringValue().split("\\.");
        if (frequency[0].equals("Once"))
            return date.equals(start);
        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes; 6 days and 23
        // hours counts as 7.
        long days = Math.round((date.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        // The last field is always the interval, e.g. 2 in "Daily.2" and N in "Monthly.K.N".
        int every = Integer.parseInt(frequency[frequency.length - 1]);
        if (frequency[0].equals("Daily"))
            return days % every == 0;
        boolean onDay = false;
        for (ElementIterator i = schedule.getChild("days").iterator(); i.hasNext(); )
            onDay |= i.next().intValue() == date.get(Calendar.DAY_OF_WEEK);
        if (!onDay)
            return false;
        if (frequency[0].equals("Weekly"))
            return ((days + start.get(Calendar.DAY_OF_WEEK) - 1) / 7) % every == 0;
        // Calendar months between the two dates, ignoring the day. From month 10 to month 1 of the
        // next year this is 12+1-10 = 3.
        int months = (date.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        int week = Integer.parseInt(frequency[1]);
        // With week 5, the day is in the last week when a week later would fall past the month's
        // end; day 25 of a 31-day month gives 32 > 31. Otherwise days 1-7 are week 1, days 8-14
        // week 2, and so on.
        boolean inWeek = week == 5 ? date.get(Calendar.DATE) + 7 > date.getActualMaximum(Calendar.DATE)
                                   : (date.get(Calendar.DATE) - 1) / 7 + 1 == week;
        return months % every == 0 && inWeek;
    }

    public void initialize()
    {
        TreeMap events = new TreeMap();
        try
        {
            // If the call fails, the error event is sent and the list is reloaded empty.
            for (ElementIterator i = _conduit.callMethod("serviceManager", "ListSchedule").iterator(); i.hasNext(); )
            {
                Element event = i.next();
                Element schedule = event.getChild("schedule");
                try
                {
                    if (runsOn(schedule, _day))
                    {
                        String time = schedule.getChild("time").stringValue();
                        String description = schedule.hasChild("description") ? schedule.getChild("description").stringValue() : "";
                        // The key sorts as text in start-time order: the time's milliseconds
                        // (negative east of UTC) moved up a day and padded to one width.
                        events.put(String.format("%09d", 86400000L + _timeFormat.parse(time).getTime()) + "." + event.getChild("scheduleId").stringValue(),
                                   new String[] { event.getChild("scheduleId").stringValue(),
                                                  time + "  " + _labels.getString(event.getChild("service").stringValue())
                                                  + (description.length() > 0 ? ": " + description : "") });
                    }
                }
                catch (ParseException e)
                {
                    // an event without a readable date or time is not shown
                }
            }
        }
        catch (OutputConduitException e)
        {
            eventOccurred(this, _labels.getString("Error"), MVEventListener.EVENT_ERRORMESSAGE);
        }
        // TreeMap values come out in key order: by start time, then by schedule id.
        final Vector ids = new Vector();
        final Vector texts = new Vector();
        for (java.util.Iterator i = events.values().iterator(); i.hasNext(); )
        {
            String[] event = (String[])i.next();
            ids.add(event[0]);
            texts.add(event[1]);
        }
        // The list is changed on the Swing event thread, and _ids is swapped in at the same moment
        // as the rows, so the two stay in step.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // Detached so that setListData and select do not send event 0.
                _list.removeListSelectionListener(SingleDaySchedulePanel.this);
                _ids = ids;
                _list.setListData(texts);
                // Ids that are no longer listed are dropped from the visible selection without
                // notice.
                select(_selected);
                _list.addListSelectionListener(SingleDaySchedulePanel.this);
            }
        });
    }

    public void refresh()
    {
        initialize();
    }

    void select(String events)
    {
        // A null or empty string selects nothing, and ids that are not listed are ignored.
        _list.clearSelection();
        for (StringTokenizer t = new StringTokenizer(events == null ? "" : events, ";"); t.hasMoreTokens(); )
        {
            int index = _ids.indexOf(t.nextToken());
            if (index != -1)
                _list.addSelectionInterval(index, index);
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Only the settled selection is reported, not each step of a drag.
        if (e.getValueIsAdjusting())
            return;
        String events = "";
        int[] rows = _list.getSelectedIndices();
        for (int i = 0; i < rows.length; i++)
            events += (i > 0 ? ";" : "") + _ids.get(rows[i]);
        // Kept so that the next reload restores the same rows.
        _selected = events;
        eventOccurred(this, events, 0);
    }

    public boolean eventOccurred(Object source, Object data, int id)
    {
        // The panel's own event 0 from valueChanged is skipped, so it is not applied a second
        // time.
        if (source != this && id == 0 && data instanceof String)
        {
            _selected = (String)data;
            // Applied on the Swing thread with the listener detached, so the change is not echoed
            // back as a new event 0.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    _list.removeListSelectionListener(SingleDaySchedulePanel.this);
                    select(_selected);
                    _list.addListSelectionListener(SingleDaySchedulePanel.this);
                }
            });
        }
        return super.eventOccurred(source, data, id);
    }

    public SingleDaySchedulePanel(OutputConduit conduit, HashMap params)
    {
        super(conduit);
        StringTokenizer t = new StringTokenizer((String)params.get("Date"), ".");
        // The month is taken zero-based, as Calendar.set expects.
        _day.set(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()));
        // May be null when no events are given; select treats that as an empty selection.
        _selected = (String)params.get("Events");
        setLayout(new BorderLayout());
        add(_list, BorderLayout.CENTER);
        _list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                // Edit is sent only when exactly one row is selected; it carries that row's
                // schedule id.
                if (e.getClickCount() > 1 && _list.getSelectedIndices().length == 1)
                    eventOccurred(SingleDaySchedulePanel.this, _ids.get(_list.getSelectedIndex()), 1);
            }
        });
    }
}
