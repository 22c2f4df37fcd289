/*
 * Loads saved schedules into a TimeSelectionPanel with refresh and reads them back with
 * getRunData. runData formats the result as date, time, frequency and the day numbers. A second
 * test checks which frequency choices isComplete accepts. The panel is built with a null argument,
 * so no conduit is used.
 */
package com.dranotia.clientui.schedule;

import static org.junit.Assert.*;

import core.Element;
import core.MapElem;

import org.junit.Test;

public class TimeSelectionPanelTest
{
    /**
     * The day numbers are concatenated without separators, so "17" means days 1 and 7, and an
     * empty list leaves only the trailing space.
     */
    static String runData(MapElem saved)
    {
        TimeSelectionPanel panel = new TimeSelectionPanel(null);
        panel.refresh(saved);
        Element data = panel.getRunData();
        String days = "";
        for (int i = 0; i < data.getChild("days").getNumChildren(); i++)
            days += data.getChild("days").getChild(i).intValue();
        return data.getChild("date").stringValue() + " " + data.getChild("time").stringValue() + " "
            + data.getChild("frequency").stringValue() + " " + days;
    }

    static MapElem saved(String frequency, int... days)
    {
        MapElem schedule = SingleDaySchedulePanelTest.schedule(frequency, days);
        // setChild replaces the date and time that SingleDaySchedulePanelTest.schedule put in.
        schedule.setChild("date", new core.StringElem("3/1/30"));
        schedule.setChild("time", new core.StringElem("11:45 PM"));
        return schedule;
    }

    /** A saved schedule (frequency Once, Daily.N, Weekly.N or Monthly.K.N, days 1 = Sunday) is shown and saved again unchanged. */
    @Test
    public void savedScheduleIsReadBackUnchanged()
    {
        assertEquals("3/1/30 11:45 PM Once ", runData(saved("Once")));
        assertEquals("3/1/30 11:45 PM Daily.3 ", runData(saved("Daily.3")));
        assertEquals("3/1/30 11:45 PM Weekly.2 17", runData(saved("Weekly.2", 1, 7)));
        // A two-digit interval (12) survives the round trip.
        assertEquals("3/1/30 11:45 PM Monthly.5.12 36", runData(saved("Monthly.5.12", 3, 6)));
    }

    /** Weekly and monthly schedules need a day; once and daily ones are complete as they are. */
    @Test
    public void weeklyAndMonthlyNeedADay()
    {
        TimeSelectionPanel panel = new TimeSelectionPanel(null);
        // A fresh panel is already complete, so its default frequency needs no day.
        assertTrue(panel.isComplete());
        panel._weekly.setSelected(true);
        assertFalse(panel.isComplete());
        panel._weeklyCheck._days[1].setSelected(true);
        assertTrue(panel.isComplete());
        panel._monthly.setSelected(true);
        // Switching to monthly ignores the ticked weekly day; monthly needs a day of its own.
        assertFalse(panel.isComplete());
    }
}
