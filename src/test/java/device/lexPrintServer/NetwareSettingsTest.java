/*
 * Builds an SnmpDevice by hand, registers it as prtNetware and gives it a TCP/IP transport address
 * that points at a PrinterStub. It then reads the NetWare settings attributes and writes three of
 * them with SetAttribute. Each read and write travels to the stub over the ports set in Parameter.
 * The results are checked both in the stub's own table and by reading the attributes again. The
 * @After method closes the stub and removes prtNetware from the shared device factory.
 */
package device.lexPrintServer;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.StringElem;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.Test;

import printerstub.PrinterStub;
import util.Parameter;

public class NetwareSettingsTest
{
  /**
   * SETTINGS is the absolute prefix for reads, while the SetAttribute calls below pass the device
   * path and a relative path under it.
   */
  private static final String SETTINGS = "deviceFactory.devices.prtNetware.configuration.netwareSettings";
  private PrinterStub stub;

  @After
  public void stopPrinter() throws Exception
  {
    stub.close();
    ObjectStore.getAttribute("deviceFactory.devices").removeChild("prtNetware");
  }

  @Test
  public void theNetwarePageReadsAndWritesThePrintServersAdapterVariables() throws Exception
  {
    int npaPort, snmpPort;
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    Parameter.set("transport.npa.port", npaPort);
    Parameter.set("transport.snmp.port", snmpPort);
    // The device is put into the factory and gets its IP transport entry before the address is
    // set, so the reads below find the whole chain in place.
    Element device = ObjectStore.instantiate("SnmpDevice", null);
    ObjectStore.getAttribute("deviceFactory.devices").addChild(device, "prtNetware");
    Element address = ObjectStore.instantiate("TcpipTransportAddress", null);
    device.getChild("transportAddresses").addChild(address, "IP");
    ObjectStore.setAttribute(address, "ipAddress", new StringElem("127.0.0.1"));

    // These first values come from the stub's table, read through the device's transport.
    assertEquals("STANDIN1", ObjectStore.getAttribute(SETTINGS + ".loginName").stringValue());
    assertEquals("O=STANDIN", ObjectStore.getAttribute(SETTINGS + ".pserverMode.ndsContext").stringValue());
    assertEquals("ASCII Banner", ObjectStore.getAttribute(SETTINGS + ".pserverMode.bannerPages.parallelPort1").stringValue());

    // the page's Apply: SetAttribute on the device, as the client's setData sends it
    ObjectStore.callRule("SetAttribute", new ListElem().add("deviceFactory.devices.prtNetware")
        .add("configuration.netwareSettings.loginName").add(new StringElem("PS_FLOOR2")));
    ObjectStore.callRule("SetAttribute", new ListElem().add("deviceFactory.devices.prtNetware")
        .add("configuration.netwareSettings.pserverMode.ndsContext").add(new StringElem("OU=SALES.O=ACME")));
    // A list value replaces the assigned file servers as a whole.
    ObjectStore.callRule("SetAttribute", new ListElem().add("deviceFactory.devices.prtNetware")
        .add("configuration.netwareSettings.pserverMode.assignedFileServers").add(new ListElem().add("FS7").add("FS8")));
    // Only the login name is checked directly in the stub's table; the other two are checked by
    // reading them back through the store.
    assertEquals("PS_FLOOR2", stub.table.get("adapter.netwareLoginName"));
    assertEquals("PS_FLOOR2", ObjectStore.getAttribute(SETTINGS + ".loginName").stringValue());
    assertEquals("OU=SALES.O=ACME", ObjectStore.getAttribute(SETTINGS + ".pserverMode.ndsContext").stringValue());
    Element servers = ObjectStore.getAttribute(SETTINGS + ".pserverMode.assignedFileServers");
    assertEquals(2, servers.getNumChildren());
    // The order of the list is kept, so FS8 stays at index 1.
    assertEquals("FS8", servers.getChild(1).stringValue());
  }
}
