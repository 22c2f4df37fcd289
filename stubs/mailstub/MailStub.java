/*
 * Stand-in for a mail (SMTP) server, for loopback tests and trial runs of the alert actions: it
 * answers EHLO/HELO, AUTH LOGIN (any user, the password must not be empty), VRFY (an address
 * with an "@" is known), MAIL, RCPT, DATA, RSET, NOOP and QUIT, and appends each message it
 * receives (envelope and text) to a file, or prints it when no file is given.
 *
 * Start: java mailstub.MailStub [port=2525] [mailbox file]
 */
package mailstub;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MailStub implements Runnable {
	private final ServerSocket _server;
	private final String _mailbox;

	public MailStub(int port, String mailbox) throws IOException {
		_server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		_mailbox = mailbox;
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	public void run() {
		while (!_server.isClosed()) {
			try (Socket s = _server.accept()) {
				session(new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")),
						new PrintWriter(s.getOutputStream(), true));
			} catch (IOException e) {
				// the client went away; wait for the next one
			}
		}
	}

	private void session(BufferedReader in, PrintWriter out) throws IOException {
		out.print("220 127.0.0.1 stand-in SMTP ready\r\n");
		out.flush();
		StringBuffer envelope = new StringBuffer();
		String line;
		while ((line = in.readLine()) != null) {
			String cmd = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
			String arg = line.length() > 5 ? line.substring(5).trim() : "";
			String reply;
			if (cmd.equals("EHLO") || cmd.equals("HELO"))
				reply = "250 hello " + arg;
			else if (cmd.equals("AUTH")) {
				out.print("334 user\r\n");
				out.flush();
				in.readLine();
				out.print("334 password\r\n");
				out.flush();
				String password = in.readLine();
				reply = password == null || password.equals("") ? "535 authentication failed" : "235 authenticated";
			} else if (cmd.equals("VRFY"))
				reply = arg.indexOf('@') > 0 ? "250 <" + arg + ">" : "550 unknown user " + arg;
			else if (cmd.equals("MAIL") || cmd.equals("RCPT")) {
				envelope.append(line).append("\n");
				reply = "250 ok";
			} else if (cmd.equals("DATA")) {
				out.print("354 end with <CRLF>.<CRLF>\r\n");
				out.flush();
				StringBuffer text = new StringBuffer(envelope);
				while ((line = in.readLine()) != null && !line.equals("."))
					text.append(line.startsWith("..") ? line.substring(1) : line).append("\n");
				deliver(text.append(".\n").toString());
				envelope.setLength(0);
				reply = "250 message accepted";
			} else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
				envelope.setLength(0);
				reply = "250 ok";
			} else if (cmd.equals("QUIT")) {
				out.print("221 bye\r\n");
				out.flush();
				return;
			} else
				reply = "500 unknown command";
			out.print(reply + "\r\n");
			out.flush();
		}
	}

	private synchronized void deliver(String message) throws IOException {
		if (_mailbox == null) {
			System.out.print(message);
			return;
		}
		try (Writer w = new FileWriter(_mailbox, true)) {
			w.write(message);
		}
	}

	public static void main(String[] args) throws IOException {
		MailStub stub = new MailStub(args.length > 0 ? Integer.parseInt(args[0]) : 2525, args.length > 1 ? args[1] : null);
		System.out.println("mail stand-in on 127.0.0.1:" + stub.getPort());
		stub.run();
	}
}
