/*
 * Finds the PrinterStub's device with a saved discovery profile, then removes it with a
 * profileRemove run of discoveryService. The stub listens on two free UDP ports that are set as
 * the NPA and SNMP transport ports. addresses.fileName points at a temp file, which is deleted
 * with the stub in the finally block. Devices without addresses are cleared first, so the removal
 * is judged only on devices a profile can hold.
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
import java.util.Collections;

import org.junit.Test;

import printerstub.PrinterStub;
import services.discovery.Profiles;
import util.Parameter;

public class RemoveByProfileTest
{
  /** discoveryService's run of type profileRemove removes the devices a saved profile found. */
  @Test
  public void profileRemoveRemovesTheDevicesOfASavedProfile() throws Exception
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
      // The service is started before the profile is added and run.
      ObjectStore.callMethod("discoveryService", "start", ListElem.EMPTY_LIST);
      Element devices = ObjectStore.getObject("deviceFactory.devices");
      // stand-in devices other tests left (they have no addresses) are none a profile can hold
      for (Object key : Collections.list(devices.getChildNames()))
        if (!devices.getChild((String) key).hasChild("addresses"))
          devices.removeChild((String) key);
      Element profile = new MapElem().add("name", "lab")
          .add("includeAddresses", new ListElem().add(new MapElem().add("protocol", "IP").add("address", "127.0.0.1")))
          .add("deviceTypes", new ListElem().add(Profiles.DiscoveryProfile.SNMP_DEVICES))
          .add("protocolSettings", new MapElem().add("IP_UNICAST", new MapElem()));
      // Configure "Add" returns the new profile's id, used by both runs below.
      Element id = ObjectStore.callMethod("discoveryService", "Configure", new ListElem().add("Add").add(profile));
      // The profile run goes through a core Task with a taskId made unique by nanoTime.
      new Task("discoveryService.Control", new ListElem().add("run")
          .add(new MapElem().add("type", "profile").add("taskId", "t" + System.nanoTime()).add("profileId", id))).start();
      // Polls up to 100 times, 100 ms apart, for the found device.
      for (int i = 0; i < 100 && !devices.hasChild(device); i++)
        Thread.sleep(100);
      assertTrue(devices.hasChild(device));

      // The profileRemove run is called directly, and its answer carries a state.
      Element answer = ObjectStore.callMethod("discoveryService", "Control", new ListElem().add("run")
          .add(new MapElem().add("type", "profileRemove").add("profileId", id)));
      assertEquals("SUCCESS", answer.getChild("state").stringValue());
      assertFalse(devices.hasChild(device));
    }
    finally
    {
      stub.close();
      saved.delete();
    }
  }

  /**
   * Name the stub's device gets under deviceFactory.devices when it is found at 127.0.0.1.
   */
  private static final String device = "prtSnmpPrinter:127:0:0:1";
}
