/*
 * Runs the server's access-control step of the negotiation. It sends an identity challenge packet
 * to the client and, when password checking is on, reads back a user name and password and
 * compares them with the stored access-control parameters. The one shared instance is reached
 * through getInstance and entered through accept, which runs execute. On success execute stores
 * NegotiateLSTParameterResponseState as the session's next state and then calls run on the
 * session; failures surface as NegotiationException.
 */
package com.dranotia.lst.negotiation.server;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.AccessControlParameters;
import com.dranotia.lst.context.LSTServerContextStore;
import com.dranotia.lst.negotiation.NegotiationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

class AccessChallengeRequestState implements NegotiationState, LSTConstant
{
	private final static Logger LOGGER = Logger.getLogger(AccessChallengeRequestState.class);
	
	/**
	 * The only instance; the class keeps no per-session fields, so this one object can serve every
	 * session.
	 */
	private static final AccessChallengeRequestState _instance = new AccessChallengeRequestState();

	private AccessChallengeRequestState()
	{
	}

	/**{@inheritDoc}*/
	public void accept(NegotiationSession session) throws NegotiationException
	{
		execute(session);
}

	/**
	 * Sends the access challenge request to the client and receive access challenge response.
	 * 
	 * @param session Non-synchronous secure communication session.
	 * @throws NegotiationException Thrown when the challenge cannot be sent, the response cannot be read
	 *                              or the user name and password are not valid.
	 */
	private void execute(NegotiationSession session) throws NegotiationException
	{
		LOGGER.debug("execute() - -----------------------------------------------");
		LOGGER.debug("execute() - AccessChallengeRequestState: Start sending identity challenge.");
		LOGGER.debug("execute() - -----------------------------------------------");
		
		// Boolean.valueOf(String) is true only for "true" in any letter case, so an unset property
		// turns the challenge on, while any other text such as "yes" turns it off.
		boolean usePasswordChallenge = Boolean.valueOf(System.getProperty("usePasswordChallenge","true"));
		
		/*
		 * if the server does not require a password challenge just send the access control identity challenge
		 * packet without reading a response.
		 */
		if (!usePasswordChallenge)
		{
			/*
			 * Build the access control identity challenge packet.
			 */
			try
			{
				DataOutputStream out = session.getOut();
				
				// Every packet this class writes or reads starts with these four single-byte
				// fields in this order: major version, minor version, packet type, sub packet
				// type.
				out.writeByte(LST_MAJOR_VERSION);
				out.writeByte(LST_MINOR_VERSION);
				out.writeByte(LST_PT_ACCESS_CONTROL);

				out.writeByte(LST_PST_ACCESS_CONTROL_ID_CHALLENGE);
				
				LOGGER.debug("execute() - LST Major Version:tttt" + LST_MAJOR_VERSION);
				LOGGER.debug("execute() - LST Minor Version:tttt" + LST_MINOR_VERSION);				
				LOGGER.debug("execute() - LST Packet Type:tttt" + LST_PT_ACCESS_CONTROL);
				LOGGER.debug("execute() - LST Sub Packet Type:tttt" + LST_PST_ACCESS_CONTROL_ID_CHALLENGE);
				
				/*
				 * If the servers challenge length is set to zero we have no password to send to the client.
				 */
				byte statusByte = 0;
				
				// In this branch the header is followed only by a zero status byte, and nothing is
				// read back, so no credentials are checked.
				out.writeByte(statusByte);			

				LOGGER.debug("execute() - statusByte:ttttt" + statusByte);				
				
				out.flush();
				
				LOGGER.debug("execute() - -----------------------------------------------");
				LOGGER.debug("execute() - AccessChallengeRequestState: Done sending identity challenge.");
				LOGGER.debug("execute() - -----------------------------------------------");
				LOGGER.debug("execute()");
			}
			catch (IOException e)
			{
				LOGGER.debug("execute(NegotiationSession)", e);
				throw new NegotiationException("AccessChallengeRequestState: Not able to send access challenge message.");
			}
		}
		else
		{
		
			/*
			 * Build the access control identity challenge packet.
			 */
			try
			{
				DataOutputStream out = session.getOut();
				
				out.writeByte(LST_MAJOR_VERSION);
				out.writeByte(LST_MINOR_VERSION);
				out.writeByte(LST_PT_ACCESS_CONTROL);
				out.writeByte(LST_PST_ACCESS_CONTROL_ID_CHALLENGE);
			
				LOGGER.debug("execute() - LST Major Version:tttt" + LST_MAJOR_VERSION);
				LOGGER.debug("execute() - LST Minor Version:tttt" + LST_MINOR_VERSION);				
				LOGGER.debug("execute() - LST Packet Type:tttt" + LST_PT_ACCESS_CONTROL);
				LOGGER.debug("execute() - LST Sub Packet Type:tttt" + LST_PST_ACCESS_CONTROL_ID_CHALLENGE);
			
				// The challenge goes out as a four-byte big-endian length and then the text bytes;
				// for this 25-character text the length field holds 25 and 25 bytes follow.
				// getBytes uses the platform default charset.
				byte[] accessControlChallenge = "Please identify yourself.".getBytes();
				
				out.writeInt(accessControlChallenge.length);
				out.write(accessControlChallenge);

				LOGGER.debug("execute() - LST Access Challenge Length:tt" + accessControlChallenge.length);
				LOGGER.debug("execute() - LST Access Challenge:tttt" + new String(accessControlChallenge));		
			
				out.flush();
				
				LOGGER.debug("execute() - -----------------------------------------------");
				LOGGER.debug("execute() - AccessChallengeRequestState: Done sending identity challenge.");
				LOGGER.debug("execute() - -----------------------------------------------");
				LOGGER.debug("execute()");			
			}
			catch(Exception e)
			{
				LOGGER.error("execute(NegotiationSession)", e);
			}	
		
			/*
			 * Parse the access control challenge response.
			 */
			try
			{
				LOGGER.debug("execute() - -----------------------------------------------");
				LOGGER.debug("execute() - AccessChallengeRequestState: Start receiving identity challenge response.");
				LOGGER.debug("execute() - -----------------------------------------------");
			
				DataInputStream in = session.getIn();
				
				byte majorVersion = in.readByte();
				LOGGER.debug("execute() - LST Major Version:tttt" + majorVersion);		
				
				byte minorVersion = in.readByte();
				LOGGER.debug("execute() - LST Minor Version:tttt" + minorVersion);								
				
				byte pt = in.readByte();
				LOGGER.debug("execute() - LST Packet Type:tttt" + pt);
				
				byte pst = in.readByte();
				LOGGER.debug("execute() - LST Sub Packet Type:tttt" + pst);

				// After the header the response carries a one-byte name length and a one-byte
				// password length, then the name bytes and the password bytes.
				byte usernameLength = in.readByte();
				byte passwordLength = in.readByte();
				
				LOGGER.debug("execute() - Name Length:ttttt" + usernameLength);
				LOGGER.debug("execute() - Password Length:tttt" + passwordLength);
				
				// The lengths are signed bytes, so each credential is limited to 0 to 127 bytes; a
				// length byte of 0x85 reads as -123 and is rejected here, before any array is
				// allocated.
				if (usernameLength < 0 || passwordLength < 0)
				{
					throw new IOException("Invalid name or password length.");
				}
				
				byte[] usernameBuffer = new byte[usernameLength];
				byte[] passwordBuffer = new byte[passwordLength];
			
				// readFully blocks until the buffer is full and throws EOFException if the stream
				// ends first, which reaches the IOException handler below.
				in.readFully(usernameBuffer);
				in.readFully(passwordBuffer);
				
				LOGGER.debug("execute() - Name:tttttt" + new String(usernameBuffer));
				LOGGER.debug("execute() - Password:ttttt");

				// A failed check ends negotiation with an exception, so the next state further
				// down is never set.
				if (!authenticate(session, usernameBuffer, passwordBuffer))
				{
					throw new NegotiationException("AccessChallengeRequestState: Username and password are not valid.");
				}
				
				LOGGER.debug("execute() - -----------------------------------------------");
				LOGGER.debug("execute() - AccessChallengeRequestState: Done receiving identity challenge response.");
				LOGGER.debug("execute() - -----------------------------------------------");
				LOGGER.debug("execute()");			
			}
			catch (SocketTimeoutException e)
			{
				// The SocketTimeoutException handler must stay ahead of the IOException one
				// because it is a subclass of IOException; this is what gives timeouts their own
				// message.
				throw new NegotiationException("AccessChallengeRequestState: Time out.");
			}
			catch (IOException e)
			{
				throw new NegotiationException("AccessChallengeReqeustState: Receive wrong access challenge reponse.");
			}
		}
		
		// Reached only when no NegotiationException was thrown above; the next state is stored on
		// the session before run() is called on it.
		session.setState(NegotiateLSTParameterResponseState.getInstance());
		session.run();
	}
	
	/**
	 * Authenticate user name and password.
	 * @param session Non-secured session.
	 * @param name User name byte array.
	 * @param password Password byte array.
	 * @return True if the name and password can pass authentication;False otherwise. 
	 */
	private boolean authenticate(NegotiationSession session, byte[] name, byte[] password)
	{
		// Both byte arrays become Strings in the platform default charset and are compared with
		// the server's stored parameters through AccessControlParameters.equals, so that method
		// decides what counts as a match.
		AccessControlParameters c = new AccessControlParameters(new String(name), new String(password));
		return LSTServerContextStore.getInstance().getAccessControlParameters().equals(c);
	}
	
	
	public static NegotiationState getInstance()
	{
		return _instance;
	}
}
