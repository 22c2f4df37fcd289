/*
 * Drives NpaTranslatorImpl in both directions without a network. request turns a Command into an
 * NpaManagementDataImpl and hex-encodes its packet. reply parses a hex packet back into a Command
 * and prints its name and attributes in the order the attribute map yields them. The readContainer
 * test guards a header parse that must end on truncated input.
 */
package com.dranotia.ctt.translator.impl;

import static org.junit.Assert.assertEquals;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.command.impl.CommandImpl;
import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;

import org.junit.Test;

public class NpaTranslatorImplTest
{
  @Test
  public void translatesACommandIntoAnNpaRequest()
  {
    Command command = new CommandImpl("Npa.Request.DranotiaExtension.ReadWriteVariables.SetCurrentFont");
    command.setAttribute("sourceId", "RemovableFontCard");
    command.setAttribute("position", "7");
    // Attribute values are text; this one is hex text, and the reply test reads the same field
    // back as 277, its decimal value.
    command.setAttribute("ssid", "0x115");
    command.setAttribute("point_pitch", "1200");
    assertEquals("a5000b50e06102010007011504b0", request(command));
    // statements the command leaves out take the values Npa.ctl gives them
    assertEquals("a5000d50e07303080000" + "0f0000000000",
        request(new CommandImpl("Npa.Request.DranotiaExtension.ExtendedAlerts.CurrentStatus")));
    // an array value with fewer items than its size is padded with zero bytes
    Command status = new CommandImpl("Npa.Request.DranotiaExtension.ExtendedAlerts.CurrentStatus");
    // Three items in a brace list, fewer than the field's size.
    status.setAttribute("bitfield", "{0x00,0x00,0x0F}");
    assertEquals("a5000d50e07303080000" + "0f0000000000", request(status));
  }

  @Test
  public void translatesARepliesIntoCommands()
  {
    // A reply carries the header fields packetType, length and flags before the fields its
    // definition names.
    assertEquals("Npa.Response.DranotiaExtension.ReadWriteVariables.GetCurrentFont"
        + " {packetType=0xA5, length=0, flags=64, sourceId=RemovableFontCard, position=7, ssid=277, point_pitch=1200}",
        reply("a5000b40e06101010007011504b0"));
    // a reply that matches no definition keeps its unread bytes as "data"
    assertEquals("Npa.Response.DranotiaExtension.ReadWriteVariables.Generic {packetType=0xA5, length=0, flags=64, data=09ff}",
        reply("a5000540e06109ff"));
    // a reply cut short ends the command where its data ends
    assertEquals("Npa.Response.DranotiaExtension.ReadWriteVariables.GetCurrentFont"
        + " {packetType=0xA5, length=0, flags=64, sourceId=Disk}", reply("a5000540e0610102"));
  }

  /**
   * The timeout makes the test fail, rather than hang, if the parse of a cut header never ends.
   */
  @Test(timeout = 5000)
  public void aContainerCutInItsHeaderReadsEmpty() throws Exception
  {
    // version 1, then a header that ends before its third '}'
    assertEquals("{}", String.valueOf(Npa.readContainer(new byte[] {0, 1, 'P', '{', 'I', 'D', ':', '1', '}'})));
  }

  private static String request(Command command)
  {
    // The translator is given a null device, and the result is cast to reach its raw packet.
    return hex(((NpaManagementDataImpl) new NpaTranslatorImpl().translateCommand(command, null)).getPacket());
  }

  private static String reply(String hex)
  {
    // Two hex digits per byte; an odd-length string loses its last digit.
    byte[] packet = new byte[hex.length() / 2];
    for (int i = 0; i < packet.length; i++) packet[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    Command command = new NpaTranslatorImpl().translateData(new NpaManagementDataImpl(packet, null));
    StringBuilder attributes = new StringBuilder();
    for (java.util.Map.Entry<String, Object> a : command.getAttributes().entrySet())
    {
      Object v = a.getValue();
      // byte[] values print as hex, other values by toString.
      attributes.append(attributes.length() == 0 ? "{" : ", ").append(a.getKey()).append('=')
          .append(v instanceof byte[] ? hex((byte[]) v) : v);
    }
    // With no attributes the output ends in a lone "}", because the opening "{" is only added with
    // the first attribute.
    return command.getCommand() + " " + attributes + "}";
  }

  static String hex(byte[] bytes)
  {
    StringBuilder s = new StringBuilder();
    // %02x applied to a byte gives two digits even for negative bytes, such as ff for -1.
    for (byte b : bytes) s.append(String.format("%02x", b));
    return s.toString();
  }
}
