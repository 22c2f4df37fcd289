/*
 * For each task id under Tasks in a configuration resource that has a type entry, builds an empty
 * anonymous DevicePage with that task's proxy as its Proxy parameter. It then checks the page
 * title against the label looked up by the task id.
 */
package com.dranotia.clientui.device;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

/**
 * A device task's page is titled with the task's label, not its proxy's class name.
 */
public class DevicePageTest
{
  @Test
  public void titleOfEachDeviceTask()
  {
    ConfigResource mv = ConfigResourceManager.getConfigResource("MarkVision");
    for (Enumeration e = mv.getKeys("Tasks"); e.hasMoreElements(); )
    {
      String id = (String)e.nextElement();
      // Tasks without a type entry are skipped.
      if (!mv.containsKey("Tasks." + id + ".type"))
        continue;
      Hashtable params = new Hashtable();
      params.put("Proxy", mv.getValue("Tasks." + id + ".proxy"));
      // The page is built with null as its first argument, so its title has to come from the
      // parameters and the labels alone.
      assertEquals(VisualProxy._labels.getString(id), new DevicePage(null, params) {}.getTitle());
    }
  }
}
