package com.tivoli.tec.eif;

/** A failure of the event integration client. */
public class EIFException extends Exception {
	public EIFException(String message) {
		super(message);
	}
}
