/*
 * Runs alert actions from a locally served printer's status. The device polls the printer over
 * loopback ports, and the action service, started through _StartUp, sends mail and event-server
 * messages when a condition appears and when it clears. The helpers build monitored actions in a
 * fixed order and poll output files until an expected text shows up; ActionServiceTest reuses
 * read. The last test runs a native command directly to check how event values fill its
 * parameters.
 */
package action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import action.rules.AsAction;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import eventManager.EventAdapterObject;

import eventstub.EventStub;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import mailstub.MailStub;

import org.junit.Test;

import printerstub.PrinterStub;

import util.Parameter;

/**
 * Alert actions run by a stand-in printer's status: the device's status ping tells its observers,
 * the action service (observing from start-up on) runs each monitored action once per new event
 * and once when it clears; and a native command's keywords.
 */
public class DeviceAlertActionTest {
	private static Element rule(String name, Object... args) {
		ListElem p = new ListElem();
		for (int i = 0; i < args.length; i++)
			p.add(args[i]);
		return new AsAction(new ListElem().add(name)).eval(null, p);
	}

	/**
	 * eventKind is either event or category, and every action is sourced from the prtAlert device
	 * with no input filter set.
	 */
	private static void monitor(String name, String eventKind, String event, MapElem command) {
		rule("CreateAction", name, core.BooleanElem.TRUE);
		rule("SetActionEvents", name, new ListElem().add(new ListElem().add(eventKind).add(event)));
		rule("SetActionCommand", command.add("actionName", name));
		rule("SetActionSources", name, new ListElem().add("PrinterDSA.deviceFactory.devices.prtAlert"));
		rule("ReleaseAction", name);
		rule("StartMonitoring", name);
	}

	static String read(File f, String until) throws Exception {
		String text = "";
		// Sleeps 100 ms after each failed check, for up to 100 tries or about 10 s in all. A
		// missing file reads as empty, and the last text is returned even when until never
		// appears.
		for (int i = 0; i < 100 && !text.contains(until); i++, Thread.sleep(100))
			text = f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
		return text;
	}

	@Test(timeout = 60000)
	public void aPaperJamMailsAndSendsAnEventOnceAndWhenItClears() throws Exception {
		File dir = Files.createTempDirectory("alerts").toFile(), mailbox = new File(dir, "mailbox"), events = new File(dir, "events");
		int npaPort, snmpPort;
		// Binding two datagram sockets to port 0 yields free ports; the sockets close at the end
		// of the block so the printer server can take those ports.
		try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
			npaPort = a.getLocalPort();
			snmpPort = b.getLocalPort();
		}
		PrinterStub printer = new PrinterStub("127.0.0.1", npaPort, snmpPort);
		MailStub mail = new MailStub(0, mailbox.getPath());
		EventStub eventServer = new EventStub(0, events.getPath());
		new Thread(mail).start();
		new Thread(eventServer).start();
		// These parameters send the device's NPA and SNMP traffic to the printer server's ports.
		Parameter.set("transport.npa.port", npaPort);
		Parameter.set("transport.snmp.port", snmpPort);
		Element device = ObjectStore.instantiate("SnmpDevice", null);
		ObjectStore.getAttribute("deviceFactory.devices").addChild(device, "prtAlert");
		Element address = ObjectStore.instantiate("TcpipTransportAddress", null);
		device.getChild("transportAddresses").addChild(address, "IP");
		ObjectStore.setAttribute(address, "ipAddress", new StringElem("127.0.0.1"));
		// _StartUp runs before the actions are built, so the service observes the device from the
		// start.
		rule("_StartUp");
		monitor("JamMail", "event", "PrinterDSA.PaperJam", new MapElem().add("type", "CmdEmailSmtp").add("server", "127.0.0.1:" + mail.getPort())
				.add("from", "alerts@example.com").add("to", "admin@example.com").add("subject", "${PrinterDSA.event.name} ${PrinterDSA.event.state}")
				.add("body", "at ${PrinterDSA.source.name}"));
		monitor("PaperEvent", "category", "PrinterDSA.Type.Paper", new MapElem().add("type", "CmdTivoli").add("serverLocation", "127.0.0.1")
				.add("serverPort", "" + eventServer.getPort()).add("buffEvtPath", new File(dir, "buffered").getPath()));

		// The first ping sees no status and sets the baseline; the jam then appears on two pings,
		// which must still yield a single ACTIVE mail.
		ObjectStore.callMethod(device, "_statusPing", new ListElem());
		printer.table.put("status.1", "Paper Jam");
		ObjectStore.callMethod(device, "_statusPing", new ListElem());
		ObjectStore.callMethod(device, "_statusPing", new ListElem());
		String text = read(mailbox, "Subject: Paper Jam ACTIVE");
		// Removing the status entry makes the next ping report the jam as CLEARED.
		printer.table.remove("status.1");
		ObjectStore.callMethod(device, "_statusPing", new ListElem());
		text = read(mailbox, "Subject: Paper Jam CLEARED");
		String sent = read(events, "'CLEARED'");
		eventServer.close();
		printer.close();

		// Three RCPT pieces mean exactly two mails, ACTIVE first and CLEARED second.
		assertTrue(text, text.contains("at Stand-in Laser 100") && text.split("RCPT").length == 3);
		assertTrue(text, text.indexOf("Paper Jam ACTIVE") < text.indexOf("Paper Jam CLEARED"));
		// The event server file holds one line per sent event, so two lines mean one for the jam
		// and one for its clearing.
		String[] lines = sent.split("\n");
		assertEquals(sent, 2, lines.length);
		assertTrue(sent, lines[0].startsWith("MVP_Printer_Alert;") && lines[0].contains("msg='Paper Jam';") && lines[0].contains("Type='Paper';"));
		assertTrue(sent, lines[1].contains("msg='Paper Jam (CLEARED)';") && lines[1].endsWith("Alert_State='CLEARED';Location='';Type='Paper';END"));
	}

	@Test(timeout = 30000)
	public void aNativeCommandGetsTheEventsValuesQuoted() throws Exception {
		File out = File.createTempFile("native", ".txt");
		Map values = new HashMap();
		values.put("event.name", "Paper Jam");
		values.put("event.state", "ACTIVE");
		values.put("source.name", "printer 7");
		MapElem m = new MapElem().add("actionName", "Run").add("actionDescription", "").add("actionNotes", "").add("type", "CmdNative")
				.add("path", "printf '%s|%s|%s|%s'").add("parameters", "${PrinterDSA.event.name} ${source.name} ${PrinterDSA.action.name} ${x.y} > " + out);
		// CmdNative runs directly here. ${source.name} resolves without the PrinterDSA prefix,
		// ${PrinterDSA.action.name} gives the map's actionName Run, and the unknown ${x.y} becomes
		// empty, which leaves the fourth field empty.
		new CmdNative(m).exec("PrinterDSA.PaperJam", new EventAdapterObject("dev7", "PrinterDSA.PaperJam", values));
		assertEquals("Paper Jam|printer 7|Run|", read(out, "Run"));
	}
}
