package com.dranotia.clientui.folder.configure;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.OutputConduitAdapter;

import core.BooleanElem;
import core.ListElem;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The folder configuration's Filter tab: a model name typed in the basic filter becomes the
 * postfix criteria the server's folder.Filter reads, and from a folder's filter it takes its own
 * part, leaving the manual selection's part and the joining OR.
 */
public class PopulateByFilterTest
{
  /**
   * This returns the first JTextField found depth first, or null when there is none.
   */
  static JTextField field(Container c)
  {
    for (Component child : c.getComponents())
    {
      JTextField f = child instanceof JTextField ? (JTextField)child : child instanceof Container ? field((Container)child) : null;
      if (f != null)
        return f;
    }
    return null;
  }

  @Test
  public void modelNameFilter() throws Exception
  {
    // On the Swing thread, so the panels' deferred refreshes can't overtake the checks
    javax.swing.SwingUtilities.invokeAndWait(PopulateByFilterTest::check);
  }

  static void check()
  {
    PopulateByFilter tab = new PopulateByFilter(new OutputConduitAdapter(null), "rootFolder._folders.folders:0._folders.A:1");
    field(tab).setText("Laser 1*");
    // The typed "Laser 1*" is written as the pattern ".*Laser 1.*" under EQUAL.
    assertEquals("configuration.summary.modelName\n.*Laser 1.*\nEQUAL\n", tab._settings);
    // The three children are the characteristic, the value and the operator.
    assertEquals(3, tab.getFilter().getNumChildren());

    // The folder's filter is (name x OR name y) OR false. The tab takes the first 7 tokens and
    // leaves the false and the last OR to the manual selection.
    ListElem folder = new ListElem().add("getName").add("x").add("EQUAL")
        .add("getName").add("y").add("EQUAL").add("OR").add(new BooleanElem(false)).add("OR");
    assertEquals(7, tab.setFilter(folder, 0));
    assertEquals("getName\nx\nEQUAL\ngetName\ny\nEQUAL\nOR\n", tab._settings);
    // A lone false counts as one token, and it is kept as the tab's settings.
    assertEquals(1, tab.setFilter(new ListElem().add(false), 0));
    assertEquals("false\n", tab._settings);
  }
}
