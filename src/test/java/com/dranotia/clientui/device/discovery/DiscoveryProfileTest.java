/*
 * Tests the discovery page's address lists through DiscoveryTabs, AddressEntryPanel, AddressTable
 * and DiscoveryStatusPanel.LogFile. Every table is built by table(..). It gets a conduit that
 * stores nothing, and a listener that records the id of each error-message event in _event, so a
 * test can check that loading reported an error. The file loader is private, so it is reached by
 * reflection with its exact parameter types. Tests that drive row selection and removal on the
 * Swing table run their steps on the event dispatch thread through invokeAndWait, then assert on
 * the test thread.
 */
package com.dranotia.clientui.device.discovery;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.SetDataListener;
import com.dranotia.util.SortedTableModel;

import core.ListElem;
import core.MapElem;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The discovery page's address lists: a profile through the tabs, list files, the duplicate rule. */
public class DiscoveryProfileTest
{
  /**
   * Id of the last error-message event from a table made by table(..); it stays 0 until one
   * arrives, and JUnit 4 gives each test a fresh instance, so no value carries over between tests.
   */
  int _event;

  /** The client keeps its table settings nowhere here. */
  static final OutputConduitAdapter CONDUIT = new OutputConduitAdapter(null)
  {
    // Every write of table settings is dropped, so the tables work without a server behind the
    // conduit.
    public void setData(Hashtable pathValuePairs, SetDataListener listener) {}
  };

  /**
   * Builds one IP address entry that uses the same community name for reading and writing; callers
   * chain more add calls onto the result, as with the mask in the blank-line test.
   */
  static MapElem ip(String address, String community)
  {
    return new MapElem().add("protocol", "IP").add("address", address)
      .add("readCommunityName", community).add("writeCommunityName", community);
  }

  AddressTable table(boolean include)
  {
    // include is true only in the tests that load include-list files.
    AddressTable table = new AddressTable(CONDUIT, "List", new String[] { "Type", "Address", "Read", "Write" }, include, "List");
    table.registerForEvent(MVEventListener.EVENT_ERRORMESSAGE, new MVEventListener()
    {
      // Returning true from here is all the table sees; the listener only notes which event fired.
      public boolean eventOccurred(Object source, Object data, int id)
      {
        _event = id;
        return true;
      }
    });
    return table;
  }

  @Test
  public void savedProfileLoadsIntoTheTabsAndComesBackAsProfileData()
  {
    DiscoveryTabs tabs = new DiscoveryTabs(CONDUIT);
    assertEquals(false, tabs.hasIncludes());
    MapElem profile = new MapElem();
    // The include entry is also given the protocol "Ip" in mixed case, yet the profile data read
    // back must report "IP".
    profile.add("includeAddresses", new ListElem().add(ip("127.0.0.1-127.0.0.3", "public").add("protocol", "Ip")));
    profile.add("excludeAddresses", new ListElem().add(ip("127.0.0.2", "public")));
    tabs.setData(profile);
    assertEquals(true, tabs.hasIncludes());

    MapElem data = tabs.getData();
    assertEquals("127.0.0.1-127.0.0.3", data.getChild("includeAddresses").getChild(0).getChild("address").stringValue());
    assertEquals("IP", data.getChild("includeAddresses").getChild(0).getChild("protocol").stringValue());
    assertEquals("127.0.0.2", data.getChild("excludeAddresses").getChild(0).getChild("address").stringValue());
  }

  @Test
  public void editDialogShowsARangeAgainAsItWasEntered()
  {
    AddressEntryPanel panel = new AddressEntryPanel();
    // A range must come back as the single string it was entered as, not split into its two ends.
    panel.setAddressInfo(ip("127.0.0.1-127.0.0.3", "secret"));
    MapElem info = panel.getAddressInfo();
    assertEquals("127.0.0.1-127.0.0.3", info.getChild("address").stringValue());
    assertEquals("IP", info.getChild("protocol").stringValue());
    assertEquals("secret", info.getChild("readCommunityName").stringValue());
  }

  @Test
  public void includeListFileSkipsCommentsAndDuplicatesKeepsMasksAndNeedsCommunityNames() throws Exception
  {
    File file = File.createTempFile("include", ".list");
    file.deleteOnExit();
    FileWriter out = new FileWriter(file);
    // Five lines: a comment, a network with its mask in parentheses and different read and write
    // names, a range under lowercase "ip", an address with no community names, and a repeat of the
    // range. Only the network and the first range may become rows.
    out.write("# printers\nIP 10.0.0.0 (255.255.255.0) public private\nip 127.0.0.1-127.0.0.3 public public\n"
      + "IP 10.1.1.1\nIP 127.0.0.1-127.0.0.3 public public\n");
    out.close();
    AddressTable table = table(true);
    // The third model argument is passed as null here.
    Method load = AddressTable.class.getDeclaredMethod("load", File.class, SortedTableModel.class, SortedTableModel.class);
    load.setAccessible(true);
    load.invoke(table, file, table.getModel(), null);

    assertEquals(2, table.getModel().getRowCount());
    MapElem first = table.getRowData(table.getModel(), 0);
    assertEquals("10.0.0.0", first.getChild("address").stringValue());
    assertEquals("255.255.255.0", first.getChild("mask").stringValue());
    assertEquals("private", first.getChild("writeCommunityName").stringValue());
    assertEquals("127.0.0.1-127.0.0.3", table.getRowData(table.getModel(), 1).getChild("address").stringValue());
    // Shows that loading raised at least one error-message event.
    assertEquals(MVEventListener.EVENT_ERRORMESSAGE, _event);
  }

