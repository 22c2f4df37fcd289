/*
 * Exercises the device methods that the operator panel and storage pages call, against a
 * PrinterStub that PrinterInventoryServiceTest.printer starts before each test. After each test
 * the stub is closed and the prtMethods device is removed. The panel test feeds OptraT2Line an
 * OutputConduitAdapter that forwards callMethod straight to ObjectStore and returns an OpPanelLCD
 * as its visual proxy. The nvram test reads a variable, sets it to 0 and reads it back.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.printer.oppanel.OpPanelLCD;
import com.dranotia.clientui.device.printer.oppanel.OptraT2Line;

import core.Element;
import core.ListElem;
import core.NumberElem;
import core.ObjectStore;

import java.awt.Component;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import printerstub.PrinterStub;
import services.PrinterInventoryServiceTest;

/** Device methods of a printer found by SNMP that the stand-in's Operator Panel and Storage Devices pages call. */
public class StandInPanelAndNvramTest
{
  private static final String DEVICE = "deviceFactory.devices.prtMethods";
  private PrinterStub stub;

  @Before
  public void startPrinterAndDevice() throws Exception
  {
    // Also creates the device "prtMethods" under deviceFactory.devices that DEVICE names, which
    // stopPrinter removes.
    stub = PrinterInventoryServiceTest.printer("prtMethods");
  }

  @After
  public void stopPrinter() throws Exception
  {
    stub.close();
    ObjectStore.getAttribute("deviceFactory.devices").removeChild("prtMethods");
  }

  /** Each button of the stand-in's panel (family 10: OptraT2Line) is pushed on the printer; Stop, the last, stops it. */
  @Test
  public void everyButtonOfTheStandInsPanelReachesThePrinter()
  {
    // callMethod runs the call at once on ObjectStore and never uses the listener, so each click
    // has reached the stub before the next one.
    OptraT2Line panel = new OptraT2Line(new OutputConduitAdapter(null)
    {
      public void callMethod(String object, String method, ListElem params, MethodListener listener)
      {
        ObjectStore.callMethod(object, method, params);
      }

      public VisualProxy requestVisualProxy(String name, Object printer)
      {
        return new OpPanelLCD(this, (String) printer);
      }
    }, DEVICE);
    // doClick(0) fires each button with no press delay, in component order.
    for (Component c : panel.getComponents())
      if (c instanceof AbstractButton)
        ((AbstractButton) c).doClick(0);
    // Stop is clicked last, so the stub's status.8 ends as "Not Ready".
    assertEquals("Not Ready", stub.table.get("status.8"));
  }

  /** Billable job accounting on the Storage Devices page: Apply reads and sets nvram.jobAccountingFromDisk. */
  @Test
  public void applyingBillableJobAccountingSetsThePrintersNvram()
  {
    String name = "nvram.jobAccountingFromDisk";
    // The result maps the variable name to its info; the stub's current value starts at 2.
    Element info = ObjectStore.callMethod(DEVICE, "getNvramVariableInfo", new ListElem().add("English").add(name)).getChild(name);
    assertEquals(2, info.getChild("current").intValue());
    // Arguments: an empty first string, the variable name, its variableInformation as read above,
    // and the new value 0.
    Element set = ObjectStore.callMethod(DEVICE, "setOfflineNvramVariable",
        new ListElem().add("").add(name).add(info.getChild("variableInformation")).add(new NumberElem(Integer.valueOf(0))));
    assertTrue(set.hasChild(name));
    assertEquals("0", stub.table.get(name));
    // A fresh read shows current is now 0.
    assertEquals(0, ObjectStore.callMethod(DEVICE, "getNvramVariableInfo", new ListElem().add("English").add(name)).getChild(name).getChild("current").intValue());
  }
}
