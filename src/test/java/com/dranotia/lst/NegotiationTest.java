/*
 * Runs a negotiation server and its client in one JVM. The handshake must fail on a wrong password
 * or an untrusted certificate and succeed with the right credentials, and parameters naming two
 * applications must split out the other one. Class setup runs first. It creates the key store if
 * needed, registers the ping application and the access credentials with the server store, starts
 * the Negotiator and waits for its port. Teardown clears the trust store property and deletes the
 * key store only if setup made it.
 */
package com.dranotia.lst;

import static org.junit.Assert.*;

import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.context.LSTServerContextStore;
import com.dranotia.lst.negotiation.server.Negotiator;

import java.io.File;
import java.net.Socket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Client and negotiation server in one process on 127.0.0.1; the server's key store is made with
 * keytool when the working folder has none, and the client trusts it.
 */
public class NegotiationTest
{
    private static final File KEYS = new File("testkeys");
    /**
     * Set only when startServer created the key store, so a key store that was already present is
     * kept.
     */
    private static boolean madeKeys;

    @BeforeClass
    public static void startServer() throws Exception
    {
        if (!KEYS.exists())
        {
            madeKeys = true;
            // keytool must exit with 0; any other exit code fails the class before the server
            // starts.
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                    "testkeys", "-storetype", "JKS", "-storepass", "passphrase", "-keypass", "passphrase", "-alias", "lst",
                    "-keyalg", "RSA", "-dname", "CN=lst").start().waitFor());
        }
        System.setProperty("runAsClient", "false");
        // The key store doubles as the trust store, so the client trusts the server's own
        // self-signed key.
        System.setProperty("javax.net.ssl.trustStore", "testkeys");
        LSTServerContextStore.getInstance().loadAccessControlParameters("admin", "right");
        LSTServerContextStore.getInstance().register(LSTConstant.PING_APP_ID);
        Negotiator.getInstance();
        // Up to 50 connection attempts 100 ms apart, about five seconds; if the port never opens,
        // setup returns anyway and the tests fail on connection.
        for (int i = 0; i < 50; i++)
        {
            try
            {
                new Socket("127.0.0.1", LSTConstant.LST_SECURITY_PORT).close();
                return;
            }
            catch (Exception notYet)
            {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void dropKeys()
    {
        System.clearProperty("javax.net.ssl.trustStore");
        if (madeKeys)
            KEYS.delete();
    }

    private static void negotiate(String address, String password) throws Exception
    {
        LSTParameters p = new LSTParameters(LSTConstant.PING_APP_ID, LSTConstant.AES_CIPHER_ID, LSTConstant.UDP_ID, address);
        p.setAccessControlParameters("admin", password);
        // setupCompleted must be true; a refused negotiation surfaces instead as the
        // CommunicationException the tests catch.
        assertTrue(LSTContextStore.getInstance().createLSTContext(p).setupCompleted());
    }

    @Test
    public void refusesAWrongPasswordAndAcceptsTheRightOne() throws Exception
    {
        try
        {
            negotiate("127.0.0.1", "wrong");
            fail("negotiated with a wrong password");
        }
        catch (CommunicationException expected)
        {
        }
        negotiate("127.0.0.1", "right");
    }

    @Test
    public void refusesAServerWhoseCertificateIsNotTrusted() throws Exception
    {
        // The JDK's default trust store has no entry for the self-signed key, so the client must
        // reject the server.
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
        try
        {
            // A loopback address other than the one used by the other tests.
            negotiate("127.0.0.2", "right");
            fail("negotiated with a server whose certificate isn't trusted");
        }
        catch (CommunicationException expected)
        {
        }
        finally
        {
            // Restored in finally so that later tests trust the server again.
            System.setProperty("javax.net.ssl.trustStore", "testkeys");
        }
    }

    @Test
    public void splitsOutTheApplicationOfTheLowestBit() throws Exception
    {
        LSTParameters p = new LSTParameters(LSTConstant.PING_NPA_APP_ID, LSTConstant.NPA_APP_ID, LSTConstant.AES_CIPHER_ID,
                LSTConstant.UDP_ID, "127.0.0.1");
        p.setAccessControlParameters("admin", "right");
        // The test expects exactly one entry: the ping application, split out from the pair given
        // above.
        List others = LSTParameters.getLSTParametersForOtherApps(p);
        assertEquals(1, others.size());
        assertEquals(LSTConstant.PING_APP_ID, ((LSTParameters) others.get(0)).getLSTAppID());
    }
}
