/*
 * Stand-in for the ESMTP client class of the old network library the code was written for, which
 * its successor commons-net 1.4.1 lacks; used by action.CmdEmailSmtp,
 * action.rules.AsTestServerEmail and services.statistics.EmailTask.
 */
package org.apache.commons.net.smtp;

import java.io.IOException;
import java.util.Base64;

/**
 * An SMTP client that greets with EHLO and, given a user name, signs in with AUTH LOGIN
 * (the part of the old com.oroinc ESMTP client that commons-net 1.4 lacks). A server named
 * "host:port" is reached on that port, else on the SMTP port.
 */
public class ESMTPClient extends SMTPClient {
	public void connect(String server) throws IOException {
		int colon = server.lastIndexOf(':');
		if (colon == -1)
			super.connect(server);
		else
			connect(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
	}

	/** EHLO hostname, then AUTH LOGIN when a user is given; true when the server accepted all. */
	public boolean login(String hostname, String user, String password) throws IOException {
		if (!SMTPReply.isPositiveCompletion(sendCommand("EHLO", hostname)))
			return false;
		if (user == null || user.equals(""))
			return true;
		if (sendCommand("AUTH", "LOGIN") != 334 || sendCommand(encode(user)) != 334)
			return false;
		return SMTPReply.isPositiveCompletion(sendCommand(encode(password == null ? "" : password)));
	}

	private static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes());
	}
}
