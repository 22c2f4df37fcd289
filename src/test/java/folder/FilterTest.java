/*
 * Tests rules that run inside the object store. The device filter rule is checked against two
 * devices added by hand. A user's temp folder tracks per-device reference counts, and the tests
 * check how those counts follow her group membership. The folder tests announce each device with a
 * newDevice notification, then poll folder and reference counts with short sleeps, since the
 * folders change on other threads. The test timeouts bound those polls. Reference counts are read
 * from the temp folder's _devicesRefCount map, and a missing entry is read as 0.
 */
package folder;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;

import org.junit.Test;

import purple.CoreServiceImpl;
import purple.CoreSession;

public class FilterTest
{
  private static String filtered(String criteria, ListElem devices)
  {
    // Sends the criteria string and the device paths to GetFilteredDevices and requires exactly
    // one match, whose path is returned.
    Element result = ObjectStore.callRule("GetFilteredDevices", new ListElem().add(criteria).add(devices));
    assertEquals(1, result.getNumChildren());
    return result.getChild(0).stringValue();
  }

  @Test
  public void equalNotEqualGreaterThanAndNotOfTheClientsFilterPages()
  {
    Element devices = ObjectStore.getAttribute("deviceFactory.devices");
    // familyId values 3 and 70000 sit on either side of 65535, so GT alone matches fltB and the
    // added NOT turns that into fltA.
    devices.addChild(new MapElem().add("category", "Printer").add("familyId", new IntegerElem(3)), "fltA");
    devices.addChild(new MapElem().add("category", "Scanner").add("familyId", new IntegerElem(70000)), "fltB");
    ListElem both = new ListElem().add("deviceFactory.devices.fltA").add("deviceFactory.devices.fltB");
    try {
      // Criteria lines are field, value, operator and an optional NOT; NOTEQUAL on Printer leaves
      // only the scanner.
      assertEquals("deviceFactory.devices.fltB", filtered("category\nPrinter\nNOTEQUAL\n", both));
      assertEquals("deviceFactory.devices.fltA", filtered("familyId\n65535\nGT\nNOT\n", both));
      assertEquals("deviceFactory.devices.fltA", filtered("category\nPRINTER\nEQUAL\n", both));   // EQUAL in any case, as TRUE for true
    } finally {
      // Both devices are removed even when an assertion fails, so other tests see no extra
      // devices.
      devices.removeChild("fltA");
      devices.removeChild("fltB");
    }
  }

  /** A device the user's own folder holds stays in her temp folder when a group that held it too is taken from her. */
  @Test(timeout = 30000)
  public void aGroupTakenFromAUserLeavesTheDevicesOfHerOwnFolderInHerTempFolder() throws Exception
  {
    String root = ObjectStore.callRule("GetFolders", new ListElem()).stringValue();
    // Two folders under the root, made by the same addFolder call with a name and a one-element
    // list.
    String own = ObjectStore.callMethod(root, "addFolder", new ListElem().add("Own").add(new ListElem().add(true))).stringValue();
    String shared = ObjectStore.callMethod(root, "addFolder", new ListElem().add("Shared").add(new ListElem().add(true))).stringValue();
    String device = "deviceFactory.devices.prtHeld";
    ObjectStore.getAttribute("deviceFactory.devices").addChild(ObjectStore.instantiate("SnmpDevice", null), "prtHeld");
    // Adding the child alone is not checked for here; the newDevice notification is what the
    // folders are expected to react to.
    ObjectStore.callMethod("deviceFactory", "notifyObservers", new ListElem().add("newDevice").add(device));
    String accounts = ObjectStore.callRule("GetAccounts", new ListElem()).stringValue();
    String user = ObjectStore.callMethod(accounts, "newUser", new ListElem().add("gina").add("pw")).stringValue();
    String group = ObjectStore.callMethod(accounts, "newGroup", new ListElem().add("Lab")).stringValue();
    ObjectStore.callMethod(user, "addFolder", new ListElem().add(own));
    ObjectStore.callMethod(group, "addFolder", new ListElem().add(shared));
    // Waits until the two folder counts add up to 2, one for each folder, before the temp folder
    // exists.
    while (ObjectStore.callMethod(own, "getDeviceCount", new ListElem()).intValue() + ObjectStore.callMethod(shared, "getDeviceCount", new ListElem()).intValue() < 2)
      Thread.sleep(50);
    CoreSession session = CoreServiceImpl.getInstance().requestSession("");
    String temp = session.callRule("CreateTempFolder", new ListElem().add(new MapElem().add("user", user))).stringValue();
    // The group joins after the temp folder was made, so the device gains a second reference
    // through the group's shared folder.
    ObjectStore.callMethod(user, "addGroup", new ListElem().add(group));
    while (references(temp, device) < 2)
      Thread.sleep(50);
    ObjectStore.callMethod(user, "removeGroup", new ListElem().add(group));
    // Waits for the count to leave 2. Exactly 1 must then remain, the reference from her own
    // folder.
    while (references(temp, device) == 2)
      Thread.sleep(50);
    assertEquals(1, references(temp, device));
    // Releases the session and removes the device, so later tests start without it.
    session.releaseSession();
    ObjectStore.callRule("RemoveDevice", new ListElem().add(device));
  }

