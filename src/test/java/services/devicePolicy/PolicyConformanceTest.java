/*
 * Checks and applies a stored font policy against a PrinterStub, reached through an SnmpDevice
 * named prtPolicy. Setup opens the stub on two free UDP ports and sets the NPA and SNMP transport
 * parameters to them, so the device's requests go to the stub; teardown closes it and removes the
 * device. Every service call goes through rule CallService to DevicePolicy. request saves a policy
 * holding one font.current row, then names that policy and the device in a Run request.
 */
package services.devicePolicy;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import printerstub.PrinterStub;
import util.Parameter;

/** A stored policy checked against the printer stand-in: only the policy's columns of a row count. */
public class PolicyConformanceTest
{
  private PrinterStub stub;

  @Before
  public void startPrinterAndDevice() throws Exception
  {
    int npaPort, snmpPort;
    // Port 0 lets the system pick free ports; both sockets are closed on leaving the try, so the
    // ports can be handed on.
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    Parameter.set("transport.npa.port", npaPort);
    Parameter.set("transport.snmp.port", snmpPort);
    Element device = ObjectStore.instantiate("SnmpDevice", null);
    ObjectStore.getAttribute("deviceFactory.devices").addChild(device, "prtPolicy");
    Element address = ObjectStore.instantiate("TcpipTransportAddress", null);
    device.getChild("transportAddresses").addChild(address, "IP");
    ObjectStore.setAttribute(address, "ipAddress", new StringElem("127.0.0.1"));
  }

  @After
  public void stopPrinter() throws Exception
  {
    stub.close();
    ObjectStore.getAttribute("deviceFactory.devices").removeChild("prtPolicy");
  }

  @Test
  public void aSettingIsMismatchedOnlyWhenOneOfThePolicysColumnsDiffers()
  {
    // Only the policy's columns count. Against the device's row, fontName 1 with symbolSet 277
    // matches and fontName 12 mismatches. fontName 1 alone also matches, because symbolSet is then
    // not compared.
    assertEquals("[]", check(new MapElem().add("fontName", new IntegerElem(1)).add("symbolSet", new IntegerElem(277))));
    assertEquals("[font.current]", check(new MapElem().add("fontName", new IntegerElem(12))));
    assertEquals("[]", check(new MapElem().add("fontName", new IntegerElem(1))));
  }

  @Test
  public void applyingAPolicyWritesItsFontRowToTheDevice()
  {
    final ListElem statuses = new ListElem();   // the client's status table reads the policy name from each taskStatus
    ObjectStore.setAttribute("_observers", "policyTest", new core.OperationElem() {
      // Each observer call's third argument is kept.
      public Element eval(Element parent, ListElem args) { statuses.add(args.getChild(2)); return core.NullElem.getInstance(); }
    });
    ObjectStore.callMethod("devicePolicyService", "addObserver", new ListElem().add("taskStatus").add("_observers.policyTest"));
    MapElem font = new MapElem().add("fontSource", new IntegerElem(0)).add("fontName", new IntegerElem(14))
        .add("symbolSet", new IntegerElem(277)).add("point", new core.NumberElem(Double.valueOf(12.0)));
    assertEquals("SUCCESS", call("Control", new ListElem().add("Run").add(new ListElem().add("ApplyPolicy").add(request(font)))).getChild("state").stringValue());
    // Reads back value[0].fontName of font.current, which should be the applied 14.
    Element value = ObjectStore.callMethod("deviceFactory.devices.prtPolicy", "getSetting", new ListElem().add(new ListElem().add("font.current")));
    assertEquals(14, value.getChild("font.current").getChild("value").getChild(0).getChild("fontName").intValue());
    // Status 1 is the completion, and it names the policy saved as Fonts.
    assertEquals("complete Fonts", statuses.getChild(1).getChild(0).stringValue() + " " + statuses.getChild(1).getChild(2).getChild("policyName").stringValue());
  }

  private String check(MapElem row)
  {
    // ignoreCacheData true is added to the request; the report sits under results, the device
    // path, then comparisonReport.
    Element report = call("Control", new ListElem().add("Run").add(new ListElem().add("CheckConformance").add(request(row).add("ignoreCacheData", true))))
        .getChild("results").getChild("deviceFactory.devices.prtPolicy").getChild("comparisonReport").getChild("MismatchedValues");
    // Names of the mismatched settings as a list string, for example [font.current] or [].
    return java.util.Collections.list(report.getChildNames()).toString();
  }

  /** A policy holding the font row, saved, and a request for it on the device. */
  private MapElem request(MapElem row)
  {
    MapElem policy = new MapElem().add("policyType", "Printer").add("policyDescription", "")
        .add("settings", new MapElem().add("font.current", new ListElem().add(new MapElem().add("value", row))));
    // Set answers the id that is used as policyId below.
    Element id = call("Configure", new ListElem().add("Set").add(new MapElem().add("name", "Fonts").add("data", policy)));
    // taskId built from System.nanoTime() gives each request its own id in practice.
    return new MapElem().add("taskId", "t" + System.nanoTime()).add("policyId", id)
        .add("printerSelection", new MapElem().add("typeName", "deviceIdList").add("typeData", new ListElem().add("deviceFactory.devices.prtPolicy")));
  }

  private static Element call(String method, ListElem args)
  {
    // Service name, method and argument list, in that order.
    return ObjectStore.callRule("CallService", new ListElem().add("DevicePolicy").add(method).add(args));
  }
}
