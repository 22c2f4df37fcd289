/*
 * Calls the DiscoverDevices rule through a client session against a PrinterStub on ports the OS
 * picks. The same query runs twice, and both answers must name the same device path. This shows
 * that a printer which is already known is still reported. The test ends by calling RemoveDevice,
 * which leaves the shared device factory without the printer.
 */
package device.discovery.rules;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.Task;

import java.io.File;
import java.net.DatagramSocket;

import org.junit.Test;

import printerstub.PrinterStub;
import purple.CoreServiceImpl;
import purple.CoreSession;
import util.Parameter;

public class SyncDiscoverTest
{
  /** NotebookApplet's DiscoverDevices finds the printer, again when it is already known. */
  @Test
  public void discoverDevicesAnswersTheFoundPrinterEachTime() throws Exception
  {
    int npaPort, snmpPort;
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    File saved = File.createTempFile("addresses", ".properties");
    try
    {
      Parameter.set("transport.npa.port", npaPort);
      Parameter.set("transport.snmp.port", snmpPort);
      Parameter.set("addresses.fileName", saved.getPath());
      new Task("discoveryService.start", new ListElem()).start();
      CoreSession session = CoreServiceImpl.getInstance().requestSession("");
      // The query limits discovery to IP unicast, lists two adapter types and names one address
      // with its read and write community names.
      Element query = new MapElem().add("IP", new MapElem().add("methods", new ListElem().add("IP Unicast"))
          .add("adapter types", new ListElem().add("Dranotia").add("Generic SNMP"))
          .add("include addresses", new ListElem().add(new MapElem().add("address", "127.0.0.1")
              .add("readCommunityName", "public").add("writeCommunityName", "public"))));
      // The first pass creates the device and the second meets it already in the factory, and both
      // must return its path as the first entry of devices.
      for (int i = 0; i < 2; i++)
        assertEquals("deviceFactory.devices.prtSnmpPrinter:127:0:0:1",
            session.callRule("DiscoverDevices", new ListElem().add(query)).getChild("devices").getChild(0).stringValue());
      ObjectStore.callRule("RemoveDevice", new ListElem().add("deviceFactory.devices.prtSnmpPrinter:127:0:0:1"));
    }
    finally
    {
      stub.close();
      saved.delete();
    }
  }
}
