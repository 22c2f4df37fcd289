package com.dranotia.lst.negotiation;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.SecurityContext;

import java.io.IOException;
import java.net.Socket;

/**
 * Builds one NegotiationSession per call, starting at the access challenge state when access
 * control parameters are present and at the parameter negotiation state otherwise.
 */
public class NegotiationSessionFactory implements LSTConstant, ClientNegotiationSessionFactory {
	private final CertificateManager certificateManager;
	
	private final NegotiationState accessChallengeState;
	private final NegotiationState lstParameterNegotiationState;
	private final int socketTimeout;

	/**
	 * Construct a new session factory.
	 * @param certificateManager The certificate manager to use for socket creation.  Must not be <code>null</code>
	 * @param accessChallengeState The state to use if access control parameters are set.  Must not be <code>null</code>.
	 * @param lstParameterState The state to use if access control parameters are not set.  Must not be <code>null</code>.
	 * @param socketTimeout The number of milliseconds to wait for the device to respond.  Must be greter than 0.
	 */
	NegotiationSessionFactory(CertificateManager certificateManager, NegotiationState accessChallengeState, NegotiationState lstParameterState, int socketTimeout) {
		assert certificateManager != null;
		assert accessChallengeState != null;
		assert lstParameterState != null;
		assert socketTimeout > 0;
		
		this.certificateManager = certificateManager;
		this.accessChallengeState = accessChallengeState;
		this.lstParameterNegotiationState = lstParameterState;
		this.socketTimeout = socketTimeout;
	}
	
	/**
	 * Construct a new session factory with the default negotiation timeout. 
	 * @param certificateManager The certificate manager to use for socket creation.  Must not be <code>null</code>
	 * @param accessChallengeState The state to use if access control parameters are set.  Must not be <code>null</code>.
	 * @param lstParameterState The state to use if access control parameters are not set.  Must not be <code>null</code>.
	 */
	NegotiationSessionFactory(CertificateManager certificateManager, NegotiationState accessChallengeState, NegotiationState lstParameterState) {
		// The constant is scaled by 1000 to get milliseconds, so a value of 30 gives 30000 ms.
		this(certificateManager, accessChallengeState, lstParameterState, LST_NEGOTIATION_TIMEOUT * 1000);
	}
	
	/**
	 * Create a NegotiationSession with the specified security context and LST parameters.  The context and parameters will
	 * be updated depending on the results of the negotiation.
	 */
	public NegotiationSession createSession(SecurityContext context, LSTParameters parameters) throws NegotiationException {
		// These checks always run, unlike the assertions, which only run when assertions are
		// enabled.
		if(context == null) {
			throw new IllegalArgumentException("null security context");
		}
		if(parameters == null) {
			throw new IllegalArgumentException("null LST parameters");
		}
		
		// Each session gets its own socket and closes it in stop().
		Socket socket = certificateManager.createSocket(parameters);
		try {
			// Set before the session exists so the first read in the initial state is already
			// bounded.
			socket.setSoTimeout(socketTimeout);
		} catch(IOException ioe) {
			throw new NegotiationException("unable to set socket timeout", ioe);
		}
		
		NegotiationState initialState = null;
		if(hasAccessControlParameters(parameters)) {
			initialState = accessChallengeState;
		} else {
			initialState = lstParameterNegotiationState;
		}
		
		return new NegotiationSession(socket, initialState, context, parameters);
		
	}
	
	private boolean hasAccessControlParameters(LSTParameters parameters) {
		// Returns false only when access control parameters are null; if getSecurityParameters()
		// returns null, this throws NullPointerException.
		return parameters.getSecurityParameters().getAccessControlParameters() != null;
	}
}
