/*
 * A SocketException variant that keeps its optional text in its own field.
 */
package com.dranotia.ctt.transportImpl.conduits;

import java.net.SocketException;

public class SocketClosedException extends SocketException

{

	String

	_msg = null;

	public SocketClosedException(String msg) {
		_msg = msg;
	}

	public SocketClosedException() {
		_msg = null;
	}
}
