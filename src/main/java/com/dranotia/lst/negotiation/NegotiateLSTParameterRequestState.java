/*
 * Client side of the LST parameter exchange, run as one step of the negotiation state machine
 * driven by NegotiationSession. accept writes a header and six ints (app ID, transport ID, message
 * and transport cipher IDs, flags, MTU) to the session output, flushes them, then reads a
 * NODE_ACCEPT header and six ints back. Only the transport and message cipher IDs must match what
 * was sent. On a match it stores a TransportContext and sets the session state to the AES success
 * state or to null. On a mismatch it writes a bye-bye header and throws.
 */
package com.dranotia.lst.negotiation;

import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.SecurityParameters;
import com.dranotia.lst.encryption.AESCipher;
import com.dranotia.lst.encryption.CleartextCipherContext;
import com.dranotia.lst.encryption.EncryptionContext;
import com.dranotia.lst.transport.TransportContext;
import com.dranotia.lst.transport.UDPTransporter;
import com.dranotia.lst.transport.UDPTransporterContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.log4j.Logger;

final class NegotiateLSTParameterRequestState extends NegotiationState {
	private static final Logger LOGGER = Logger.getLogger(NegotiateLSTParameterRequestState.class);
	
	/**
	 * Sent as the request's flags field and later split into a window size (top byte) and a
	 * mechanism (low byte).
	 */
	public final int lstFlags;
	/**
	 * Sent as the requested MTU and also used for the UDP transporter context; the MTU in the
	 * peer's reply is only logged.
	 */
	public final int mtu;
	public final int lstPort;
	
	public NegotiateLSTParameterRequestState(NegotiationState successState, int lstFlags, int mtu, int lstPort) {
		super(successState);
		this.lstFlags = lstFlags;
		this.mtu = mtu;
		this.lstPort = lstPort;
	}

	@Override
	public void accept(NegotiationSession session) throws NegotiationException {
		if(session == null) throw new IllegalArgumentException("session was null");
		LSTParameters lstParameters = session.getLstParameters();
		DataOutputStream out = session.getOut();
		assert out != null;
		
		// Set up request
		int lstAppIDForNegotiation = lstParameters.getLSTAppIDForNegotiation();
		SecurityParameters securityParameters = lstParameters.getSecurityParameters();
		// lstTransportID
		int lstTransportID = securityParameters.getLSTTransporter().getID();
		// Message Cipher ID
		int messageCipherID = securityParameters.getLSTCipher().getID();
		// The request always offers the message cipher as the transport cipher too.
		int transportCipherID = messageCipherID;

		try {
			if(LOGGER.isDebugEnabled()) {
				NegotiationUtils.writeSignpost(LOGGER, "NegotiateLSTParameterRequestState: Start sending negotiation request.");
			}
			// The header is built from the session's challenge header with type
			// LST_PARAMETER_NEGOTIATION and subtype NODE_CONNECT; the ints below must follow in
			// this exact order.
			Header requestHeader = new Header(session.getChallengeHeader(), Header.PacketType.LST_PARAMETER_NEGOTIATION.getValue(), 
					Header.LstNegotiationSubType.NODE_CONNECT.getValue());
			NegotiationUtils.writeHeader(requestHeader, out);

			out.writeInt(lstAppIDForNegotiation);
			out.writeInt(lstTransportID);
			out.writeInt(messageCipherID);
			out.writeInt(transportCipherID);
			out.writeInt(lstFlags);
			out.writeInt(mtu);

			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(requestHeader);
				LOGGER.debug(" - request.AppID:        " + lstAppIDForNegotiation);
				LOGGER.debug(" - request.Transport ID: " + lstTransportID);
				LOGGER.debug(" - request.Message Cipher ID:    " + messageCipherID);
				LOGGER.debug(" - request.Transport Cipher ID:  " + transportCipherID);
				LOGGER.debug(" - request.LST Flags:            " + lstFlags);
				LOGGER.debug(" - request.Transport MTU:        " + mtu);
			}

			// The output is buffered, so without this flush the peer would not see the request
			// before this side blocks reading the reply.
			out.flush();
			
			if(LOGGER.isDebugEnabled()) {
				NegotiationUtils.writeSignpost(LOGGER, "NegotiateLSTParameterRequestState: Done sending negotiation request.");
				NegotiationUtils.writeSignpost(LOGGER, "NegotiateLSTParameterRequestState: Start receiving negotiation request.");
			}
			
			// Get response
			DataInputStream in = session.getIn();
			// A closed stream or a socket timeout here raises IOException, which is caught below;
			// verifyHeader rejects an unsupported version, a wrong type, or any subtype other than
			// NODE_ACCEPT.
			Header responseHeader = NegotiationUtils.parseLstNegotiationHeader(in);
			NegotiationUtils.verifyHeader(responseHeader, Header.PacketType.LST_PARAMETER_NEGOTIATION, Header.LstNegotiationSubType.NODE_ACCEPT.getValue());
				
			// Read response
			int receiveAppID = in.readInt();
			// All six ints are read in request order to consume the whole reply, but the peer's
			// app ID, transport cipher ID, flags and MTU are only logged.
			int receiveLstTransportID = in.readInt();
			int receiveMessageCipherID = in.readInt();
			int receiveTransportCipherID = in.readInt();
			int receiveFlags = in.readInt();
			int receiveMTU = in.readInt();

			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(responseHeader);
				LOGGER.debug("receive.AppID               : " + receiveAppID);
				LOGGER.debug(lstTransportID + " :receive.Transport ID        : " + receiveLstTransportID);
				LOGGER.debug(messageCipherID + " :receive.Message Cipher ID   : " + receiveMessageCipherID);
				LOGGER.debug("receive.Transport Cipher ID : " + receiveTransportCipherID);
				LOGGER.debug("receive.LST Flags:            " + receiveFlags);
				LOGGER.debug("receive.MTU      :            " + receiveMTU);
			}

