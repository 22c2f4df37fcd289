/*
 * Builds the negotiation singletons once, at class initialization, and exposes the session factory
 * as CLIENT_SESSION_FACTORY. The states are built from last to first because each one takes its
 * successor: access challenge, then LST parameter request, then the AES response state, which has
 * none. The SSL context and certificate manager follow, and the factory receives both the
 * challenge state and the parameter state as possible starting points.
 */
package com.dranotia.lst.negotiation;

import com.dranotia.lst.LSTConstant;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class NegotiationSingletons {
	static final NegotiationState AES_NEGOTIATION_STATE;
	static final NegotiationState LST_PARAMETER_NEGOTIATION_STATE;
	static final NegotiationState ACCESS_CHALLENGE_STATE;
	
	static final String SSL_CONTEXT_NAME;
	static final TrustManager[] TRUST_MANAGER_ARRAY;
	static final SSLContext SSL_CONTEXT;
	static final CertificateManager CERTIFICATE_MANAGER;
	
	static final NegotiationSessionFactory NEGOTIATION_SESSION_FACTORY;
	
	public static final ClientNegotiationSessionFactory CLIENT_SESSION_FACTORY;
	
	static {
		AES_NEGOTIATION_STATE = new NegotiateAESParameterResponseState(null);
		LST_PARAMETER_NEGOTIATION_STATE = new NegotiateLSTParameterRequestState(AES_NEGOTIATION_STATE, LSTConstant.LST_FLAG, LSTConstant.LST_MTU, LSTConstant.UDP_PORT);
		ACCESS_CHALLENGE_STATE = new AccessChallengeState(LST_PARAMETER_NEGOTIATION_STATE);
		
		// Uses "SSL" on AIX and "TLS" elsewhere; init gets the package's trust manager together
		// with default key managers and a default random source.
		SSL_CONTEXT_NAME = System.getProperty("os.name").startsWith("AIX") ? "SSL" : "TLS";
		TRUST_MANAGER_ARRAY = new TrustManager[] {new LSTTrustManager()};
		try {
			SSL_CONTEXT = SSLContext.getInstance(SSL_CONTEXT_NAME);
			SSL_CONTEXT.init(null, TRUST_MANAGER_ARRAY, null);
			CERTIFICATE_MANAGER = new CertificateManager(SSL_CONTEXT.getSocketFactory(), LSTConstant.LST_SECURITY_PORT);
		} catch(Exception e) {
			// Any failure here aborts class initialization, so none of these fields can be used
			// afterwards.
			throw new RuntimeException("Unable to instantiate LST connection", e);
		}
		
		NEGOTIATION_SESSION_FACTORY = new NegotiationSessionFactory(CERTIFICATE_MANAGER, ACCESS_CHALLENGE_STATE, LST_PARAMETER_NEGOTIATION_STATE);
		
		CLIENT_SESSION_FACTORY = NEGOTIATION_SESSION_FACTORY;
	}
}