  /** A device only a group's folder holds leaves a user's temp folder when the group, hers before the folder was made, is taken from her. */
  @Test(timeout = 30000)
  public void aGroupTakenFromAUserTakesItsDevicesFromHerEarlierTempFolder() throws Exception
  {
    String root = ObjectStore.callRule("GetFolders", new ListElem()).stringValue();
    String desk = ObjectStore.callMethod(root, "addFolder", new ListElem().add("Desk").add(new ListElem().add(true))).stringValue();
    String device = "deviceFactory.devices.prtDesk";
    ObjectStore.getAttribute("deviceFactory.devices").addChild(ObjectStore.instantiate("SnmpDevice", null), "prtDesk");
    ObjectStore.callMethod("deviceFactory", "notifyObservers", new ListElem().add("newDevice").add(device));
    String accounts = ObjectStore.callRule("GetAccounts", new ListElem()).stringValue();
    String user = ObjectStore.callMethod(accounts, "newUser", new ListElem().add("hana").add("pw")).stringValue();
    String group = ObjectStore.callMethod(accounts, "newGroup", new ListElem().add("Office")).stringValue();
    ObjectStore.callMethod(group, "addFolder", new ListElem().add(desk));
    ObjectStore.callMethod(user, "addGroup", new ListElem().add(group));
    // The group was added before the temp folder, so the desk folder must hold the device first.
    while (ObjectStore.callMethod(desk, "getDeviceCount", new ListElem()).intValue() < 1)
      Thread.sleep(50);
    CoreSession session = CoreServiceImpl.getInstance().requestSession("");
    String temp = session.callRule("CreateTempFolder", new ListElem().add(new MapElem().add("user", user))).stringValue();
    // The temp folder starts with the single reference that comes through the group.
    assertEquals(1, references(temp, device));
    ObjectStore.callMethod(user, "removeGroup", new ListElem().add(group));
    // The count must reach 0 once the group goes; if it never does, the test timeout ends the
    // test.
    while (references(temp, device) > 0)
      Thread.sleep(50);
    session.releaseSession();
    ObjectStore.callRule("RemoveDevice", new ListElem().add(device));
  }

  /**
   * Returns the temp folder's count for one device path. NoSuchElementException, thrown when the
   * folder or its entry for the device is absent, counts as 0.
   */
  private static int references(String folder, String device)
  {
    try {
      return ObjectStore.getObject(folder).getChild("_devicesRefCount").getChild(device).intValue();
    } catch (NoSuchElementException gone) {
      return 0;
    }
  }
}
