/*
 * put opens a put transaction for a name under GenericDownloadFiles, sends each block with putNext
 * under the returned transactionId, and then lists the folder. list turns the getDirList reply
 * into an array of names. The first test uploads 1500 bytes, starts a TftpStub on port 69 and adds
 * a hand-built print-server device whose operations are anonymous OperationElem. It then runs the
 * download task. The second test uploads one full block and polls from a second session until the
 * name appears.
 */
package fileStore;

import static org.junit.Assert.*;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.ObjectStore;
import core.OperationElem;
import core.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import purple.CoreServiceImpl;
import purple.CoreSession;
import tftpstub.TftpStub;

/**
 * The generic file download page's calls: a file sent to the file store in blocks is listed once
 * its last (short) block is in, and the download service sends it to the device by TFTP. A file
 * whose last block was full is finished when its session ends.
 */
public class FileStoreTest {

    /**
     * Blocks are sent in the order given and all under one transaction; the listing taken after
     * the last block shows whether the file is finished.
     */
    static String[] put(CoreSession session, String name, byte[]... blocks) throws Exception {
        Element put = session.callMethod("fileStore", "startPutTransaction",
                new ListElem().add(new MapElem().add("fileName", "GenericDownloadFiles/" + name).add("transferSize", 1024)));
        for (byte[] block : blocks)
            session.callMethod("fileStore", "putNext", new ListElem().add(new MapElem()
                    .add("transactionId", put.getChild("transactionId")).add("data", new ObjectElem(block))));
        return list(session);
    }

    static String[] list(CoreSession session) throws Exception {
        Element files = session.callMethod("fileStore", "getDirList", new ListElem().add("GenericDownloadFiles")).getChild("files");
        String[] names = new String[files.getNumChildren()];
        for (int i = 0; i < names.length; i++)
            names[i] = files.getChild(i).stringValue();
        return names;
    }

    @Test(timeout = 60000)
    public void uploadedFileIsListedAndDownloadedToTheDevice() throws Exception {
        CoreSession session = CoreServiceImpl.getInstance().requestSession("");
        byte[] data = new byte[1500];
        Arrays.fill(data, (byte) 'x');
        // 1024 + 476 = 1500 bytes, and the 476-byte block is shorter than the transferSize of
        // 1024, so it ends the file and the name must be listed.
        assertTrue(Arrays.asList(put(session, "notes.txt", Arrays.copyOf(data, 1024), new byte[476])).contains("notes.txt"));

        File received = Files.createTempDirectory("adapter").toFile();
        TftpStub adapter = new TftpStub(69, received);
        new Thread(adapter).start();
        // The device's default GFD connection, internal, maps to /dev/prt, and the assertion below
        // expects the transfer to land as prt in the received folder.
        ObjectStore.getObject("deviceFactory.devices").addChild("gfd", new MapElem().add("category", "PrintServer")
                .add("_defaultGFDConnection", "internal").add("_connectionToRemoteDestination", new MapElem().add("internal", "/dev/prt"))
                .add("getTransportAddress", new OperationElem() {
                    // The transport address sends the TFTP transfer to loopback, where the stub
                    // listens.
                    public Element eval(Element device, ListElem args) { return new MapElem().add("ipAddress", "127.0.0.1"); }
                }).add("_statusPing", new OperationElem() {
                    // The ping always reports the device as reachable, so the download is
                    // attempted.
                    public Element eval(Element device, ListElem args) { return BooleanElem.TRUE; }
                }));
        try {
            MapElem file = new MapElem().add("name", "GenericDownloadFiles/notes.txt").add("method", "TFTP");
            Task run = new Task("fileDownloadService.Control", new ListElem().add("Run").add(new MapElem().add("printerSelection",
                    new MapElem().add("typeName", "deviceIdList").add("typeData", new MapElem()
                            .add("devices", new ListElem().add("deviceFactory.devices.gfd")).add("files", new ListElem().add(file))))));
            run.start();
            assertEquals("SUCCESS", run.getResult().getChild("state").stringValue());
            // The whole 1500 bytes must arrive, the full block and the short one.
            assertEquals(1500, new File(received, "prt").length());
        } finally {
            adapter.close();
            // The session is released even when an assertion fails, after the TFTP stub is closed.
            session.releaseSession();
        }
    }

    @Test
    public void sessionEndFinishesAFileWhoseLastBlockWasFull() throws Exception {
        CoreSession session = CoreServiceImpl.getInstance().requestSession("");
        // The nanoTime suffix keeps a file left by an earlier run from meeting the checks below.
        String name = "full" + System.nanoTime() + ".bin";
        // One block exactly as large as transferSize does not end the file, so it must not be
        // listed yet.
        assertFalse(Arrays.asList(put(session, name, new byte[1024])).contains(name));
        session.releaseSession();
        CoreSession other = CoreServiceImpl.getInstance().requestSession("");
        // Ending the session may finish the file later, so the listing is polled for about five
        // seconds (50 × 100 ms).
        for (int i = 0; i < 50 && !Arrays.asList(list(other)).contains(name); i++)
            Thread.sleep(100);
        assertTrue(Arrays.asList(list(other)).contains(name));
        other.releaseSession();
    }
}
