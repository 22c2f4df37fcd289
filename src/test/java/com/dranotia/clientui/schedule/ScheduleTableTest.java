/*
 * Builds one schedule entry in memory and passes it to ScheduleTable's inner RowRenderer, then
 * checks the recurrence text and next-run text the renderer derives from it. The entry's schedule
 * comes from SingleDaySchedulePanelTest.schedule. The table gets an OutputConduit proxy whose
 * every method returns null, so no server is involved.
 */
package com.dranotia.clientui.schedule;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.OutputConduit;

import core.MapElem;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class ScheduleTableTest
{
    /**
     * Returns the row's recurrence and next-run texts joined by " | ", so each assertion checks
     * both fields at once.
     */
    static String row(String frequency, String nextRun, int... days)
    {
        MapElem schedule = SingleDaySchedulePanelTest.schedule(frequency, days);
        schedule.add("nextRun", nextRun).add("status", "scheduled");
        MapElem entry = new MapElem().add("scheduleId", 4).add("service", "StatusPing")
            .add("parameters", new MapElem()).add("schedule", schedule);
        OutputConduit none = (OutputConduit)Proxy.newProxyInstance(OutputConduit.class.getClassLoader(),
            new Class[] { OutputConduit.class }, (proxy, method, args) -> null);
        // RowRenderer is an inner class, so it needs an enclosing ScheduleTable instance to be
        // built.
        ScheduleTable.RowRenderer row = new ScheduleTable(none).new RowRenderer(entry);
        return row._recurrence + " | " + row._nextRun;
    }

    /** The list shows each entry's recurrence from its frequency and days, and its next run at the schedule's time. */
    @Test
    public void recurrenceAndNextRunAreShown()
    {
        assertEquals("Once on 3/1/26 at 9:00 AM | 3/1/26 9:00 AM", row("Once", "3/1/26 9:00 AM"));
        // The next run is shown as given, so a "Never" value passes through unchanged.
        assertEquals("Every 3 days at 9:00 AM | Never", row("Daily.3", "Never"));
        assertEquals("Every 2 weeks on Mon, Fri at 9:00 AM | 3/2/26 9:00 AM", row("Weekly.2", "3/2/26 9:00 AM", 2, 6));
        // In these cases Monthly.5.2 with day 3 reads as the last Tuesday every 2 months: 5 gives
        // "Last", 2 gives the interval, and day 3 is Tue, as day 2 is Mon in the weekly case.
        assertEquals("The Last Tue of every 2 months at 9:00 AM | 3/31/26 9:00 AM", row("Monthly.5.2", "3/31/26 9:00 AM", 3));
    }
}
