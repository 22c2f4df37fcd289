package com.dranotia.lst.encryption;

import com.dranotia.lst.CommunicationException;

public class EncryptionException extends CommunicationException {
	public EncryptionException() {
		super();
	}

	public EncryptionException(String arg0) {
		super(arg0);
	}

	public EncryptionException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
