package services;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import printerstub.PrinterStub;
import util.Parameter;

/**
 * Printer inventory, set up and run as the console and the client's Printer Inventory page do,
 * writes a printer's inventory through the CSV writer: a row per printer (RAWPRNINV: model, page
 * count) and one per installed option (RAWPIOPTIONS).
 */
public class PrinterInventoryServiceTest {
    private PrinterStub stub;

    /** A printer found by SNMP at the stand-in (started on free ports), as deviceFactory.devices.<key>. */
    public static PrinterStub printer(String key) throws Exception {
        // Two free UDP ports, released so the stub can bind them.
        int npaPort, snmpPort;
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            npaPort = a.getLocalPort();
            snmpPort = b.getLocalPort();
        }
        PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
        // These parameters are global; the latest printer() call sets them for every device.
        Parameter.set("transport.npa.port", npaPort);
        Parameter.set("transport.snmp.port", snmpPort);
        Element device = ObjectStore.instantiate("SnmpDevice", null);
        ObjectStore.getAttribute("deviceFactory.devices").addChild(device, key);
        Element address = ObjectStore.instantiate("TcpipTransportAddress", null);
        device.getChild("transportAddresses").addChild(address, "IP");
        ObjectStore.setAttribute(address, "ipAddress", new StringElem("127.0.0.1"));
        // The caller closes the stub and removes the device, as stopPrinter does.
        return stub;
    }

    /** Sets the service's writer to CSV files in a new directory, which it answers. */
    static File csvWriter(String service) throws Exception {
        // A new directory per call, so rows from other tests never mix in.
        File dir = Files.createTempDirectory("csv").toFile();
        ObjectStore.callMethod(service, "Configure", new ListElem().add("Set").add(new MapElem().add("name", "writerData")
                .add("data", new MapElem().add("writerName", "_DatabaseWriter").add("writerParams", new MapElem().add("type", "CSV").add("directory", dir.getPath())))));
        return dir;
    }

    /** The file's text once it has more than its header line (within 10 s). */
    static String rows(File file) throws Exception {
        // Up to 100 polls 100 ms apart. The text is returned even if only the header came, and a
        // file that never appeared makes readAllBytes throw.
        for (int i = 0; i < 100 && !(file.exists() && Files.readAllLines(file.toPath()).size() > 1); i++)
            Thread.sleep(100);
        return new String(Files.readAllBytes(file.toPath()));
    }

    @After
    public void stopPrinter() throws Exception {
        stub.close();
        ObjectStore.getAttribute("deviceFactory.devices").removeChild("prtInventory");
    }

    @Test
    public void writesThePrintersInventoryRows() throws Exception {
        stub = printer("prtInventory");
        File dir = csvWriter("printerInventoryService");

        // Runs through the CallService rule by the service's name, as the client page does.
        Element result = ObjectStore.callRule("CallService", new ListElem().add("PrinterInventory").add("Control").add(new ListElem().add("Run")
                .add(new MapElem().add("printerSelection", new MapElem().add("typeName", "deviceIdList")
                        .add("typeData", new ListElem().add("deviceFactory.devices.prtInventory"))))));

        assertEquals("SUCCESS", result.getChild("state").stringValue());
        String printers = rows(new File(dir, "RAWPRNINV.csv")), options = rows(new File(dir, "RAWPIOPTIONS.csv"));
        // Model and page count come from the stub's answers.
        assertTrue(printers, printers.contains("\"Stand-in Laser 100\"") && printers.contains("\"1234\"") && printers.contains("prtInventory"));
        assertTrue(options, options.contains("\"Disk\"") && options.contains("\"Flash\""));
    }
}
