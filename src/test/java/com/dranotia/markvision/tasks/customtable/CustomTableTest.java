/*
 * Checks how CustomTable turns a saved table definition into rows and columns. A dynamic Proxy
 * stands in for OutputConduit: callRule answers "global", callMethod returns the table map, and
 * getData reads a fixed map keyed by device id and field. The page's args name the table, the
 * property file and a semicolon-separated target of two devices. After initialize and a drained
 * event queue, rows sort ascending by name, and a field getData cannot supply shows as empty.
 */
package com.dranotia.markvision.tasks.customtable;

import static org.junit.Assert.*;

import com.dranotia.clientui.OutputConduit;

import core.BooleanElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** A saved custom table: one row per chosen device, one column per field read from the device's data path. */
public class CustomTableTest
{
    @Test
    public void rowsAreDevicesAndColumnsTheirFields() throws Exception
    {
        MapElem table = new MapElem();
        table.addChild("name", new StringElem("Mine"));
        table.addChild("columns", new ListElem().add("Device.getName").add("Device.family"));
        table.addChild("sortColumn", new StringElem("Device.getName"));
        table.addChild("ascending", new BooleanElem(true));
        // Keys are the device id, a dot, then the column path without its "Device." prefix, as in
        // d1.getName. d2 has no family on purpose.
        Map<String, String> values = Map.of("d1.getName", "Beta", "d1.family", "SnmpPrinter", "d2.getName", "Alpha");
        OutputConduit conduit = (OutputConduit)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { OutputConduit.class }, (proxy, m, args) -> {
                switch (m.getName())
                {
                    case "callRule": return new StringElem("global");
                    case "callMethod": return table;
                    case "getData":
                        // A missing key such as d2.family throws, and the page then shows that
                        // cell as empty, as the last asserts expect.
                        if (!values.containsKey(args[0]))
                            throw new IllegalStateException("no value " + args[0]);
                        return new StringElem(values.get(args[0]));
                    // Any other conduit method returns null.
                    default: return null;
                }
            });
        Hashtable args = new Hashtable();
        args.put("Table", "CustomTable1");
        args.put("PropertyFile", "MarkVision");
        args.put("Target", "d1;d2");
        CustomTable page = new CustomTable(conduit, args);
        page.initialize();
        // Lets the work that initialize queued on the event thread fill the table before it is
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Device name", page._table.getColumnName(0));
        // Row 0 is d2 ("Alpha") because sortColumn Device.getName is ascending, so "Alpha" sorts
        // before "Beta".
        assertEquals("Alpha|", page._table.getValueAt(0, 0) + "|" + page._table.getValueAt(0, 1));
        assertEquals("Beta|SnmpPrinter", page._table.getValueAt(1, 0) + "|" + page._table.getValueAt(1, 1));
    }
}
