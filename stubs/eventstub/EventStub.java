/*
 * Stand-in for an event server (the receiver of the event actions, com.tivoli.tec.eif.TECAgent):
 * it accepts TCP connections on loopback, reads event texts, one a line ("CLASS;slot='value';...;END"),
 * appends each to a file and prints its class and number of slots.
 *
 * Start: java eventstub.EventStub [port=5529] [events file=events.txt]
 */
package eventstub;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EventStub implements Runnable {
	private final ServerSocket _server;
	private final String _file;

	public EventStub(int port, String file) throws IOException {
		_server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		_file = file;
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	public void run() {
		while (!_server.isClosed()) {
			try (Socket s = _server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				for (String event; (event = in.readLine()) != null;) {
					if (!event.endsWith(";END"))
						continue;
					synchronized (this) {
						try (Writer w = new FileWriter(_file, true)) {
							w.write(event + "\n");
						}
					}
					System.out.println("event " + event.substring(0, event.indexOf(';')) + " from "
							+ s.getInetAddress().getHostAddress() + ": " + (event.split(";(?=[A-Za-z_]+=)").length - 1) + " slots");
				}
			} catch (IOException e) {
				// the client went away; wait for the next one
			}
		}
	}

	public void close() throws IOException {
		_server.close();
	}

	public static void main(String[] args) throws IOException {
		EventStub stub = new EventStub(args.length > 0 ? Integer.parseInt(args[0]) : 5529, args.length > 1 ? args[1] : "events.txt");
		System.out.println("event server stand-in on 127.0.0.1:" + stub.getPort());
		stub.run();
	}
}
