package com.dranotia.lst.negotiation;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.LSTParameters;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import org.apache.log4j.Logger;

/**
 * Creates the sockets used for negotiation.
 */
class CertificateManager implements LSTConstant {
    private static final Logger LOGGER = Logger.getLogger(CertificateManager.class);

    /**
     * Port for ssl/lst negotiation.
     */
    private final int lstPort;

    final int getLstPort() {
        return this.lstPort;
    }

    /**
     * Factory to create ssl socket.
     */
    private SocketFactory sf;

    /**
     * Create the CertificateManager.
     * 
     * @param sf the socket factory.
     * @param lstPort the LST port.
     */
    CertificateManager(SocketFactory sf, int lstPort) {
        if (sf == null) {
            throw new IllegalArgumentException("socket factory was null");
        }
        // Only zero and negative ports are rejected here; no upper bound is checked.
        if (lstPort <= 0) {
            throw new IllegalArgumentException("Illegal port: " + lstPort);
        }

        this.lstPort = lstPort;
        this.sf = sf;

    }

    /**
     * Returns a socket connected to the remote address on the LST port.
     * 
     * @param parameters LST parameters
     * @throws NegotiationException if the socket cannot be created
     */
    public Socket createSocket(final LSTParameters parameters) throws NegotiationException {
        Socket socket = null;

        try {
            LOGGER.debug("createSocket() - CertificateManager: Start establishing security context.");

            InetAddress remoteAddress = parameters.getRemoteAddress();
            // Each call opens a new connection. This method never closes it, so the caller owns
            // the returned socket.
            socket = sf.createSocket(remoteAddress, lstPort);
            LOGGER.debug("createSocket() - CertificateManager: Created SSL socket");

        } catch (Exception e) {
            // Every failure reaches the caller as a NegotiationException with the cause attached,
            // including a NullPointerException when parameters is null.
            throw new NegotiationException("CertificateManager: Fail to create negotiation socket", e);
        }

        assert (socket != null);
        return socket;
    }

}
