/*
 * Checks that a standard-value filter writes a condition as three newline-ended postfix tokens and
 * reads the same tokens back. It also checks that the basic filter panel reports no filter to its
 * listeners when it is refreshed with a stored one.
 */
package com.dranotia.clientui.filter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AdvancedFilterStandardValueTest
{
    /** A condition is "characteristic, value, operator" in postfix; no value gives no condition. */
    @Test
    public void conditionIsWrittenAndReadBack()
    {
        AdvancedFilterStandardValue value = new AdvancedFilterStandardValue(null, "configuration.summary.modelName");
        // With nothing typed, getFilter returns an empty string, so no condition is written at
        // all.
        assertEquals("", value.getFilter());

        ((JTextField)value._component).setText(" Optra T ");
        assertEquals("configuration.summary.modelName\nOptra T\nEQUAL\n", value.getFilter());
        // The operator's display name maps to its token, NotEqualTo to NOTEQUAL; the default gave
        // EQUAL.
        value.setOperation("NotEqualTo");
        assertEquals("configuration.summary.modelName\nOptra T\nNOTEQUAL\n", value.getFilter());

        AdvancedFilterStandardValue read = new AdvancedFilterStandardValue(null, "configuration.summary.modelName");
        LinkedList tokens = new LinkedList(Arrays.asList("configuration.summary.modelName", "Optra T", "NOTEQUAL", "AND"));
        // Reading starts at index 1, just past the characteristic, and returns 3, the position of
        // AND, the first token after the condition.
        assertEquals(3, read.setFilter(tokens, 1));
        assertEquals(value.getFilter(), read.getFilter());
    }

    /** Showing a stored filter in the basic panel reports nothing, not the new characteristic with the old text. */
    @Test
    public void basicFilterRefreshReportsNoMixedFilter() throws Exception
    {
        LinkedList reported = new LinkedList();
        BasicFilterPanel[] panel = new BasicFilterPanel[1];
        // The panel is built and driven on the event thread, and invokeAndWait returns only when
        // that is done.
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new BasicFilterPanel(null, "false\n");
            panel[0]._value.setText("Optra");
            // The listener is registered after the old text is typed, so only what refresh reports
            // is collected.
            panel[0].registerForEvent(0, (source, filter, id) -> reported.add(filter));
            panel[0].refresh("getName\n.*Laser.*\nEQUAL\n");
        });
        assertEquals("[]", reported.toString());
        assertEquals("getName\n.*Laser.*\nEQUAL\n", panel[0].getFilter());
    }
}
