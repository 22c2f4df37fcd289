/*
 * Wraps one accepted socket for a server-side negotiation and holds its buffered data streams, the
 * current NegotiationState, a SecurityContext and the LST parameters. run passes the session to
 * the current state's accept. States read and write through getIn and getOut, and can replace the
 * state or context with the setters. A null state makes run call stop, which closes both streams
 * and the socket.
 */
package com.dranotia.lst.negotiation.server;

import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.SecurityContext;
import com.dranotia.lst.negotiation.NegotiationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class NegotiationSession {

    private static final Logger LOGGER = Logger.getLogger(NegotiationSession.class);

    private final Socket _socket;

    private final DataInputStream _in;

    private final DataOutputStream _out;

    private final LSTParameters _lstParameters;

    private NegotiationState _state;

    private SecurityContext _securityContext;

    public NegotiationSession(Socket socket, NegotiationState state, SecurityContext securityContext, LSTParameters lstParameters)
            throws NegotiationException {
        try {
            _socket = socket;
            // Each stream is created once here and shared by every state; because output is
            // buffered, bytes reach the peer only after a flush or close.
            _in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            _out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            _state = state;
            _securityContext = securityContext;
            _lstParameters = lstParameters;
        } catch (IOException ioe) {
            // A socket whose streams cannot be opened yields a NegotiationException carrying the
            // IOException as its cause.
            throw new NegotiationException("NegotiationSession: Constructor failed.", ioe);
        }
    }

    public void run() throws NegotiationException {
        if (_state != null) {
            // Only one call to accept is made here; run itself does not loop over later states.
            _state.accept(this);
        } else {
            stop();
        }
    }

    public void stop() {
        LOGGER.debug("stop() - ***********************************************");
        LOGGER.debug("stop() - *   NegotiationSession: Negotiation passed!   *");
        LOGGER.debug("stop() - ***********************************************");
        // Streams are closed before the socket and every error is ignored, so calling stop on an
        // already closed session does not throw.
        IOUtils.closeQuietly(_in);
        IOUtils.closeQuietly(_out);
        try {
            _socket.close();
        } catch (Exception er) {}
    }

    public DataInputStream getIn() {
        return _in;
    }

    public DataOutputStream getOut() {
        return _out;
    }

    public LSTParameters getLstParameters() {
        return _lstParameters;
    }

    public SecurityContext getSecurityContext() {
        return _securityContext;
    }

    public void setSecurityContext(SecurityContext securityContext) {
        _securityContext = securityContext;
    }

    public void setState(NegotiationState state) {
        _state = state;
    }

    /**
     * Set socket timeout
     */
    public void setTimeout(int timeout) throws NegotiationException {
        try {
            // The value is in milliseconds and 0 means no limit; once it is set, a blocking read
            // on getIn that waits longer throws a SocketTimeoutException.
            _socket.setSoTimeout(timeout);
        } catch (Exception ioe) {
            throw new NegotiationException("Unable to Set Socket Timeout");
        }
    }

    public void cleanSecurityContext() {
        _securityContext.removeAllLSTContext();
    }

    public InetAddress getInetAddress() {
        return _socket.getInetAddress();
    }
}
