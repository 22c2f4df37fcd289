/*
 * Answers the client's LST parameter proposal on the server. execute reads the proposed
 * application, transport and cipher IDs plus flags and MTU, asks the server context store for the
 * matching set, and writes a node-accept packet carrying the matched values whether or not they
 * matched. On a match it builds, in order, the security context, one LST context per application
 * bit, the transport context and the encryption context. The encryption step either moves the
 * session to AES negotiation or finishes in cleartext; without a match the next state is
 * ByeByeState. accept then calls run on the session.
 */
package com.dranotia.lst.negotiation.server;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.LSTServerContextStore;
import com.dranotia.lst.context.SecurityContext;
import com.dranotia.lst.context.SecurityContextStore;
import com.dranotia.lst.context.SecurityParameters;
import com.dranotia.lst.encryption.AESCipher;
import com.dranotia.lst.encryption.CleartextCipherContext;
import com.dranotia.lst.encryption.EncryptionContext;
import com.dranotia.lst.encryption.LSTCipher;
import com.dranotia.lst.encryption.LSTCipherFactory;
import com.dranotia.lst.negotiation.NegotiationException;
import com.dranotia.lst.transport.LSTTransporter;
import com.dranotia.lst.transport.LSTTransporterFactory;
import com.dranotia.lst.transport.TransportContext;
import com.dranotia.lst.transport.UDPTransporter;
import com.dranotia.lst.transport.UDPTransporterContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.log4j.Logger;

class NegotiateLSTParameterResponseState implements NegotiationState, LSTConstant
{
	private final static Logger LOGGER = Logger.getLogger(NegotiateLSTParameterResponseState.class);
	
	/**
	 * The single instance returned by getInstance; it has no per-session fields, so all sessions
	 * share it.
	 */
	private static final NegotiateLSTParameterResponseState _instance = new NegotiateLSTParameterResponseState();
	
	private NegotiateLSTParameterResponseState()
	{
	}

	/**{@inheritDoc}*/
	public void accept(NegotiationSession session) throws NegotiationException
	{
		execute(session);
		session.run();
	}
	
