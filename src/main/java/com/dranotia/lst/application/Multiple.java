/*
 * Runs two exchanges in sequence against one address: a ping round with a fixed message that is
 * checked against its echo, and a single fixed NPA message whose reply is only logged. run creates
 * both contexts first, then runs the ping exchange, then the NPA exchange, and finally deletes
 * both contexts from LSTContextStore. Context creation and both exchanges catch and log their own
 * exceptions, so a failure there does not stop the later steps. Nothing reports a result beyond
 * the log.
 */
package com.dranotia.lst.application;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Hex;

import util.Format;

public final class Multiple {
	private static final Logger LOGGER = Logger.getLogger(Multiple.class);
	
	/**
	 * Both contexts stay open while both exchanges run; each exchange sends on its own context and
	 * waits for one reply before the next exchange begins.
	 */
	public void run(String address, String password) {
		LSTContext lpingLSTContext = getLpingLSTContext(address, password);
		LSTContext npaLSTContext = getNpaLSTContext(address, password);
		transmitLpingData(lpingLSTContext);
		transmitNpaData(npaLSTContext);
		// Contexts are deleted in the order they were created, after both exchanges.
		removeLstContext(lpingLSTContext);
		removeLstContext(npaLSTContext);
	}
	
	private void removeLstContext(LSTContext context) {
		LSTContextStore.getInstance().deleteLSTContext(context);
	}
	
	private void transmitLpingData(LSTContext context) {
		// The fixed ping message is compared with the reply; unlike LPing, a mismatch or a null
		// reply is only logged and does not throw.
		byte[] message = Hex.decode("00000000000000000000000000000000");
		LOGGER.debug("transmitLpingData() - LPing - check message length: " + message.length);
		String s = "";
		try {
			// The loop body runs exactly once.
			for (int i = 0; i < 1; i++) {
				LOGGER.debug("transmitLpingData() - -----------------------------------------------");
				LOGGER.debug("transmitLpingData() - LPing:t" + s + "Start sending message");
				LOGGER.debug("transmitLpingData() - ------------------------------------------------");
				LSTService.getInstance().send(message, context);
				LOGGER.debug("transmitLpingData() - -----------------------------------------------");
				LOGGER.debug("transmitLpingData() - LPing:t" + s + "Done sending message");
				LOGGER.debug("transmitLpingData() - ------------------------------------------------");
				LOGGER.debug("transmitLpingData()");
				LOGGER.debug("transmitLpingData() - -----------------------------------------------");
				LOGGER.debug("transmitLpingData() - LPing:t" + s + "Start receiving message");
				LOGGER.debug("transmitLpingData() - -----------------------------------------------");
				// Waits up to LST_TIMEOUT * 1000 * (LST_MAXIMUM_RETRY + 1); with a timeout of 5
				// and 1 retry that is 5 * 1000 * 2 = 10000.
				byte[] message2 = LSTService.getInstance().receive(LSTConstant.LST_TIMEOUT * 1000 * (LSTConstant.LST_MAXIMUM_RETRY + 1)).getData();
				if (message2 == null) {
					LOGGER.debug("transmitLpingData() - LPing:t" + s + "message2 is null");
				} else {
					LOGGER.debug("transmitLpingData() - LPing:t" + s + "message2.length: " + message2.length);
					// The reply bytes are also logged as text in the platform default charset.
					LOGGER.debug("transmitLpingData() - message2: n" + (new String(message2)));
					if (isEqualByteArray(message, message2)) {
						LOGGER.debug("transmitLpingData() - ***********************************************");
						LOGGER.debug("transmitLpingData() - *          LPing: message == message2" + s + "         *");
						LOGGER.debug("transmitLpingData() - ***********************************************");
					} else {
						LOGGER.debug("transmitLpingData() - ***********************************************");
						LOGGER.debug("transmitLpingData() - *          LPing: message != message2" + s + "         *");
						LOGGER.debug("transmitLpingData() - ***********************************************");
					}
				}
				LOGGER.debug("transmitLpingData() - -----------------------------------------------");
				LOGGER.debug("transmitLpingData() - LPing:t" + s + "Done receiving message.");
				LOGGER.debug("transmitLpingData() - -----------------------------------------------");
			}
		} catch (Exception e) {
			// Any failure in send or receive is logged and swallowed, so run still goes on to the
			// NPA exchange.
			LOGGER.error("transmitLpingData(LSTContext)", e);
		}
	}
	
