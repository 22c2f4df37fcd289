/*
 * Tests the RemoveDevice rule against a simulated printer on loopback. Startup discovery rebuilds
 * the device from a saved address file. Removal takes it out of the device factory and the
 * refinery and rewrites the saved file. A console-style discovery then finds it again so that a
 * second form of the call can be tried. The OS picks the ports by briefly opening UDP sockets, and
 * they go both to PrinterStub and to Parameter so the transports reach the stub. waitForDevice
 * polls the shared devices map, so each step that needs the printer blocks until it appears or
 * about ten seconds pass.
 */
package device.discovery.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.Task;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

import org.junit.Test;

import printerstub.PrinterStub;
import services.discovery.Profiles;
import util.Parameter;

public class RemoveDeviceTest
{
  @Test
  public void aDiscoveredPrinterIsRemovedWithItsSavedAddressAndIsFoundAgain() throws Exception
  {
    int npaPort, snmpPort;
    // Binding to port 0 makes the OS pick free ports; try-with-resources closes both sockets at
    // the end of the block so the stub can bind the same numbers.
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
      Files.write(saved.toPath(), "localhost=public,public,Printer\n127.0.0.9=public,public,Printer\n".getBytes());
      // A short SNMP timeout makes probes of the address with no stub give up quickly.
      Parameter.set("transport.snmp.timeout", 300);
      Element devices = ObjectStore.getObject("deviceFactory.devices");
      // the discovery service's startup finds the devices of the saved list again
      new Task("discoveryService.startup", new ListElem()).start();
      waitForDevice(devices);
      // as the services read it, the printer is its own print server: linked to itself
      devices.getChild(device).getChild("_printServerWeAreTalkingThrough");
      // The self link is the only entry expected under connectedDevices.
      assertEquals(1, devices.getChild(device).getChild("connectedDevices").getNumChildren());

      // This form passes the full dotted path of the device.
      ObjectStore.callRule("RemoveDevice", new ListElem().add("deviceFactory.devices." + device));
      assertFalse(devices.hasChild(device));
      assertEquals(0, ObjectStore.getObject("deviceRefinery.devices").getNumChildren());
      assertEquals("[127.0.0.9=public,public,Printer]", Files.readAllLines(saved.toPath()).subList(1, 2).toString());
      // Rediscovery puts the device back so that the second calling form below has something to
      // remove.
      discover(devices);
      // a link to a peer that is already gone doesn't stop the removal
      devices.getChild(device).getChild("connectedDevices").addChild("gone", new MapElem().add("name", "deviceFactory.devices.gone"));
      // The second form passes the bare device key plus a false flag, and removal must still
      // succeed with the dangling gone link in place.
      ObjectStore.callRule("RemoveDevice", new ListElem().add(device).add(false));
      assertFalse(devices.hasChild(device));
    }
    finally
    {
      stub.close();
      saved.delete();
    }
  }

  private static final String device = "prtSnmpPrinter:127:0:0:1";

  /** Runs the console's "discover ip 127.0.0.1". */
  private static void discover(Element devices) throws InterruptedException
  {
    Element profile = Profiles.DiscoveryProfile.getTemplate();
    // Inserting at index 0 puts the address first in the template's include list.
    profile.getChild("includeAddresses").addChild(0, new MapElem().add("address", "127.0.0.1").add("protocol", "IP"));
    profile.getChild("protocolSettings").addChild("IP_UNICAST", new MapElem());
    ((ListElem) profile.getChild("deviceTypes")).add(Profiles.DiscoveryProfile.SNMP_DEVICES);
    // System.nanoTime gives each run its own task id.
    new Task("discoveryService.Control", new ListElem().add("run")
        .add(new MapElem().add("type", "specified").add("taskId", "t" + System.nanoTime()).add("discoverySettings", profile))).start();
    waitForDevice(devices);
  }

  private static void waitForDevice(Element devices) throws InterruptedException
  {
    // 100 tries of 100 ms give the device about ten seconds to appear before the assertion fails.
    for (int i = 0; i < 100 && !devices.hasChild(device); i++)
      Thread.sleep(100);
    assertTrue(devices.hasChild(device));
  }
}
