/*
 * Builds an RDC reply by hand and checks that RdcHandler.eval reads the model, the serial number
 * and the first supply from it. The container is a two-byte value, a text header and node bytes.
 * The reply's "data" attribute is that container prefixed with its length as a two-byte value.
 */
package com.dranotia.ctt.translator.impl;

import static org.junit.Assert.assertEquals;

import com.dranotia.ctt.command.impl.CommandImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class RdcHandlerTest
{
  @Test
  public void readsAnRdcReplyThroughLexNpaRdc() throws IOException
  {
    // container: node 1 { 1 "M100", 2 "SN1", 5 (supplies) { 1 { 1 fixedId 1, 2 capacity 2000 } } }
    ByteArrayOutputStream container = new ByteArrayOutputStream();
    DataOutputStream c = new DataOutputStream(container);
    // DataOutputStream writes big-endian, so this is the bytes 0 then 1.
    c.writeShort(1);
    c.writeBytes("P{ID:1,DT:1}C{NE:1,LD:2}D{LD:1}");
    c.write(new byte[] { 1, 0, 3, 0, 0, 1, 2, 4 });
    c.writeBytes("M100");
    c.write(new byte[] { 2, 2, 3 });
    c.writeBytes("SN1");
    c.write(new byte[] { 5, 0, 1, 0, 0, 1, 0, 2, 0, 0, 1, 1, 1, 1, 2, 1, 2, 0x07, (byte) 0xD0 });
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    // container.size() counts everything c wrote, since DataOutputStream writes straight into it;
    // sizes above 65535 would not fit the two-byte length.
    new DataOutputStream(data).writeShort(container.size());
    container.writeTo(data);
    CommandImpl reply = new CommandImpl("Npa.Response.Rdc");
    reply.setAttribute("data", data.toByteArray());

    RdcContainer rdc = new RdcHandler().eval(reply);
    // The supply's name, type and colour are text that RdcHandler derives; the test fixes them as
    // Black Toner, Toner and Black.
    assertEquals("M100 SN1 1 Black Toner Toner Black", rdc.getModelName() + " " + rdc.getSerialNumber() + " "
        + rdc.getTotalSupplies() + " " + rdc.getSupply(0).getName() + " " + rdc.getSupply(0).getType() + " "
        + rdc.getSupply(0).getColor());
  }
}
