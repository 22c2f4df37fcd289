/*
 * Checks LST message framing, both ciphers and fragmentation. frame wraps a 16-byte payload in a
 * SendMessage with a fixed LSTContext and returns a 24-byte header followed by the payload. The
 * cipher tests seal and open such frames under a message number. The fragmentation test splits 450
 * bytes into packets and reassembles them out of order.
 */
package com.dranotia.lst;

import static org.junit.Assert.*;

import com.dranotia.lst.conduits.SendMessage;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.data.DataFormatException;
import com.dranotia.lst.data.LSTDataFactory;
import com.dranotia.lst.encryption.AESCipher;
import com.dranotia.lst.encryption.AESCipherContext;
import com.dranotia.lst.encryption.CleartextCipher;
import com.dranotia.lst.encryption.EncryptionException;
import com.dranotia.lst.fragmentation.data.PacketControlInfo;
import com.dranotia.lst.fragmentation.data.RawData;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class LSTDataTest
{
    /**
     * 16 ASCII characters, so 16 bytes.
     */
    private static final byte[] PAYLOAD = "sixteen bytes ok".getBytes();

    private static byte[] frame(int type, int number) throws Exception
    {
        // The first two LSTParameters values reappear at header offsets 4 and 8.
        LSTContext ctx = new LSTContext(new LSTParameters(1, 2, 2, "127.0.0.1"));
        SendMessage m = new SendMessage(LSTDataFactory.getInstance().createData(PAYLOAD, (byte) type), ctx);
        // The message number is written at header offset 16.
        m.setMessageNumber(number);
        return m.getDataWithHeader();
    }

    @Test
    public void framesHeaderBeforePayload() throws Exception
    {
        ByteBuffer f = ByteBuffer.wrap(frame(1, 7));
        // 24 header bytes plus 16 payload bytes gives 40.
        assertEquals(24 + PAYLOAD.length, f.capacity());
        assertEquals(1, f.getInt(4)); // application
        assertEquals(2, f.getInt(8)); // cipher
        assertEquals(1, f.get(12)); // raw data
        assertEquals(7, f.getInt(16));
        assertEquals(PAYLOAD.length, f.getInt(20));
        assertArrayEquals(PAYLOAD, Arrays.copyOfRange(f.array(), 24, f.capacity()));
        // Type 2 is accepted, and its frame is the header alone.
        assertEquals(24, frame(2, 7).length); // an ack carries no payload
        try
        {
            // Type 5 must make the factory throw DataFormatException.
            LSTDataFactory.getInstance().createData(PAYLOAD, (byte) 5);
            fail();
        }
        catch (DataFormatException expected)
        {
        }
    }

    @Test
    public void encryptsAndDecryptsWithTheNegotiatedKey() throws Exception
    {
        AESCipherContext keys = new AESCipherContext(new byte[16], new byte[] {1, 2, 3, 4}, new byte[] {5, 6, 7, 8});
        byte[] plain = frame(1, 9);
        byte[] sealed = AESCipher.getInstance().encrypt(plain, 9, keys);
        // The 24 header bytes stay in clear, while the payload bytes after them differ from the
        // input.
        assertArrayEquals(Arrays.copyOf(plain, 24), Arrays.copyOf(sealed, 24));
        assertFalse(Arrays.equals(PAYLOAD, Arrays.copyOfRange(sealed, 24, 24 + PAYLOAD.length)));
        assertArrayEquals(PAYLOAD, AESCipher.getInstance().decrypt(sealed, 9, keys));
        // Byte 30 lies inside the payload (bytes 24 to 39); flipping one bit there must make
        // decryption throw.
        sealed[30] ^= 1;
        try
        {
            AESCipher.getInstance().decrypt(sealed, 9, keys);
            fail("altered data accepted");
        }
        catch (EncryptionException expected)
        {
        }
    }

    @Test
    public void cleartextDecryptsWhatItEncrypts() throws Exception
    {
        // The cleartext cipher takes a null context.
        byte[] sealed = CleartextCipher.getInstance().encrypt(frame(1, 9), 9, null);
        assertArrayEquals(PAYLOAD, CleartextCipher.getInstance().decrypt(sealed, 9, null));
    }

    @Test
    public void fragmentsAndReassembles() throws Exception
    {
        byte[] data = new byte[450];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        RawData out = new RawData(data);
        // A packet limit of the header length plus 200 leaves 200 data bytes per packet, so 450
        // bytes split as 200, 200 and 50, giving 3 packets.
        out.initializeRequest(LSTConstant.TRANSPORT_HEADER_LENGTH + 200, 42);
        assertEquals(3, out.getNumberOfPackets());

        RawData in = new RawData(null);
        in.setTotalDataLength(data.length);
        // Feeding the packets out of order shows reassembly goes by sequence number, not by
        // arrival.
        for (int n : new int[] {3, 1, 2})
        {
            PacketControlInfo pci = out.getSpecifiedRequestPacket(n);
            ByteBuffer p = ByteBuffer.wrap(pci.getData());
            // Each packet begins with the request id 42 as a four-byte value, followed by the
            // two-byte sequence number.
            assertEquals(42, p.getInt());
            short seq = p.getShort(); // the last fragment's number is sent negated
            assertEquals(n == 3 ? -3 : n, seq);
            // The total length sits at offset 8, and the fragment's data starts at offset 12.
            assertEquals(data.length, p.getInt(8));
            // The reassembler gets the positive number and a separate last-fragment flag.
            in.addResponsePacket(Arrays.copyOfRange(pci.getData(), 12, pci.getData().length), (short) Math.abs(seq), seq < 0);
            // Complete only after the third arrival (packet 2), even though the last fragment came
            // first.
            assertEquals(n == 2, in.responseComplete());
        }
        assertArrayEquals(data, in.getData());
    }
}
