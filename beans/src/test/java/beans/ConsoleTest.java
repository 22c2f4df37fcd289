/*
 * Runs the console end to end: a temporary data folder holding a written server log, the server's
 * CoreService bound in a fresh RMI registry, and the web app served by Launcher on a free port.
 * Each test drives pages over HTTP with a shared cookie store, so its requests keep one session,
 * and checks the HTML that comes back.
 */
package beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.ListElem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import purple.CoreServiceImpl;

/**
 * The console in Jetty over the server's CoreService (both in this JVM, RMI on 127.0.0.1), with
 * a server log of known entries. The server has no users, so the pages ask for no login.
 */
public class ConsoleTest {
    private static Server web;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("console").toFile();
        File logFile = new File(dir, "server.log");
        writeLog(logFile);
        System.setProperty("directories.dataDir", dir.getPath());
        System.setProperty("log.fileName", logFile.getPath());
        int rmiPort;
        // Opening a socket on port 0 lets the system pick a free port. The socket is closed again
        // before the registry takes the number.
        try (ServerSocket s = new ServerSocket(0)) {
            rmiPort = s.getLocalPort();
        }
        System.setProperty("rmi.registry.port", "" + rmiPort);
        LocateRegistry.createRegistry(rmiPort).rebind("CoreService", CoreServiceImpl.getInstance());

        // Port 0 again picks a free port, and base is built from the port Jetty actually bound.
        web = Launcher.start(0, "src/main/webapp");
        base = "http://127.0.0.1:" + web.getURI().getPort() + "/beans/";
        // Without a cookie store, each HttpURLConnection would start a new session and lose the
        // session forms between calls.
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterClass
    public static void stop() throws Exception {
        web.stop();
    }

