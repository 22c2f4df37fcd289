/*
 * Runs the server side of the ping check. main loads access-control credentials into
 * LSTServerContextStore and creates the negotiation and channel singletons. run then registers the
 * ping application id and loops forever. Each pass waits for one packet from LSTService and sends
 * its data unchanged back to the packet's address, using the context that LSTContextStore holds
 * for that sender. A failure in one pass is logged and the loop moves on to the next packet, so
 * run returns only if the setup before the loop throws.
 */
package com.dranotia.lst.application;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTChannelFactory;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.LSTServerContextStore;
import com.dranotia.lst.fragmentation.UDPChannelFactory;
import com.dranotia.lst.negotiation.server.Negotiator;
import com.dranotia.lst.transport.PacketData;

import org.apache.log4j.Logger;

/**
 * Implements LSTConstant so that its constants, such as PING_APP_ID, AES_CIPHER_ID and UDP_ID, can
 * be used without qualification.
 */
public class LPingServer implements LSTConstant {

    // ------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------

    private static final Logger LOGGER = Logger.getLogger(LPingServer.class);

    // ------------------------------------------------------------
    // Contructors
    // ------------------------------------------------------------

    public LPingServer() {
    }

    // ------------------------------------------------------------
    // Method
    // ------------------------------------------------------------

    public boolean run() {
        // Returned only when getting the store or registering throws, because the loop below has
        // no exit; the value stays false in that case.
        boolean result = false;
        try {
            LSTServerContextStore store = LSTServerContextStore.getInstance();
            // The ping application id is registered before the receives in transmitData, which
            // then serves every ping until the process ends.
            store.register(PING_APP_ID);
            for (;;) {
                // The inner catch keeps one bad packet, a null payload or a failed reply from
                // stopping the server.
                try {
                    transmitData();
                } catch (Exception e) {
                    LOGGER.error("run()", e);
                }
            }
        } catch (Exception e) {
            LOGGER.error("run()", e);
        }
        return result;
    }

    /**
     * Handles one incoming message and sends it back to its sender.
     */
    private void transmitData() throws CommunicationException {
        String s = ""; //$NON-NLS-1$
        if (LSTConstant.APPLICATION_LOGGING) {
            LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
            LOGGER.debug("transmitData() - LPing:t" + s + "Start receiving message"); //$NON-NLS-1$ //$NON-NLS-2$
            LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
        }
        // Takes the next packet from the service without a timeout argument; the packet's sender
        // address and app id drive the reply below.
        PacketData packet = LSTService.getInstance().receive();
        byte[] message2 = packet.getData();
        // A packet without data throws, and run's inner catch logs it before waiting for the next
        // packet.
        if (message2 == null) {
            String err = "LPing:\t" + s + "message2 is null"; //$NON-NLS-1$ //$NON-NLS-2$
            LOGGER.debug("transmitData() - " + err); //$NON-NLS-1$
            throw new RuntimeException(err);
        } else {
            if (LSTConstant.APPLICATION_LOGGING) {
                LOGGER.debug("transmitData() - ***********************************************"); //$NON-NLS-1$
                LOGGER
                        .debug("transmitData() - * LPing:t" + s + "message.length: " + message2.length); //$NON-NLS-1$ //$NON-NLS-2$
                // The payload is logged as text in the platform default charset, so binary
                // payloads may show as unreadable characters.
                LOGGER.debug("transmitData() - * LPing:t" + s + "message:        " + (new String(message2))); //$NON-NLS-1$ //$NON-NLS-2$
                LOGGER.debug("transmitData() - ***********************************************"); //$NON-NLS-1$
                LOGGER.debug("transmitData()"); //$NON-NLS-1$
            }
            // The reply context is looked up, not created. Its parameters come from the incoming
            // packet's app id and address plus the AES cipher and UDP constants, so the echo goes
            // back to the sender under the same app id. The data is returned unchanged, which is
            // what lets the client compare it byte for byte.
            LSTService.getInstance().send(message2, LSTContextStore.getInstance().getLSTContext(
                    new LSTParameters(packet.getAppID(), AES_CIPHER_ID, UDP_ID, packet.getAddress())));
        }
        if (LSTConstant.APPLICATION_LOGGING) {
            LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
            LOGGER.debug("transmitData() - LPing:t" + s + "Done receiving message."); //$NON-NLS-1$ //$NON-NLS-2$
            LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
        }
    }

    private LSTContext getLSTContext(String address, String password) throws Exception {
        LSTContext context = null;
        LSTParameters parms = new LSTParameters(1, 2, 2, address);
        String un = LSTConstant.ADMIN_NAME;
        String pw = ""; //$NON-NLS-1$
        if (password == null) {
            pw = "DEFAULT_PASSWORD_PLACEHOLDER"; //$NON-NLS-1$
        } else {
            pw = password;
        }
        LOGGER.debug("getLSTContext() - user name:   " + un); //$NON-NLS-1$
        LOGGER.debug("getLSTContext() - password:    ********"); //$NON-NLS-1$
        parms.setAccessControlParameters(un, pw);
        context = LSTContextStore.getInstance().createLSTContext(parms);
        LOGGER.debug("getLSTContext() - Created LSTContext successfully."); //$NON-NLS-1$
        return context;
    }

    private boolean isEqualByteArray(byte[] message, byte[] message2) {
        boolean result = false;
        if (message != null && message2 != null) {
            if (message.length != message2.length) {
                LOGGER.debug("isEqualByteArray() - Messages are not of the same length"); //$NON-NLS-1$
            } else {
                result = true;
                for (int i = 0; i < message.length; i++) {
                    if (message[i] != message2[i]) {
                        result = false;
                        LOGGER.debug("isEqualByteArray() - Messages are not of the same data"); //$NON-NLS-1$
                        break;
                    }
                }
            }
        } else {
            LOGGER.debug("isEqualByteArray() - One message is null"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * All setup has to happen before run, because run stays in its loop from then on.
     */
    public static void main(String[] args) throws Exception {
        LPingServer ping = null;

        // The user name and password are loaded into the server store first, before any other
        // singleton is created.
        LSTServerContextStore.getInstance().loadAccessControlParameters("admin", "ADMIN_PASSWORD_PLACEHOLDER");
        // Called only to create the Negotiator singleton; the returned instance is not kept.
        Negotiator.getInstance();
        // Nothing is sent before the first ping arrives, so the channels that open the UDP port are
        // started here.
        LSTChannelFactory.getInstance();
        UDPChannelFactory.getInstance();

        ping = new LPingServer();
        boolean result = ping.run();
        // Reached only if run returns, which happens only after a setup failure, so in practice
        // this prints the failure message.
        System.out.println(result ? "worked" : "didn't work"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
