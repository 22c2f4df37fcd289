package action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import action.rules.AsAction;

import core.ListElem;
import core.MapElem;

import eventManager.EventAdapterObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import mailstub.MailStub;

import org.junit.Test;

/** The action rules and the action service: an enabled e-mail action fired by a printer event. */
public class ActionServiceTest {
	private static ListElem rule(String name, Object... args) {
		ListElem p = new ListElem();
		for (int i = 0; i < args.length; i++)
			p.add(args[i]);
		return (ListElem) new AsAction(new ListElem().add(name)).eval(null, p);
	}

	@Test
	public void enabledActionMailsOnMatchingEvent() throws Exception {
		File data = Files.createTempDirectory("actions").toFile();
		System.setProperty("directories.dataDir", data.getPath());
		MailStub mail = new MailStub(0, new File(data, "mailbox").getPath());
		new Thread(mail).start();

		assertEquals(0, rule("CreateAction", "Jam", core.BooleanElem.TRUE).getNumChildren());
		assertEquals("alreadyExists", rule("CreateAction", "Jam", core.BooleanElem.TRUE).getChild(0).stringValue());
		rule("SetActionEvents", "Jam", new ListElem().add(new ListElem().add("category").add("PrinterDSA.Severity.Intervention")));
		MapElem cmd = new MapElem().add("actionName", "Jam").add("type", "CmdEmailSmtp").add("server", "127.0.0.1:" + mail.getPort())
				.add("from", "alerts@example.com").add("to", "admin@example.com").add("subject", "${PrinterDSA.event.name}")
				.add("body", "at ${PrinterDSA.source.name}");
		rule("SetActionCommand", cmd);
		rule("ReleaseAction", "Jam");
		ListElem started = (ListElem) rule("StartMonitoring", "Jam").getChild(0);
		assertEquals("noSources", ((ListElem) started.getChild(1)).getChild(0).stringValue());
		rule("SetActionSources", "Jam", new ListElem().add("PrinterDSA.ALL"));
		rule("StartMonitoring", "Jam");
		assertEquals("Jam", rule("ListMonitoredActions").getChild(0).stringValue());

		Map values = new HashMap();
		values.put("event.state", "ACTIVE");
		values.put("event.name", "Paper jam");
		values.put("source.name", "printer 7");
		ActionService.getActionService().eventOccurred("PrinterDSA.TonerLow", AsAction.categoriesOf("PrinterDSA.TonerLow"),
				new EventAdapterObject("dev7", "PrinterDSA.TonerLow", values));
		ActionService.getActionService().eventOccurred("PrinterDSA.PaperJam", AsAction.categoriesOf("PrinterDSA.PaperJam"),
				new EventAdapterObject("dev7", "PrinterDSA.PaperJam", values));
		File mailbox = new File(data, "mailbox");
		for (int i = 0; i < 50 && !mailbox.exists(); i++)
			Thread.sleep(100);
		String text = new String(Files.readAllBytes(mailbox.toPath()), "ISO-8859-1");
		assertTrue(text, text.contains("Subject: Paper jam") && text.contains("at printer 7") && text.indexOf("RCPT") == text.lastIndexOf("RCPT"));
	}
}
