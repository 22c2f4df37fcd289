/*
 * Exercises action rules end to end by calling AsAction directly and feeding events to the action
 * service, while local mail and rexec servers receive the commands. Each action is built in a
 * fixed order: create, events, sources, command, optional input filter, release, then start
 * monitoring. The tests then fire PrinterDSA or folder events, poll a file written by the
 * receiving server and check its text. All but the first test delete their actions at the end.
 */
package action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import action.rules.AsAction;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;

import eventManager.EventAdapterObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import mailstub.MailStub;

import org.junit.Test;

import rexecstub.RexecStub;

import util.Parameter;

/** The action rules and the action service: an enabled e-mail action fired by a printer event. */
public class ActionServiceTest {
	/**
	 * Evaluates the named AsAction rule with a null target and the given values as its argument
	 * list.
	 */
	private static Element rule(String name, Object... args) {
		ListElem p = new ListElem();
		for (int i = 0; i < args.length; i++)
			p.add(args[i]);
		return new AsAction(new ListElem().add(name)).eval(null, p);
	}

	/** An enabled action on the event (or folder) from the source, with that command and input filter script. */
	private static void monitor(String name, String event, String source, MapElem command, String script) {
		rule("CreateAction", name, core.BooleanElem.TRUE);
		rule("SetActionEvents", name, new ListElem().add(new ListElem().add("event").add(event)));
		rule("SetActionSources", name, new ListElem().add(source));
		rule("SetActionCommand", command.add("actionName", name));
		rule("SetActionInputFilter", new MapElem().add("actionName", name).add("script", script));
		// ReleaseAction comes before StartMonitoring here, as it does in the first test; the
		// command map gets the action name added because SetActionCommand receives only the map.
		rule("ReleaseAction", name);
		rule("StartMonitoring", name);
	}

	private static MapElem mail(MailStub mail, String subject) {
		// Starts the mail server on its own thread and points the SMTP command at its port on the
		// loopback address.
		new Thread(mail).start();
		return new MapElem().add("type", "CmdEmailSmtp").add("server", "127.0.0.1:" + mail.getPort()).add("from", "alerts@example.com")
				.add("to", "admin@example.com").add("subject", subject).add("body", "");
	}

	private static void paperJam(String state) {
		Map values = new HashMap();
		values.put("event.state", state);
		values.put("event.name", "Paper Jam");
		values.put("source.name", "printer 9");
		// Every call fires the same event from dev9, which matches the PrinterDSA.dev9 source used
		// by the later monitors; only the state differs.
		ActionService.getActionService().eventOccurred("PrinterDSA.PaperJam", AsAction.categoriesOf("PrinterDSA.PaperJam"),
				new EventAdapterObject("dev9", "PrinterDSA.PaperJam", values));
	}

	@Test
	public void enabledActionMailsOnMatchingEvent() throws Exception {
		File data = Files.createTempDirectory("actions").toFile();
		System.setProperty("directories.dataDir", data.getPath());
		MailStub mail = new MailStub(0, new File(data, "mailbox").getPath());
		new Thread(mail).start();

		assertEquals(0, rule("CreateAction", "Jam", core.BooleanElem.TRUE).getNumChildren());
		// A second CreateAction with the same name returns a list whose first entry is
		// alreadyExists, while the first call returned an empty list.
		assertEquals("alreadyExists", rule("CreateAction", "Jam", core.BooleanElem.TRUE).getChild(0).stringValue());
		rule("SetActionEvents", "Jam", new ListElem().add(new ListElem().add("category").add("PrinterDSA.Severity.Intervention")));
		MapElem cmd = new MapElem().add("actionName", "Jam").add("type", "CmdEmailSmtp").add("server", "127.0.0.1:" + mail.getPort())
				.add("from", "alerts@example.com").add("to", "admin@example.com").add("subject", "${PrinterDSA.event.name}")
				.add("body", "at ${PrinterDSA.source.name}");
		rule("SetActionCommand", cmd);
		rule("ReleaseAction", "Jam");
		Element started = rule("StartMonitoring", "Jam").getChild(0);
		// Starting without sources fails, and the reason sits at the first result's second child,
		// in its first entry.
		assertEquals("noSources", started.getChild(1).getChild(0).stringValue());
		rule("SetActionSources", "Jam", new ListElem().add("PrinterDSA.ALL"));
		rule("StartMonitoring", "Jam");
		assertEquals("Jam", rule("ListMonitoredActions").getChild(0).stringValue());

		Map values = new HashMap();
		values.put("event.state", "ACTIVE");
		values.put("event.name", "Paper jam");
		values.put("source.name", "printer 7");
		// TonerLow and PaperJam carry the same values. The single RCPT checked below shows that
		// only one mail went out, and its subject and body expand to "Paper jam" and "at printer
		// 7".
		ActionService.getActionService().eventOccurred("PrinterDSA.TonerLow", AsAction.categoriesOf("PrinterDSA.TonerLow"),
				new EventAdapterObject("dev7", "PrinterDSA.TonerLow", values));
		ActionService.getActionService().eventOccurred("PrinterDSA.PaperJam", AsAction.categoriesOf("PrinterDSA.PaperJam"),
				new EventAdapterObject("dev7", "PrinterDSA.PaperJam", values));
		File mailbox = new File(data, "mailbox");
		// Waits at most 50 × 100 ms = 5 s for the mailbox file to appear.
		for (int i = 0; i < 50 && !mailbox.exists(); i++)
			Thread.sleep(100);
		String text = new String(Files.readAllBytes(mailbox.toPath()), "ISO-8859-1");
		assertTrue(text, text.contains("Subject: Paper jam") && text.contains("at printer 7") && text.indexOf("RCPT") == text.lastIndexOf("RCPT"));
	}

