package com.dranotia.lst.negotiation;

import com.dranotia.lst.CommunicationException;

/**
 * Thrown when an error occurs during the negotiation process.  This object should not be instantiated by the framework
 * user.
 */
public class NegotiationException extends CommunicationException {
	private static final long serialVersionUID = -794951587386708048L;

	public NegotiationException(String message) {
		super(message);
	}

	/**
	 * Both constructors only pass through to CommunicationException; the second keeps the
	 * underlying failure as the cause.
	 */
	public NegotiationException(String message, Throwable cause) {
		super(message, cause);
	}
}
