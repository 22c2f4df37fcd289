/*
 * Builds client UI containers with no server behind them: the conduits override their calls so
 * that rules and data fail and sizes stay fixed. One test feeds a status message through the
 * parent view and collects what the container's listeners receive. The other, skipped when
 * headless, runs a dialog's OK on the Swing thread with a panel whose synchronization fails, then
 * checks that both buttons stay enabled.
 */
package com.dranotia.clientui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.Element;
import core.ListElem;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The main window's device pane (an MVSDIContainer): Quick Find's status messages reach its listeners.
 * A dialog whose OK fails to save can still be closed or tried again.
 */
public class MVContainerTest
{
  @Test
  public void parentStatusMessageReachesContainerListeners() throws Exception
  {
    OutputConduitAdapter conduit = new OutputConduitAdapter(null) {
      // callRule and getData always throw, so the container runs with no server data.
      public Element callRule(String rule, ListElem params) throws RuleException { throw new RuleException(rule, params, null); }
      public Element getData(String path) throws GetDataException { throw new GetDataException(new Hashtable()); }
      public Dimension getMaximumPreferredSize(String name) { return new Dimension(1, 1); }
    };
    Hashtable init = new Hashtable();
    init.put("Parent", "clientui.device.find.FindByName");
    init.put("Child", "clientui.device.find.FindByName");
    MVSDIContainer container = new MVSDIContainer(conduit, init);
    final Vector heard = new Vector();
    container.registerForEvent(MVEventListener.EVENT_STATUSMESSAGE, new MVEventListener() {
      public boolean eventOccurred(Object src, Object param, int eventID) { return heard.add(param); }
    });
    // The message is posted as the parent's own event, and the container must forward it to its
    // registered listeners exactly once.
    container._parent.eventOccurred(container._parent, "Found 1 devices.", MVEventListener.EVENT_STATUSMESSAGE);
    assertEquals("[Found 1 devices.]", heard.toString());
  }

  @Test
  public void failedOkLeavesCancelAndOkUsable() throws Exception
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    OutputConduitAdapter conduit = new OutputConduitAdapter(null) {
      public String getConduitName() { return "MVContainerTest"; }
    };
    MVPanel proxy = new MVPanel(conduit) {
      public void synchronize(SynchronizationListener listener) { listener.synchronizationFailed(this); }
    };
    MVDialog[] dialog = new MVDialog[1];
    SwingUtilities.invokeAndWait(() -> {
      dialog[0] = new MVDialog(new JFrame(), conduit, proxy, MVDialog.TYPE_OKCANCEL, true);
      dialog[0].onOk();
    });
    // An empty task queued after onOk lets any follow-up work that onOk posted run before the
    // buttons are checked.
    SwingUtilities.invokeAndWait(() -> {});
    assertTrue(dialog[0]._cancelButton.isEnabled());
    assertTrue(dialog[0]._okButton.isEnabled());
  }
}