	/**
	 * Receive the supported parameter from the client during the negotiation phase, match with
	 * servers's supported parameters, and then send match parameters to the client. Moreover, 
	 * it will setup the security context and transport context that this connection with the 
	 * client.
	 * 
	 * @param session Non-synchronous secure communication session.
	 * @throws NegotiationException Thrown when failed to perform parameter negotiation.
	 */
	private void execute(NegotiationSession session) throws NegotiationException
	{
		DataOutputStream out = session.getOut();
		
		DataInputStream in = session.getIn();
		
		assert in != null;
				
		int receiveAppId;
		int receiveTransportId;
		int receiveMessageCipherId;
		int receiveTransportCipherId;
		int receiveLSTFlags;
		int receiveMTU;
		
		try
		{
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateLSTParameterResponseState: Start receiving negotiation request.");
			LOGGER.debug("execute() - -----------------------------------------------");
			
			// The four header bytes are read only to log them; their values are not compared with
			// anything.
			LOGGER.debug("execute() - LST Major Version:tttt" + in.readByte());
			LOGGER.debug("execute() - LST Minor Version:tttt" + in.readByte());			
			LOGGER.debug("execute() - LST Packet Type:tttt" + in.readByte());
			LOGGER.debug("execute() - LST Sub Packet Type:tttt" + in.readByte());		
			
			// The proposal body is six big-endian ints in this order; if the stream ends early,
			// EOFException is reported through the generic handler below.
			receiveAppId = in.readInt();
			receiveTransportId = in.readInt();
			receiveMessageCipherId = in.readInt();
			receiveTransportCipherId = in.readInt();
			receiveLSTFlags = in.readInt();
			receiveMTU = in.readInt();
			
			LOGGER.debug("execute() - receive.AppID:ttttt" + receiveAppId);
			LOGGER.debug("execute() - receive.Transport ID:tttt" + receiveTransportId);
			LOGGER.debug("execute() - receive.Message Cipher ID:ttt" + receiveMessageCipherId);
			LOGGER.debug("execute() - receive.Transport Cipher ID:ttt" + receiveMessageCipherId);
			LOGGER.debug("execute() - receive.LST Flags:          " + receiveLSTFlags);
			LOGGER.debug("execute() - receive.MTU:                " + receiveMTU);
			
		}
		catch (SocketTimeoutException e)
		{
			throw new NegotiationException("NegotiateLSTParameterRequestState: Time out.");
		}
		catch (Exception e)
		{
			throw new NegotiationException("NegotiateLSTParameterRequestState: Receive wrong LST parameter negotiation message.");
		}
		
		// The result map is looked up by these exact string keys, and each value is cast and
		// unboxed, so a missing key would throw NullPointerException here instead of
		// NegotiationException.
		Map result = LSTServerContextStore.getInstance().retrievMatchedParameters(receiveAppId, 
				                                                                  receiveTransportId, 
				                                                                  receiveMessageCipherId);
		
		int supportedAppId = ((Integer)result.get("Supported Applications")).intValue();
		
		int supportedCipherId = ((Integer)result.get("Supported Ciphers")).intValue();
		int supportedTransportId = ((Integer)result.get("Supported Transports")).intValue();

		// Flags and MTU are not matched against server settings; they are echoed back exactly as
		// the client sent them.
		int LSTFlags = receiveLSTFlags;
		int MTU = receiveMTU;
		
		boolean match = ((Boolean)result.get("Matched")).booleanValue();

		try
		{
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateLSTParameterRequestState: Start sending negotiation request.");
			LOGGER.debug("execute() - -----------------------------------------------");
			out.writeByte(LST_MAJOR_VERSION);
			
			out.writeByte(LST_MINOR_VERSION);
			
			out.writeByte(LST_PT_PARAMETER_NEGOTIATION);
			
			out.writeByte(LST_PST_PARAM_NEG_NODE_ACCEPT);
			
			LOGGER.debug("execute() - LST Major Version:tttt" + LST_MAJOR_VERSION);			
			LOGGER.debug("execute() - LST Minor Version:tttt" + LST_MINOR_VERSION);						
			LOGGER.debug("execute() - LST Packet Type:tttt" + LST_PT_PARAMETER_NEGOTIATION);						
			LOGGER.debug("execute() - LST Sub Packet Type:tttt" + LST_PST_PARAM_NEG_NODE_ACCEPT);			
			
			out.writeInt(supportedAppId);
			
			out.writeInt(supportedTransportId);

			// The matched cipher ID fills both the message-cipher and the transport-cipher fields
			// of the reply.
			out.writeInt(supportedCipherId);
			
			out.writeInt(supportedCipherId);
			
			out.writeInt(LSTFlags);
			
			out.writeInt(MTU);
			
			out.flush();
			
			LOGGER.debug("execute() - request.AppID:ttttt" + supportedAppId);
			LOGGER.debug("execute() - request.Transport ID:tttt" + supportedTransportId);
			LOGGER.debug("execute() - request.Message Cipher ID:ttt" + supportedCipherId);
			LOGGER.debug("execute() - request.Transport Cipher ID:ttt" + supportedCipherId);
			LOGGER.debug("execute() - request.LST Flags:tttt" + LSTFlags);
			LOGGER.debug("execute() - request.Transport Cipher ID:ttt" + MTU);
			
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateLSTParameterRequestState: Done sending negotiation request.");
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute()");

		}
		catch (IOException e)
		{
			throw new NegotiationException("NegotiateLSTParameterRequestState: Send wrong LST parameter negotiation message.");
		}
		
		// The reply is already sent at this point, so the client receives the server's values even
		// when they do not match.
		if (match)
		{
			// The security context has to be created first, because createLSTContexts,
			// setupTransportContext and setupEncryptionContext all read it back from the session.
			createSecurityContext(session, supportedCipherId, supportedTransportId, session.getInetAddress());

			createLSTContexts(session, supportedAppId);
			
			setupTransportContext(session, supportedTransportId, LSTFlags, MTU);
			
			setupEncryptionContext(session, supportedCipherId);
		}
		else
		{
			session.setState(ByeByeState.getInstance());
		}
	}