	private void transmitNpaData(LSTContext context) {
		byte[] hdr = Hex.decode("a5000650e0d7000604");
		byte[] data = Hex.decode("0000000c010000000000000000000009");
		// The message is sized for both parts. data is copied to the start and hdr after it, so
		// the header bytes end up last in what is sent.
		byte[] sendMsg = new byte[hdr.length + data.length];
		
		System.arraycopy(data, 0, sendMsg, 0, data.length);
		System.arraycopy(hdr, 0, sendMsg, data.length, hdr.length);
		LOGGER.debug("transmitNpaData() - Npa - check message length: " + sendMsg.length);
		String s = "";
		try {
			for (int i = 0; i < 1; i++) {
				LOGGER.debug("transmitNpaData() - -----------------------------------------------");
				LOGGER.debug("transmitNpaData() - Npa:t" + s + "Start sending message");
				LOGGER.debug("transmitNpaData() - ------------------------------------------------");
				LOGGER.debug("transmitNpaData() - Npa:t" + s + "sendMsg.length: " + sendMsg.length);
				LOGGER.debug("transmitNpaData() - " + Format.byteArrayToString(sendMsg));
				// Sent on the NPA context, which is separate from the ping context.
				LSTService.getInstance().send(sendMsg, context);
				LOGGER.debug("transmitNpaData() - -----------------------------------------------");
				LOGGER.debug("transmitNpaData() - Npa:t" + s + "Done sending message");
				LOGGER.debug("transmitNpaData() - ------------------------------------------------");
				LOGGER.debug("transmitNpaData()");
				LOGGER.debug("transmitNpaData() - -----------------------------------------------");
				LOGGER.debug("transmitNpaData() - Npa:t" + s + "Start receiving message");
				LOGGER.debug("transmitNpaData() - -----------------------------------------------");
				// The reply is not checked against anything; only its length and its bytes,
				// formatted by Format.byteArrayToString, are logged.
				byte[] rcvMsg = LSTService.getInstance().receive(LSTConstant.LST_TIMEOUT * 1000 * (LSTConstant.LST_MAXIMUM_RETRY + 1)).getData();
				if (rcvMsg == null) {
					LOGGER.debug("transmitNpaData() - Npa:t" + s + "rcvMsg is null");
				} else {
					LOGGER.debug("transmitNpaData() - Npa:t" + s + "rcvMsg.length: " + rcvMsg.length);
					LOGGER.debug("transmitNpaData() - " + Format.byteArrayToString(rcvMsg));
				}
				LOGGER.debug("transmitNpaData() - -----------------------------------------------");
				LOGGER.debug("transmitNpaData() - Npa:t" + s + "Done receiving message.");
				LOGGER.debug("transmitNpaData() - -----------------------------------------------");
			}
		} catch (Exception e) {
			// Swallowed like the ping exchange's errors, so run still removes both contexts.
			LOGGER.error("transmitNpaData(LSTContext)", e);
		}
	}
	
	/**
	 * Returns null when building the parameters or creating the context throws; the error is only
	 * logged.
	 */
	private LSTContext getLpingLSTContext(String address, String password) {
		LSTContext context = null;
		try {
			LSTParameters parms = new LSTParameters(1, 2, 2,
			address);
			String un = LSTConstant.ADMIN_NAME;
			String pw = "";
			// A null password is replaced by a fixed default; the user name comes from
			// LSTConstant.ADMIN_NAME.
			if (password == null) {
				pw = "DEFAULT_PASSWORD_PLACEHOLDER";
			} else {
				pw = password;
			}
			parms.setAccessControlParameters(un, pw);
			context = LSTContextStore.getInstance().createLSTContext(parms);
			LOGGER.debug("getLpingLSTContext() - Created LSTContext successfully.");
		} catch (Exception e) {
			LOGGER.error("getLpingLSTContext(String, String)", e);
		}
		return context;
	}
	
	/**
	 * Built the same way as the ping context except for the first LSTParameters argument and the
	 * user name, which is the literal admin here.
	 */
	private LSTContext getNpaLSTContext(String address, String password) {
		LSTContext context = null;
		try {
			LSTParameters parms = new LSTParameters(2, 2, 2,
			address);
			String un = "admin";
			String pw = "";
			if (password == null) {
				pw = "DEFAULT_PASSWORD_PLACEHOLDER";
			} else {
				pw = password;
			}
			parms.setAccessControlParameters(un, pw);
			context = LSTContextStore.getInstance().createLSTContext(parms);
			LOGGER.debug("getNpaLSTContext() - Created LSTContext successfully.");
		} catch (Exception e) {
			LOGGER.error("getNpaLSTContext(String, String)", e);
		}
		return context;
	}

	/**
	 * This is a simple test to see if two different byte arrays are equal.
	 * 
	 * @param message
	 * @param message2
	 * @return boolean
	 */
	private boolean isEqualByteArray(byte[] message, byte[] message2) {
		boolean result = false;
		// Two null arrays also give false; for {5, 6} against {5, 6} the loop runs to the end and
		// result stays true.
		if (message != null && message2 != null) {
			if (message.length != message2.length) {
				LOGGER.debug("isEqualByteArray() - Messages are not of the same length");
			} else {
				result = true;
				for (int i = 0; i < message.length; i++) {
					if (message[i] != message2[i]) {
						result = false;
						LOGGER.debug("isEqualByteArray() - Messages are not of the same data");
						break;
					}
				}
			}
		} else {
			LOGGER.debug("isEqualByteArray() - One message is null");
		}
		return result;
	}

	/**
	 * The first argument is the address. The second is used as the password only when exactly two
	 * arguments are given, so with one or three arguments the password is null and the default
	 * applies.
	 */
	public static void main(String[] args) throws Exception {
		Multiple multiple = new Multiple();
		if (args.length == 2) {
			multiple.run(args[0], args[1]);
		} else {
			multiple.run(args[0], null);
		}
	}
}
