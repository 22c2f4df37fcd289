/*
 * Runs the messenger web app end to end over HTTP against a core server started as a separate JVM,
 * so each test walks the real servlet pages as a browser would. start launches that server with a
 * fresh temporary data directory, waits for its RMI port, then starts the MailStub and the web
 * server and installs a process-wide cookie store. Tests then drive the pages through call and
 * post, and set up or check data directly through CoreSession rule and method calls. The tests run
 * in name order and share the server, its stored data and the web session, so later tests see the
 * actions, folders and accounts made by earlier ones.
 */
package Servlet;

import static org.junit.Assert.assertEquals;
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

import core.ListElem;
import core.MapElem;

import mailstub.MailStub;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import purple.CoreServiceFactory;
import purple.CoreSession;

/**
 * The messenger web app over HTTP, against a server started from the build (purple.Main in a
 * JVM of its own, RMI on a free port, a fresh data directory) and the mail stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerTest {
	/**
	 * The child JVM running the core server; stop destroys it.
	 */
	private static Process _server;
	private static Server _web;
	private static MailStub _mail;
	private static String _base;

	@BeforeClass
	public static void start() throws Exception {
		// The temporary directory holds the server's data, its server.log and the MailStub's
		// mailbox.
		File data = Files.createTempDirectory("messenger").toFile();
		// The same port goes into this JVM's system properties and onto the child's command line,
		// so both sides use one registry port.
		int rmiPort = freePort();
		System.setProperty("rmi.registry.port", String.valueOf(rmiPort));
		// The child reuses this test's classpath, and its output and error streams are merged into
		// server.log.
		_server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"-Djava.rmi.server.hostname=127.0.0.1", "-Drmi.registry.port=" + rmiPort, "-Ddebug.port=0", "-Ddirectories.dataDir=" + data,
				"purple.Main", "-noprompt").redirectErrorStream(true).redirectOutput(new File(data, "server.log")).start();
		// Polls every 500 ms for at most 120 tries, about 60 seconds; if the port never accepts,
		// the loop just ends and setup goes on.
		for (int i = 0; i < 120 && !accepts(rmiPort); i++)
			Thread.sleep(500);
		// The MailStub is given port 0, and its actual port is read later with getPort; it runs on
		// its own thread.
		_mail = new MailStub(0, new File(data, "mailbox").getPath());
		new Thread(_mail).start();
		_web = Launcher.start(0, "src/main/webapp");
		// The port is read back from the first connector, and _base ends in "/messenger/", so each
		// path passed to call is relative to the app.
		_base = "http://127.0.0.1:" + ((ServerConnector) _web.getConnectors()[0]).getLocalPort() + "/messenger/";
		// With a default CookieManager, every HttpURLConnection in this JVM sends the session
		// cookie back, so successive calls stay in one servlet session until the store is cleared
		// or replaced.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception {
		_web.stop();
		_server.destroy();
	}

	/**
	 * Binding to port 0 makes the system choose a port; the socket is closed again before the
	 * number is returned.
	 */
	private static int freePort() throws Exception {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Any exception from connecting counts as "not yet listening".
	 */
	private static boolean accepts(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** GET (no fields) or POST of the form fields name, value, ...; answers the page. */
	static String call(String path, String... fields) throws Exception {
		// Fields must come in name and value pairs; an odd count makes fields[i + 1] go out of
		// bounds. Only values are URL-encoded, so ("a", "1", "b", "x y") gives the body
		// "a=1&b=x+y".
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
		// The reply is decoded as ISO-8859-1, matching the request encoding; an error status makes
		// getInputStream throw, which fails the calling test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}

	/**
	 * Every wizard step goes to the one servlet; the first field names the page's hidden or button
	 * field that selects the step.
	 */
	static String post(String... fields) throws Exception {
		return call("servlet/messenger", fields);
	}

	/** An action made through the server's rules, released, with a command line command. */
	static void createAction(String name) throws Exception {
		// The rules go in order: create, describe, events, sources, command and input filter, and
		// only then ReleaseAction, so tests get a finished action without going through the
		// wizard.
		CoreSession cs = CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("");
		cs.callRule("Action.As.CreateAction", new ListElem().add(name).add(true));
		cs.callRule("Action.As.SetActionInfo", new ListElem().add(name).add("made by the test").add("").add(true));
		cs.callRule("Action.As.SetActionEvents", new ListElem().add(name).add(new ListElem().add(new ListElem().add("category").add("PrinterDSA.ALL.ALL"))));
		cs.callRule("Action.As.SetActionSources", new ListElem().add(name).add(new ListElem().add("PrinterDSA.ALL")));
		cs.callRule("Action.As.SetActionCommand", new ListElem().add(new MapElem().add("actionName", name).add("type", "CmdNative")
				.add("path", "echo").add("parameters", "${PrinterDSA.event.name}")));
		cs.callRule("Action.As.SetActionInputFilter", new ListElem().add(new MapElem().add("actionName", name)
				.add("type", "wizfiltertype.radio.activeorclear").add("script", "Distribute")));
		cs.callRule("Action.As.ReleaseAction", new ListElem().add(name));
	}

	/** The create wizard: name, a printer event, a folder as source, an e-mail command, enabled at once. */
	@Test
	public void a_wizardCreatesMailAction() throws Exception {
		CoreSession cs = CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("");
		String office = cs.callMethod(cs.callRule("GetFolders", new ListElem()).stringValue(), "addFolder",
				new ListElem().add("Office").add(new ListElem().add(true))).stringValue();
		// The first GET makes the servlet open a session before any form is posted.
		call("servlet/messenger");
		post("MainOperation", "create");
		post("PreHidden", "Next");
		post("DescrHidden", "Next", "name", "Jam", "description", "", "notes", "");
		post("EventTypeHidden", "Next", "etype", "PrinterDSA");
		post("EventsAdded", "eventsAdded", "Events", "PrinterDSA.Type.Paper.PaperJam");
		// Each step's result is recognised by the "File: <page>.jsp" text that the page carries.
		assertTrue(post("EventsNext", "Next", "SelectedEvents", "PrinterDSA.Type.Paper.PaperJam").contains("File: wizSources.jsp"));
		assertTrue(post("SourcesHidden", "Next", "SourceRadio", "folder").contains("File: wizFolders.jsp"));
		assertTrue(call("jsp/wizFld2Code.jsp").contains("MTMSetId(\"" + office + "\")"));
		assertTrue(post("FoldersHidden", "Next", "FoldersPath", "Office", "FoldersId", office).contains("File: wizCmdType.jsp"));
		post("CmdTypeHidden", "Next", "Command", "wizcmdtype.command.smtpemail");
		// Port 1 is expected to refuse connections, so the wizard must stay on the SMTP setup page
		// with an error; the retry with the MailStub's port moves on.
		String page = post("smtpSetupHidden", "Next", "smtpserver", "127.0.0.1:1", "from", "alerts@example.com", "serverLogin", "", "serverPwd", "");
		assertTrue(page, page.contains("File: wizSmtpSetup.jsp") && page.contains("The mail server cannot be reached."));
		assertTrue(post("smtpSetupHidden", "Next", "smtpserver", "127.0.0.1:" + _mail.getPort(), "from", "alerts@example.com",
				"serverLogin", "", "serverPwd", "").contains("File: wizSmtpEmail.jsp"));
		post("SmtpEmailHidden", "Next", "to", "admin@example.com", "cc", "", "subject", "${PrinterDSA.event.name}", "body", "${PrinterDSA.source.name}");
		assertTrue(post("FilterTypeHidden", "Next", "ftype", "wizfiltertype.radio.activeorclear").contains("File: wizPost.jsp"));
		// Answering "yes" to enabling should put the new action on the main page already marked
		// Enabled.
		page = post("SummaryHidden", "Next", "enablenow", "yes");
		assertTrue(page, page.contains("File: main.jsp") && page.contains("\"Jam\"") && page.contains("Enabled"));
		page = post("MainDetails", "Jam");
		assertTrue(page, page.contains("Paper jam") && page.contains("Office") && page.contains("admin@example.com"));
	}

	@Test
	public void b_duplicateNameGoesToChangeName() throws Exception {
		// Both actions exist before the session starts, so renaming "Second" to "First" meets a
		// name that is already taken.
		createAction("First");
		createAction("Second");
		call("servlet/messenger");
		post("MainModify", "Second");
		post("PreModifyHidden", "ModifySelected", "SelectedModify", "desc");
		assertTrue(post("DescrHidden", "Next", "name", "First", "description", "", "notes", "").contains("File: wizPost.jsp"));
		// The description page accepts the duplicate name; it is only the summary step that sends
		// the user to the change-name page.
		assertTrue(post("SummaryHidden", "Next", "enablenow", "no").contains("File: wizChangeName.jsp"));
	}

	/** An action made with the default input filter (becomes active, no delay) opens in Details and in Modify;
	 *  the folder list sorts names with long digit runs beside it. */
	@Test
	public void c_detailsAndModifyOfDefaultFilterAction() throws Exception {
		CoreSession cs = CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("");
		String lab = cs.callMethod(cs.callRule("GetFolders", new ListElem()).stringValue(), "addFolder",
				new ListElem().add("Lab").add(new ListElem().add(true))).stringValue();
		// These folders sit beside "Lab" and have 14-digit runs in their names; the only check is
		// that Lab's id still appears on the folder tree page.
		for (String name : new String[] { "Run20240101120000", "Run20240101120001" })
			cs.callMethod(cs.callRule("GetFolders", new ListElem()).stringValue(), "addFolder", new ListElem().add(name).add(new ListElem().add(true)));
		call("servlet/messenger");
		post("MainOperation", "create");
		post("PreHidden", "Next");
		post("DescrHidden", "Next", "name", "Remote", "description", "", "notes", "");
		post("EventTypeHidden", "Next", "etype", "PrinterDSA");
		post("EventsAdded", "eventsAdded", "Events", "PrinterDSA.Type.Paper.PaperJam");
		post("EventsNext", "Next", "SelectedEvents", "PrinterDSA.Type.Paper.PaperJam");
		post("SourcesHidden", "Next", "SourceRadio", "folder");
		assertTrue(call("jsp/wizFld2Code.jsp").contains("MTMSetId(\"" + lab + "\")"));
		assertTrue(post("FoldersHidden", "Next", "FoldersPath", "Lab", "FoldersId", lab).contains("File: wizCmdType.jsp"));
		assertTrue(post("CmdTypeHidden", "Next", "Command", "wizcmdtype.command.rexec").contains("File: wizRexec.jsp"));
		post("RexecHidden", "Next", "hostname", "127.0.0.1", "username", "alice", "password", "secret", "path", "echo", "parameters", "x");
		// The "active" filter with a delay of 0 seconds is the one whose action must then open
		// both in Details and in Modify.
		post("FilterTypeHidden", "Next", "ftype", "wizfiltertype.radio.active", "activedelayvalue", "0",
				"activedelayunits", "wizfiltertype.radio.active.delay.units.seconds");
		assertTrue(post("SummaryHidden", "Next", "enablenow", "no").contains("File: main.jsp"));
		String page = post("MainDetails", "Remote");
		assertTrue(page, page.contains("File: details.jsp") && page.contains("The event becomes active"));
		page = post("MainModify", "Remote");
		assertTrue(page, page.contains("File: wizPreModify.jsp"));
	}

	/** Disabling goes back to the main page; an action the core does not know is named on the error page. */
	@Test
	public void d_disableReportsMissingAction() throws Exception {
		createAction("Third");
		call("servlet/messenger");
		assertTrue(post("MainOperation", "disable", "actions", "Third").contains("File: main.jsp"));
		// "Ghost" was never created, so the error page must name it together with the core's
		// message.
		String page = post("MainOperation", "disable", "actions", "Ghost");
		assertTrue(page, page.contains("File: error.jsp") && page.contains("Ghost:") && page.contains("The action does not exist."));
	}

	/** The SMTP setup page keeps a stored password out of its source; Done with the field as shown keeps it. */
	@Test
	public void e_smtpSetupKeepsPasswordOutOfPage() throws Exception {
		CoreSession cs = CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("");
		// SetUserData takes alternating keys and values, storing the SMTP server, sender, login
		// and password together.
		cs.callRule("Action.As.SetUserData", new ListElem().add("smtpServer").add("127.0.0.1:" + _mail.getPort()).add("smtpFrom")
				.add("alerts@example.com").add("smtpServerLogin").add("mailer").add("smtpServerPwd").add("s3cret-pw"));
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		call("servlet/messenger");
		String page = post("MainOperation", "smtpSetup");
		assertTrue(page, page.contains("File: smtpSetup.jsp") && !page.contains("s3cret-pw"));
		// Whatever the page shows in the password field's VALUE is captured and posted back
		// unchanged, so the stored password must survive a Done.
		java.util.regex.Matcher shown = java.util.regex.Pattern.compile("NAME=\"serverPwd\"[^>]*VALUE=\"([^\"]*)\"").matcher(page);
		assertTrue(page, shown.find());
		assertTrue(post("smtpHidden", "Done", "smtpserver", "127.0.0.1:" + _mail.getPort(), "from", "alerts@example.com",
				"serverLogin", "mailer", "serverPwd", shown.group(1)).contains("File: main.jsp"));
		// Child 1 of the GetUserData result is read as the stored password.
		assertEquals("s3cret-pw", cs.callRule("Action.As.GetUserData", new ListElem().add("smtpServerPwd")).getChild(1).stringValue());
	}

	/** After the tests without accounts: a user without the client privilege is refused although a group
	 *  of others holds it, and let in once a member of that group. */
	@Test
	public void z_loginNeedsClientPrivilege() throws Exception {
		// The z_ tests run after the others because of the name order, so the earlier tests worked
		// without accounts.
		CoreSession cs = CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("");
		String group = cs.callMethod("accounts", "newGroup", new ListElem().add("Operators")).stringValue();
		cs.callMethod(group, "addPrivilege", new ListElem().add("ActionClient").add(true));
		cs.callMethod("accounts", "newUser", new ListElem().add("carol").add("secret"));
		call("servlet/messenger");
		String page = post("LoginSubmit", "Sign In", "username", "carol", "password", "secret");
		assertTrue(page, page.contains("File: login.jsp") && page.contains("You have no access to the actions."));
		// The login is retried in the same session once the account has joined the group holding
		// ActionClient.
		cs.callMethod("accounts._users.carol", "addGroup", new ListElem().add(group));
		page = post("LoginSubmit", "Sign In", "username", "carol", "password", "secret");
		assertTrue(page, page.contains("File: main.jsp"));
	}

	/** An account's session and (three at a time) the administrator's at once: each request runs with its own
	 *  session's login, so only the administrator may choose the command on the server. */
	@Test
	public void z_loginPerSessionAtOnce() throws Exception {
		CoreSession cs = CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("");
		// The administrator account gets a name and password so that it can sign in through the
		// form.
		cs.callMethod("accounts._admin", "setName", new ListElem().add("admin"));
		cs.callMethod("accounts._admin", "setPassword", new ListElem().add("adminpw"));
		CookieHandler cookies = CookieHandler.getDefault();
		// With no cookie handler, sessions are carried explicitly in the URL, so two different
		// sessions can be used at the same time.
		CookieHandler.setDefault(null);
		String[] paths = new String[2], login = { "carol", "secret", "admin", "adminpw" };
		for (int u = 0; u < 2; u++) {
			HttpURLConnection c = (HttpURLConnection) new URL(_base + "servlet/messenger").openConnection();
			c.getInputStream().close();
			// Takes the id from the header, so "JSESSIONID=abc;Path=/messenger" gives "abc", and
			// sends it as ";jsessionid=abc" on the path.
			paths[u] = "servlet/messenger;jsessionid=" + c.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^;]*).*", "$1");
			assertTrue(call(paths[u], "LoginSubmit", "Sign In", "username", login[2 * u], "password", login[2 * u + 1]).contains("File: main.jsp"));
		}
		boolean[] mixed = new boolean[1];
		Thread[] users = new Thread[4];
		for (int u = 0; u < users.length; u++) {
			// Thread 0 uses the account's session; threads 1 to 3 share the administrator's
			// session and expect the command-line page.
			String path = paths[Math.min(u, 1)];
			boolean admin = u > 0;
			users[u] = new Thread(() -> {
				try {
					for (int n = 0; n < 300; n++)
						mixed[0] |= admin != call(path, "CmdTypeHidden", "Next", "Command", "wizcmdtype.command.execonserver").contains("File: wizCmdLine.jsp");
				} catch (Exception e) {
					mixed[0] = true;
				}
			});
			users[u].start();
		}
		for (Thread t : users)
			t.join();
		// The cookie store is put back so that the test which follows uses cookie sessions again.
		CookieHandler.setDefault(cookies);
		assertTrue(!mixed[0]);
	}

	/** Runs last: once a user exists, every page asks for a login. */
	@Test
	public void z_loginRefusedForWrongPassword() throws Exception {
		// Runs last by name; the new account is made before the GET, which must then show the
		// login page.
		CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("")
				.callMethod("accounts", "newUser", new ListElem().add("bob").add("secret"));
		assertTrue(call("servlet/messenger").contains("File: login.jsp"));
		String page = post("LoginSubmit", "Sign In", "username", "bob", "password", "wrong");
		assertTrue(page, page.contains("File: login.jsp") && page.contains("The user name or password is not valid."));
	}
}
