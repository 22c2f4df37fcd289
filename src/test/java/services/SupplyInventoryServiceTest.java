/*
 * Builds a printer as a plain MapElem holding summary, supplies and status, so the run reads these
 * values rather than a network device. The CSV writer settings are first checked with Configure
 * Test, then stored with Set, and Control Run selects the device by its path. The test checks the
 * per-device result and then polls both CSV files for their rows.
 */
package services;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Supply inventory, set up and run as the console does, reads a printer's supplies and the CSV
 * database writer writes them as rows: one per printer (RAWSUPPLYINV), one per supply (RAWSISUPPLY).
 */
public class SupplyInventoryServiceTest {

    @Test
    public void writesInventoryRowsToCsv() throws Exception {
        File dir = Files.createTempDirectory("csv").toFile();
        // Supply "1" appears in both supplies.id and status.supplyStatus, which ties Black Toner
        // to 40 percent.
        ObjectStore.getObject("deviceFactory.devices").addChild("inv", new MapElem().add("category", "Printer").add("getAddresses", new MapElem())
                .add("configuration", new MapElem().add("summary", new MapElem().add("modelName", "Stand-in Laser 100").add("serialNumber", "SN42"))
                        .add("supplies", new MapElem().add("id", new MapElem().add("1", new MapElem().add("name", "Black Toner")))))
                .add("status", new MapElem().add("supplyStatus", new MapElem().add("1", new MapElem().add("percentFull", 40)))));
        Element writer = new MapElem().add("name", "writerData").add("data", new MapElem().add("writerName", "_DatabaseWriter")
                .add("writerParams", new MapElem().add("type", "CSV").add("directory", dir.getPath())));
        // The same writer element serves both Test and Set.
        assertEquals("SUCCESS", ObjectStore.callMethod("supplyInventoryService", "Configure", new ListElem().add("Test").add(writer))
                .getChild("state").stringValue());
        ObjectStore.callMethod("supplyInventoryService", "Configure", new ListElem().add("Set").add(writer));

        Element result = ObjectStore.callMethod("supplyInventoryService", "Control", new ListElem().add("Run").add(new MapElem()
                .add("printerSelection", new MapElem().add("typeName", "deviceIdList").add("typeData", new ListElem().add("deviceFactory.devices.inv")))));

        Element inv = result.getChild("results").getChild("deviceFactory.devices.inv");
        assertEquals("SUCCESS", inv.getChild("state").stringValue());
        // percentFull comes back in the run's result as it was given in status.
        assertEquals(40, inv.getChild("results").getChild("supplyStatus").getChild("1").getChild("percentFull").intValue());
        File supplies = new File(dir, "RAWSISUPPLY.csv"), printers = new File(dir, "RAWSUPPLYINV.csv");
        // Up to 100 waits of 100 ms (10 s in all), until both files exist and the printer file has
        // a line past its header.
        for (int i = 0; i < 100 && !(supplies.exists() && printers.exists() && Files.readAllLines(printers.toPath()).size() > 1); i++)
            Thread.sleep(100);
        String rows = new String(Files.readAllBytes(supplies.toPath())) + new String(Files.readAllBytes(printers.toPath()));
        // The values are checked on both files joined together, so each one may be in either file.
        assertTrue(rows, rows.contains("Black Toner") && rows.contains("40") && rows.contains("SN42") && rows.contains("inv"));
    }
}
