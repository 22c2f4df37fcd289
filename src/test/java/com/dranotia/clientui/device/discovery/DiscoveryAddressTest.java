/*
 * Checks the single-address and range panels used for discovery. isAddressValid decides whether
 * the typed text is accepted, and the address entry of getAddressInfo is the text expected to be
 * sent. Each panel is built with a new SnmpCommunityPanel, and its text fields are set directly.
 */
package com.dranotia.clientui.device.discovery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The discovery address fields: what they accept as an address and what they send to the server. */
public class DiscoveryAddressTest
{
  @Test
  public void singleAddressTakesIpOrHostNameAndSendsTheIpWithoutLeadingZeros()
  {
    IPAddressPanel panel = new IPAddressPanel(new SnmpCommunityPanel());
    panel._ipName.setText("010.0.0.001");
    assertEquals(true, panel.isAddressValid());
    assertEquals("10.0.0.1", panel.getAddressInfo().getChild("address").stringValue());
    panel._ipName.setText("printer-01.example.com");
    assertEquals(true, panel.isAddressValid());
    assertEquals("printer-01.example.com", panel.getAddressInfo().getChild("address").stringValue());
    // Two dots in a row leave an empty label, which must be refused.
    panel._ipName.setText("printer..example.com");
    assertEquals(false, panel.isAddressValid());
  }

  @Test
  public void rangeNeedsTwoDifferentValidEnds()
  {
    IPRangePanel panel = new IPRangePanel(new SnmpCommunityPanel());
    panel._ipFrom.setText("127.0.0.1");
    panel._ipTo.setText("127.0.0.3");
    assertEquals(true, panel.isAddressValid());
    // A valid range is sent as the two ends joined by a hyphen.
    assertEquals("127.0.0.1-127.0.0.3", panel.getAddressInfo().getChild("address").stringValue());
    // Equal ends must be refused, and so must an end with only three parts.
    panel._ipTo.setText("127.0.0.1");
    assertEquals(false, panel.isAddressValid());
    panel._ipTo.setText("127.0.0");
    assertEquals(false, panel.isAddressValid());
  }
}
