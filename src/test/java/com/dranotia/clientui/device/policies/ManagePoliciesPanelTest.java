package com.dranotia.clientui.device.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.ListManagementPanel;
import com.dranotia.clientui.OutputConduitAdapter;

import core.Element;
import core.MapElem;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;

import org.junit.Test;

/** Device Policies: typing a policy's name is a change that can be saved; an exported policy imports back. */
public class ManagePoliciesPanelTest
{
  @Test
  public void typingTheNameEnablesSave()
  {
    ManagePoliciesPanel panel = new ManagePoliciesPanel(new OutputConduitAdapter(null));
    assertFalse(panel._saveButton.isEnabled());
    // A KEY_TYPED event for 'a' on the name field.
    KeyEvent typed = new KeyEvent(panel._nameField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a');
    // The listeners are called directly, so no focus or shown window is needed.
    for (KeyListener listener : panel._nameField.getKeyListeners())
      listener.keyTyped(typed);
    assertTrue(panel._saveButton.isEnabled());
  }

  @Test
  public void exportedPolicyWithANestedSettingReadsBack() throws Exception
  {
    ManagePoliciesPanel panel = new ManagePoliciesPanel(new OutputConduitAdapter(null));
    MapElem policy = new MapElem();
    // A nested map holding an integer comes before policyName, and another entry comes after it.
    // All three must read back.
    policy.add("a", new MapElem().add("font", "Courier").add("size", 12));
    policy.add("policyName", "Office");
    policy.add("z", "last");
    // Both conversions are private to ListManagementPanel, so they are reached through reflection.
    Method write = ListManagementPanel.class.getDeclaredMethod("elementToString", Element.class);
    Method read = ListManagementPanel.class.getDeclaredMethod("stringToElement", String.class);
    write.setAccessible(true);
    read.setAccessible(true);
    Element back = (Element)read.invoke(panel, write.invoke(panel, policy));
    // Exactly three top-level children: the nested map is not flattened into its parent.
    assertEquals(3, back.getNumChildren());
    assertEquals("Office", back.getChild("policyName").stringValue());
    assertEquals("last", back.getChild("z").stringValue());
    assertEquals(12, back.getChild("a").getChild("size").intValue());
  }
}