  @Test
  public void sameAddressOrSameSubnetIsADuplicateUnlessTheCommunityNamesDiffer()
  {
    AddressTable table = table(false);
    table.addRowToTable(ip("10.0.0.0/24", "public"));
    SortedTableModel model = table.getModel();
    assertEquals(true, table.isDuplicateAddress(model, ip("10.0.0.0/24", "public")));
    assertEquals(true, table.isDuplicateAddress(model, ip("10.0.0.0/255.255.255.0", "public")));
    // The same subnet with a different community name is a separate entry, and a single host
    // inside the subnet is not a duplicate either.
    assertEquals(false, table.isDuplicateAddress(model, ip("10.0.0.0/24", "private")));
    assertEquals(false, table.isDuplicateAddress(model, ip("10.0.0.1", "public")));
  }

  @Test
  public void selectedRowsEnableRemoveAndAreTheOnesRemoved()
  {
    AddressTable table = table(false);
    table.addRowToTable(ip("10.0.0.1", "public"));
    table.addRowToTable(ip("10.0.0.2", "public"));
    table.addRowToTable(ip("10.0.0.3", "public"));
    // Rows 0 and 2 are selected and row 1 is not; with two rows selected, Remove is enabled and
    // Edit is not.
    table._table.setRowSelectionInterval(0, 0);
    table._table.addRowSelectionInterval(2, 2);
    assertEquals(true, table._removeButton.isEnabled());
    assertEquals(false, table._editButton.isEnabled());
    table.onRemove();
    assertEquals(1, table.getModel().getRowCount());
    assertEquals("10.0.0.2", table.getRowData(table.getModel(), 0).getChild("address").stringValue());
  }

  @Test
  public void rowDeselectedAfterOverlappingSelectionsIsNotRemoved() throws Exception
  {
    final AddressTable[] table = new AddressTable[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        table[0] = table(false);
        table[0].addRowToTable(ip("10.0.0.1", "public"));
        table[0].addRowToTable(ip("10.0.0.2", "public"));
        table[0].addRowToTable(ip("10.0.0.3", "public"));
        table[0]._table.setRowSelectionInterval(0, 1);
        table[0]._table.addRowSelectionInterval(1, 2);
        table[0]._table.removeRowSelectionInterval(1, 1);
        table[0].onRemove();
      }
    });
    assertEquals(1, table[0].getModel().getRowCount());
    assertEquals("10.0.0.2", table[0].getRowData(table[0].getModel(), 0).getChild("address").stringValue());
  }

  @Test
  public void selectedRowIsTheOneRemovedAfterASortAndAnAdd() throws Exception
  {
    final AddressTable[] table = new AddressTable[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        table[0] = table(false);
        table[0].addRowToTable(ip("10.0.0.1", "public"));
        table[0].addRowToTable(ip("10.0.0.2", "public"));
        table[0]._table.setRowSelectionInterval(0, 0);
        table[0].getModel().setSortColumn(1, false);
        table[0].addRowToTable(ip("10.0.0.3", "public"));
        table[0].onRemove();
      }
    });
    assertEquals(2, table[0].getModel().getRowCount());
    assertEquals("10.0.0.2", table[0].getRowData(table[0].getModel(), 1).getChild("address").stringValue());
  }

  @Test
  public void savedMaskAndEntriesAfterABlankLineLoadBack() throws Exception
  {
    AddressTable table = table(true);
    File file = File.createTempFile("include", ".list");
    file.deleteOnExit();
    FileWriter out = new FileWriter(file);
    // The first line is the table's own display text for a masked entry, followed by an empty
    // line, so this checks that saved text loads back with its mask and that a blank line does not
    // stop the rest from loading.
    out.write(table.getDisplayText(ip("10.0.0.0", "public").add("mask", "255.255.255.0")) + "\n\nIP 127.0.0.1 public public\n");
    out.close();
    Method load = AddressTable.class.getDeclaredMethod("load", File.class, SortedTableModel.class, SortedTableModel.class);
    load.setAccessible(true);
    load.invoke(table, file, table.getModel(), null);

    assertEquals(2, table.getModel().getRowCount());
    assertEquals("255.255.255.0", table.getRowData(table.getModel(), 0).getChild("mask").stringValue());
  }

  @Test
  public void discoveryLogLineLongerThanAPageIsPagedOnward() throws Exception
  {
    File file = File.createTempFile("discovery", ".log");
    file.deleteOnExit();
    // One line that is 100 characters longer than a page, so that a page fills before the line
    // ends.
    char[] line = new char[DiscoveryStatusPanel.PAGE_SIZE + 100];
    Arrays.fill(line, 'x');
    FileWriter out = new FileWriter(file);
    out.write(new String(line) + "\nDISCOVERY ENDED\n");
    out.close();
    DiscoveryStatusPanel.LogFile log = new DiscoveryStatusPanel.LogFile(null, file);
    byte[] page = new byte[DiscoveryStatusPanel.PAGE_SIZE];
    // The first read fills a whole page from the long line, returns false and leaves the position
    // at PAGE_SIZE. The second read then carries on from there and returns true on the page that
    // holds the last 100 characters and the DISCOVERY ENDED line.
    assertEquals(false, log.readPage(page));
    assertEquals(DiscoveryStatusPanel.PAGE_SIZE, log.position());
    assertEquals(true, log.readPage(page));
    log.close();
  }
}
