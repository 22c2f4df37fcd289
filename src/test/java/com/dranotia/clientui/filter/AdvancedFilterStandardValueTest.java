package com.dranotia.clientui.filter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.JTextField;

import org.junit.Test;

public class AdvancedFilterStandardValueTest
{
    /** A condition is "characteristic, value, operator" in postfix; no value gives no condition. */
    @Test
    public void conditionIsWrittenAndReadBack()
    {
        AdvancedFilterStandardValue value = new AdvancedFilterStandardValue(null, "configuration.summary.modelName");
        assertEquals("", value.getFilter());

        ((JTextField)value._component).setText(" Optra T ");
        assertEquals("configuration.summary.modelName\nOptra T\nEQUAL\n", value.getFilter());
        // The operation name NotEqualTo is written as the NOTEQUAL token.
        value.setOperation("NotEqualTo");
        assertEquals("configuration.summary.modelName\nOptra T\nNOTEQUAL\n", value.getFilter());

        AdvancedFilterStandardValue read = new AdvancedFilterStandardValue(null, "configuration.summary.modelName");
        LinkedList tokens = new LinkedList(Arrays.asList("configuration.summary.modelName", "Optra T", "NOTEQUAL", "AND"));
        // Reading starts at index 1, the value token. It returns 3, the index of the AND that
        // follows the condition.
        assertEquals(3, read.setFilter(tokens, 1));
        assertEquals(value.getFilter(), read.getFilter());
    }
}
