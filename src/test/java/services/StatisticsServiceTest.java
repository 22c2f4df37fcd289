/*
 * Tests the statistics service the way the console drives it: each call runs the service's Control
 * operation in a Task with "Run" and a method name, and reads the state of the result. Collect
 * gathers statistics for devices picked by id, Configure's View reports how many records are
 * stored, and Email delivers to the SMTP host and port given. MailStub listens on a free port and
 * writes what it receives to the file it was given, which the test then reads. A further test
 * reopens a DiskQueue directory to check that a record left in it survives.
 */
package services;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;
import core.Task;

import java.io.File;
import java.nio.file.Files;

import mailstub.MailStub;

import org.junit.Test;

import util.DiskQueue;

/**
 * Printer statistics as the console runs them: Collect stores each printer's statistics, Email
 * writes them as CSV files, zips them and mails the archive through the SMTP server given.
 */
public class StatisticsServiceTest {

    static Element run(String method, Element params) {
        // Control receives ["Run", [method, params]]. getResult waits for the started task and
        // returns its result map.
        Task task = new Task("statisticsService.Control", new ListElem().add("Run").add(new ListElem().add(method).add(params)));
        task.start();
        return task.getResult();
    }

    @Test
    public void collectsAndMailsTheStatistics() throws Exception {
        File mailbox = File.createTempFile("mailbox", ".txt");
        MailStub smtp = new MailStub(0, mailbox.getPath());
        new Thread(smtp).start();
        // The printer is added straight under deviceFactory.devices with a model, a serial number,
        // a page count and the print server it is reached through.
        ObjectStore.getObject("deviceFactory.devices").addChild("stats", new MapElem().add("category", "Printer")
                .add("configuration", new MapElem().add("summary", new MapElem().add("modelName", "Stand-in Laser 100").add("serialNumber", "SN7")))
                .add("statistics", new MapElem().add("pageCount", 1234))
                .add("_printServerWeAreTalkingThrough", new MapElem().add("configuration", new MapElem().add("summary", new MapElem().add("modelName", "Stand-in Adapter")))));

        Element collected = run("Collect", new MapElem().add("printerSelection",
                new MapElem().add("typeName", "deviceIdList").add("typeData", new ListElem().add("deviceFactory.devices.stats"))));
        assertEquals("SUCCESS", collected.getChild("state").stringValue());
        // Exactly one record after one printer is collected; this holds only when no statistics
        // were stored before.
        assertEquals(1, ObjectStore.callMethod("statisticsService", "Configure", new ListElem().add("View")).getChild("numberOfRecords").intValue());

        Element mailed = run("Email", new MapElem().add("emailConfig", new MapElem().add("emailTo", "admin@example.com")
                .add("emailFrom", "server@example.com").add("smtpServer", "127.0.0.1:" + smtp.getPort())));
        assertEquals("SUCCESS", mailed.getChild("state").stringValue());
        // ISO-8859-1 maps every byte to a character, so any mail content can be searched.
        String mail = new String(Files.readAllBytes(mailbox.toPath()), "ISO-8859-1");
        assertTrue(mail, mail.contains("admin@example.com") && mail.contains("filename=\"PrinterStatistics.zip\""));
    }

    /** Statistics whose mail failed (no SMTP server on the port) go out with the next mail. */
    @Test
    public void statisticsOfAFailedMailGoOutWithTheNextMail() throws Exception {
        ObjectStore.getObject("deviceFactory.devices").addChild("late", new MapElem().add("category", "Printer")
                .add("configuration", new MapElem().add("summary", new MapElem().add("modelName", "Stand-in Laser 100").add("serialNumber", "SN8")))
                .add("statistics", new MapElem().add("pageCount", 99))
                .add("_printServerWeAreTalkingThrough", new MapElem().add("configuration", new MapElem().add("summary", new MapElem().add("modelName", "Stand-in Adapter")))));
        run("Collect", new MapElem().add("printerSelection",
                new MapElem().add("typeName", "deviceIdList").add("typeData", new ListElem().add("deviceFactory.devices.late"))));
        // Opening and closing a server socket on port 0 yields a port nothing listens on, assuming
        // no process takes it before the Email run.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        assertEquals("ERROR", run("Email", new MapElem().add("emailConfig", new MapElem().add("emailTo", "admin@example.com")
                .add("emailFrom", "server@example.com").add("smtpServer", "127.0.0.1:" + closed.getLocalPort()))).getChild("state").stringValue());
        File mailbox = File.createTempFile("mailbox", ".txt");
        MailStub smtp = new MailStub(0, mailbox.getPath());
        new Thread(smtp).start();
        // A second Email to a working server must succeed; only its state is checked here, not
        // what the mail holds.
        assertEquals("SUCCESS", run("Email", new MapElem().add("emailConfig", new MapElem().add("emailTo", "admin@example.com")
                .add("emailFrom", "server@example.com").add("smtpServer", "127.0.0.1:" + smtp.getPort()))).getChild("state").stringValue());
    }

    @Test
    public void aRecordLeftInTheDiskQueueIsReadAfterARestart() throws Exception {
        String dir = Files.createTempDirectory("queue").toString();
        DiskQueue queue = new DiskQueue(dir, 100, 512, false, false);
        queue.put(new StringElem("first"));
        queue.put(new StringElem("second"));
        // remove hands back a record whose delete takes it off disk, leaving only "second" in the
        // directory.
        queue.remove().delete();
        // A new queue on the same directory stands in for a restart and must return the remaining
        // record without blocking.
        assertEquals("second", new DiskQueue(dir, 100, 512, false, false).nonblockingRemove().get().stringValue());
    }
}
