/*
 * Passes message frames through unencrypted while keeping the frame shape the AES cipher uses.
 * encrypt appends a 20-byte zero trailer. decrypt checks the length stored in the header against
 * the frame size, then strips the header and trailer. Sequence number and context are ignored.
 */
package com.dranotia.lst.encryption;

import com.dranotia.lst.LSTConstant;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class CleartextCipher implements LSTCipher, LSTConstant {
	private static final Logger LOGGER = Logger.getLogger(CleartextCipher.class);
	
	private static final CleartextCipher _instance = new CleartextCipher();
	private static final byte[] mic = new byte[20];
	private int _id = CLEARTEXT_CIPHER_ID;

	private CleartextCipher() {}

	@Override
	public int getID() {
		return _id;
	}
	
	public static CleartextCipher getInstance(){
		return _instance;
	}

	@Override
	public byte[] encrypt(byte[] sendData, int sequenceNumber, CipherContext context) throws EncryptionException {
		byte[] result = null;
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("encrypt() - in CleartextCipher->encrypt()");
		}
		ByteBuffer e = ByteBuffer.allocate(sendData.length + mic.length);
		
		e.put(sendData);
		e.put(mic);
		
		result = e.array();
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("encrypt() - CleartextCipher: result(e):   ");
			printHexThroughInteger(result);
		}
		return result;
	}

	@Override
	public byte[] decrypt(byte[] receivedData, int sequenceNumber, CipherContext context) throws EncryptionException {
		byte[] results = null;
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("decrypt() - in CleartextCipher->decrypt()");
		}
		ByteBuffer message = ByteBuffer.wrap(receivedData);
		// Reads the big-endian int in the last four header bytes as the payload length.
		int length = message.getInt(HEADER_LENGTH - 4);
		
		
		int headerLength = HEADER_LENGTH;
		// Example: a frame of header, 10 payload bytes and 20 trailer bytes passes only if that
		// header int is 10.
		int actualLength = receivedData.length - headerLength - mic.length;
		if(length != actualLength) {
			throw new EncryptionException("Problem in CleartextCipher->decrypt()" +
					"<Read Data Length:     " + length + ">\n" +
					"<Actual Data Length:   " + actualLength + ">\n");
		}
		results = new byte[actualLength];
		
		System.arraycopy(receivedData, headerLength, results, 0, actualLength);
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("decrypt() - CleartextCipher: result(e):   ");
			printHexThroughInteger(results);
		}
		return results;
	}
	
	private void printHexThroughInteger(byte[] bytes){
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing with 0x100 forces three hex digits so the substring always gives two; byte
			// 0x0A becomes 10a and is logged as 0a.
			LOGGER.debug("printHexThroughInteger() - "
					  + Integer.toHexString(bytes[i] & 0xFF | 0x100).substring(1,3));
		}
		LOGGER.debug("printHexThroughInteger()");
	}
}
