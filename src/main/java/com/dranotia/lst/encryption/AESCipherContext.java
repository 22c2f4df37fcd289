/*
 * Holds the AES key and IV material for one connection, split into an in side used by decrypt and
 * an out side used by encrypt. Both sides are built from the same arguments, so they yield the
 * same key and, for a given sequence number, the same IV. Each call builds a fresh 16-byte counter
 * block from the sequence number.
 */
package com.dranotia.lst.encryption;

import com.dranotia.lst.LSTConstant;

import java.nio.ByteBuffer;
import java.security.Key;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class AESCipherContext implements CipherContext, LSTConstant {
	private static final Logger LOGGER = Logger.getLogger(AESCipherContext.class);

	private final AESCipherSubContext _in;
	private final AESCipherSubContext _out;
	private final LSTCipher _lstCipher = AESCipher.getInstance();

	public AESCipherContext(byte[] shared_secret) {
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("AESCipherContext() - in AESCipherContext()");
		}
		_in = new AESCipherSubContext(shared_secret);
		_out = new AESCipherSubContext(shared_secret);
	}

	public AESCipherContext(byte[] shared_secret, byte[] randomA, byte[] randomB) {
		if (ENCRYPTION_LOGGING) {
			LOGGER.debug("AESCipherContext() - in AESCipherContext()");
		}
		_in = new AESCipherSubContext(randomA, randomB, shared_secret);
		_out = new AESCipherSubContext(randomA, randomB, shared_secret);
	}

	Key getOutKey() {
		return _out._aesKey;
	}

	IvParameterSpec getOutIV(int sequenceNumber) {
		return _out.generateIV(sequenceNumber);
	}

	Key getInKey() {
		return _in._aesKey;
	}

	IvParameterSpec getInIV(int sequenceNumber) {
		return _in.generateIV(sequenceNumber);
	}

	@Override
	public LSTCipher getLSTCipher() {
		return _lstCipher;
	}

	private static final class AESCipherSubContext {
		private static final Logger LOGGER = Logger.getLogger(AESCipherSubContext.class);

		private final Key _aesKey;
		private final byte[] _randomA;
		private final byte[] _randomB;

		/**
		 * The random fields are four zero bytes, so IVs differ only by sequence number.
		 */
		public AESCipherSubContext(byte[] shared_secret) {
			byte[] b = new byte[4];
			for (int i = 0; i < b.length; i++) {
				b[i] = 0;
			}
			_randomA = b;
			_randomB = b;
			// The secret must be 16, 24 or 32 bytes for Cipher.init to accept it as an AES key.
			_aesKey = new SecretKeySpec(shared_secret, "AES");
		}

		public AESCipherSubContext(byte[] randomA, byte[] randomB, byte[] shared_secret) {
			_randomA = randomA;
			_randomB = randomB;
			_aesKey = new SecretKeySpec(shared_secret, "AES");
		}

		public IvParameterSpec generateIV(int sequenceNumber) {
			byte[] iv = new byte[16];

			// Counter block: sequence number, randomA, randomB, initial block counter
			ByteBuffer counterSequence = ByteBuffer.allocate(16);
			int totalFrames = 1;

			// Layout: bytes 0-3 hold the big-endian sequence number, 4-7 randomA, 8-11 randomB and
			// 12-15 the counter starting at 1; sequence 5 gives 00 00 00 05 first and 00 00 00 01
			// last.
			counterSequence.putInt(sequenceNumber);
			// Fixed positions keep each field at its offset; a random longer than four bytes is
			// partly overwritten by the next field or overflows the buffer.
			counterSequence.position(4);
			counterSequence.put(_randomA);
			counterSequence.position(8);
			counterSequence.put(_randomB);
			counterSequence.position(12);
			counterSequence.putInt(totalFrames);

			// A buffer from allocate is always array-backed, so the IV is the buffer's own array.
			if (counterSequence.hasArray()) {
				iv = counterSequence.array();
			}

			if (ENCRYPTION_LOGGING) {
				LOGGER.debug("generateIV() - AESCipherContext: iv:   ");
			}

			return new IvParameterSpec(iv);
		}
	}
}
