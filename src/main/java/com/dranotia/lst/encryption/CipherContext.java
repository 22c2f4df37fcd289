/*
 * Supplies the cipher that processes messages under this context's state.
 */
package com.dranotia.lst.encryption;

public interface CipherContext {
	public LSTCipher getLSTCipher();
}
