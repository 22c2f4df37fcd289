/*
 * Each evaluation sends one SNMP read of a single object to the element's device, using the
 * configured retry count, and builds a new map from the reply.
 */
package services.statistics;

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
 * A printer's statistics, read over SNMP from the printer MIB each time they are asked for:
 * pageCount (prtMarkerLifeCount of its marker).
 */
public class SnmpStatistics extends LazyEvalElem
{
    public Element eval(Element element, ListElem args)
    {
        Element device = ObjectModel.getDevice(element);
        Command read = (Command) ObjectStore.callMethod("commands", "newCommand", new ListElem().add("Snmp.Request.Read"));
        // A null value asks only to read the object; the index .1.1 is the first marker of the
        // first printer device.
        read.setAttribute("prtMarkerLifeCount.1.1", null);
        Element answer = ObjectStore.callMethod("commands", "sendCommandWithRetries",
                new ListElem().add(device).add((Element) read).add(Parameter.get("commands.snmp.retries", 1)));
        MapElem statistics = new MapElem();
        // When the reply lacks the object, the map stays empty and pageCount is absent instead of
        // failing.
        if (answer.hasChild("prtMarkerLifeCount.1.1"))
            statistics.addChild("pageCount", new IntegerElem(answer.getChild("prtMarkerLifeCount.1.1").getChild("value").intValue()));
        return statistics;
    }
}
