/*
 * Builds SLP version 1 packets by hand with packet and hands the bytes to SlpPacket. It checks the
 * transaction id, the test for a server-discovery request and the test for a print-server
 * advertisement. A request counts only with both VERSION=1.0 and NAME, and a registration counts
 * only when its URL carries the vendor service type. A three-byte array must raise
 * NotSupportedException.
 */
package net.sybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class SlpPacketTest
{
  @Test
  public void decodesARequestForTheServerAndAPrintServerRegistration() throws IOException
  {
    // The transaction id goes into header bytes 10 and 11 and must come back as 77; two zero
    // prefix bytes come before the request string.
    SlpPacket request = new SlpPacket(packet(SlpPacket.Header.SLP_SERVICE_REQUEST, 77, new byte[] { 0, 0 }, "MVServer.Dranotia/DEFAULT/(VERSION=1.0),(NAME=x)"));
    assertEquals(77, request.getTransactionId());
    assertTrue(request.isServerDiscoveryRequest());
    assertFalse(request.isDranotiaPrintserverAdvertisement());
    // A request with NAME but no VERSION is not a discovery request.
    assertFalse(new SlpPacket(packet(SlpPacket.Header.SLP_SERVICE_REQUEST, 78, new byte[] { 0, 0 }, "MVServer.Dranotia/DEFAULT/(NAME=x)")).isServerDiscoveryRequest());
    // VERSION=1 does not count as VERSION=1.0.
    assertFalse(new SlpPacket(packet(SlpPacket.Header.SLP_SERVICE_REQUEST, 79, new byte[] { 0, 0 }, "MVServer.Dranotia/DEFAULT/(VERSION=1)")).isServerDiscoveryRequest());

    SlpPacket registration = new SlpPacket(packet(SlpPacket.Header.SLP_SERVICE_REGISTRATION, 5, new byte[] { 0, 60 }, "service:printer.Dranotia://127.0.0.1", "(MODEL=T)"));
    assertTrue(registration.isDranotiaPrintserverAdvertisement());
    // The same registration with a plain printer service type, without the vendor part, is not an
    // advertisement.
    assertFalse(new SlpPacket(packet(SlpPacket.Header.SLP_SERVICE_REGISTRATION, 5, new byte[] { 0, 60 }, "service:printer://127.0.0.1", "(MODEL=T)")).isDranotiaPrintserverAdvertisement());
  }

  @Test(expected = core.NotSupportedException.class)
  public void aShortPacketIsNotSupported()
  {
    new SlpPacket(new byte[] { 1, 1, 0 });
  }

  /** SLP v1: 12-byte header, then the prefix bytes and each string with its 2-byte length. */
  private static byte[] packet(int function, int xid, byte[] prefix, String... strings) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // These are the first ten header bytes: version 1, the function id, four zero bytes, the
    // language code "en" and two more header bytes; writeShort(xid) brings the header to 12.
    out.write(new byte[] { 1, (byte) function, 0, 0, 0, 0, 'e', 'n', 0, 3 });
    out.writeShort(xid);
    out.write(prefix);
    for (String s : strings)
    {
      // The length is the string's char count, and writeBytes writes one low byte per char, so the
      // two only agree for single-byte text such as ASCII.
      out.writeShort(s.length());
      out.writeBytes(s);
    }
    return bytes.toByteArray();
  }
}
