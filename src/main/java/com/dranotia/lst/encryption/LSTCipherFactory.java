/*
 * Maps a cipher ID to the matching shared cipher instance through a singleton factory;
 * createCipher returns null for any ID it does not handle.
 */
package com.dranotia.lst.encryption;

import com.dranotia.lst.LSTConstant;

public class LSTCipherFactory implements LSTConstant {

	public static final LSTCipherFactory _instance = new LSTCipherFactory();

	private LSTCipherFactory() {
	}

	public LSTCipher createCipher(int cipherID) {
		LSTCipher cipher = null;

		switch (cipherID) {
		case AES_CIPHER_ID:
			cipher = AESCipher.getInstance();
			break;
		case CLEARTEXT_CIPHER_ID:
			cipher = CleartextCipher.getInstance();
			break;
		}

		return cipher;
	}
	
	public static LSTCipherFactory getInstance(){
		return _instance;
	}
}
