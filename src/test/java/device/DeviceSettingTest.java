package device;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NumberElem;
import core.IntegerElem;
import core.ObjectStore;
import core.StringElem;

import java.net.DatagramSocket;

import org.junit.Test;

import printerstub.PrinterStub;
import util.Parameter;

public class DeviceSettingTest
{
  @Test
  public void theFontSettingIsReadFromAndWrittenToThePrinter() throws Exception
  {
    int npaPort, snmpPort;
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    try
    {
      Parameter.set("transport.npa.port", npaPort);
      Parameter.set("transport.snmp.port", snmpPort);
      Element device = ObjectStore.instantiate("SnmpDevice", null);
      ObjectStore.getAttribute("deviceFactory.devices").addChild(device, "prtTest");
      Element address = ObjectStore.instantiate("TcpipTransportAddress", null);
      device.getChild("transportAddresses").addChild(address, "IP");
      ObjectStore.setAttribute(address, "ipAddress", new StringElem("127.0.0.1"));

      assertEquals("Stand-in Laser 100", ObjectStore.callMethod(device, "getName", new ListElem()).stringValue());
      assertEquals("{fontSource=0, fontName=1, symbolSet=277, point=10.0}", font(device));

      MapElem value = new MapElem();
      value.addChild("fontSource", new IntegerElem(0));
      value.addChild("fontName", new IntegerElem(12));
      value.addChild("symbolSet", new IntegerElem(341));
      value.addChild("pitch", new NumberElem(Double.valueOf(12.5)));
      MapElem set = new MapElem();
      set.addChild("setting", new StringElem("font.current"));
      set.addChild("operation", new StringElem("modify"));
      set.addChild("value", value);
      Element errors = ObjectStore.callMethod(device, "setSetting", new ListElem().add(new ListElem().add(set)));
      assertEquals(0, errors.getNumChildren());
      assertEquals(Integer.valueOf(341), stub.table.get("font.ssid"));
      assertEquals("{fontSource=0, fontName=12, symbolSet=341, point=12.5}", font(device));
    }
    finally
    {
      stub.close();
    }
  }

  private static String font(Element device)
  {
    Element setting = ObjectStore.callMethod(device, "getSetting", new ListElem().add(new ListElem().add("font.current")));
    Element font = setting.getChild("font.current").getChild("value").getChild(0);
    return "{fontSource=" + font.getChild("fontSource").stringValue() + ", fontName=" + font.getChild("fontName").stringValue()
        + ", symbolSet=" + font.getChild("symbolSet").stringValue() + ", point=" + font.getChild("point").stringValue() + "}";
  }
}
