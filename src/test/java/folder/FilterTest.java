package folder;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import org.junit.Test;

public class FilterTest
{
  /**
   * Each criteria must leave exactly one of the two devices.
   */
  private static String filtered(String criteria, ListElem devices)
  {
    Element result = ObjectStore.callRule("GetFilteredDevices", new ListElem().add(criteria).add(devices));
    assertEquals(1, result.getNumChildren());
    return result.getChild(0).stringValue();
  }

  @Test
  public void equalNotEqualGreaterThanAndNotOfTheClientsFilterPages()
  {
    Element devices = ObjectStore.getAttribute("deviceFactory.devices");
    devices.addChild(new MapElem().add("category", "Printer").add("familyId", new IntegerElem(3)), "fltA");
    devices.addChild(new MapElem().add("category", "Scanner").add("familyId", new IntegerElem(70000)), "fltB");
    ListElem both = new ListElem().add("deviceFactory.devices.fltA").add("deviceFactory.devices.fltB");
    try {
      // Criteria read as field, value, operator, then an optional NOT, each ended by a newline.
      assertEquals("deviceFactory.devices.fltB", filtered("category\nPrinter\nNOTEQUAL\n", both));
      // Only fltB's 70000 is greater than 65535, and NOT turns that to fltA.
      assertEquals("deviceFactory.devices.fltA", filtered("familyId\n65535\nGT\nNOT\n", both));
      assertEquals("deviceFactory.devices.fltA", filtered("category\nPRINTER\nEQUAL\n", both));   // EQUAL in any case, as TRUE for true
    } finally {
      devices.removeChild("fltA");
      devices.removeChild("fltB");
    }
  }
}
