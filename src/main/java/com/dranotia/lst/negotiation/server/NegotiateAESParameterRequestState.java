/*
 * Performs the server side of AES key setup once parameter negotiation has chosen AES. execute
 * works in three steps, in order: it sends a random master key and RandomA, reads the client's
 * RandomB, and then builds an AESCipherContext from all three values. It marks the session's
 * security context complete and sends a context-established confirmation. A failure in any step
 * calls cleanSecurityContext on the session before throwing NegotiationException. After execute,
 * accept calls run on the session, whose state has been set to null.
 */
package com.dranotia.lst.negotiation.server;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.encryption.AESCipherContext;
import com.dranotia.lst.encryption.EncryptionContext;
import com.dranotia.lst.negotiation.NegotiationException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.log4j.Logger;

class NegotiateAESParameterRequestState implements NegotiationState, LSTConstant
{
	private final static Logger LOGGER = Logger.getLogger(NegotiateAESParameterRequestState.class);
	
	private static final NegotiateAESParameterRequestState _instance = new NegotiateAESParameterRequestState();

	/**
	 * One SecureRandom, created with the singleton, supplies the master key and RandomA for every
	 * session that uses this state.
	 */
	private Random randomGenerator;
	
	private NegotiateAESParameterRequestState()
	{
		randomGenerator = new SecureRandom();
	}

	/**{@inheritDoc}*/
	public void accept(NegotiationSession session) throws NegotiationException
	{
		execute(session);
		session.run();
	}

