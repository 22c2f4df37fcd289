/*
 * Signals a failure while encrypting, decrypting or checking a frame, as a kind of
 * CommunicationException.
 */
package com.dranotia.lst.encryption;

import com.dranotia.lst.CommunicationException;

public class EncryptionException extends CommunicationException {
	public EncryptionException() {
		super();
	}

	public EncryptionException(String message) {
		super(message);
	}

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
