package com.dranotia.lst.negotiation;

import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.SecurityContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/** 
 * A NegotiationSession object controls the negotiation session.  It keeps one socket connection and set up basic security
 * and communication parameters.
 * @see NegotiationSessionFactory
 */
public class NegotiationSession {
	private static final Logger LOGGER = Logger.getLogger(NegotiationSession.class);
	
	private final Socket _socket;
	
	private DataInputStream _in;
	private final DataOutputStream _out;
	private final SecurityContext _securityContext;
	private final LSTParameters _lstParameters;
	
	/**
	 * A null state ends run(), so each state's accept() must either call setState with the next
	 * state or leave null to finish.
	 */
	private NegotiationState _state;
	private Header _challengeHeader;
	
	/**
	 * Construct a new Negotiation Session
	 * @param socket The connection to use during this session. Must not be closed but must be connected.  Must not be
	 * <code>null</code>. 
	 * @param initialState The state to start the session in.  Must not be <code>null</code>.
	 * 
	 * @param context The security context to use during this session.
	 * @param parameters The LST parameters to use during this session.
	 * 
	 * @throws NegotiationException if an I/O error occurs while creating the socket's streams
	 */
	public NegotiationSession(Socket socket, NegotiationState initialState, SecurityContext context, LSTParameters parameters) throws NegotiationException {
		assert socket != null;
		assert initialState != null;
		assert parameters != null;
		
		try {
			_socket = socket;
			// Output is buffered, so bytes written to _out stay in the buffer until flushed; a
			// state must flush before waiting on a reply or the device never sees the request.
			_in  = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			_state  = initialState;
			_securityContext = context;
			_lstParameters = parameters;
			
		} catch(IOException e) {
			throw new NegotiationException("NegotiationSession: Constructor failed.", e);
		}
	}
	
	/**
	 * Run the Negotiation Session.  The Session will continue to process <code>NegotiationState</code>s, until the final state is 
	 * encountered.
	 * 
	 * @see NegotiationSession#stop()
	 */
	public void run() throws NegotiationException {
		try {
			// The state machine continues to serve one state after another until
			// _state becomes null
			while(_state != null) {
				// If accept() leaves _state unchanged, the same state runs again on the next pass.
				_state.accept(this);
			}
		} catch(NegotiationException nc) {
			LOGGER.warn("error while running the negotation session", nc);
			throw nc;
		} finally {
			// Runs on success and on any exception, so once run() returns or throws, the streams
			// and socket are closed.
			stop();
		}
	}
	
	/**
	 * Stops the Negotiation session by closing all streams associated with this session.
	 */
	public void stop() {
		if(LOGGER.isDebugEnabled()) {
			NegotiationUtils.writeSignpost(LOGGER, " Negotiation passed! ");
		}
		
		// closeQuietly ignores close failures, and the socket close exception is swallowed, so
		// stop() never throws and can be called again.
		IOUtils.closeQuietly(_in);
		IOUtils.closeQuietly(_out);
		try {
			_socket.close();
		} catch (Exception e) {	}
	}

	/**
	 * Return the input stream used to communicate during this session. 
	 * @return the input stream used by this session
	 */
	public DataInputStream getIn() {
		return _in;
	}

	/**
	 * Return the output stream used to communicate during this session.
	 * @return the output stream used by this session
	 */
	public DataOutputStream getOut() {
		return _out;
	}

	/**
	 * Return the current state of this session.
	 * @return the current state of this session
	 */
	NegotiationState getState() {
		return _state;
	}

	Socket getSocket() {
		return _socket;
	}

	/**
	 * Return the LST parameters used by this session.
	 * @return the LST parameters used by this session
	 */
	public LSTParameters getLstParameters() {
		return _lstParameters;
	}
	
	/**
	 * Return the Security Context to establish this session with.  This session will set up the security context.
	 * @return the security context used during this session.
	 */ 
	public SecurityContext getSecurityContext() {
		return _securityContext;
	}
	
	public void setState(NegotiationState state) {
		// This is an identity check; the same state is still stored after the warning.
		if(state == this._state) {
			LOGGER.warn("Setting negotiation state to same as previous state.  This could cause an infinite loop");
		}
		this._state = state;
	}
	
	public void setTimeout(int millis) throws NegotiationException {
		try {
			// Bounds each blocking read on _in; a read that waits longer throws
			// SocketTimeoutException, and 0 means wait forever.
			this._socket.setSoTimeout(millis);
		} catch(Exception e) {
			throw new NegotiationException("Unable to Set Socket Timeout", e);
		}
	}
	
	
	/**
	 * Cleans up security context if we failed to negotiate with the device.
	 * @deprecated
	 */
	@Deprecated
	public void cleanSecurityContext() {
		this._securityContext.removeAllLSTContext();
	}
	
	/**
	 * Use Access Control Parameters to set the challenge header.
	 * @param accessChallengeHeader The challenge header to use during negotiation.
	 */
	public void setChallengeHeader(Header accessChallengeHeader) {
		// Stays null until a state sets it.
		this._challengeHeader = accessChallengeHeader;
	}
	
	public Header getChallengeHeader() {
		return this._challengeHeader;
	}
	
}
