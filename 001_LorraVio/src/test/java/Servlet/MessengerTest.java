package Servlet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import mailstub.MailStub;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The messenger web app over HTTP, against a server started from the build (purple.Main in a
 * JVM of its own, RMI on a free port, a fresh data directory) and the mail stand-in.
 */
public class MessengerTest {
	private static Process _server;
	private static Server _web;
	private static MailStub _mail;
	private static String _base;

	@BeforeClass
	public static void start() throws Exception {
		File data = Files.createTempDirectory("messenger").toFile();
		int rmiPort = freePort();
		System.setProperty("rmi.registry.port", String.valueOf(rmiPort));
		_server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"-Drmi.registry.port=" + rmiPort, "-Ddebug.port=0", "-Ddirectories.dataDir=" + data,
				"purple.Main", "-noprompt").redirectErrorStream(true).redirectOutput(new File(data, "server.log")).start();
		for (int i = 0; i < 120 && !accepts(rmiPort); i++)
			Thread.sleep(500);
		_mail = new MailStub(0, new File(data, "mailbox").getPath());
		new Thread(_mail).start();
		_web = Launcher.start(0, "src/main/webapp");
		_base = "http://127.0.0.1:" + ((ServerConnector) _web.getConnectors()[0]).getLocalPort() + "/messenger/";
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception {
		_web.stop();
		_server.destroy();
	}

	private static int freePort() throws Exception {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean accepts(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** GET (no fields) or POST of the form fields name, value, ...; answers the page. */
	static String call(String path, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(_base + path).openConnection();
		if (fields.length > 0) {
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < fields.length; i += 2)
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "ISO-8859-1"));
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("ISO-8859-1"));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}

	static String post(String... fields) throws Exception {
		return call("servlet/messenger", fields);
	}

	/** Walks the create wizard for an e-mail action on all printers; answers the last page. */
	static String createMailAction(String name) throws Exception {
		call("servlet/messenger");
		assertTrue(post("MainOperation", "create").contains("File: wizDesc.jsp"));
		assertTrue(post("DescrHidden", "Next", "name", name, "description", "paper problems", "notes", "").contains("File: wizEventType.jsp"));
		assertTrue(post("EventTypeHidden", "Next", "etype", "PrinterDSA").contains("File: wizEvents.jsp"));
		post("EventsAdded", "add", "Events", "PrinterDSA.Severity.All.All");
		assertTrue(post("EventsNext", "next").contains("File: wizSources.jsp"));
		assertTrue(post("SourcesHidden", "Next", "SourceRadio", "all").contains("File: wizCmdType.jsp"));
		post("CmdTypeHidden", "Next", "Command", "wizcmdtype.command.smtpemail");
		assertTrue(post("smtpSetupHidden", "Next", "smtpserver", "127.0.0.1:" + _mail.getPort(), "from", "alerts@example.com",
				"serverLogin", "", "serverPwd", "").contains("File: wizSmtpEmail.jsp"));
		assertTrue(post("SmtpEmailHidden", "Next", "to", "admin@example.com", "cc", "", "subject", "${PrinterDSA.event.name}",
				"body", "${PrinterDSA.source.name}").contains("File: wizFilterType.jsp"));
		assertTrue(post("FilterTypeHidden", "Next", "ftype", "wizfiltertype.radio.activeorclear").contains("File: wizPost.jsp"));
		return post("SummaryHidden", "Next", "enablenow", "no");
	}

	@Test
	public void wizardCreatesMailAction() throws Exception {
		String main = createMailAction("Paper alert");
		assertTrue(main, main.contains("File: main.jsp") && main.contains("Paper alert"));
	}

	@Test
	public void duplicateNameGoesToChangeName() throws Exception {
		createMailAction("Twice");
		assertTrue(createMailAction("Twice").contains("File: wizChangeName.jsp"));
	}
}
