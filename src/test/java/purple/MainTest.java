/*
 * Runs purple.Main as separate JVM processes that share the test's class path, a temporary data
 * directory, a free console port (debug.port) and registry port 0, and talks to the server's
 * telnet console over TCP. start launches the server and polls until the console accepts a
 * connection. console sends its commands and then quit on one connection and collects the output
 * until the server closes it. until and waitForDevice repeat console commands until the output
 * matches. The tests cover command output, saving discovered devices at -quit and finding them
 * again at restart, folders kept over a restart, and the exit codes of -reset and -quit.
 */
package purple;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import printerstub.PrinterStub;

/** The server as started from the command line: its telnet console, -reset and -quit. */
public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process server;
    private int port;

    private ProcessBuilder java(String... args) throws Exception {
        // Six fixed entries come before the caller's arguments: the java binary, -cp, the class
        // path and three -D settings.
        String[] command = new String[6 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        // Each test gets its own data directory under the temporary folder, so saved files from
        // other tests are not seen.
        command[3] = "-Ddirectories.dataDir=" + new File(tmp.getRoot(), "data");
        command[4] = "-Ddebug.port=" + port;
        // Registry port 0 lets each server process take any free registry port.
        command[5] = "-Drmi.registry.port=0";
        System.arraycopy(args, 0, command, 6, args.length);
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    /** Starts the server and waits for its console port. */
    private void start(String... flags) throws Exception {
        // The port is freed before the child binds it as its console port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String[] args = new String[flags.length + 2];
        args[0] = "purple.Main";
        args[1] = "-noprompt";
        System.arraycopy(flags, 0, args, 2, flags.length);
        server = java(args).redirectOutput(new File(tmp.getRoot(), "server.out")).start();
        // The loop allows about 30 seconds (300 × 100 ms); a successful connect means the console
        // is listening, and the probe closes at once.
        for (int i = 0; i < 300; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("no console on port " + port);
    }

    /** Sends the commands on one console connection and returns what the console printed. */
    private String console(String... commands) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            for (String command : commands)
                out.println(command);
            // quit makes the server close the connection, so readLine returns null and the read
            // loop ends.
            out.println("quit");
            StringBuilder text = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            for (String line; (line = in.readLine()) != null; )
                text.append(line).append('\n');
            return text.toString();
        }
    }

    @After
    public void stop() {
        // server stays null if start was never reached; destroyForcibly kills any server a test
        // left running.
        if (server != null)
            server.destroyForcibly();
    }

    @Test
    public void consoleAnswersFromTheObjectStore() throws Exception {
        start();
        // All of these commands run on one connection, and each assertion below looks for the
        // output of one of them in the combined text.
        String text = console("help", "ls", "cd root.globals.", "addChild note hello", "print note",
                "setChild note bye", "print note", "delete note", "rule version",
                "method deviceFactory notifyObservers ping x", "parameter set test.key 42", "parameter get test.key",
                "log state", "trace state", "memory", "perfmon", "statistics", "nosuchcommand");
        assertTrue(text, text.contains("\"rule\" <rule name>"));
        assertTrue(text, text.contains("[root.globals.deviceFactory.devices.]"));
        assertTrue(text, text.contains("root.globals.note: core.StringElem: hello"));
        assertTrue(text, text.contains("root.globals.note: core.StringElem: bye"));
        assertTrue(text, text.contains("objectModel: core.StringElem: 2.7"));
        assertTrue(text, text.contains("result: core.NullElem"));
        // parameter get prints the stored value right after a closing bracket.
        assertTrue(text, text.contains("]42\n"));
        assertTrue(text, text.contains("Severity: INFORMATION"));
        assertTrue(text, text.contains("Free Memory"));
        assertTrue(text, text.contains("Task Queue Size="));
        assertTrue(text, text.contains("Running task count:"));
        assertTrue(text, text.contains("Error: Command not recognized: nosuchcommand"));
        // note was deleted above, so ls on it must report an error.
        assertTrue(console("ls root.globals.note").contains("Error processing command: ls"));
        // the trace keys are printed on the server's own console
        String serverOut = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "server.out").toPath()));
        assertTrue(serverOut, serverOut.contains("trace.key.log = on"));
    }

    /** The devices discovery found are saved at the stop and found again at the next start. */
    @Test
    public void discoveredPrinterIsSavedAtStopAndFoundAgainAtStart() throws Exception {
        int npaPort, snmpPort;
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            npaPort = a.getLocalPort();
            snmpPort = b.getLocalPort();
        }
        PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
        // The folder is the same data directory that java() passes as directories.dataDir, and
        // addresses.properties is where the stopped server saves found devices.
        File data = tmp.newFolder("data"), saved = new File(data, "addresses.properties");
        try {
            // mvserver.properties in the data directory gives the server the stub's ports.
            java.nio.file.Files.write(new File(data, "mvserver.properties").toPath(),
                    ("transport.npa.port=" + npaPort + "\ntransport.snmp.port=" + snmpPort + "\n").getBytes());
            start();
            console("discover ip 127.0.0.1");
            waitForDevice();
            // A second process with -quit asks the running server to stop and must exit with 0,
            // and the server itself must end within 30 seconds.
            assertEquals(0, java("purple.Main", "-quit", "30").start().waitFor());
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            // The saved entry must carry public as the read and write community and Printer as the
            // type.
            assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath())).contains("=public,public,Printer"));
            start();
            waitForDevice();
        } finally {
            stub.close();
        }
    }

    /** A folder and its filter are kept over a restart, and follow the device found again, removed and found once more. */
    @Test
    public void folderIsKeptOverARestartWithItsDevices() throws Exception {
        int npaPort, snmpPort;
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            npaPort = a.getLocalPort();
            snmpPort = b.getLocalPort();
        }
        PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
        // lab prefixes method calls on the folder lab:1 inside folders:0.
        String lab = "method rootFolder._folders.folders:0._folders.lab:1 ", device = "deviceFactory.devices.prtSnmpPrinter:127:0:0:1";
        try {
            java.nio.file.Files.write(new File(tmp.newFolder("data"), "mvserver.properties").toPath(),
                    ("transport.npa.port=" + npaPort + "\ntransport.snmp.port=" + snmpPort + "\n").getBytes());
            start();
            // GetFolders comes first, then the folder is added with a filter on modelName and
            // named Lab, and only then is discovery started.
            console("cd root.globals", "rule GetFolders", "method rootFolder._folders.folders:0 addFolder lab list( configuration.summary.modelName Stand-in.* EQUAL )",
                    lab + "setName Lab", "discover ip 127.0.0.1");
            // Discovery runs in the background, so the folder's device list is polled until the
            // printer shows up.
            until(true, device, "cd root.globals", lab + "getDevices");
            assertEquals(0, java("purple.Main", "-quit", "30").start().waitFor());
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            start();
            waitForDevice();
            // After the restart the folder must still exist by name, and its device list must fill
            // again.
            assertTrue(until(true, device, "cd root.globals", lab + "getName", lab + "getFilter", lab + "getDevices").contains("StringElem: Lab\n"));
            console("cd root.globals", "rule RemoveDevice " + device);
            // Removing the device must take it out of the folder's list as well.
            until(false, device, "cd root.globals", lab + "getDevices");
            console("discover ip 127.0.0.1");
            until(true, device, "cd root.globals", lab + "getDevices");
        } finally {
            stub.close();
        }
    }

    /** Repeats the console commands until what they print does (or does not) contain the text. */
    private String until(boolean contains, String text, String... commands) throws Exception {
        String out = console(commands);
        // The loop tries up to 100 times with 200 ms between tries, about 20 seconds.
        for (int i = 0; i < 100 && out.contains(text) != contains; i++) {
            Thread.sleep(200);
            out = console(commands);
        }
        // The last output is the failure message, so a mismatch shows what the console printed.
        assertEquals(out, contains, out.contains(text));
        return out;
    }

    private void waitForDevice() throws Exception {
        String devices = "";
        // devices starts empty, so the first pass sleeps before it asks the console.
        for (int i = 0; i < 100 && !devices.contains("prtSnmpPrinter:127:0:0:1"); i++) {
            Thread.sleep(200);
            devices = console("devices");
        }
        // The devices line lists the address in angle brackets, the device key and the model name,
        // separated by two spaces.
        assertTrue(devices, devices.contains("<127.0.0.1>  prtSnmpPrinter:127:0:0:1  Stand-in Laser 100"));
    }

    @Test
    public void resetClearsTheDataAndQuitStopsTheServer() throws Exception {
        // A file placed in the data directory before -reset must be gone once the console is up.
        File saved = new File(tmp.newFolder("data"), "saved.dat");
        assertTrue(saved.createNewFile());
        start("-reset");
        assertFalse(saved.exists());
        Process quit = java("purple.Main", "-quit", "30").start();
        // A -quit process that connects to the server must finish within 60 seconds with exit code
        // 0.
        assertTrue(quit.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, quit.exitValue());
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        // With no server left, -quit with a wait of 1 must exit with 2.
        assertEquals(2, java("purple.Main", "-quit", "1").start().waitFor());
    }
}
