/*
 * Checks SingleDaySchedulePanel's static runsOn rule for each frequency and the order in which a
 * panel lists one day's events. schedule builds the map that the schedule tests in this package
 * share: a fixed start date, 9:00 AM, a frequency and a list of day numbers. runs evaluates runsOn
 * at 15:30 on several days of one month and gives one y or n per day. The listing test serves its
 * events from a proxy conduit and moves the panel's shared time format to another zone, then
 * restores it.
 */
package com.dranotia.clientui.schedule;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.OutputConduit;

import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SingleDaySchedulePanelTest
{
    static MapElem schedule(String frequency, int... days)
    {
        ListElem list = new ListElem();
        for (int day : days)
            list.add(new IntegerElem(day));
        MapElem schedule = new MapElem();
        schedule.addChild("date", new StringElem("3/1/26"));
        schedule.addChild("time", new StringElem("9:00 AM"));
        schedule.addChild("frequency", new StringElem(frequency));
        schedule.addChild("days", list);
        return schedule;
    }

    /**
     * month is 1-based, hence the month - 1 for Calendar; the expected results show runsOn matches
     * by day, since 15:30 differs from the 9:00 AM start.
     */
    static String runs(MapElem schedule, int month, int... dates) throws Exception
    {
        String result = "";
        for (int date : dates)
        {
            Calendar day = Calendar.getInstance();
            day.set(2026, month - 1, date, 15, 30);
            result += SingleDaySchedulePanel.runsOn(schedule, day) ? "y" : "n";
        }
        return result;
    }

    /** The days a schedule (starting Sunday 1 March 2026) runs on, per frequency. */
    @Test
    public void frequenciesPickTheirDays() throws Exception
    {
        assertEquals("yn", runs(schedule("Once"), 3, 1, 2));
        // Day 28 of month 2 comes before the start, so n; days 4 and 7 of month 3 are three and
        // six days on, so y; day 8 is off the cycle, so n.
        assertEquals("nyyn", runs(schedule("Daily.3"), 2, 28) + runs(schedule("Daily.3"), 3, 4, 7, 8));
        // Weekly.2 on day 2: days 2 and 16 are Mondays in running weeks, day 9 falls in the
        // skipped week and day 3 is the wrong weekday.
        assertEquals("ynny", runs(schedule("Weekly.2", 2), 3, 2, 3, 9, 16));
        // Monthly.5.1 on day 6 runs on the last Friday: day 27 of month 3 matches, while day 20 is
        // an earlier Friday and day 31 is a Tuesday.
        assertEquals("ynn", runs(schedule("Monthly.5.1", 6), 3, 27, 20, 31));
        assertEquals("yn", runs(schedule("Monthly.5.1", 6), 4, 24, 3));
        // Monthly.1.2 runs on the first Friday every second month, so day 3 of month 4, one month
        // on, is skipped and day 1 of month 5 runs.
        assertEquals("ny", runs(schedule("Monthly.1.2", 6), 4, 3) + runs(schedule("Monthly.1.2", 6), 5, 1));
    }

    /** The day's events are listed by start time, also where the clock is ahead of UTC (Tokyo). */
    @Test
    public void eventsAreListedByStartTime() throws Exception
    {
        // Three one-time events with ids 0, 1 and 2 at 10:00 AM, 2:00 AM and 12:00 PM.
        ListElem events = new ListElem();
        String[] times = { "10:00 AM", "2:00 AM", "12:00 PM" };
        for (int i = 0; i < times.length; i++)
        {
            MapElem schedule = schedule("Once");
            schedule.addChild("time", new StringElem(times[i]));
            events.add(new MapElem().add("scheduleId", i).add("service", "StatusPing").add("schedule", schedule));
        }
        // Every call on this conduit returns the same event list.
        OutputConduit conduit = (OutputConduit)Proxy.newProxyInstance(OutputConduit.class.getClassLoader(),
            new Class[] { OutputConduit.class }, (proxy, method, args) -> events);
        HashMap params = new HashMap();
        params.put("Date", "2026.2.1");
        // The time format is static and shared, so its zone is saved and restored in finally to
        // keep other tests unaffected.
        TimeZone zone = SingleDaySchedulePanel._timeFormat.getTimeZone();
        SingleDaySchedulePanel._timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        try
        {
            SingleDaySchedulePanel day = new SingleDaySchedulePanel(conduit, params);
            day.initialize();
            // Lets any work that initialize queued on the Swing thread finish before _ids is read.
            SwingUtilities.invokeAndWait(() -> { });
            // The ids 1, 0, 2 follow clock order (2:00 AM, 10:00 AM, 12:00 PM) rather than text
            // order, which would put "2:00 AM" last.
            assertEquals("[1, 0, 2]", day._ids.toString());
        }
        finally
        {
            SingleDaySchedulePanel._timeFormat.setTimeZone(zone);
        }
    }
}
