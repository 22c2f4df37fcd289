package com.dranotia.markvision;

import static org.junit.Assert.assertFalse;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.conduit.ServerStandIn;
import com.dranotia.util.SessionExpiryHandle;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class MarkVisionFrameTest
{
  /**
   * With no accounts (the client logged in without a dialog) the session's expiry asks for no
   * password (needs a display).
   */
  @Test
  public void sessionWithoutAccountIsNotLockedOut() throws Exception
  {
    // Skipped without a display.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    ServerStandIn server = new ServerStandIn(port);
    // Set before the conduit is created, so it connects to this server.
    System.setProperty("rmi.registry.port", String.valueOf(port));
    // This conduit never logs in, so the session has no accounts.
    OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
    MarkVisionFrame[] frame = new MarkVisionFrame[1];
    try
    {
      SwingUtilities.invokeAndWait(() -> frame[0] = new MarkVisionFrame(conduit));
      // the title names the server once the lookup has found no account
      LoginDialogTest.await(w -> w == frame[0] && frame[0].getTitle().endsWith(" - 127.0.0.1"));
      // the session's time runs out
      SwingUtilities.invokeLater(() -> SessionExpiryHandle.getInstance().actionPerformed(null));
      SwingUtilities.invokeAndWait(() -> {});
      boolean expired = false;
      for (Window w : Window.getWindows())
        expired |= w instanceof MarkVisionFrame.SessionExpirationDialog && w.isShowing();
      // The frame is disposed before the assertion, so a failure does not leave it open.
      frame[0].dispose();
      assertFalse(expired);
    }
    finally
    {
      conduit.shutDown();
      server.stop();
    }
  }
}
