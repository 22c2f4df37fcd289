/*
 * Starts an RMI registry on a free port bound to the CoreServiceImpl singleton, connects a
 * DataModelImpl through a Conduit and opens the printer inventory page. On the event thread it
 * picks CSV and the temp directory, then waits for synchronize to succeed. Finally it reads the
 * PrinterInventory service's writer settings back through ObjectStore.callRule in this JVM and
 * expects the type and directory it just chose.
 */
package com.dranotia.clientui.database;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import purple.CoreServiceImpl;

/** The Printer inventory task over the server: the database chosen is the printer inventory service's writer. */
public class PrinterInventoryPageTest
{
    @Test
    public void chosenDatabaseIsTheServicesWriter() throws Exception
    {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // Makes exported objects advertise the loopback address, so the client's calls stay on
        // this host.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        System.setProperty("rmi.registry.port", String.valueOf(port));
        LocateRegistry.createRegistry(port).rebind("CoreService", CoreServiceImpl.getInstance());
        OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
        try
        {
            PrinterInventoryPage page = (PrinterInventoryPage)conduit.requestVisualProxy("clientui.database.PrinterInventoryPage");
            String dir = System.getProperty("java.io.tmpdir");
            // The Swing components are changed on the event dispatch thread, and invokeAndWait
            // makes sure both values are in place before synchronize reads them.
            SwingUtilities.invokeAndWait(() -> {
                page._dbType.setSelectedItem("CSV");
                page._directory.setText(dir);
            });
            CountDownLatch done = new CountDownLatch(1);
            page.synchronize(new SynchronizationListener() {
                public void synchronizationSucceeded(VisualProxy proxy) { done.countDown(); }
                public void synchronizationFailed(VisualProxy proxy) { }
            });
            // synchronizationFailed does not count down, so a failure shows up as await returning
            // false after 20 seconds.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            MapElem get = new MapElem().add("name", "writerData");
            // Calls the service directly rather than through the conduit: a Configure call with a
            // Get of "writerData", taking the writerParams map from the answer.
            Element writer = ObjectStore.callRule("CallService", new ListElem().add("PrinterInventory").add("Configure")
                .add(new ListElem().add("Get").add(get))).getChild("writerParams");
            // Type and directory are joined into one string so that a single assertion checks
            // both, for example "CSV /tmp".
            assertEquals("CSV " + dir, writer.getChild("type").stringValue() + " " + writer.getChild("directory").stringValue());
        }
        finally
        {
            // Runs even when an assertion fails.
            conduit.shutDown();
        }
    }
}
