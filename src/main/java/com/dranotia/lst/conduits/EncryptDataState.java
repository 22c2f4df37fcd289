/*
 * Send-side state that turns a message's payload into its wire form. Raw data gets the header
 * prepended and the whole result encrypted with the message number; other types only get the
 * header. The shared instance holds no state.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.encryption.CipherContext;
import com.dranotia.lst.encryption.LSTCipher;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

public class EncryptDataState extends GenericState implements LSTConstant
{
	private static final Logger LOGGER = Logger.getLogger(EncryptDataState.class);
	private static final EncryptDataState _instance = new EncryptDataState();
	private EncryptDataState(){
	}
	public void sendData(SendMessage sendDataMessage, Session session) throws Exception
	{
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("sendData() - in EncryptDataState->sendData()");
		}
		
		CipherContext cipherContext = sendDataMessage.getLSTContext()
				.getSecurityContext()
				.getEncryptionContext()
				.getCipherContext();	
	
		LSTCipher cipher = cipherContext.getLSTCipher();
		// Encrypt only if type is UINT. Set the data only otherwise.
		if (sendDataMessage.getLSTData().getDataType() == RAW_DATA_TYPE)
		{
			// The header's length field is read from the plain payload, so getDataWithHeader must
			// run before setData replaces the payload.
			byte[] data = sendDataMessage.getDataWithHeader();
			int msgNumber = sendDataMessage.getMessageNumber();
			
			byte[] encryptedData = null;
				
			try
			{
				encryptedData = cipher.encrypt(data, msgNumber, cipherContext);
				sendDataMessage.getLSTData().setData(encryptedData);
			}
			catch (Exception e)
			{
				if (CONDUITS_LOGGING)
				{
					LOGGER.debug("sendData() - Problem in EncryptDataState->sendData()");
				}
				// Rethrown after optional logging, so the send fails with the cipher's own
				// exception and the payload is left unchanged.
				throw e;
			}
		}
		else
		{
			// Non-raw types go out unencrypted, and their header carries a payload length of 0.
			byte[] data = sendDataMessage.getDataWithHeader();
			sendDataMessage.getLSTData().setData(data);
		}
	}
	
	
	/**
	 * Overrides GenericState's throwing default, so a received message that reaches this state is
	 * ignored.
	 */
	public void rcvData(ReceiveMessage receiveDataMessage, Session session) throws Exception
	{
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("rcvData() - in EncryptDataState->rcvData()");
		}
		
	}
	
	/**
	 * Overrides the throwing default, so an error reaching this state is dropped and
	 * ErrorMessenger does not stop the message.
	 */
	public void handleError(ErrorMessage msg, Session session) throws Exception
	{
	
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("handleError() - in EncryptDataState->handleError()");
		}
	}
	
	public static State getInstance()
	{
		return _instance;
	}
	
}