			// Verify response: only the transport ID and the message cipher ID have to match
			if(lstTransportID != receiveLstTransportID ||
					messageCipherID != receiveMessageCipherID) {
				// send bye-bye packet
				Header byeHeader = new Header(session.getChallengeHeader(), Header.PacketType.BYE_BYE.getValue(), (byte) 0);
				// A transport ID of 1 sent and 2 received takes this path; the peer gets a BYE_BYE
				// header with subtype 0 before the exception ends the session run.
				LOGGER.warn("Writing Bye-bye packet!!");
				LOGGER.warn(byeHeader);
				NegotiationUtils.writeHeader(byeHeader, out);

				throw new NegotiationException("unable to agree to negotiatio parameters");
			}
			
			// Contexts are set only after the check passes, so the IDs passed here equal the
			// peer's; the transport context is stored before the next state is chosen.
			setupTransportContext(session, lstTransportID, lstFlags, mtu);
			setupEncryptionContext(session, messageCipherID);
			
			if(LOGGER.isDebugEnabled()) {
				NegotiationUtils.writeSignpost(LOGGER, "NegotiateLSTParameterRequestState: Done receiving negotiation request.");
			}
			
		} catch(IOException e) {
			// Any I/O failure during the exchange surfaces as a NegotiationException, which
			// NegotiationSession.run logs and rethrows after closing the socket.
			throw new NegotiationException("NegotiateLSTParameterRequestState: Receive wrong LST parameter negotiation message or the other end has already terminated negotiation.", e);
		}
	}
	
	/**
	 * Builds a TransportContext from the remote address and the flags; the transporter context
	 * stays null unless the ID belongs to the UDP transporter.
	 */
	private void setupTransportContext(NegotiationSession session, int lstTransportID, int flags, int transportMTU) {
		UDPTransporterContext transportContext = null;
		if(lstTransportID == UDPTransporter.getInstance().getID()) {
			transportContext = new UDPTransporterContext(this.mtu);
		}
		InetAddress remoteAddress = session.getSecurityContext().getSecurityParameters().getRemoteAddress();
		// Flags 0x05000003 give window 5 and mechanism 3; a top byte of 0x80 or more yields a
		// negative window through sign extension.
		int windowSize = flags >> 24;
		byte mechanism = (new Integer(flags)).byteValue();
		
		TransportContext tc = new TransportContext(remoteAddress, mechanism, windowSize);
		tc.setTransporterContext(transportContext);
		session.getSecurityContext().setTransportContext(tc);
	}
	
	/**
	 * With AES, the session moves to the success state and no encryption context is stored here;
	 * any other cipher ID ends negotiation in cleartext.
	 */
	private void setupEncryptionContext(NegotiationSession session, int messageCipherID) {
		EncryptionContext context = null;
		
		if(messageCipherID == AESCipher.getInstance().getID()) {
			session.setState(getSuccessState());
		} else {
			// No AES: negotiation ends here and the session runs in cleartext
			session.setState(null);
			
			// Because the state is now null, run leaves its loop after this accept, so this
			// cleartext context is the session's final encryption setting.
			CleartextCipherContext cipherContext = new CleartextCipherContext();
			context = new EncryptionContext(cipherContext);
			
			session.getSecurityContext().setEncryptionContext(context);
		}
	}
}
