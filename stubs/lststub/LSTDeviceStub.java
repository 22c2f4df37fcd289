/* Stand-in for a print device's LST service (see the class comment below). */
package lststub;

import com.dranotia.lst.LSTChannelFactory;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.LSTServerContextStore;
import com.dranotia.lst.fragmentation.UDPChannelFactory;
import com.dranotia.lst.negotiation.server.Negotiator;
import com.dranotia.lst.transport.PacketData;

import java.nio.ByteBuffer;

/**
 * Stands in for a print device's LST service (the secure UDP transport a device offers): it takes
 * negotiations for the ping and NPA applications with the admin password given as argument,
 * echoes ping data, and answers each NPA request (16-byte header + NPA packet) with an NPA reply
 * built from it. Start with -DrunAsClient=false and the key store "testkeys" in the working folder.
 */
public final class LSTDeviceStub implements LSTConstant
{
    public static void main(String[] args) throws Exception
    {
        LSTServerContextStore.getInstance().loadAccessControlParameters(ADMIN_NAME, args[0]);
        Negotiator.getInstance();
        LSTChannelFactory.getInstance();
        UDPChannelFactory.getInstance();
        LSTServerContextStore.getInstance().register(PING_APP_ID);
        LSTServerContextStore.getInstance().register(NPA_APP_ID);
        for (;;)
        {
            PacketData p = LSTService.getInstance().receive();
            byte[] reply = p.getAppID() == NPA_APP_ID ? npaReply(p.getData()) : p.getData();
            System.out.println("app " + p.getAppID() + " from " + p.getAddress().getHostAddress() + ": "
                    + p.getData().length + " bytes in, " + reply.length + " out");
            try
            {
                LSTService.getInstance().send(reply, LSTContextStore.getInstance().getLSTContext(
                        new LSTParameters(p.getAppID(), AES_CIPHER_ID, UDP_ID, p.getAddress())));
            }
            catch (Exception e)
            {
                System.out.println("reply failed: " + e);
            }
        }
    }

    /**
     * The request's header with the new length, then an NPA packet with the request's flags (the
     * more-fragments bit 0x20 cleared), its two command bytes, status 0 (or 1 for a request too short
     * to hold a command) and the request's parameters.
     */
    static byte[] npaReply(byte[] request)
    {
        ByteBuffer in = ByteBuffer.wrap(request);
        byte[] header = new byte[Math.min(16, request.length)];
        in.get(header);
        byte[] npa = new byte[in.remaining()];
        in.get(npa);
        boolean ok = npa.length >= 6 && (npa[0] & 0xff) == 0xa5;
        byte[] params = ok ? java.util.Arrays.copyOfRange(npa, 6, npa.length) : new byte[0];
        ByteBuffer out = ByteBuffer.allocate(16 + 7 + params.length);
        out.put(header, 0, Math.min(12, header.length)).position(12);
        out.putInt(7 + params.length);
        out.put((byte) 0xa5).putShort((short) (4 + params.length));
        out.put(ok ? (byte) (npa[3] & ~0x20) : 0).put(ok ? npa[4] : 0).put(ok ? npa[5] : 0);
        out.put(ok ? (byte) 0 : (byte) 1).put(params);
        return out.array();
    }
}
