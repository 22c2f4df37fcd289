/*
 * Reads the Label and MarkVision resources through their managers and checks lookups. It covers a
 * known label, the text given for a missing label, and that each key under Tasks has a label, a
 * loadable icon and, if one is named, a provider class in the taskprovision package. A missing
 * configuration value is expected to throw.
 */
package com.dranotia.util;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.MissingResourceException;

import org.junit.Test;

/**
 * The client's label and configuration resources.
 */
public class ResourcesTest
{
  @Test
  public void labels()
  {
    LabelResource labels = LabelResourceManager.getLabelResource("Label");
    assertEquals("Error connecting to {0}.", labels.getString("ErrorConnectingToX"));
    // A missing label does not fail; getString gives its key between "***" markers.
    assertEquals("*** NoSuchLabel ***", labels.getString("NoSuchLabel"));
  }

  /**
   * Every configured task has a title, an icon and, if it names one, a provider class.
   */
  @Test
  public void tasks() throws Exception
  {
    ConfigResource mv = ConfigResourceManager.getConfigResource("MarkVision");
    LabelResource labels = LabelResourceManager.getLabelResource("Label");
    // Asking again for a loaded name returns the same instance.
    assertSame(mv, ConfigResourceManager.getConfigResource("MarkVision"));

    for (Enumeration e = mv.getKeys("Tasks"); e.hasMoreElements(); )
    {
      String id = (String)e.nextElement();
      labels.getStringWithException(id);
      assertNotNull(id, ImageLoader.getImage(mv.getValue("Tasks." + id + ".icon")));
      // The provider value is a class name relative to com.dranotia.markvision.taskprovision;
      // Class.forName throws if it is not found.
      if (mv.containsKey("Tasks." + id + ".provider"))
        Class.forName("com.dranotia.markvision.taskprovision." + mv.getValue("Tasks." + id + ".provider"));
    }
    assertEquals("9184", ConfigResourceManager.getConfigResource("Core").getValue("SLP.Port"));
    try
    {
      // Unlike labels, a missing configuration value throws MissingResourceException, so reaching
      // fail() means the lookup wrongly succeeded.
      mv.getValue("Tasks.NoSuchTask.icon");
      fail();
    }
    catch (MissingResourceException expected)
    {
    }
  }
}
