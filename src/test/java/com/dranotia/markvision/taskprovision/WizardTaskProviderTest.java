/*
 * Checks how the wizard task provider tracks unapplied changes through dirty and clean events. A
 * dirty event sent straight to the provider marks it dirty and complete. A setup pane built on the
 * event thread must not leave the wizard dirty from a change reported during start-up, while a
 * later change still must. Both tests need a display and are skipped when headless.
 */
package com.dranotia.markvision.taskprovision;

import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.setup.SetupPane;
import com.dranotia.util.MVPCheckBox;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class WizardTaskProviderTest
{
  /** Changes the proxy reports as unapplied are offered for applying when the wizard closes (needs a display). */
  @Test
  public void dirtyEventLeadsToApplyPrompt()
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    WizardTaskProvider wizard = new WizardTaskProvider();
    wizard.eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
    assertTrue(wizard._dirty && wizard._complete);
  }

  /** The Setup wizard starts clean though a step reports a change while loading its data; a later change makes it dirty. */
  @Test
  public void setupWizardStartsClean() throws Exception
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    WizardTaskProvider wizard = new WizardTaskProvider();
    Hashtable hash = new Hashtable();
    hash.put("selectedSteps", new Vector(Arrays.asList("NewFeatures")));
    hash.put("font", new JLabel().getFont());
    hash.put("setupDisable", new MVPCheckBox("Setup.DisableSetupDialog"));
    SetupPane[] pane = new SetupPane[1];
    SwingUtilities.invokeAndWait(() -> {
      pane[0] = new SetupPane(new OutputConduitAdapter(null), hash);
      pane[0].registerForEvent(MVEventListener.EVENT_DIRTY, wizard);
      pane[0].registerForEvent(MVEventListener.EVENT_CLEAN, wizard);
      // Queued behind the current event-thread task, so it is delivered after initialize has
      // returned, as a step's change made while loading would be.
      SwingUtilities.invokeLater(() -> pane[0].eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY));
      pane[0].initialize();
    });
    // An empty task on the event thread returns only after every event queued before it has been
    // handled, including the one above.
    SwingUtilities.invokeAndWait(() -> {});
    boolean dirtyAtStart = wizard._dirty;
    // A change after start-up must still reach the wizard and mark it dirty.
    SwingUtilities.invokeAndWait(() -> pane[0].eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY));
    assertTrue(!dirtyAtStart && wizard._dirty);
  }
}
