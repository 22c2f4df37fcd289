/*
 * Runs device attributes and methods from the object store against a printer simulator listening
 * on local UDP ports. Before each test a fresh simulator starts, the NPA and SNMP port parameters
 * are pointed at it, and an SNMP device named prtTest is registered with a TCP/IP address of
 * 127.0.0.1. After each test the simulator is closed and the device is removed. The tests read and
 * write the current font setting and call the font proxy directly. Some replace the sendCommand
 * operation of the shared commands map to feed fixed replies. Others read panel, status, supply
 * and option attributes whose values come from the simulator's table.
 */
package device;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NotSupportedException;
import core.NumberElem;
import core.IntegerElem;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

import device.lexNpaPrinter.Refine;
import device.mfp.destinationImpl.MaulFtpDestinationProxy;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import printerstub.PrinterStub;
import util.Parameter;

public class DeviceSettingTest
{
  /**
   * The printer simulator; its table holds the values it reports and records what is written to
   * it.
   */
  private PrinterStub stub;
  private Element device;

  @Before
  public void startPrinterAndDevice() throws Exception
  {
    int npaPort, snmpPort;
    // Two sockets bound to port 0 get free ports from the system; closing them frees those ports
    // for the simulator, which opens them just after.
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    // The transport parameters take the same ports, so the device's requests go to the simulator.
    Parameter.set("transport.npa.port", npaPort);
    Parameter.set("transport.snmp.port", snmpPort);
    device = ObjectStore.instantiate("SnmpDevice", null);
    // Registered under prtTest, which makes it reachable by the path deviceFactory.devices.prtTest
    // used below.
    ObjectStore.getAttribute("deviceFactory.devices").addChild(device, "prtTest");
    Element address = ObjectStore.instantiate("TcpipTransportAddress", null);
    device.getChild("transportAddresses").addChild(address, "IP");
    ObjectStore.setAttribute(address, "ipAddress", new StringElem("127.0.0.1"));
  }

  @After
  public void stopPrinter() throws Exception
  {
    stub.close();
    ObjectStore.getAttribute("deviceFactory.devices").removeChild("prtTest");
  }

  @Test
  public void theFontSettingIsReadFromAndWrittenToThePrinter() throws Exception
  {
      assertEquals("Stand-in Laser 100", ObjectStore.callMethod(device, "getName", new ListElem()).stringValue());
      // The text is built by the font helper below, which reads the setting through getSetting.
      assertEquals("{fontSource=0, fontName=1, symbolSet=277, point=10.0}", font(device));

      MapElem value = new MapElem();
      value.addChild("fontSource", new IntegerElem(2));
      value.addChild("fontName", new IntegerElem(12));
      value.addChild("symbolSet", new IntegerElem(341));
      value.addChild("point", new NumberElem(Double.valueOf(12.5)));
      MapElem set = new MapElem();
      set.addChild("setting", new StringElem("font.current"));
      set.addChild("operation", new StringElem("modify"));
      set.addChild("value", value);
      // setSetting takes a list of change maps with setting, operation and value keys, and returns
      // a list of errors that is empty on success.
      Element errors = ObjectStore.callMethod(device, "setSetting", new ListElem().add(new ListElem().add(set)));
      assertEquals(0, errors.getNumChildren());
      // The symbol set reached the simulator's table under font.ssid.
      assertEquals(Integer.valueOf(341), stub.table.get("font.ssid"));
      assertEquals("{fontSource=2, fontName=12, symbolSet=341, point=12.5}", font(device));
      // the setting's information: its fields and the current value
      Element info = ObjectStore.callMethod(device, "getSettingInfo", new ListElem().add(new ListElem().add("font.current"))).getChild("font.current");
      // The font setting is described as a Composite command of four fields, matching the four
      // keys of the value map.
      assertEquals("Composite 4", info.getChild("variableInformation").getChild("commandType").stringValue() + " "
          + info.getChild("variableInformation").getChild("fields").getNumChildren());
      assertEquals(2, info.getChild("current").getChild(0).getChild("fontSource").intValue());
  }

  @Test
  public void theFontProxyModifiesThePrinterFontWhenCalledByName()
  {
    MapElem value = new MapElem();
    value.addChild("fontSource", new IntegerElem(3));
    value.addChild("fontName", new IntegerElem(7));
    value.addChild("symbolSet", new IntegerElem(341));
    value.addChild("point", new NumberElem(Double.valueOf(10.5)));
    // The arguments are a context map, the operation, the new value and the setting name; they are
    // passed, with the operation again, to the proxy method named font.
    ListElem args = new ListElem().add(new MapElem()).add("modify").add(value).add("font");
    ObjectStore.callMethod(device.getChild("_settingAdapter").getChild("destinationProxies"), "font", new ListElem().add("modify").add(args));
    assertEquals("{fontSource=3, fontName=7, symbolSet=341, point=10.5}", font(device));
  }

