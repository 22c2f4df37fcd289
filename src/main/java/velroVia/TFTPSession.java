/*
 * Sends a file by TFTP write: the request and then each data block are resent until the matching
 * acknowledgement arrives or the timeout limit runs out. Both limit setters feed one timeout
 * limit, set to the larger of the two values.
 */
package velroVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPClient;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;

/**
 * A TFTP client session with separate limits for send retries and receive timeouts. Its
 * sendFile is a plain RFC 1350 write (commons-net 1.4.1's never sends the last, short block).
 */
class TFTPSession extends TFTPClient {
    private int _sndRetries, _rcvTimeouts;

    public void setMaxSndRetries(int retries) {
        _sndRetries = retries;
        setMaxTimeouts(Math.max(_sndRetries, _rcvTimeouts));
    }

    public void setMaxRcvTimeouts(int timeouts) {
        _rcvTimeouts = timeouts;
        setMaxTimeouts(Math.max(_sndRetries, _rcvTimeouts));
    }

    /** Sends the write request, then each block once the one before it is acknowledged. */
    public void sendFile(String filename, int mode, InputStream input, String hostname, int port) throws IOException {
        InetAddress host = InetAddress.getByName(hostname);
        TFTPPacket packet = new TFTPWriteRequestPacket(host, port, filename, mode);
        byte[] block = new byte[TFTPPacket.SEGMENT_SIZE];
        // Length starts at a full segment so that the acknowledgement of the request (block 0)
        // does not end the transfer.
        int number = 0, length = TFTPPacket.SEGMENT_SIZE;
        while (true) {
            TFTPPacket reply = null;
            for (int timeouts = 0; reply == null;) {
                send(packet);
                try {
                    reply = receive();
                } catch (InterruptedIOException e) {
                    if (++timeouts >= getMaxTimeouts())
                        throw new IOException("Connection timed out.");
                    continue;
                } catch (TFTPPacketException e) {
                    throw new IOException("Bad packet: " + e.getMessage());
                }
                if (reply instanceof TFTPErrorPacket)
                    throw new IOException("Error code " + ((TFTPErrorPacket) reply).getError() + " received: "
                            + ((TFTPErrorPacket) reply).getMessage());
                // Other packets, and acks for another block, cause a resend without counting a
                // timeout; block numbers wrap at 65536.
                if (!(reply instanceof TFTPAckPacket) || ((TFTPAckPacket) reply).getBlockNumber() != (number & 0xffff))
                    reply = null;
            }
            // A block under 512 bytes ends the transfer once acknowledged, so a file whose size is
            // a multiple of 512 ends with an empty block.
            if (length < TFTPPacket.SEGMENT_SIZE)
                return;
            length = 0;
            // Fills the block until it is full or the stream ends, since one read may return fewer
            // bytes than asked for.
            for (int n; length < block.length && (n = input.read(block, length, block.length - length)) > 0;)
                length += n;
            // Data goes to the port the last reply came from.
            packet = new TFTPDataPacket(host, reply.getPort(), ++number & 0xffff, block, 0, length);
        }
    }
}
