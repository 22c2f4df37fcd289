/*
 * Drives the settings panels with an OutputConduitAdapter that answers every synchronous
 * callMethod with one font entry and records every asynchronous one, reporting success at once.
 * open builds a SettingsRowPanel for the font settings, initializes it and drains the event queue
 * so the fields are filled; apply synchronizes it and flags any failure. The tests read the text
 * fields in component order, change them, and check what is sent or refused. The last test checks
 * a SettingsPage's height inside a scroll pane.
 */
package com.dranotia.clientui.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NumberElem;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The printer settings page (Core PrinterSettings) shows a device's font.current fields, sends a
 * changed field with setSetting and refuses values out of range or not numbers.
 */
public class SettingsRowPanelTest
{
  /**
   * The first item of the first parameter of each asynchronous call, one entry per setting sent.
   */
  final List<Element> sent = new ArrayList<Element>();
  /**
   * An array so that the anonymous listener can set it.
   */
  boolean[] failed = new boolean[1];

  SettingsRowPanel open() throws Exception
  {
    SettingsRowPanel panel = new SettingsRowPanel(conduit(), params("PrinterSettings.panels.font"));
    panel.initialize();
    // Waits until the work that initialize queued on the event thread has run, so the fields hold
    // the device's values.
    SwingUtilities.invokeAndWait(() -> {});
    return panel;
  }

  static Hashtable params(String settings)
  {
    Hashtable params = new Hashtable();
    params.put("Target", "printer1");
    params.put("Settings", settings);
    return params;
  }

  OutputConduitAdapter conduit()
  {
    return new OutputConduitAdapter(null)
    {
      // Runs posted work at once on the caller's thread.
      public void post(Runnable r) { r.run(); }

      public Element callMethod(String object, String method, ListElem args)
      {
        MapElem font = new MapElem();
        font.addChild("fontName", new IntegerElem(1));
        font.addChild("fontSource", new IntegerElem(0));
        // point is a real number, so it shows as "10.0".
        font.addChild("point", new NumberElem(new Double(10.0)));
        font.addChild("symbolSet", new IntegerElem(277));
        MapElem setting = new MapElem();
        setting.addChild("value", new ListElem().add(font));
        MapElem result = new MapElem();
        // The answer is keyed by the name found at args[0][0], so whatever setting the panel asks
        // for gets this font value.
        result.addChild(args.getChild(0).getChild(0).stringValue(), setting);
        return result;
      }

      public void callMethod(String object, String method, ListElem args, MethodListener listener)
      {
        // Keeps the entry that describes the change and reports success with an empty map.
        sent.add(args.getChild(0).getChild(0));
        listener.methodSucceeded(object, method, args, new MapElem());
      }
    };
  }

  void apply(SettingsRowPanel panel)
  {
    panel.synchronize(new SynchronizationListener()
    {
      public void synchronizationSucceeded(VisualProxy which) {}
      public void synchronizationFailed(VisualProxy which) { failed[0] = true; }
    });
  }

  @Test
  public void showsTheDeviceValuesAndSendsAChangedField() throws Exception
  {
    SettingsRowPanel panel = open();
    List<JTextField> fields = fields(panel, new ArrayList<JTextField>());
    // The fields appear in component order, not in the order the values were added: source 0, name
    // 1, symbol set 277, point 10.0.
    assertEquals("[0, 1, 277, 10.0]", texts(fields));
    // Field 3 is point, and it is the only one changed.
    fields.get(3).setText("12.5");
    apply(panel);
    assertEquals(1, sent.size());
    Element entry = sent.get(0);
    // The entry names the setting font.current and the operation modify. Unchanged fields, such as
    // symbolSet 277, still go out in the value.
    assertEquals("font.current modify", entry.getChild("setting").stringValue() + " " + entry.getChild("operation").stringValue());
    assertEquals("12.5", entry.getChild("value").getChild("point").stringValue());
    assertEquals(277, entry.getChild("value").getChild("symbolSet").intValue());
  }

  @Test
  public void refusesValuesOutOfRangeOrNotNumbers() throws Exception
  {
    SettingsRowPanel panel = open();
    List<JTextField> fields = fields(panel, new ArrayList<JTextField>());
    // Inserting "7a" at the start of field 1 is refused as a whole, so the text stays "1".
    fields.get(1).getDocument().insertString(0, "7a", null);
    assertEquals("1", fields.get(1).getText());
    // 2000 is a number but is refused as out of range, so apply reports failure and sends nothing.
    fields.get(3).setText("2000");
    apply(panel);
    assertTrue(failed[0]);
    assertEquals(0, sent.size());
  }

  /** The page fills a view taller than itself, so rows that arrive later are shown in it. */
  @Test
  public void thePageFillsATallerView() throws Exception
  {
    SettingsPage page = new SettingsPage(conduit(), params("PrinterSettings"));
    JScrollPane pane = new JScrollPane(page);
    // A 400 by 500 pane. Laying out the pane and then its viewport gives the page its size.
    pane.setSize(400, 500);
    pane.doLayout();
    pane.getViewport().doLayout();
    // The page stretches to the viewport's full height.
    assertEquals(pane.getViewport().getHeight(), page.getHeight());
  }

  static String texts(List<JTextField> fields)
  {
    List<String> texts = new ArrayList<String>();
    for (JTextField f : fields)
      texts.add(f.getText());
    return texts.toString();
  }

  /**
   * Collects text fields depth first into found and returns it. A JTextField is not searched for
   * children.
   */
  static List<JTextField> fields(Container c, List<JTextField> found)
  {
    for (Component k : c.getComponents())
      if (k instanceof JTextField)
        found.add((JTextField) k);
      else if (k instanceof Container)
        fields((Container) k, found);
    return found;
  }
}
