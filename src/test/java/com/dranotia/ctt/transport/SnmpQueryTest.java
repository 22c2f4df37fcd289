/*
 * Queries PrinterStub's SNMP agent through SNMP4jSnmpWithThrottleImpl and SyncSnmpQueryTask, first
 * as a single get and then as a walk. An snmp4j Snmp session over UDP listens for replies and is
 * handed to the throttled session. The stub's table is edited so the walk has a row to find.
 */
package com.dranotia.ctt.transport;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import printerstub.PrinterStub;

public class SnmpQueryTest
{
  @Test
  public void getAndWalkAnswerFromTheStandIn() throws Exception
  {
    int npaPort, snmpPort;
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
    try
    {
      // Without listen, snmp4j receives no replies on the UDP mapping.
      snmp.listen();
      SNMP4jSnmpWithThrottleImpl session = new SNMP4jSnmpWithThrottleImpl();
      session.setSnmp(snmp);
      CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + snmpPort), new OctetString("public"));
      target.setTimeout(2000);
      // The entry added under this key is the only row the walk returns below.
      stub.table.put("status.2", "Tray 1 Low");

      PDU get = new PDU();
      get.add(new VariableBinding(new OID("1.3.6.1.2.1.1.1.0")));
      // The last argument chooses the mode: false sends one get, true walks the subtree.
      SyncSnmpQueryTask query = new SyncSnmpQueryTask(session, get, target, false);
      query.send();
      assertEquals("[1.3.6.1.2.1.1.1.0 = Stand-in Laser 100]", String.valueOf(query.getVariableBindings()));

      PDU walk = new PDU();
      walk.add(new VariableBinding(new OID("1.3.6.1.2.1.43.16")));
      query = new SyncSnmpQueryTask(session, walk, target, true);
      query.send();
      // Walking from the subtree root returns the row beneath it, with its full OID.
      assertEquals("[1.3.6.1.2.1.43.16.5.1.2.1.1 = Tray 1 Low]", String.valueOf(query.getVariableBindings()));
    }
    finally
    {
      // Closing snmp first stops its listener before the stub's sockets go away.
      snmp.close();
      stub.close();
    }
  }
}
