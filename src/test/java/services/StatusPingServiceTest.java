/*
 * Registers two devices whose _statusPing is a recording operation, one reachable and one not,
 * plus a recording observer of taskStatus, then runs the service from Control. One unreachable
 * device makes the overall state ERROR, while each device keeps its own state in the results. A
 * single shared Vector collects device names from the pings and status names from the observer.
 */
package services;

import static org.junit.Assert.*;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.OperationElem;

import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

/**
 * The status ping service, run from Control as the console does, pings every device through its
 * _statusPing and reports each device's state; its task status goes to the service's observers.
 */
public class StatusPingServiceTest {

    static OperationElem answer(final boolean reachable, final Vector<String> calls) {
        return new OperationElem() {
            public Element eval(Element device, ListElem args) {
                // Observer calls carry more than two arguments and add the status name; pings add
                // the device name.
                calls.add(args.getNumChildren() > 2 ? args.getChild(2).getChild(0).stringValue() : device.getName());
                return reachable ? BooleanElem.TRUE : BooleanElem.FALSE;
            }
        };
    }

    @Test
    public void pingsAllDevicesAndReportsEach() {
        // Vector is synchronized, so adds from several threads are all kept.
        Vector<String> calls = new Vector<String>();
        Element devices = ObjectStore.getObject("deviceFactory.devices");
        devices.addChild("up", new MapElem().add("category", "Printer").add("_statusPing", answer(true, calls)));
        devices.addChild("down", new MapElem().add("category", "Printer").add("_statusPing", answer(false, calls)));
        ObjectStore.setAttribute("_observers", "pingTest", answer(true, calls));
        ObjectStore.callMethod("statusPingService", "addObserver", new ListElem().add("taskStatus").add("_observers.pingTest"));

        Element result = ObjectStore.callMethod("statusPingService", "Control",
                new ListElem().add("Run").add(new MapElem().add("firstParam", "StatusPing")));

        assertEquals("ERROR", result.getChild("state").stringValue());
        Element each = result.getChild("results");
        assertEquals("SUCCESS", each.getChild("deviceFactory.devices.up").getChild("state").stringValue());
        assertEquals("ERROR", each.getChild("deviceFactory.devices.down").getChild("state").stringValue());
        // TreeSet sorts and drops repeats, so neither the order nor the number of status calls
        // matters here.
        assertEquals("[complete, down, running, up]", new TreeSet<String>(calls).toString());
        assertEquals("complete", calls.lastElement());
        // Once Run has returned, Status Get answers ready.
        assertEquals("ready", ObjectStore.callMethod("statusPingService", "Status", new ListElem().add("Get")).stringValue());
    }
}