	/**
	 * Sends the master key and RandomA, receives RandomB from the client, sets up the
	 * AES encryption context and sends the confirmation.
	 * 
	 * @param session Non-synchronous secure communication session.
	 * @throws NegotiationException Thrown when the AES parameter negotiation fails.
	 */
	private void execute(NegotiationSession session) throws NegotiationException
	{
		// These are declared outside the try blocks because each step passes key, randomA and
		// randomB on to the next one.
		byte[] key = null;
		byte[] randomA = null;
		byte[] randomB = null;
		
		try
		{
			DataOutputStream out = session.getOut();
			
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateAESParameterRequestState: Start sending negotiation request.");
			LOGGER.debug("execute() - -----------------------------------------------");
			
			out.writeByte(LST_MAJOR_VERSION);
			out.writeByte(LST_MINOR_VERSION);			
			out.writeByte(LST_PT_PARAMETER_NEGOTIATION2);
			out.writeByte(LST_PST_PARAM_NEG2_AES_KEY_RANDOM);
			
			LOGGER.debug("execute() - LST Major Version:tttt" + LST_MAJOR_VERSION);
			LOGGER.debug("execute() - LST Minor Version:tttt" + LST_MINOR_VERSION);			
			LOGGER.debug("execute() - LST Packet Type:tttt" + LST_PT_PARAMETER_NEGOTIATION2);
			LOGGER.debug("execute() - LST Sub Packet Type:tttt" + LST_PST_PARAM_NEG2_AES_KEY_RANDOM);			
			
			// The request body is a four-byte key length followed by the key, then a four-byte
			// RandomA length followed by RandomA, each filled with fresh random bytes; the log
			// lines print no key material.
			out.writeInt(AES_MASTER_KEY_LENGTH);
			key = new byte[AES_MASTER_KEY_LENGTH];
			randomGenerator.nextBytes(key);
			out.write(key);
			
			out.writeInt(AES_RANDOMA_LENGTH);
			randomA = new byte[AES_RANDOMA_LENGTH];
			randomGenerator.nextBytes(randomA);
			out.write(randomA);
			
			out.flush();
			
			LOGGER.debug("execute() - Key Length:ttttt" + AES_MASTER_KEY_LENGTH);
			LOGGER.debug("execute() - Master Key:ttttt");
			LOGGER.debug("execute() - RandomA Length:ttttt" + AES_RANDOMA_LENGTH);
			LOGGER.debug("execute() - RandomA:ttttt");
			
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateAESParameterRequestState: Done sending negotiation request.");
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute()");
			
		}
		catch (IOException e)
		{
			session.cleanSecurityContext();
			throw new NegotiationException("NegotiateLSTParameterRequestState: Send wrong LST parameter negotiation message.");
		}
		
		try
		{
			DataInputStream in = session.getIn();
			
			assert in != null; 
			
			LOGGER.debug("execute()");
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateAESParameterRequestState: Start receiving AES negotiation response.");
			LOGGER.debug("execute() - -----------------------------------------------");

			byte majorVersion = in.readByte();
			LOGGER.debug("execute() - LST Major Version:tttt" + majorVersion);		
			
			byte minorVersion = in.readByte();
			LOGGER.debug("execute() - LST Minor Version:tttt" + minorVersion);
					
			byte pt = in.readByte();
			LOGGER.debug("execute() - LST Packet Type:tttt" + pt);
			
			byte pst = in.readByte();
			LOGGER.debug("execute() - LST Sub Packet Type:tttt" + pst);
			
			// The client sets this length; readBytes refuses negative values and grows its buffer
			// only as bytes actually arrive.
			int randomBLength = in.readInt();
			LOGGER.debug("execute() - RandomB Length:ttttt" + randomBLength);
			
			randomB = readBytes(in, randomBLength);
			
			LOGGER.debug("execute() - RandomB:ttttt");
			
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateAESParameterRequestState: Done receiving AES negotiation response.");
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute()");
		}
		catch (SocketTimeoutException e)
		{
			session.cleanSecurityContext();
			throw new NegotiationException("NegotiateAESParameterRequestState: Time out.");
		}
		catch (Exception e)
		{
			session.cleanSecurityContext();
			throw new NegotiationException("NegotiateAESParameterRequestState: Receive wrong AES parameter negotiation message.");
		}
				
		try
		{
			DataOutputStream out = session.getOut();
			
			// The encryption context is installed, setup is marked complete and the session's
			// state is cleared before the confirmation is written; if that write fails, the
			// security context is cleaned.
			setupEncryptionContext(session, key, randomA, randomB);

			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateAESParameterRequestState: Start sending AES negotiation confirmation.");
			LOGGER.debug("execute() - -----------------------------------------------");					
			
			out.writeByte(LST_MAJOR_VERSION);
			
			out.writeByte(LST_MINOR_VERSION);
			
			out.writeByte(LST_PT_PARAMETER_NEGOTIATION2);
			
			out.writeByte(LST_PST_PARAM_NEG2_AES_CONTEXT_ESTABLISHED);
			
			out.flush();
			
			LOGGER.debug("execute() - LST Major Version:tttt" + LST_MAJOR_VERSION);			
			LOGGER.debug("execute() - LST Minor Version:tttt" + LST_MINOR_VERSION);						
			LOGGER.debug("execute() - LST Packet Type:tttt" + LST_PT_PARAMETER_NEGOTIATION2);						
			LOGGER.debug("execute() - LST Sub Packet Type:tttt" + LST_PST_PARAM_NEG2_AES_CONTEXT_ESTABLISHED);
			
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute() - NegotiateAESParameterRequestState: Done sending AES negotiation confirmation.");
			LOGGER.debug("execute() - -----------------------------------------------");
			LOGGER.debug("execute()");
			
		}
		catch (IOException e)
		{
			session.cleanSecurityContext();
			throw new NegotiationException("NegotiateAESParameterResponseState: Receive wrong AES negotiation confirmation.");
		}
	}	
	
	/**
	 * Reads the given number of bytes, growing the buffer only as data arrives.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException
	{
		// A negative length fails at once; a length of zero skips the loop and returns an empty
		// array.
		if (length < 0)
		{
			throw new IOException("Invalid length: " + length);
		}
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0)
		{
			// Each read asks for at most 4096 bytes and may get fewer; for a length of 10000 with
			// full reads, the loop takes 4096, 4096 and then 1808 bytes. A return of -1 means the
			// stream ended early.
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
			{
				throw new EOFException();
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Create and store the encryption context.
	 * 
	 * @param session Non-synchronous secure communication session.
	 */
	private void setupEncryptionContext(NegotiationSession session, byte[] key, byte[] randomA, byte[] randomB)
	{
		AESCipherContext cipherContext = new AESCipherContext(key, randomA, randomB);
		
		EncryptionContext encryptionContext = new EncryptionContext(cipherContext);
		
		session.getSecurityContext().setEncryptionContext(encryptionContext);
		
		session.getSecurityContext().setSetupCompleted(true);
		
		// Setting the state to null means this method schedules no further negotiation state for
		// the session.
		session.setState(null);
	}
										
	public static NegotiationState getInstance()
	{
		return _instance;
	}
}
