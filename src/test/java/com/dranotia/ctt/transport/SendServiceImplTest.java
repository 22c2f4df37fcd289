/*
 * Sends NPA commands over UDP through SendServiceImpl, once to a PrinterStub that keeps settings
 * between requests and once to a socket that never answers. send builds a SendNpantDeviceData for
 * the loopback address and the given port, translates the command, sends it and translates the
 * reply back. Free ports come from binding port 0, and the sockets are closed before the stub
 * takes them.
 */
package com.dranotia.ctt.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.command.impl.CommandImpl;
import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;
import com.dranotia.ctt.translator.impl.Npa;
import com.dranotia.ctt.transportImpl.SendNpantDeviceData;
import com.dranotia.ctt.transportImpl.TcpipAddress;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.junit.Test;

import printerstub.PrinterStub;

public class SendServiceImplTest
{
  @Test
  public void aSettingChangedThroughACommandIsReadBackChanged() throws Exception
  {
    int npaPort, snmpPort;
    // Both sockets close before the stub binds, so another process could take a port in between.
    try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
    {
      npaPort = a.getLocalPort();
      snmpPort = b.getLocalPort();
    }
    PrinterStub stub = new PrinterStub("127.0.0.1", npaPort, snmpPort);
    try
    {
      Command set = new CommandImpl("Npa.Request.DranotiaExtension.ReadWriteVariables.SetCurrentFont");
      set.setAttribute("sourceId", "Flash");
      set.setAttribute("position", "12");
      set.setAttribute("ssid", "341");
      set.setAttribute("point_pitch", "1000");
      // The reply to the set is ignored; the following get shows the change persisted in the stub.
      send(set, npaPort, "1");
      Command font = send(new CommandImpl("Npa.Request.DranotiaExtension.ReadWriteVariables.GetCurrentFont"), npaPort, "1");
      assertEquals("Npa.Response.DranotiaExtension.ReadWriteVariables.GetCurrentFont Flash 12",
          font.getCommand() + " " + font.getAttribute("sourceId") + " " + font.getAttribute("position"));
    }
    finally
    {
      stub.close();
    }
  }

  @Test
  public void withNoDeviceAnsweringEachTryTimesOut() throws Exception
  {
    try (DatagramSocket silent = new DatagramSocket(0))
    {
      try
      {
        send(new CommandImpl("Npa.Request.DranotiaExtension.MiscellaneousPrinterVariables.ModelType"),
            silent.getLocalPort(), "1 1");
        fail("no timeout");
      }
      catch (TransportException e)
      {
        // Only the first 30 characters are compared, since the message goes on beyond them.
        assertEquals("No response received - timeout", e.getMessage().substring(0, 30));
      }
      // A short timeout makes a missing datagram throw SocketTimeoutException instead of blocking.
      silent.setSoTimeout(100);
      // The requests wait in the socket's receive buffer, so they can still be read after send has
      // given up.
      for (int i = 0; i < 2; i++) silent.receive(new DatagramPacket(new byte[600], 600));   // two tries sent
    }
  }

  private static Command send(Command command, int port, String tries)
  {
    TcpipAddress address = new TcpipAddress("127.0.0.1");
    address.setIPPortNumber(port);
    // The device gets an empty name and the NPA request id.
    SendNpantDeviceData device = new SendNpantDeviceData("", address, Npa.NPA_REQUEST_ID);
    device.setRcvTimeoutRetries(tries);
    NpaTranslatorImpl translator = new NpaTranslatorImpl();
    return translator.translateData(new SendServiceImpl().sendData(translator.translateCommand(command, device)));
  }
}
