/*
 * Checks that a launch panel splits its command line on spaces but puts a substituted device value
 * in as one argument.
 */
package com.dranotia.markvision.tasks.applicationlink;

import static org.junit.Assert.assertEquals;

import core.StringElem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class LaunchPanelTest
{
  /** A device's value with spaces stays one argument; the spaces of the parameters still separate arguments. */
  @Test
  public void deviceValueStaysOneArgument() throws Exception
  {
    LaunchPanel panel = new LaunchPanel(null, new Hashtable());
    panel._location = "/usr/bin/app";
    panel._commandLine = "-n $(Printer.name) -x";
    HashMap data = new HashMap();
    data.put("name", new StringElem("Laser 100 --delete"));
    panel._data.put("dev", data);
    Vector args = new Vector();
    panel.buildCommandLine("dev", false, args);
    // The program path comes first, and the substituted name, spaces and dashes included, stays a
    // single element.
    assertEquals(Arrays.asList("/usr/bin/app", "-n", "Laser 100 --delete", "-x"), args);
  }
}
