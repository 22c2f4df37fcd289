package services.supplyInventory;

import com.dranotia.ctt.mvp.command.Command;

import core.Element;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import util.ObjectModel;
import util.Parameter;

/**
 * A printer's supplies, read over SNMP from the printer MIB's prtMarkerSuppliesTable each time
 * they are asked for. Named "supplies" (in configuration) it gives id -> {n -> {name}}; named
 * "supplyStatus" (in status) it gives n -> {percentFull} (-1 when the printer does not know the
 * level).
 */
public class SnmpSupplies extends LazyEvalElem
{
    public Element eval(Element element, ListElem args)
    {
        Element device = ObjectModel.getDevice(element);
        Command read = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Snmp.Request.Read"));
        read.setAttribute("prtMarkerSuppliesTable.prtMarkerSuppliesDescription", null);
        read.setAttribute("prtMarkerSuppliesTable.prtMarkerSuppliesMaxCapacity", null);
        read.setAttribute("prtMarkerSuppliesTable.prtMarkerSuppliesLevel", null);
        Element answer = ObjectStore.callMethod("commands", "sendCommandWithRetries",
                new ListElem().add(device).add((Element) read).add(Parameter.get("commands.snmp.retries", 1)));
        MapElem names = new MapElem(), levels = new MapElem();
        // Rows are read from 0 until the first one with no description, so a gap ends the table
        // there. Supply ids are row + 1, so row 0 becomes id "1".
        for (int row = 0; answer.hasChild("prtMarkerSuppliesTable." + row + ".prtMarkerSuppliesDescription"); row++) {
            String id = String.valueOf(row + 1);
            names.addChild(id, new MapElem().add("name", answer.getChild("prtMarkerSuppliesTable." + row + ".prtMarkerSuppliesDescription").getChild("value")));
            int max = value(answer, "prtMarkerSuppliesTable." + row + ".prtMarkerSuppliesMaxCapacity");
            int level = value(answer, "prtMarkerSuppliesTable." + row + ".prtMarkerSuppliesLevel");
            // The percentage is truncated by integer division. A level of 37 with a max of 50
            // gives 74, and 3 of 7 gives 42. A max of 0 or less, or a negative level, gives -1.
            levels.addChild(id, new MapElem().add("percentFull", new IntegerElem(max > 0 && level >= 0 ? level * 100 / max : -1)));
        }
        // The element's own name picks the shape. Any name other than "supplies" gets the levels
        // map.
        return "supplies".equals(getName()) ? new MapElem().add("id", names) : levels;
    }

    /**
     * A missing column reads as -1, which the percentage calculation above treats as unknown.
     */
    private static int value(Element answer, String name)
    {
        return answer.hasChild(name) ? answer.getChild(name).getChild("value").intValue() : -1;
    }
}
