/*
 * Stand-in for the event integration client library of an event server (see TECAgent).
 */
package com.tivoli.tec.eif;

/** A failure of the event integration client. */
public class EIFException extends Exception {
	public EIFException(String message) {
		super(message);
	}
}
