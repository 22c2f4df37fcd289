package services.serverDiscovery;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.sybetro.SlpHandler;
import net.sybetro.SlpPacket;

import util.Parameter;

/**
 * This class extends the SlpHandler and is used to handle SLP
 * network messages pertaining to server discovery.  It answers discovery
 * requests with the address and port of the local RMI registry.
 * <p>
 */
class ServerDiscoveryHandler extends SlpHandler
{
    private final static String TRACE_KEY = "services.serverDiscovery";

    private static final String LOCAL_HOST_ADDRESS;
    private static final String LOCAL_PORT_NUMBER = Parameter.get("rmi.registry.port", "9188");

    static
    {
        // Set the IPAddress of the service that we are announcing
        // In this case, we want to announce that the worker is running on local host
        String temp = null;
        try
        {
            // Resolved once per class load; a later address change is not picked up until restart.
            temp = java.net.InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception e)
        {
            // Err, go with something!
            temp = "127.0.0.1";
        }
        // Falls back to loopback when the local host cannot be resolved, so remote clients would
        // then be told to connect to themselves.
        LOCAL_HOST_ADDRESS = temp;
    }

    /** Constructor. */
    public ServerDiscoveryHandler(String name) {
        super (name);
    }

    /**
     * Handle requests to discover this particular worker.
     */
    protected int handleSlp(SlpPacket packet, String remoteAddr, int remotePort)
    {
        if (packet.isServerDiscoveryRequest())
        {
            // The reply echoes the request's transaction id so the requester can match it; any
            // other SLP message is ignored without a reply.
            sendSlpServiceReply(packet.getTransactionId(), remoteAddr, remotePort);
        }

        // The same value is returned whether or not a reply was sent.
        return 1;
    }

    private static void sendSlpServiceReply(int transactionId, String remoteHost, int remotePort)
    {
        // <version> <function> <len><flag> 0 <lang tag><encoding>
        // <transaction id><error code><URL count><entry 1: URL>
        try
        {
            // Build the data array to send...
            ByteArrayOutputStream array = new ByteArrayOutputStream();
            DataOutputStream replyData = new DataOutputStream(array);
            // Version
            replyData.writeByte(1);
            // Function  (SrvReply)
            replyData.writeByte(2);
            // Length   (filled in later)
            replyData.writeShort( 0 );
            // Flags
            replyData.writeByte( 0 );
            // Reserved
            replyData.writeByte( 0 );
            // Language tag
            replyData.writeBytes("en");
            // Encoding
            replyData.writeShort(3);
            // Transaction id from the original request
            replyData.writeShort( transactionId );
            // Error code
            replyData.writeShort( 0 );
            // URL count
            replyData.writeShort( 1 );

            // Now write out one record
            // Reservation time
            replyData.writeShort( 10800 );

            // Format of URL is service:<template>://address:port
            String serviceURL = new String("service:MVServer.Dranotia://"+LOCAL_HOST_ADDRESS+":"+LOCAL_PORT_NUMBER);
            // The URL length is the char count, and writeBytes writes only the low byte of each
            // char, so the two agree only for single-byte characters.
            replyData.writeShort( serviceURL.length() );
            replyData.writeBytes(serviceURL);

            // Set the length of the data
            byte[] data = array.toByteArray();
            // The length field is two bytes, so the cast keeps only the low 16 bits; a reply over
            // 32767 bytes would go negative here and is truncated on the wire.
            short length = (short) data.length;
            // Patches the placeholder written as the third and fourth bytes, high byte first, to
            // match the big-endian order DataOutputStream used for every other short.
            data[2] = (byte)((length >> 8) & 0xff);
            data[3] = (byte)(length & 0xff);

            // Now send the UDP response
            DatagramPacket dgram = new DatagramPacket( data, data.length, InetAddress.getByName(remoteHost), remotePort );
              // A fresh unbound socket is used per reply, so the source port is ephemeral rather
              // than the listener's port; an IOException from send skips close.
              DatagramSocket socket = new DatagramSocket();
              socket.send(dgram);
              socket.close();
        }
        catch (IOException e) {
        }
    }
}