    /** 34 INFORMATION entries in "core" (with the start banner), 2 WARNING in "net.snmp", 1 ERROR in "net" (accented). */
    private static void writeLog(File f) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        // Entries start an hour back and are a minute apart, so the 37 entries span 36 minutes,
        // all before now.
        long t = System.currentTimeMillis() - 3600000L;
        PrintWriter out = new PrintWriter(f);
        String sep = "--------------------------------------------------------";
        out.println(sep + "\n" + sep + "\nGranite Logging Started: " + sdf.format(new Date(t)) + "\n" + sep);
        String[][] entries = new String[37][];
        // Entries 0 to 32 are info-0 to info-32. With info-33 written last, this makes 34 core
        // INFORMATION entries.
        for (int i = 0; i < 33; i++)
            entries[i] = new String[] {"core", "INFORMATION", "info-" + i};
        entries[33] = new String[] {"net.snmp", "WARNING", "warn-1"};
        entries[34] = new String[] {"net", "ERROR", "error-1-caf\u00e9"};
        entries[35] = new String[] {"net.snmp", "WARNING", "warn-2"};
        entries[36] = new String[] {"core", "INFORMATION", "info-33"};
        for (int i = 0; i < entries.length; i++) {
            out.println(sep + "\nTime:         " + sdf.format(new Date(t + i * 60000L)) + "\nThread Name:  main");
            out.println("Category:     " + entries[i][0] + "\nSeverity:     " + entries[i][1]);
            out.println("Message:      " + entries[i][2] + "\n" + sep + "\n");
        }
        out.close();
    }

    /** A GET of the page, or a POST of the form fields (name=value&...) when there are any. */
    private static String get(String path, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
        if (form.length > 0) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form[0].getBytes("ISO-8859-1"));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // ISO-8859-1 maps each byte to one char, so the page's bytes survive unchanged
            // whatever encoding the page uses.
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    private static int count(String page, String what) {
        // The limit -1 keeps trailing empty pieces, so the number of pieces minus one is the
        // number of matches of the regular expression what; "x Time: y Time:" gives 3 pieces, so
        // 2.
        return page.split(what, -1).length - 1;
    }

    /** The filter page's fields, with all dates. */
    private static String filter(String fields) throws Exception {
        get("ShowLogFilter.do");
        // The filter page is fetched first in the same session. allDates=true is then sent along
        // with fixed date fields.
        return get("ProcessLogFilter.do", fields + "&allDates=true&month=1&day=01&year=2026&hour=00&minute=00");
    }

    @Test
    public void loginRefusedAndAccepted() throws Exception {
        ServerBean sb = new ServerBean();
        String accounts = sb.callRule("GetAccounts", new ListElem()).stringValue();
        String adminObject = sb.callMethod(accounts, "getAdmin", new ListElem()).stringValue();
        sb.callMethod(adminObject, "setName", new ListElem().add("admin"));
        sb.callMethod(adminObject, "setPassword", new ListElem().add("secret"));
        // A wrong password must bring back the login page, with the error and a password field.
        String refused = get("Login.do", "username=admin&password=wrong&referrer=/welcome.jsp");
        assertTrue(refused.contains("Wrong password."));
        assertTrue(refused.contains("name=\"password\""));
        String accepted = get("Login.do", "username=admin&password=secret&referrer=/welcome.jsp");
        assertTrue(accepted.contains("ShowParameters.do"));
    }

    @Test
    public void filterCountsSeveritiesAndCategories() throws Exception {
        String page = get("ShowLogFilter.do");
        // The 34 INFORMATION entries plus the start banner give 35. The banner is counted under
        // its own category, so core shows only 34.
        assertTrue(page.contains("INFORMATION  (35)"));
        assertTrue(page.contains("WARNING  (2)"));
        assertTrue(page.contains("ERROR  (1)"));
        assertTrue(page.contains("core  (34)"));
        assertTrue(page.contains("net.snmp  (2)"));
        assertTrue(page.contains("Logging Started  (1)"));
    }

    @Test
    public void filterBySeverityAndCategory() throws Exception {
        String warnings = filter("severity=WARNING&category=");
        assertEquals(2, count(warnings, "Time:"));
        // warn-2 was written after warn-1 yet comes first, so the log is listed newest first.
        assertTrue(warnings.indexOf("warn-2") < warnings.indexOf("warn-1"));
        // Category net alone matches only the ERROR entry. With includeSubCats the two net.snmp
        // warnings join it, making 3.
        assertEquals(1, count(filter("severity=&category=net"), "Time:"));
        String net = filter("severity=&category=net&includeSubCats=on");
        assertEquals(3, count(net, "Time:"));
        String cafe = new String("error-1-caf\u00e9".getBytes(), java.nio.charset.Charset.defaultCharset()); // as the log holds it
        // The log was written in the default charset. The UTF-8 bytes of that text, read as
        // ISO-8859-1 as get does, are what the page holds.
        assertTrue(net.contains(new String(cafe.getBytes("UTF-8"), "ISO-8859-1")) && !net.contains("info-")); // page is UTF-8
    }

    @Test
    public void logPages() throws Exception {
        String first = filter("severity=INFORMATION&category=");
        // 35 INFORMATION items at 30 a page give two pages. Newest first, page one holds info-33
        // down to info-4.
        assertEquals(30, count(first, "Time:"));
        assertTrue(first.contains("(Total Pages: 2)"));
        // The < after info-3 keeps info-30 to info-33 from matching, so this checks that info-3
        // itself is absent.
        assertTrue(first.contains("info-33") && !first.contains("info-3<"));
        String second = get("ShowLog.do?pageNo=2");
        // Page two holds info-3 to info-0 plus the banner, which has no Time: line: 4 + 1 = 5.
        assertEquals(5, count(second, "Time:") + count(second, "Logging&nbsp;Started:"));
        assertTrue(second.contains("info-0<") && second.contains("Granite&nbsp;Logging&nbsp;Started"));
    }

    /** A snapshot section that the server's answer lacks is passed over; the other is shown. */
    @Test
    public void snapshotSkipsMissingSection() throws Exception {
        try (ServerSocket console = new ServerSocket(0, 1, java.net.InetAddress.getByName("localhost"))) {
            new Thread(() -> {
                try (java.net.Socket s = console.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    in.readLine(); // snapshot
                    in.readLine(); // quit
                    // The answer carries a Memory section and no Threads section, though both are
                    // asked for below.
                    new PrintWriter(s.getOutputStream(), true).println("[]\n[]*****\nMemory\n*****\nTotal Memory = 1 bytes\n \n");
                } catch (Exception e) {
                }
            }).start();
            // showAll=false with two filterPropertiesSet values asks for just Threads and Memory
            // from the listener's port.
            String page = get("ShowSnapshot.do", "port=" + console.getLocalPort() + "&showAll=false&filterPropertiesSet=Threads&filterPropertiesSet=Memory");
            assertTrue(page.contains("Total&nbsp;Memory&nbsp;=&nbsp;1&nbsp;bytes"));
        }
    }

    @Test
    public void invalidDateRefused() throws Exception {
        get("ShowLogFilter.do");
        // Month 4 with day 31 must be refused with the day count, and no log entries may be shown.
        String page = get("ProcessLogFilter.do",
            "severity=&category=&allDates=false&month=4&day=31&year=2026&hour=00&minute=00");
        assertTrue(page.contains("That month has 30 days."));
        assertFalse(page.contains("Time:"));
    }

    @Test
    public void parameterChangedAndReadBack() throws Exception {
        // DOTALL lets .*? cross lines to the nearest value field after the debug.port label. The
        // match also needs the current value to be 9189.
        Matcher m = Pattern.compile("debug\\.port</td>.*?name=\"(parameterList\\[\\d+\\]\\.value)\" size=\"40\" value=\"9189\"", Pattern.DOTALL)
            .matcher(get("ShowParameters.do"));
        assertTrue(m.find());
        assertTrue(get("SaveParameters.do", m.group(1) + "=9190").contains("Parameter debug.port changed to &quot;9190&quot;"));
        // The value is read from the server itself, not from the page, so the change is known to
        // have reached it.
        assertEquals("9190", new ParametersBean(new ServerBean()).getParameter("debug.port"));
        assertTrue(get("ShowParameters.do").contains("value=\"9190\""));
    }

    @Test
    public void nonNumericPortRefused() throws Exception {
        Matcher m = Pattern.compile("debug\\.port</td>.*?name=\"(parameterList\\[\\d+\\]\\.value)\"", Pattern.DOTALL)
            .matcher(get("ShowParameters.do"));
        assertTrue(m.find());
        String before = new ParametersBean(new ServerBean()).getParameter("debug.port");
        assertTrue(get("SaveParameters.do", m.group(1) + "=abc")
            .contains("Parameter debug.port is an integer parameter.  Please enter an integer value."));
        assertEquals(before, new ParametersBean(new ServerBean()).getParameter("debug.port"));
    }
}
