/*
 * Tests the Device Policies page: a key typed in the name field enables Save, and a selected
 * setting with no entered value marks its node and its group with warnings. It also checks that
 * the export text written by ListManagementPanel's private elementToString reads back through
 * stringToElement. The tests reach the panel's private parts by reflection. The policy tree is
 * built directly from a DefaultTreeModel, a CategoryNode and a ControlFactory.
 */
package com.dranotia.clientui.device.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.ListManagementPanel;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.device.settings.ControlFactory;

import core.Element;
import core.MapElem;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

/** Device Policies: typing a policy's name is a change that can be saved; an exported policy imports back. */
public class ManagePoliciesPanelTest
{
  @Test
  public void typingTheNameEnablesSave()
  {
    ManagePoliciesPanel panel = new ManagePoliciesPanel(new OutputConduitAdapter(null));
    assertFalse(panel._saveButton.isEnabled());
    // The KEY_TYPED event goes straight to each listener rather than through the event queue, so
    // its effect is done before the assertion.
    KeyEvent typed = new KeyEvent(panel._nameField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a');
    for (KeyListener listener : panel._nameField.getKeyListeners())
      listener.keyTyped(typed);
    assertTrue(panel._saveButton.isEnabled());
  }

  /** A setting selected while its control has no value entered shows the warning, as its group does. */
  @Test
  public void settingSelectedWithoutAnEnteredValueShowsTheWarning()
  {
    DefaultTreeModel model = new DefaultTreeModel(null);
    // The group is built against the model before it becomes the root, because the node needs the
    // model at construction.
    CategoryNode group = new CategoryNode("", model);
    model.setRoot(group);
    HashMap settings = new HashMap();
    // One setting, copies, with a default of 1 and a String command type; the listener passed on
    // the next line does nothing.
    settings.put("copies", new MapElem().add("default", "1").add("variableInformation", new MapElem().add("commandType", "String")));
    group.addChildren(settings, "Printer", new ControlFactory(), event -> {});
    PolicyNode copies = (PolicyNode)group.getChildAt(0);
    // setDefaults selects the setting's check box; the warning must then appear both on the node's
    // own label and on its group's label.
    copies.setDefaults();
    assertTrue(copies._checkBox.isSelected());
    assertEquals(CategoryNode.WARNING_ICON, group._textLabel.getIcon());
    assertEquals(PolicyNode.WARNING_ICON, copies._label.getIcon());
  }

  @Test
  public void exportedPolicyWithANestedSettingReadsBack() throws Exception
  {
    ManagePoliciesPanel panel = new ManagePoliciesPanel(new OutputConduitAdapter(null));
    MapElem policy = new MapElem();
    // The nested map comes first and a plain key after it, so the reader must resume correctly
    // once the nested setting closes; the integer 12 must come back as a number.
    policy.add("a", new MapElem().add("font", "Courier").add("size", 12));
    policy.add("policyName", "Office");
    policy.add("z", "last");
    Method write = ListManagementPanel.class.getDeclaredMethod("elementToString", Element.class);
    Method read = ListManagementPanel.class.getDeclaredMethod("stringToElement", String.class);
    write.setAccessible(true);
    read.setAccessible(true);
    // Round trip: the map is written as text and parsed back, then checked for the same three
    // top-level keys.
    Element back = (Element)read.invoke(panel, write.invoke(panel, policy));
    assertEquals(3, back.getNumChildren());
    assertEquals("Office", back.getChild("policyName").stringValue());
    assertEquals("last", back.getChild("z").stringValue());
    assertEquals(12, back.getChild("a").getChild("size").intValue());
  }
}
