/*
 * Stand-in for the event integration client library of an event server (not served by any
 * registry), as far as action.CmdTivoli uses it: the agent sends each event's text to the event
 * server its configuration names (stubs/eventstub/EventStub answers on loopback).
 */
package com.tivoli.tec.eif;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.Properties;

/**
 * Sends events to an event server over TCP, one event text a line. The configuration holds
 * ServerLocation, ServerPort and BufEvtPath (where events are kept while the server cannot be
 * reached).
 */
public class TECAgent {
	private final Properties _config = new Properties();

	public TECAgent(Reader config, int mode) throws EIFException {
		try {
			_config.load(new BufferedReader(config));
		} catch (IOException e) {
			throw new EIFException(e.toString());
		}
	}

	/** 0 when the server took the event, 1 when it was buffered, -1 when it was lost. */
	public int sendEvent(String event) {
		try (Socket s = new Socket(_config.getProperty("ServerLocation", "127.0.0.1"),
				Integer.parseInt(_config.getProperty("ServerPort", "5529").trim()))) {
			Writer w = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
			w.write(event + "\n");
			w.flush();
			return 0;
		} catch (Exception e) {
			String path = _config.getProperty("BufEvtPath", "");
			if (path.equals(""))
				return -1;
			try (Writer w = new FileWriter(path, true)) {
				w.write(event + "\n");
				return 1;
			} catch (IOException ioe) {
				return -1;
			}
		}
	}

	public void disconnect() {
	}
}
