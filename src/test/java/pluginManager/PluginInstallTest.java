/*
 * Tests the plug-in manager and FileClassLoader. Three tests check that FileClassLoader holds no
 * jar file open after resource and class lookups, counted through /proc/self/fd, and that
 * getResources lists each jar holding a resource, in path order. The install test builds two
 * plug-in jars in a temporary data directory and signs one with the JDK's keytool and jarsigner.
 * It then loads this test class again through a FileClassLoader whose parent only serves
 * resources, and calls install reflectively so the plug-in manager runs inside that loader. The
 * data directory property and the context class loader are put back afterwards.
 */
package pluginManager;

import static org.junit.Assert.*;

import classLoader.FileClassLoader;

import core.ListElem;
import core.ObjectStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in manager installs a signed plug-in jar (install class 011's server.Plugin) and lists
 * it; an unsigned jar is refused. Runs, like the server, inside a FileClassLoader.
 */
public class PluginInstallTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs inside the FileClassLoader: installs the file, then lists the plug-ins. */
    public static String install(String file) {
        StartupTasks.preStartup();
        // Startup tasks run before the first object-store call. The printed install result and the
        // printed plug-in list are joined into one string, so the caller can check both.
        String state = ObjectStore.callMethod("pluginManager", "install", new ListElem().add(file)).print("");
        return state + ObjectStore.callMethod("pluginManager", "getPluginInfo", new ListElem()).print("");
    }

    private static void add(JarOutputStream jar, String name, byte[] data) throws Exception {
        jar.putNextEntry(new JarEntry(name));
        jar.write(data);
        jar.closeEntry();
    }

    /**
     * Builds a one-entry jar in memory. The stream is closed before toByteArray, so the jar's
     * central directory is part of the bytes.
     */
    private static byte[] jarOf(String name, byte[] data) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            add(jar, name, data);
        }
        return bytes.toByteArray();
    }

    /**
     * Layout: directory entries, install/plugin.properties with id 42, a top-level plugin.jar
     * holding server/Plugin.class, and server and mvp_client jars each holding one placeholder
     * byte.
     */
    private File pluginJar(File dir, String name) throws Exception {
        byte[] installClass;
        // Requires server/Plugin.class on the test classpath; otherwise in is null and
        // readAllBytes throws.
        try (InputStream in = getClass().getResourceAsStream("/server/Plugin.class")) {
            installClass = in.readAllBytes();
        }
        File file = new File(dir, name);
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
            // the extractor needs each directory's own entry before the files in it
            add(jar, "install/", new byte[0]);
            add(jar, "server/", new byte[0]);
            add(jar, "mvp_client/", new byte[0]);
            add(jar, "install/plugin.properties", ("plugIn.id=42\nplugIn.name=server\ndisplayName=Server plug-in\n"
                    + "plugIn.version=1.0\nplugIn.baseGraniteVersion=10.1\n").getBytes());
            add(jar, "plugin.jar", jarOf("server/Plugin.class", installClass));
            add(jar, "server/server.jar", jarOf("x.txt", new byte[1]));
            add(jar, "mvp_client/mvp_client.jar", jarOf("x.txt", new byte[1]));
        }
        return file;
    }

    /** How many of this process's open files are the given file (Linux: /proc/self/fd). */
    private static int openHandles(File file) throws Exception {
        // Each /proc/self/fd entry is a link to an open file and is compared with the file's real
        // path, so a temp path reached through a symlink still matches. Links that vanish while
        // listed throw IOException and are skipped. On systems without /proc, listFiles returns
        // null and the loop throws.
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (java.nio.file.Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()))
                    count++;
            } catch (java.io.IOException gone) {}
        }
        return count;
    }

    private File jarOnPath(String name) throws Exception {
        File file = tmp.newFile(name);
        // A jar with one entry, x.txt, holding "x".
        java.nio.file.Files.write(file.toPath(), jarOf("x.txt", "x".getBytes()));
        return file;
    }

    @Test
    public void resourceLookupLeavesTheJarClosed() throws Exception {
        File jar = jarOnPath("resources.jar");
        // The platform loader as parent cannot supply x.txt, so any hit comes from the jar.
        FileClassLoader loader = new FileClassLoader(ClassLoader.getPlatformClassLoader(), new LinkedList(Arrays.asList(jar.getPath())));
        URL url = loader.getResource("x.txt");
        assertNull(loader.getResource("y.txt"));
        // After one lookup that finds a resource and one that does not, no handle on the jar may
        // remain. Reading the URL afterwards must still work.
        assertEquals(0, openHandles(jar));
        try (InputStream in = url.openStream()) {
            assertEquals("x", new String(in.readAllBytes()));
        }
    }

    @Test
    public void classMissingFromAJarLeavesItClosed() throws Exception {
        File jar = jarOnPath("classes.jar");
        FileClassLoader loader = new FileClassLoader(ClassLoader.getPlatformClassLoader(), new LinkedList(Arrays.asList(jar.getPath())));
        try {
            // Only the platform loader and a jar without classes are on the path, so this lookup
            // must fail.
            loader.loadClass("missing.Thing");
            fail("the jar holds no class");
        } catch (ClassNotFoundException expected) {}
        assertEquals(0, openHandles(jar));
    }

    @Test
    public void everyJarHoldingAResourceIsListed() throws Exception {
        File first = jarOnPath("first.jar"), second = jarOnPath("second.jar");
        FileClassLoader loader = new FileClassLoader(ClassLoader.getPlatformClassLoader(),
                new LinkedList(Arrays.asList(first.getPath(), tmp.newFolder("empty").getPath(), second.getPath())));
        // The empty folder between the jars is passed over. The list must be the first jar's URL,
        // as getResource returns it, and then the second jar's jar: URL.
        assertEquals(Arrays.asList(loader.getResource("x.txt"), new URL("jar:" + second.toURI().toURL() + "!/x.txt")),
                java.util.Collections.list(loader.getResources("x.txt")));
    }

    private static void run(File dir, String... command) throws Exception {
        // Child output goes to the test's own output, and an exit status other than 0 fails the
        // test.
        assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }

    @Test
    public void signedPluginIsInstalledAndListed() throws Exception {
        File data = tmp.getRoot();
        // setProperty returns the previous value, which the finally block restores, or clears when
        // there was none.
        String dataDir = System.setProperty("directories.dataDir", data.getPath());
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try {
            installIn(data);
        } finally {
            Thread.currentThread().setContextClassLoader(context);
            if (dataDir == null)
                System.clearProperty("directories.dataDir");
            else
                System.setProperty("directories.dataDir", dataDir);
        }
    }

    private void installIn(File data) throws Exception {
        pluginJar(data, "unsigned.jar");
        // Only this copy is signed. jarsigner signs it in place with a key that keytool first
        // generates into a PKCS12 keystore in the data directory.
        File signed = pluginJar(data, "signed.jar");
        String bin = System.getProperty("java.home") + "/bin/";
        run(data, bin + "keytool", "-genkeypair", "-alias", "p", "-keyalg", "RSA", "-validity", "2",
                "-dname", "CN=Test plug-in, O=Example Vendor", "-keystore", "ks.p12", "-storepass", "secret1");
        run(data, bin + "jarsigner", "-keystore", "ks.p12", "-storepass", "secret1", signed.getName(), "p");

        // The server's loader defines the classes; its parent only serves resources (scripts).
        LinkedList path = new LinkedList(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        URL[] urls = new URL[path.size()];
        for (int i = 0; i < urls.length; i++)
            urls[i] = new File((String) path.get(i)).toURI().toURL();
        // findClass always throws, so this loader never defines classes; application classes can
        // only come from the FileClassLoader built on it.
        ClassLoader resources = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                throw new ClassNotFoundException(name);
            }
        };
        ClassLoader server = new FileClassLoader(resources, path);
        Thread.currentThread().setContextClassLoader(server);
        // Loading this class by name through the server loader gives a second copy, whose static
        // install runs against that loader's own object store.
        java.lang.reflect.Method install = server.loadClass(getClass().getName()).getMethod("install", String.class);

        String refused = (String) install.invoke(null, "unsigned.jar");
        // The unsigned jar must be refused with ERROR and INVALID, and its display name must not
        // appear in the listing.
        assertTrue(refused, refused.contains("ERROR") && refused.contains("INVALID") && !refused.contains("Server plug-in"));

        String installed = (String) install.invoke(null, "signed.jar");
        assertTrue(installed, installed.contains("SUCCESS") && installed.contains("displayName: core.StringElem: Server plug-in"));
        // The install directory is named after plugIn.id from the properties file.
        assertTrue(new File(data, "plugins/installed/42/plugin.jar").exists());
    }
}
