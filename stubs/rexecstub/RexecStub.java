/*
 * Stand-in for the rexec service of a remote host (the receiver of the "Send to a remote host"
 * alert actions, action.CmdRexec), on loopback. It speaks the rexec protocol: the client sends
 * the port for the error output (empty or 0: none, errors go with the output), the user name, the
 * password and the command, each ending in a NUL byte; the service answers a 0 byte and the
 * command's output, then closes, or a 1 byte and a message line when the user or password is
 * wrong. It prints each command it runs and runs it with /bin/sh -c.
 *
 * Start: java rexecstub.RexecStub [port=512] [user=alice] [password=secret]
 */
package rexecstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RexecStub implements Runnable {
	private final ServerSocket _server;
	private final String _user;
	private final String _password;

	public RexecStub(int port, String user, String password) throws IOException {
		_server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		_user = user;
		_password = password;
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	public void close() throws IOException {
		_server.close();
	}

	public void run() {
		while (!_server.isClosed()) {
			try (Socket s = _server.accept()) {
				session(s);
			} catch (Exception e) {
				// the client went away or sent no valid request; wait for the next one
			}
		}
	}

	/** One field of the request: the bytes up to a NUL. */
	private static String field(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) > 0)
			b.write(c);
		if (c < 0)
			throw new IOException("connection closed");
		return b.toString("ISO-8859-1");
	}

	private void session(Socket s) throws IOException, InterruptedException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String port = field(in).trim();
		int errorPort = port.equals("") ? 0 : Integer.parseInt(port);
		String user = field(in), password = field(in), command = field(in);
		// Checks one fixed user and password, then runs the command as this process's user, where
		// rexecd checks the host's accounts and runs it as that account.
		if (!user.equals(_user) || !password.equals(_password)) {
			out.write(("\001Login incorrect.\n").getBytes("ISO-8859-1"));
			return;
		}
		System.out.println("rexec " + user + " from " + s.getInetAddress().getHostAddress() + ": " + command);
		out.write(0);
		out.flush();
		ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", command);
		Socket err = errorPort == 0 ? null : new Socket(s.getInetAddress(), errorPort);
		pb.redirectErrorStream(err == null);
		Process p = pb.start();
		p.getOutputStream().close();
		Thread errors = err == null ? null : copy(p.getErrorStream(), err.getOutputStream());
		copy(p.getInputStream(), out).join();
		if (errors != null) {
			errors.join();
			err.close();
		}
		p.waitFor();
	}

	private static Thread copy(final InputStream from, final OutputStream to) {
		Thread t = new Thread() {
			public void run() {
				try {
					from.transferTo(to);
					to.flush();
				} catch (IOException e) {
					// the client went away
				}
			}
		};
		t.start();
		return t;
	}

	public static void main(String[] args) throws IOException {
		RexecStub stub = new RexecStub(args.length > 0 ? Integer.parseInt(args[0]) : 512, args.length > 1 ? args[1] : "alice",
				args.length > 2 ? args[2] : "secret");
		System.out.println("rexec stand-in on 127.0.0.1:" + stub.getPort());
		stub.run();
	}
}
