package com.dranotia.markvision.taskprovision;

import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.MVEventListener;

import java.awt.GraphicsEnvironment;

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
}
