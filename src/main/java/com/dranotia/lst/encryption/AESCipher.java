/*
 * Encrypts and decrypts message frames with AES in counter (SIC) mode and adds a SHA-1 integrity
 * trailer. encrypt leaves the header in clear, hashes header plus payload, appends the 20-byte
 * digest to the payload and encrypts the result. decrypt reverses these steps and rejects the
 * frame if the recomputed digest differs. Keys and per-message IVs come from the AESCipherContext
 * passed in: its out side is used when sending and its in side when receiving, so both peers must
 * use the same sequence number for a frame.
 */
package com.dranotia.lst.encryption;

import com.dranotia.lst.LSTConstant;

import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESCipher implements LSTCipher, LSTConstant {
	private static final Logger LOGGER = Logger.getLogger(AESCipher.class);
	private static final AESCipher _instance;

	private int _id = AES_CIPHER_ID;

	private AESCipher() {
	}

	@Override
	public int getID() {
		return _id;
	}

	@Override
	public byte[] encrypt(byte[] sendData, int sequenceNumber, CipherContext context) throws EncryptionException {
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("encrypt() - in AESCipher->encrypt()");
		}
		int headerLength = HEADER_LENGTH;

		try {
			// The payload length excludes the clear header; sendData shorter than HEADER_LENGTH
			// gives a negative size, which fails at allocation and comes out as
			// EncryptionException.
			int dataLength = sendData.length - headerLength;
			byte[] e = null;

			String algorithm = "SHA-1";
			String provider = "BC";

			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("encrypt() - AESCipher: sendData:    ");
			}
			MessageDigest aMessageDigest = MessageDigest.getInstance(algorithm, provider);

			// The digest covers the header as well as the payload, so a changed clear header is
			// also caught on decrypt.
			byte[] aHash = aMessageDigest.digest(sendData);
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("encrypt() - AESCipher: hash(e):     ");
			}

			// Example: with 100 payload bytes this buffer is 120 bytes, payload then digest, and
			// the returned frame is the header plus 120 cipher bytes.
			byte[] aToBeEncrypted = new byte[dataLength + aHash.length];
			System.arraycopy(sendData, headerLength, aToBeEncrypted, 0, dataLength);
			System.arraycopy(aHash, 0, aToBeEncrypted, dataLength, aHash.length);
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("encrypt() - AESCipher: plain(e):    ");
			}

			Cipher aCipher = Cipher.getInstance("AES/SIC/PKCS5Padding", "BC");
			// A context of any other type throws ClassCastException here, which the catch below
			// wraps.
			aCipher.init(Cipher.ENCRYPT_MODE, ((AESCipherContext) context).getOutKey(), (
				(AESCipherContext) context).getOutIV(sequenceNumber));

			e = new byte[aToBeEncrypted.length + headerLength];
			byte[] encryptedData = aCipher.doFinal(aToBeEncrypted);
			System.arraycopy(sendData, 0, e, 0, headerLength);
			// Only as many cipher bytes as plaintext bytes are kept, so the frame grows by exactly
			// the 20 digest bytes.
			System.arraycopy(encryptedData, 0, e, headerLength, aToBeEncrypted.length);
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("encrypt() - AESCipher: result(e):   ");
			}

			return e;
		} catch (Exception e) {
			throw new EncryptionException("AESCipher: hashing problem in encrypt", e);
		}
	}

	@Override
	public byte[] decrypt(byte[] receivedData, int sequenceNumber, CipherContext context) throws EncryptionException {
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("decrypt() - in AESCipher->decrypt()");
		}
		int headerLength = HEADER_LENGTH;

		try {
			byte[] aPureHeader = new byte[headerLength];
			System.arraycopy(receivedData, 0, aPureHeader, 0, headerLength);

			byte[] cipherText = new byte[receivedData.length - headerLength];
			System.arraycopy(receivedData, headerLength, cipherText, 0, cipherText.length);
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("decrypt() - AESCipher: cipher:      ");
			}

			Cipher aCipher = Cipher.getInstance("AES/SIC/NoPadding", "BC");
			aCipher.init(Cipher.DECRYPT_MODE, ((AESCipherContext) context).getInKey(), ((AESCipherContext) context).getInIV(sequenceNumber));
			byte[] aPlain = aCipher.doFinal(cipherText);
			int cipherLength = cipherText.length;
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("decrypt() - AESCipher: cipherLength: " + cipherLength);
			}

			byte[] aPlainExcludePadding = new byte[cipherLength];
			System.arraycopy(aPlain, 0, aPlainExcludePadding, 0, aPlainExcludePadding.length);
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("decrypt() - AESCipher: result:      ");
			}

			// The last 20 bytes are the SHA-1 hash of header and message
			byte[] rcvMsg = new byte[cipherLength - 20];
			// Example: 120 cipher bytes split into a 100-byte message and a 20-byte digest; fewer
			// than 20 bytes gives a negative size and an error.
			byte[] aRcvHash = new byte[20];
			System.arraycopy(aPlainExcludePadding, 0, rcvMsg, 0, rcvMsg.length);
			System.arraycopy(aPlainExcludePadding, rcvMsg.length, aRcvHash, 0, aRcvHash.length);
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("decrypt() - AESCipher: rcvMsg:      ");
			}

			String aAlg = "SHA-1";
			String aProv = "BC";

			// The header is taken unchanged from the received frame, matching what the sender
			// hashed.
			byte[] aPlainWithHeader = new byte[rcvMsg.length + headerLength];
			System.arraycopy(receivedData, 0, aPlainWithHeader, 0, headerLength);
			System.arraycopy(rcvMsg, 0, aPlainWithHeader, headerLength, rcvMsg.length);
			MessageDigest aMessageDigest = MessageDigest.getInstance(aAlg, aProv);
			byte[] aHash = aMessageDigest.digest(aPlainWithHeader);
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("decrypt() - AESCipher: hash(d):     ");
				LOGGER.debug("decrypt() - AESCipher: rcvHash:     ");
			}

			for (int i = 0; i < aHash.length; i++) {
				// A mismatch is rethrown below as EncryptionException, so an unverified payload is
				// never returned.
				if (aRcvHash[i] != aHash[i]) throw new Exception();
			}
			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("decrypt() - AESCipher: plain(d):    ");
			}

			return rcvMsg;
		} catch (Exception e1) {
			LOGGER.error("decrypt(byte[], int, CipherContext)", e1);
			throw new EncryptionException("AESCipher: hashing problem in encrypt");
		}
	}

	public static AESCipher getInstance() {
		return _instance;
	}

	static {
		// The provider must be registered before any getInstance call naming "BC", so it is added
		// here before the instance is built.
		Security.addProvider(new BouncyCastleProvider());
		_instance = new AESCipher();
	}
}
