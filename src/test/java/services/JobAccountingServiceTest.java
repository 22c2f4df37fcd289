/*
 * Drives job accounting end to end against a PrinterStub registered as prtJobs by
 * PrinterInventoryServiceTest.printer, with each service's writer set to a fresh CSV directory.
 * One test puts a job record in the stub's table and runs the from-disk service once. The other
 * turns on the job and variable change services for the device and makes the stub send a job end
 * and a variable change. Both read the written rows back through PrinterInventoryServiceTest.rows.
 * Each test must assign stub, because the shared teardown closes it and removes the device.
 */
package services;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import printerstub.PrinterStub;

/**
 * Job accounting: the job records on a printer's disk, read by a job accounting from disk run, and
 * the job-end and variable-change alerts the printer sends once job accounting and variable change
 * are on for it, become rows of the CSV writer (RAWJAPRINTJOB, RAWVARIABLECHANGE).
 */
public class JobAccountingServiceTest {
    /**
     * Object-store path of the device; the printer selections name it, and the run's results are
     * keyed by it.
     */
    private static final String DEVICE = "deviceFactory.devices.prtJobs";
    private PrinterStub stub;

    @After
    public void stopPrinter() throws Exception {
        stub.close();
        // Takes the device out of the shared tree so the next test can register prtJobs again.
        ObjectStore.getAttribute("deviceFactory.devices").removeChild("prtJobs");
    }

    @Test
    public void writesTheJobRecordsOnThePrintersDisk() throws Exception {
        stub = PrinterInventoryServiceTest.printer("prtJobs");
        // The expected row below holds the three fields, then 7 taken from the key.
        stub.table.put("job.7", "Report.pdf,alice,12");
        File dir = PrinterInventoryServiceTest.csvWriter("jobAccountingFromDiskService");

        Element result = ObjectStore.callMethod("jobAccountingFromDiskService", "Control", new ListElem().add("Run")
                .add(new MapElem().add("printerSelection", new MapElem().add("typeName", "deviceIdList").add("typeData", new ListElem().add(DEVICE)))));

        assertEquals(1, result.getChild("results").getChild(DEVICE).getChild("results").getChild("jobRecords").intValue());
        String jobs = PrinterInventoryServiceTest.rows(new File(dir, "RAWJAPRINTJOB.csv"));
        assertTrue(jobs, jobs.contains("\"prtJobs\",\"Report.pdf\",\"alice\",\"12\",\"7\""));
    }

    @Test
    public void writesTheJobAndVariableChangeAlertsOfThePrinter() throws Exception {
        stub = PrinterInventoryServiceTest.printer("prtJobs");
        File jobs = PrinterInventoryServiceTest.csvWriter("jobAccountingService"), changes = PrinterInventoryServiceTest.csvWriter("variableChangeService");
        for (String service : new String[] { "jobAccountingService", "variableChangeService" }) {
            ObjectStore.callMethod(service, "startup", new ListElem()); // as the server's start: no device active
            // After startup, the Set with addDeviceIdList is what makes the device active;
            // Configure answers true for it.
            assertTrue(ObjectStore.callMethod(service, "Configure", new ListElem().add("Set").add(new MapElem().add("name", "printerSelection")
                    .add("data", new MapElem().add("typeName", "addDeviceIdList").add("typeData", new ListElem().add(DEVICE))))).booleanValue());
        }

        stub.endJob("Letter.doc,bob,3");
        stub.table.put("nvram.2", "A4");
        // The expected row names paperSize with A4, so the value goes into the table before the
        // alert is sent.
        stub.variableChanged("nvram.2");

        String job = PrinterInventoryServiceTest.rows(new File(jobs, "RAWJAPRINTJOB.csv"));
        assertTrue(job, job.contains("\"prtJobs\",\"Letter.doc\",\"bob\",\"3\",\"1\""));
        String change = PrinterInventoryServiceTest.rows(new File(changes, "RAWVARIABLECHANGE.csv"));
        assertTrue(change, change.contains("\"prtJobs\",\"paperSize\",\"A4\""));
    }
}
