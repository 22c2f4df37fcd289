/*
 * Checks that Defaults on the HTTP settings page make synchronize report failure when a printer's
 * name cannot be read. The stub conduit answers at once on the calling thread: getName always
 * fails, every other method succeeds with an empty string, and post runs its Runnable immediately.
 * This lets the listener set result before synchronize returns. The panel is built on the event
 * dispatch thread, and setDefault and synchronize run on the test thread.
 */
package com.dranotia.clientui.device.printserver.httpsettings;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;
import core.StringElem;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The HTTP settings page's Defaults reset the links of each printer and report how that went.
 */
public class HttpSettingsPanelTest
{
  /** A printer whose name cannot be read is not reset, and the reset fails. */
  @Test
  public void defaultsForAPrinterWhoseNameCannotBeReadFail() throws Exception
  {
    Hashtable init = new Hashtable();
    // A single print server target, ps1.
    init.put("Target", "ps1");
    HttpSettingsPanel[] panel = new HttpSettingsPanel[1];
    SwingUtilities.invokeAndWait(() -> panel[0] = new HttpSettingsPanel(new OutputConduitAdapter(null)
    {
      public void getData(Vector paths, DataListener listener) {}
      public void callMethod(String object, String method, ListElem params, MethodListener listener)
      {
        // The MethodException carries the call's object, method and params, with null as its last
        // argument.
        if (method.equals("getName"))
          listener.methodFailed(new MethodException(object, method, params, null));
        else
          listener.methodSucceeded(object, method, params, new StringElem(""));
      }
      public void post(Runnable runnable)
      {
        runnable.run();
      }
    }, init));
    String[] result = new String[1];
    // Defaults must be chosen before synchronize so that the reset is part of what synchronize
    // applies.
    panel[0].setDefault();
    panel[0].synchronize(new SynchronizationListener()
    {
      public void synchronizationSucceeded(VisualProxy proxy) { result[0] = "succeeded"; }
      public void synchronizationFailed(VisualProxy proxy) { result[0] = "failed"; }
    });
    assertEquals("failed", result[0]);
  }
}
