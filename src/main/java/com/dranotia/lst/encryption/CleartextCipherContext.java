/*
 * Context for unencrypted traffic; it holds no key state, only the shared cleartext cipher.
 */
package com.dranotia.lst.encryption;

public class CleartextCipherContext implements CipherContext {
	private final LSTCipher _lstCipher = CleartextCipher.getInstance();
	
	@Override
	public LSTCipher getLSTCipher() {
		return _lstCipher;
	}
}
