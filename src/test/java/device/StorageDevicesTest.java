package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.ObjectStore;
import core.StringElem;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.Test;

import printerstub.PrinterStub;
import util.Parameter;

public class StorageDevicesTest
{
  private static final String DEVICE = "deviceFactory.devices.prtStorage";
  private PrinterStub stub;

  @After
  public void stopPrinter() throws Exception
  {
    stub.close();
    ObjectStore.getAttribute("deviceFactory.devices").removeChild("prtStorage");
  }

  @Test
  public void theStoragePageListsMovesDeletesAndFormatsThePrintersFiles() throws Exception
  {
    int npaPort, snmpPort;
    // Both sockets are open together, so the two ports differ. They are closed at once and only
    // their numbers are passed on.
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    // These transport ports send the device's NPA and SNMP requests to the stub.
    Parameter.set("transport.npa.port", npaPort);
    Parameter.set("transport.snmp.port", snmpPort);
    Element device = ObjectStore.instantiate("SnmpDevice", null);
    ObjectStore.getAttribute("deviceFactory.devices").addChild(device, "prtStorage");
    Element address = ObjectStore.instantiate("TcpipTransportAddress", null);
    device.getChild("transportAddresses").addChild(address, "IP");
    ObjectStore.setAttribute(address, "ipAddress", new StringElem("127.0.0.1"));

    assertEquals("Courier.fnt Letterhead.mac Logo.pcl", files("Disk"));
    assertTrue(call("files", "delete", "Disk", "Courier.fnt"));
    // Deleting a file that is already gone returns false.
    assertFalse(call("files", "delete", "Disk", "Courier.fnt"));
    // Arguments: the source device and file, then the target device and file.
    assertTrue(call("files", "move", "Disk", "Logo.pcl", "Flash", "Logo.pcl"));
    assertEquals("Letterhead.mac", files("Disk"));
    assertEquals("Barcode.fnt Logo.pcl", files("Flash"));
    // Expected freeSpace is 512000 * 1024 - 65536 = 524222464, read from the device's
    // configuration options.
    assertEquals(512000 * 1024L - 65536, ObjectStore.getAttribute(DEVICE + ".configuration.options.name.Disk.freeSpace").numberValue().longValue());

    assertTrue(call("devices", "setPassword", "Disk", "write", "pw") && call("devices", "lock", "Disk"));
    assertTrue(call("devices", "isPasswordSet", "Disk", "write"));
    // Formatting fails while Disk is locked under a write password.
    assertFalse(call("devices", "format", "Disk"));
    // A wrong password leaves Disk locked.
    assertFalse(call("devices", "unlock", "Disk", "write", "wrong"));
    assertTrue(call("devices", "unlock", "Disk", "write", "pw") && call("devices", "format", "Disk"));
    assertEquals("", files("Disk"));
  }

  /**
   * Packs the string arguments into a ListElem in order, calls the method on DEVICE's
   * storageManagement object, and returns the answer as a boolean.
   */
  private static boolean call(String object, String method, String... args)
  {
    ListElem list = new ListElem();
    for (String arg : args) list.add(arg);
    return ObjectStore.callMethod(DEVICE + ".storageManagement." + object, method, list).booleanValue();
  }

  /**
   * Joins each listing entry's fileName with single spaces; an empty listing gives "", as after
   * the format.
   */
  private static String files(String storageDevice)
  {
    StringBuilder names = new StringBuilder();
    Element listing = ObjectStore.callMethod(DEVICE + ".storageManagement.files", "listing", new ListElem().add(storageDevice)).getChild("listing");
    for (ElementIterator i = listing.iterator(); i.hasNext();)
      names.append(names.length() > 0 ? " " : "").append(i.next().getChild("fileName").stringValue());
    return names.toString();
  }
}