	/** The wizard's "becomes active" filter with a delay of 2 s: the ACTIVE mail after 2 s, no CLEARED one. */
	@Test(timeout = 30000)
	public void activeFilterWaitsItsDelayAndDropsTheClearedEvent() throws Exception {
		File mailbox = Files.createTempDirectory("filter").resolve("mailbox").toFile();
		// A script with an unclosed call is refused with invalidScript before any action is built.
		assertEquals("invalidScript", rule("SetActionInputFilter", new MapElem().add("actionName", "x").add("script", "IfThen(Distribute")).getChild(0).stringValue());
		monitor("Delayed", "PrinterDSA.PaperJam", "PrinterDSA.dev9", mail(new MailStub(0, mailbox.getPath()), "${PrinterDSA.event.state}"),
				"{ \n   WaitUntil(TimeIsAfter(2)) \n   IfThen(EventDataIs(\"state\",\"ACTIVE\")) \n   Distribute \n}");
		long start = System.currentTimeMillis();
		// CLEARED is sent first; the filter's state check must drop it while the ACTIVE event
		// still waits out its 2 s delay.
		paperJam("CLEARED");
		paperJam("ACTIVE");
		DeviceAlertActionTest.read(mailbox, "Subject: ACTIVE");
		assertTrue(System.currentTimeMillis() - start >= 2000);
		// The extra second gives any CLEARED mail time to reach the mailbox before the final
		// check.
		Thread.sleep(1000);
		String text = new String(Files.readAllBytes(mailbox.toPath()), "ISO-8859-1");
		assertTrue(text, text.contains("Subject: ACTIVE") && !text.contains("CLEARED"));
		rule("DeleteAction", "Delayed");
	}

	/** "Send to a remote host": the command line runs on the rexec host (the stand-in) with the event's values. */
	@Test(timeout = 30000)
	public void remoteHostActionRunsItsCommandOnTheRexecHost() throws Exception {
		File out = File.createTempFile("rexec", ".txt");
		RexecStub host = new RexecStub(0, "alice", "secret");
		new Thread(host).start();
		// The rexec command takes its port from this parameter, so it reaches the local server.
		Parameter.set("action.rexec.port", host.getPort());
		monitor("Remote", "PrinterDSA.PaperJam", "PrinterDSA.dev9", new MapElem().add("type", "CmdRexec").add("hostname", "127.0.0.1")
				.add("username", "alice").add("password", "secret").add("path", "printf '%s|%s'")
				.add("parameters", "${PrinterDSA.event.name} ${PrinterDSA.source.name} > " + out), "Distribute");
		paperJam("ACTIVE");
		// printf sees "Paper Jam" and "printer 9" as two whole arguments, so each expanded value
		// is passed quoted; reading stops once the final 9 appears.
		assertEquals("Paper Jam|printer 9", DeviceAlertActionTest.read(out, "9"));
		host.close();
		rule("DeleteAction", "Remote");
	}

	/** A folder alert (the wizard's added or removed filter) runs when a device joins its folder and when it leaves. */
	@Test(timeout = 30000)
	public void folderAlertRunsWhenADeviceJoinsOrLeavesItsFolder() throws Exception {
		File mailbox = Files.createTempDirectory("folder").resolve("mailbox").toFile();
		String root = ObjectStore.callRule("GetFolders", new ListElem()).stringValue();
		String folder = ObjectStore.callMethod(root, "addFolder", new ListElem().add("Watched").add(new ListElem().add(true))).stringValue();
		// The event name combines the folder's display name with its path, which ties the alert to
		// this one folder.
		monitor("Watch", "FolderAlerts.Folder.Watched\021" + folder, "FolderAlerts.ALL", mail(new MailStub(0, mailbox.getPath()), "${FolderAlerts.event.name}"),
				"   Distribute \n   IfThen(EventDataIs(\"name\",\"DeviceAdded\")) \n   Distribute \n   IfThen(EventDataIs(\"name\",\"DeviceRemoved\")) \n   Distribute \n");
		ObjectStore.getAttribute("deviceFactory.devices").addChild(ObjectStore.instantiate("SnmpDevice", null), "prtJoining");
		// Adding the device and notifying deviceFactory raises the DeviceAdded mail that is read
		// next.
		ObjectStore.callMethod("deviceFactory", "notifyObservers", new ListElem().add("newDevice").add("deviceFactory.devices.prtJoining"));
		DeviceAlertActionTest.read(mailbox, "Subject: DeviceAdded");
		ObjectStore.callRule("RemoveDevice", new ListElem().add("deviceFactory.devices.prtJoining"));
		String text = DeviceAlertActionTest.read(mailbox, "Subject: DeviceRemoved");
		// Splitting on RCPT gives three pieces for exactly two mails, with the added mail before
		// the removed one.
		assertTrue(text, text.indexOf("Subject: DeviceAdded") < text.indexOf("Subject: DeviceRemoved") && text.split("RCPT").length == 3);
		rule("DeleteAction", "Watch");
	}
}
