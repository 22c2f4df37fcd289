/*
 * Tests three parts of IP discovery against real sockets and files: a composite address producer
 * built from single addresses, ranges and CIDR blocks; a chain of two SNMP adapter detectors run
 * against a local printer stub; and the SLP multicast discovery logging an error when its request
 * cannot be sent. The probe helper drives the detectors itself. It waits on a shared list for the
 * visitors the detectors queue and runs them on the test thread. A one-slot array records which
 * terminal stage the address reached.
 */
package device.discovery.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.ListElem;
import core.MapElem;

import device.discovery.Stage;
import device.discovery.Visitor;
import device.discovery.slp.SlpMulticastDiscovery;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import logging.log;

import org.junit.Test;

import printerstub.PrinterStub;
import purple.Main;
import util.Parameter;

public class IpDiscoveryTest
{
  @Test
  public void sweepsSingleAddressesRangesAndCompositesLessExclusions()
  {
    // One address, a 20-address range that includes both ends, and a /30 block of 4 addresses. The
    // contains checks probe each range end and the first address past it.
    CompositeIpAddressProducer include = new CompositeIpAddressProducer(addresses("127.0.0.5", "10.1.1.1-10.1.1.20", "192.168.4.0/30"));
    assertTrue(include.contains("127.0.0.5"));
    assertTrue(include.contains("10.1.1.20"));
    assertFalse(include.contains("10.1.1.21"));
    assertTrue(include.contains("192.168.4.2"));
    // The delta of 2 around 25 (1 + 20 + 4) lets any estimate from 23 to 27 pass.
    assertEquals(1 + 20 + 4, include.estimatedNumberOfAddresses(), 2);

    // A second producer, used here as an exclusion list; only its contains is checked: 7 lies
    // inside 5-9 and 4 lies below it.
    CompositeIpAddressProducer exclude = new CompositeIpAddressProducer(addresses("10.1.1.5-10.1.1.9"));
    assertTrue(exclude.contains("10.1.1.7"));
    assertFalse(exclude.contains("10.1.1.4"));
  }

  @Test
  public void identifiesThePrinterFromItsSnmpAnswersAndGivesUpWhereNothingAnswers() throws Exception
  {
    int npaPort, snmpPort;
    // Binding port 0 asks the OS for free ports. The sockets close straight away so the stub can
    // bind them; this assumes no other process takes the ports in between.
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    try
    {
      // Points the SNMP transport at the stub. The 300 ms timeout keeps the unanswered probe below
      // short.
      Parameter.set("transport.snmp.port", snmpPort);
      Parameter.set("transport.snmp.timeout", 300);
      assertEquals("found SnmpDevice", probe("127.0.0.1"));
      // With the stub closed nothing answers, so the chain ends at the restart stage instead of
      // the found one.
      stub.close();
      assertEquals("restart", probe("127.0.0.1"));
    }
    finally
    {
      // Runs even when an assertion fails first; on the normal path the stub is closed a second
      // time here.
      stub.close();
    }
  }

  @Test
  public void anSlpRequestThatCannotBeSentIsLoggedAsAnError() throws Exception
  {
    Main.verifyDataDirectory();   // the log file's folder
    // The default name applies when the parameter is unset. The length before the run marks where
    // this test's log text starts.
    File file = new File(Parameter.get("log.fileName", "granite.log"));
    long before = file.length();
    log.enable();
    // another program holds the SLP port, so the request's socket cannot bind it; where this
    // user may not bind it, the request's socket can't either
    DatagramSocket agent = null;
    try
    {
      agent = new DatagramSocket(427);
    }
    catch (java.net.SocketException notPermitted)
    {
    }
    try
    {
      // Empty address lists, a timeout of 1 and no handler; the failed send is expected to be
      // logged, not thrown.
      new SlpMulticastDiscovery(new ListElem(), new ListElem(), null, new MapElem().add("timeout", 1), new HashMap()).run();
    }
    catch (IllegalStateException listenerNotStarted)
    {
      // the SLP listener could not bind the port either, so its stop refuses
    }
    finally
    {
      if (agent != null)
        agent.close();
      // Logging is off again before the file is read, so the text read is complete.
      log.disable();
    }
    RandomAccessFile text = new RandomAccessFile(file, "r");
    // Only the bytes appended since the run are read and searched; the int cast assumes that
    // growth stays under 2 GB.
    byte[] added = new byte[(int) (text.length() - before)];
    text.seek(before);
    text.readFully(added);
    text.close();
    assertTrue(new String(added).contains("Severity:     ERROR\nMessage:      The SLP multicast request could not be sent."));
  }

  /** Runs one address through the detectors IpUnicastDiscovery builds; says where it ended. */
  private static String probe(String address) throws InterruptedException
  {
    // Queue shared with both detectors and used as the monitor for the wait below.
    final List visitors = new LinkedList();
    // A one-element array lets the anonymous stages write a result that the loop in this method
    // can read.
    final String[] end = new String[1];
    Stage restart = stage(end, "restart");
    Stage found = new Stage() {
      public void next(Visitor v) { end[0] = "found " + v.getDeviceClass(); }
      public void stop() {}
    };
    Stage detector = new IpAdapterDetector(restart, null, found, visitors, "1.3.6.1.2.1.43", "PrintMIB", "SnmpDevice", (byte) 1);
    // Built last, so detector.next below starts with this LexMIB detector, which holds the
    // PrintMIB detector as its second argument; both send a match to found and a failure to
    // restart.
    detector = new IpAdapterDetector(restart, detector, found, visitors, "1.3.6.1.4.1.641.1.1.2.0", "LexMIB", "LexPrintServer", (byte) 0);
    Visitor v = new Visitor();
    v.reset();
    v.setHostAddress(address);
    v.setReadCommunityName("public", 0);
    // One try per request, and resetTries starts the count at zero, so an unanswered request costs
    // one timeout.
    v.setMaxTries(1);
    v.resetTries();
    detector.next(v);
    // Each pass waits up to 2 s for a queued visitor. If none comes, the loop gives up, and the
    // result may still be null.
    while (end[0] == null)
    {
      synchronized (visitors)
      {
        if (visitors.isEmpty()) visitors.wait(2000);
        if (visitors.isEmpty()) break;
        v = (Visitor) visitors.remove(0);
      }
      // Runs outside the lock, so the visitor's work can queue further visitors on the list.
      v.run();
    }
    return end[0];
  }

  private static Stage stage(final String[] end, final String name)
  {
    return new Stage() {
      public void next(Visitor v) { end[0] = name; }
      public void stop() {}
    };
  }

  /**
   * Each string becomes a map with an "address" child, the entry form the producer is built from.
   */
  private static ListElem addresses(String... addresses)
  {
    ListElem list = new ListElem();
    for (String a : addresses)
    {
      MapElem m = new MapElem();
      m.addChild("address", new core.StringElem(a));
      list.add(m);
    }
    return list;
  }
}
