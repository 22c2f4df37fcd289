/*
 * Writes a 1300-byte firmware file to a temporary flash folder and sets directories.flashfiles to
 * it and the reset delay to zero as system properties. It starts a TftpStub on port 69 and adds a
 * hand-built Printer device whose transport address and ping are anonymous operations.
 * flashService.Control Run gets a map from device path to file names. The test expects SUCCESS,
 * one result entry, and received bytes stored as flash that equal the firmware.
 */
package services;

import static org.junit.Assert.*;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.OperationElem;
import core.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import tftpstub.TftpStub;

/**
 * The flash service, run in a task as the console's "flash runOnPrt" is, sends the firmware file
 * to the device's adapter by TFTP (the per-device steps start tasks of their own meanwhile).
 */
public class FlashServiceTest {

    @Test(timeout = 60000)
    public void sendsTheFlashFileToTheDevice() throws Exception {
        File files = Files.createTempDirectory("flash").toFile(), received = Files.createTempDirectory("adapter").toFile();
        byte[] firmware = new byte[1300];
        Arrays.fill(firmware, (byte) 7);
        Files.write(new File(files, "fw.bin").toPath(), firmware);
        // These properties are set before the task runs so the service reads the temporary folder
        // and does not wait for a reset.
        System.setProperty("directories.flashfiles", files.getPath());
        System.setProperty("services.flash.resetDelay", "0");
        TftpStub adapter = new TftpStub(69, received);
        new Thread(adapter).start();
        ObjectStore.getObject("deviceFactory.devices").addChild("flashme", new MapElem().add("category", "Printer")
                .add("getTransportAddress", new OperationElem() {
                    // The transport address points the TFTP transfer at loopback, where the stub
                    // listens.
                    public Element eval(Element device, ListElem args) { return new MapElem().add("ipAddress", "127.0.0.1"); }
                }).add("_statusPing", new OperationElem() {
                    // The ping always reports the device as reachable, so the flash step is
                    // attempted.
                    public Element eval(Element device, ListElem args) { return BooleanElem.TRUE; }
                }));
        try {
            Task run = new Task("flashService.Control", new ListElem().add("Run").add(new MapElem()
                    .add("data", new MapElem().add("deviceFactory.devices.flashme", new ListElem().add("fw.bin")))));
            run.start();
            Element result = run.getResult();
            // The printed result is the failure message, so a state other than SUCCESS shows the
            // whole result.
            assertEquals(result.print("r"), "SUCCESS", result.getChild("state").stringValue());
            assertEquals(1, result.getChild("results").getNumChildren());
            // The bytes received under the name flash must equal the 1300-byte firmware.
            assertArrayEquals(firmware, Files.readAllBytes(new File(received, "flash").toPath()));
        } finally {
            adapter.close();
        }
    }
}
