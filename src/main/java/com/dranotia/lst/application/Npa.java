/*
 * Sends one fixed NPA message to a server and logs the reply. run builds a context for NPA_APP_ID
 * from the address and the optional password in the arguments. It sends the message once through
 * LSTService, waits for one reply and logs its bytes. It then ends the context through the
 * service's sendInvalidContext. Failures in creating the context and in the exchange are caught
 * and logged rather than thrown.
 */
package com.dranotia.lst.application;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Hex;

import util.Format;

/**
 * 
 * This is just a test class for sending a single NPA message to a server.
 * 
 */
public class Npa {

	// ------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------

	private static final Logger LOGGER = Logger.getLogger(Npa.class);
	
	// ------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------
	
	public void run(String[] args) {		
		// The first argument is the address; without a second argument, the empty literal is
		// passed on as the password and is not replaced by a default.
		LSTContext lpingLSTContext = getLSTContext(args[0], args.length > 1 ? args[1] : "");
		transmitData(lpingLSTContext);
		removeLSTContext(lpingLSTContext);
	}	
			
	private void removeLSTContext(LSTContext context) {		
		try {
			// The other clients delete the context from LSTContextStore, but this one calls
			// sendInvalidContext on the service; a CommunicationException is only logged.
			LSTService.getInstance().sendInvalidContext(context);
		} catch (CommunicationException e) {
			LOGGER.error("removeLSTContext(LSTContext)", e);
		}
	}
	
	private void transmitData(LSTContext context) {
		byte[] hdr = Hex.decode("a5000650e0d7000604"); 
		byte[] data = Hex.decode("0000000c010000000000000000000009");
		// data fills the start of sendMsg and hdr follows at offset data.length, so the header
		// bytes are sent last.
		byte[] sendMsg = new byte[hdr.length + data.length];
				
		System.arraycopy(data, 0, sendMsg, 0, data.length);
		System.arraycopy(hdr, 0, sendMsg, data.length, hdr.length);
		LOGGER.debug("transmitData() - Npa - check message length: " + sendMsg.length);
		String s = "";
		try {		
			// The loop body runs exactly once.
			for (int i = 0; i < 1; i++) { 
				LOGGER.debug("transmitData() - -----------------------------------------------");
				LOGGER.debug("transmitData() - Npa:t" + s + "Start sending message");
				LOGGER.debug("transmitData() - ------------------------------------------------");
				LOGGER.debug("transmitData() - Npa:t" + s + "sendMsg.length: " + sendMsg.length);
				LOGGER.debug("transmitData() - " + Format.byteArrayToString(sendMsg));
				LSTService.getInstance().send(sendMsg, context);	
				LOGGER.debug("transmitData() - -----------------------------------------------");
				LOGGER.debug("transmitData() - Npa:t" + s + "Done sending message");
				LOGGER.debug("transmitData() - ------------------------------------------------");			
				LOGGER.debug("transmitData()");				
				LOGGER.debug("transmitData() - -----------------------------------------------");
				LOGGER.debug("transmitData() - Npa:t" + s + "Start receiving message");
				LOGGER.debug("transmitData() - -----------------------------------------------");
				// The wait is LST_TIMEOUT * 1000 * (LST_MAXIMUM_RETRY + 1), for example 3 * 1000 *
				// (2 + 1) = 9000 with a timeout of 3 and 2 retries.
				byte[] rcvMsg = LSTService.getInstance().receive(LSTConstant.LST_TIMEOUT * 1000 * (LSTConstant.LST_MAXIMUM_RETRY + 1)).getData();
				// The reply is not validated; a null payload is only logged.
				if(rcvMsg == null) {
					LOGGER.debug("transmitData() - Npa:t" + s + "rcvMsg is null");
				}else{
					LOGGER.debug("transmitData() - Npa:t" + s + "rcvMsg.length: " + rcvMsg.length);	
					LOGGER.debug("transmitData() - " + Format.byteArrayToString(rcvMsg));					
				}												
				LOGGER.debug("transmitData() - -----------------------------------------------");
				LOGGER.debug("transmitData() - Npa:t" + s + "Done receiving message.");
				LOGGER.debug("transmitData() - -----------------------------------------------");
			}
		} catch (Exception e) {
			// Send and receive failures are logged here, and run still goes on to end the context.
			LOGGER.error("transmitData(LSTContext)", e);
		}
	}
	
	private LSTContext getLSTContext(String address, String password) {
		LSTContext context = null;
		try {
			// The app id comes from LSTConstant.NPA_APP_ID, while the other numeric parameters
			// match those the other clients use; the user name is the literal admin.
			int appId = LSTConstant.NPA_APP_ID;
			LSTParameters parms = new LSTParameters( appId, 2, 2, address);
			parms.setAccessControlParameters("admin", password);
			context = LSTContextStore.getInstance().createLSTContext(parms);
			LOGGER.debug("getLSTContext() - Created LSTContext successfully.");
		} catch (Exception e) {
			// On error the returned context stays null and the exception is only logged.
			LOGGER.error("getLSTContext(String, String)", e);
		}
		return context;
	}
				
	// ------------------------------------------------------------
	// Main
	// ------------------------------------------------------------		
	
	public static void main(String[] args) throws Exception {					
		Npa npa = new Npa();
		npa.run(args);
	}
}
