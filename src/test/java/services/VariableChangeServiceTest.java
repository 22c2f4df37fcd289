/*
 * Registers a bare Object with category Printer as deviceFactory.devices.vc, sets the service's
 * writer to a CSV directory and adds the device through printerSelection. The test then raises a
 * variableChange notification on the device itself and waits for the row. Through Is Active over
 * allDevices, it checks that reset keeps the device observed while removeDeviceIdList drops it.
 * select is the shared helper that sends either kind of selection.
 */
package services;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The variable change service, turned on for a device as the console's "variableChange onPrt"
 * does, writes each variable change alert of that device as a row to the database (CSV here);
 * turned off, it stops observing the device.
 */
public class VariableChangeServiceTest {

    @Test
    public void writesTheAlertsOfActiveDevices() throws Exception {
        File dir = Files.createTempDirectory("vc").toFile();
        Element device = ObjectStore.instantiate("Object", null);
        device.addChild("category", new StringElem("Printer"));
        ObjectStore.setAttribute("deviceFactory.devices", "vc", device);
        ObjectStore.callMethod("variableChangeService", "Configure", new ListElem().add("Set").add(new MapElem().add("name", "writerData")
                .add("data", new MapElem().add("writerName", "_DatabaseWriter").add("writerParams", new MapElem().add("type", "CSV").add("directory", dir.getPath())))));
        assertTrue(select("addDeviceIdList").booleanValue());
        // Is Active with allDevices answers a map keyed by device path.
        assertTrue(ObjectStore.callMethod("variableChangeService", "Configure", new ListElem().add("Is Active")
                .add(new MapElem().add("name", "allDevices"))).getChild("deviceFactory.devices.vc").booleanValue());

        // The expected row carries the device key vc, then the name and value from this map.
        ObjectStore.callMethod("deviceFactory.devices.vc", "notifyObservers", new ListElem().add("variableChange")
                .add(new MapElem().add("name", "paperSize").add("value", "A4")));
        File rows = new File(dir, "RAWVARIABLECHANGE.csv");
        // Polls for up to 10 s for a line past the header.
        for (int i = 0; i < 100 && !(rows.exists() && Files.readAllLines(rows.toPath()).size() > 1); i++)
            Thread.sleep(100);
        String csv = new String(Files.readAllBytes(rows.toPath()));
        assertTrue(csv, csv.contains("\"vc\"") && csv.contains("\"paperSize\"") && csv.contains("\"A4\""));

        // a reset keeps the device observed, so it stays active
        ObjectStore.callMethod("variableChangeService", "reset", new ListElem());
        assertTrue(ObjectStore.callMethod("variableChangeService", "Configure", new ListElem().add("Is Active")
                .add(new MapElem().add("name", "allDevices"))).getChild("deviceFactory.devices.vc").booleanValue());
        // The removal comes after the reset check, so the final false follows from the removal
        // alone.
        assertTrue(select("removeDeviceIdList").booleanValue());
        assertFalse(ObjectStore.callMethod("variableChangeService", "Configure", new ListElem().add("Is Active")
                .add(new MapElem().add("name", "allDevices"))).getChild("deviceFactory.devices.vc").booleanValue());
    }

    static Element select(String type) {
        // In this file, type is addDeviceIdList or removeDeviceIdList; Configure answers a
        // boolean.
        return ObjectStore.callMethod("variableChangeService", "Configure", new ListElem().add("Set").add(new MapElem().add("name", "printerSelection")
                .add("data", new MapElem().add("typeName", type).add("typeData", new ListElem().add("deviceFactory.devices.vc")))));
    }
}