  @Test(expected = NotSupportedException.class)
  public void aModelTypeWithoutAFamilyIsNotSupported()
  {
    // the printer reports no family line and model type 4
    Element commands = ObjectStore.getAttribute("commands");
    final MapElem reply = new MapElem();
    reply.addChild("model", new StringElem("4"));
    // Refine gets the reply from this sendCommand; the finally removes it so that later tests are
    // unaffected.
    commands.addChild("sendCommand", new OperationElem() {
      public Element eval(Element context, ListElem args) { return reply; }
    });
    try
    {
      new Refine().eval(device, new ListElem());
    }
    finally
    {
      commands.removeChild("sendCommand");
    }
  }

  @Test
  public void aDestinationValueHoldingTheRowSeparatorIsRefused()
  {
    // the device has no rows and answers each write
    Element commands = ObjectStore.getAttribute("commands");
    commands.addChild("sendCommand", new OperationElem() {
      public Element eval(Element context, ListElem args) { return new MapElem(); }
    });
    MapElem ftp = new MapElem();
    for (String key : new String[] { "destination", "loginID", "password", "passwordTwo", "filename", "scan", "resolution", "short" })
      ftp.addChild(key, new StringElem("1"));
    // The name holds a semicolon, which the proxy refuses; the refusal comes back in exceptionText
    // rather than as a thrown exception.
    ftp.addChild("Name", new StringElem("Scans;SERVER=10.0.0.9"));
    try
    {
      assertEquals("';' not allowed", new MaulFtpDestinationProxy().add(device, ftp).getChild("exceptionText").stringValue());
    }
    finally
    {
      commands.removeChild("sendCommand");
    }
  }

  @Test
  public void resetReachesThePrinter()
  {
    assertEquals(true, ObjectStore.callMethod(device, "reset", new ListElem()).booleanValue());
    // The simulator counts the resets it receives, so one call gives 1.
    assertEquals(1, stub.table.get("resetCount"));
  }

  @Test
  public void theDevicePagesReadStatusSuppliesPanelAndOptionsOfThePrinter()
  {
    String name = "deviceFactory.devices.prtTest";
    // the client's capability text passes the device through the filter rule
    assertEquals(1, ObjectStore.callRule("GetFilteredDevices", new ListElem().add("true\n").add(new ListElem().add(name))).getNumChildren());
    // Pressing Stop on the remote panel makes its first line read Not Ready.
    ObjectStore.callMethod(name + ".remoteOpPanel", "pushButton", new ListElem().add("Stop"));
    assertEquals("Not Ready", ObjectStore.getAttribute(name + ".remoteOpPanel.panelData.lines").getChild(0).stringValue());
    // A change to the simulator's table shows on the next status read, here as a Toner Low
    // warning.
    stub.table.put("status.2", "Toner Low");
    Element status = ObjectStore.getAttribute(name + ".status.deviceStatus");
    assertEquals("Toner Low Warning", status.getChild(0).getChild("messageId").stringValue() + " " + status.getChild(0).getChild("severity").stringValue());
    assertEquals("Black Toner", ObjectStore.getAttribute(name + ".configuration.supplies.id.1.name").stringValue());
    assertEquals(40, ObjectStore.getAttribute(name + ".status.supplyStatus.1.percentFull").intValue());
    stub.table.put("option.1", "DISK: 1; size: 512; freespace: 400;");
    // The freespace value 400 from the option string is read back as the disk's free space.
    assertEquals(400, ObjectStore.getAttribute(name + ".configuration.options.name.Disk.freeSpace").intValue());
  }

  private static String font(Element device)
  {
    // getSetting returns a map per setting name whose value child lists the current values; the
    // first one is the font.
    Element setting = ObjectStore.callMethod(device, "getSetting", new ListElem().add(new ListElem().add("font.current")));
    Element font = setting.getChild("font.current").getChild("value").getChild(0);
    return "{fontSource=" + font.getChild("fontSource").stringValue() + ", fontName=" + font.getChild("fontName").stringValue()
        + ", symbolSet=" + font.getChild("symbolSet").stringValue() + ", point=" + font.getChild("point").stringValue() + "}";
  }
}
