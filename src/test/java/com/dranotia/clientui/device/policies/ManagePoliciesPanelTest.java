package com.dranotia.clientui.device.policies;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.OutputConduitAdapter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

/** Device Policies: typing a policy's name is a change that can be saved. */
public class ManagePoliciesPanelTest
{
  @Test
  public void typingTheNameEnablesSave()
  {
    ManagePoliciesPanel panel = new ManagePoliciesPanel(new OutputConduitAdapter(null));
    assertFalse(panel._saveButton.isEnabled());
    KeyEvent typed = new KeyEvent(panel._nameField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a');
    for (KeyListener listener : panel._nameField.getKeyListeners())
      listener.keyTyped(typed);
    assertTrue(panel._saveButton.isEnabled());
  }
}