	/**
	 * Creates a encrypted secret channel with the remote client.
	 * 
	 * @param messageCipherId Cipher identifier
	 * @param transporterId Transport identifier
	 * @param address Remote address
	 */
	private void createSecurityContext(NegotiationSession session, int messageCipherId, int transporterId, InetAddress address)
	{
		LSTCipher messageCipher = LSTCipherFactory.getInstance().createCipher(messageCipherId);

		LSTTransporter transporter = LSTTransporterFactory.getInstance().createTransporter(transporterId);
		
		SecurityParameters securityParameters = new SecurityParameters(messageCipher,
				                                                        transporter,
				                                                        address);

		SecurityContext securityContext = new SecurityContext(securityParameters);
		
		session.setSecurityContext(securityContext);
		
		// The new context is both set on the session and registered with the shared
		// SecurityContextStore.
		SecurityContextStore.getInstance().addSecurityContext(securityContext);
	}
	
	/**
	 * Get the supported application identifiers from the client and create the corresponding
	 * LST contexts.
	 * 
	 * @param session Non-synchronous secure communication session.
	 * @param appId LST application identifiers.
	 */
	private void createLSTContexts(NegotiationSession session, int appId)
	{
		SecurityContext securityContext = session.getSecurityContext();
		
		SecurityParameters securityParameters = securityContext.getSecurityParameters();
		
		// i takes the values 1, 2 and 4, so only the three low bits of appId are tested; appId 5
		// yields contexts for 1 and 4, and any higher bits are ignored.
		for(int i = 1 ; i < 1 << 3 ; i *= 2)
		{
			int temp = appId & i;
			
			if(temp > 0)
			{
				// Each context gets the set bit itself as its application value and shares the
				// session's security parameters. It is then linked to the security context, the
				// LST context store and the server context store.
				LSTParameters lstParameters = new LSTParameters(temp, securityParameters);
				
				LSTContext  lstContext = new LSTContext(lstParameters);
				lstContext.setSecurityContext(securityContext);
				lstContext.setSetupCompleted(true);
				LSTContextStore.getInstance().addLSTContext(lstContext);
			    
				securityContext.addLSTContext(lstContext);
				
				LSTServerContextStore.getInstance().attachLSTContext(lstContext);
				
			}
		}
	}
	
	/**
	 * Switches to AES parameter negotiation or sets up a cleartext encryption context.
	 *
	 * @param session Non-synchronous secure communication session.
	 * @param encryptionCipherId Encryption algorithm identifier.
	 */
	private void setupEncryptionContext(NegotiationSession session, int encryptionCipherId)
	{
		// Only the AES cipher ID leads to a further negotiation round; any other ID gets a
		// CleartextCipherContext, and setup is marked complete here.
		if(encryptionCipherId == AESCipher.getInstance().getID())
		{
			session.setState(NegotiateAESParameterRequestState.getInstance());
		}
		else
		{
			session.setState(null);
			
			EncryptionContext encryptionContext = new EncryptionContext(new CleartextCipherContext());
			
			session.getSecurityContext().setEncryptionContext(encryptionContext);
			
			session.getSecurityContext().setSetupCompleted(true);
		}
	}

	/**
	 * Setup the transport context for the specific transporter.
	 * 
	 * @param transporterId Transport id, e.g., UDP.
	 * @param lstFlags LST flags.
	 * @param mtu Client's MTU size.
	 */
	private void setupTransportContext(NegotiationSession session, int transporterId, int lstFlags, int mtu)
	{
		// This stays null unless the transport is UDP, so for any other transport the
		// TransportContext holds no transporter context.
		UDPTransporterContext transporterContext = null;
		
		if(transporterId == UDPTransporter.getInstance().getID())
		{
			// The client's MTU is ignored; the fixed LST MTU is used.
			mtu = LST_MTU;
			
			transporterContext = new UDPTransporterContext(mtu);
		}
		
		InetAddress remoteAddress = session.getSecurityContext().getSecurityParameters().getRemoteAddress();
		
        // The top byte of the flags is the window size and the low byte is the control byte;
        // lstFlags 0x0A000003 gives windowSize 10 and controlByte 3. The shift is signed, so a top
        // byte of 0x80 gives -128.
        int windowSize = (lstFlags >> 24);
        byte controlByte = new Integer(lstFlags).byteValue();

		TransportContext transportContext = new TransportContext(remoteAddress, controlByte, windowSize);
				
		transportContext.setTransporterContext(transporterContext);
		
		session.getSecurityContext().setTransportContext(transportContext);
	}
	
	public static NegotiationState getInstance()
	{
		return _instance;
	}
}
