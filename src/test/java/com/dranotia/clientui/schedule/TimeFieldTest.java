/*
 * Exercises TimeField's hour, minute and AM/PM fields directly: setTime splits a time into them,
 * getTime joins them back, and text outside hours 1-12 or minutes 0-59 is refused.
 */
package com.dranotia.clientui.schedule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFieldTest
{
    /** The start time of a schedule is a short US time; hours 1-12 and minutes 0-59 only. */
    @Test
    public void timeIsKeptAndOutOfRangeFieldsAreRefused()
    {
        TimeField field = new TimeField();
        field.setTime("12:07 AM");
        // Midnight keeps hour 12 rather than 0.
        assertEquals("12", field._hrField.getText());
        assertEquals("12:07 AM", field.getTime());

        field._hrField.setText("13");
        field._minField.setText("60");
        field._ampmField.setText("p");
        // Out-of-range text leaves the field empty, while a single "p" is widened to "PM".
        assertEquals("", field._hrField.getText());
        assertEquals("", field._minField.getText());
        assertEquals("PM", field._ampmField.getText());

        field._hrField.setText("9");
        field._minField.setText("5");
        // The one-digit minute is padded to 05, but the hour is not padded.
        assertEquals("9:05 PM", field.getTime());
    }
}
