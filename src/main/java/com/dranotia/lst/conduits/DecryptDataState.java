/*
 * Receive-side state that decrypts an incoming payload in place, using the context's cipher and
 * the message's number. It keeps no per-message state, so one shared instance serves every
 * session. Sending through it only logs.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.encryption.CipherContext;
import com.dranotia.lst.encryption.EncryptionException;
import com.dranotia.lst.encryption.LSTCipher;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

public class DecryptDataState extends GenericState
{
	private static final Logger LOGGER = Logger.getLogger(DecryptDataState.class);
	private static final DecryptDataState _instance = new DecryptDataState();
	private DecryptDataState(){
	}
	
	public void sendData(SendMessage msg, Session session) throws Exception
	{
	
		if (LSTConstant.CONDUITS_LOGGING)
		{
			LOGGER.debug("sendData() - in DecryptDataState->sendData()");
		}
	}
	
	public void rcvData(ReceiveMessage receiveDataMessage, Session session) throws Exception
	{
		if (LSTConstant.CONDUITS_LOGGING)
		{
			LOGGER.debug("rcvData() - in DecryptDataState->rcvData()");
		}
		
		CipherContext cipherContext = receiveDataMessage.getLSTContext()
				.getSecurityContext()
				.getEncryptionContext()
				.getCipherContext();	
	
		LSTCipher cipher = cipherContext.getLSTCipher();
		byte[] data = receiveDataMessage.getLSTData().getData();
		int msgNumber = receiveDataMessage.getMessageNumber();
		
		byte[] decryptedData = null;
			
		try
		{
			// The cipher gets the message number along with the data and the cipher context, so
			// the same number used on the send side is needed here.
			decryptedData = cipher.decrypt(data, msgNumber, cipherContext);
			if (LSTConstant.CONDUITS_LOGGING)
			{
				LOGGER.debug("rcvData() - decryptedData.length: " + decryptedData.length);
			}
			
			// The decrypted bytes replace the payload on the same LSTData, so later conduits see
			// the plain data.
			receiveDataMessage.getLSTData().setData(decryptedData);
		}
		catch (EncryptionException e)
		{
			if (LSTConstant.CONDUITS_LOGGING)
			{
				LOGGER.debug("rcvData() - Problem in DecryptDataState->rcvData()");
			}
			// A decryption failure stops the message instead of throwing. Exceptions of any other
			// type still reach the caller.
			receiveDataMessage.stop();
		}
	}
	
	public static State getInstance()
	{
		return _instance;
	}
}
