/*
 * Drives SingleServerLoginDialog against a ServerStandIn on a free local port. Each test builds
 * the dialog in a FutureTask on its own thread, finds the windows it shows by polling
 * Window.getWindows, acts on them on the Swing thread and then collects the dialog from the task.
 * Server settings such as accounts and objectModel are set before the dialog is created. The tests
 * are skipped when there is no display.
 */
package com.dranotia.markvision;

import static org.junit.Assert.*;

import com.dranotia.clientui.conduit.ServerStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The single-server login dialog against the server stand-in (needs a display, e.g. Xvfb).
 */
public class LoginDialogTest
{
  /**
   * Created for each test in start and stopped in stop.
   */
  ServerStandIn _server;

  @Before
  public void start() throws Exception
  {
    // Assume skips the test rather than failing it when headless.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    _server = new ServerStandIn(port);
    _server.accounts.put("admin", "secret");
    // The port is published so the dialog connects to this server.
    System.setProperty("rmi.registry.port", String.valueOf(_server.port));
  }

  @After
  public void stop() throws Exception
  {
    // Stays null when the assumption skips the test before the server is made.
    if (_server != null)
      _server.stop();
  }

  /**
   * Polls every 50 ms up to 200 times, about 10 seconds, for a showing window that matches;
   * otherwise it fails with AssertionError.
   */
  static Window await(Predicate<Window> which) throws Exception
  {
    for (int i = 0; i < 200; i++, Thread.sleep(50))
      for (Window w : Window.getWindows())
        if (w.isShowing() && which.test(w))
          return w;
    throw new AssertionError("window not shown");
  }

  /**
   * Starts the dialog, waits for its form and logs in with the password.
   */
  static FutureTask<SingleServerLoginDialog> login(String password) throws Exception
  {
    // The constructor runs on another thread, and get() on the task waits for it to return, which
    // leaves this thread free to operate the dialog's windows.
    FutureTask<SingleServerLoginDialog> login = new FutureTask<>(() -> new SingleServerLoginDialog("127.0.0.1", false, false));
    new Thread(login).start();
    SingleServerLoginDialog dialog = (SingleServerLoginDialog)await(w -> w instanceof SingleServerLoginDialog);
    // The form is filled and submitted on the Swing thread.
    SwingUtilities.invokeAndWait(() -> {
      dialog._account.setText("admin");
      dialog._password.setText(password);
      dialog._loginButton.doClick();
    });
    return login;
  }

  @Test
  public void accepted() throws Exception
  {
    SingleServerLoginDialog dialog = login("secret").get();
    assertTrue(dialog.loginSuccessful());
    // The conduit is named after the host the dialog was given.
    assertEquals("127.0.0.1", dialog.getConduit().getConduitName());
  }

  @Test
  public void refusedWithMessage() throws Exception
  {
    FutureTask<SingleServerLoginDialog> login = login("wrong");
    // Matching the exact JDialog class finds the message box and excludes the login dialog's own
    // subclass.
    Window message = await(w -> w.getClass() == javax.swing.JDialog.class);
    // The JOptionPane is the content pane's first component.
    JOptionPane pane = (JOptionPane)((javax.swing.JDialog)message).getContentPane().getComponent(0);
    assertEquals("Could not log in as admin: invalid account name or password.", pane.getMessage());
    SwingUtilities.invokeAndWait(message::dispose);
    // After the message closes, the login dialog shows again and is cancelled, so the login ends
    // unsuccessfully.
    SingleServerLoginDialog dialog = (SingleServerLoginDialog)await(w -> w instanceof SingleServerLoginDialog);
    SwingUtilities.invokeAndWait(dialog::onCancel);
    assertFalse(login.get().loginSuccessful());
  }

  @Test
  public void objectModelMismatch() throws Exception
  {
    // A different first version part brings up VersionSyncDialog; closing it ends the login
    // unsuccessfully.
    _server.objectModel = "3.0.0";
    FutureTask<SingleServerLoginDialog> login = new FutureTask<>(() -> new SingleServerLoginDialog("127.0.0.1", false, false));
    new Thread(login).start();
    Window sync = await(w -> w instanceof VersionSyncDialog);
    SwingUtilities.invokeAndWait(sync::dispose);
    assertFalse(login.get().loginSuccessful());
  }

  /** A server newer only in the object model's second part (2.8 against 2.7) offers the client upgrade. */
  @Test
  public void newerMinorVersionOffersUpgrade() throws Exception
  {
    _server.objectModel = "2.8.0";
    FutureTask<SingleServerLoginDialog> login = new FutureTask<>(() -> new SingleServerLoginDialog("127.0.0.1", false, false));
    new Thread(login).start();
    Window sync = await(w -> w instanceof VersionSyncDialog);
    boolean[] upgrade = new boolean[1];
    // The button search reads Swing components, so it runs on the Swing thread.
    SwingUtilities.invokeAndWait(() -> upgrade[0] = hasButton(sync, "Upgrade Client"));
    // closed again until the login ends, as a close before the modal wait starts is not seen
    while (!login.isDone())
    {
      SwingUtilities.invokeAndWait(sync::dispose);
      Thread.sleep(100);
    }
    assertTrue(upgrade[0]);
  }

  /**
   * Depth-first search of the component tree for a JButton with exactly this text; the search does
   * not descend into buttons.
   */
  static boolean hasButton(Container container, String text)
  {
    for (Component c : container.getComponents())
      if (c instanceof JButton ? ((JButton)c).getText().equals(text) : c instanceof Container && hasButton((Container)c, text))
        return true;
    return false;
  }
}
