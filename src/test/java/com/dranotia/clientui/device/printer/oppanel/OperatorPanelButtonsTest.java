/*
 * Builds an operator panel over an OutputConduitAdapter that records the object, method and first
 * parameter of each asynchronous callMethod. It clicks every button in the panel's component tree
 * and checks the recorded calls in order. requestVisualProxy returns an OpPanelLCD for the printer
 * and addObserver does nothing, so no server is involved. The second test passes a panelData event
 * straight to an OpPanelLCD and reads its text area once the event queue has drained.
 */
package com.dranotia.clientui.device.printer.oppanel;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.AddObserverListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;
import core.MapElem;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Each button of an operator panel sends pushButton(<button name>) to the printer's remoteOpPanel. */
public class OperatorPanelButtonsTest
{
  /**
   * Filled by the conduit's callMethod, in click order.
   */
  final List<String> calls = new ArrayList<String>();

  @Test
  public void buttonsPushTheirNamesToTheRemoteOperatorPanel()
  {
    OptraS2Line panel = new OptraS2Line(new OutputConduitAdapter(null)
    {
      public void callMethod(String object, String method, ListElem params, MethodListener listener)
      {
        // Only the first parameter is kept, giving for example "printer1.remoteOpPanel pushButton
        // Select".
        calls.add(object + " " + method + " " + params.iterator().next().stringValue());
      }

      public void addObserver(Vector objects, String event, EventListener listener, AddObserverListener done) {}

      public VisualProxy requestVisualProxy(String name, Object printer)
      {
        // The second argument arrives as the printer name given to the panel and is cast to
        // String.
        return new OpPanelLCD(this, (String) printer);
      }
    }, "printer1");
    click(panel);
    // The order follows the depth-first walk in click, so a layout that moves buttons changes the
    // expected order.
    assertEquals(Arrays.asList("printer1.remoteOpPanel pushButton MenuLeft", "printer1.remoteOpPanel pushButton MenuRight",
        "printer1.remoteOpPanel pushButton Select", "printer1.remoteOpPanel pushButton Return",
        "printer1.remoteOpPanel pushButton Go", "printer1.remoteOpPanel pushButton Stop"), calls);
  }

  /** A virtual display (16 by 2) shows each of its lines on a row of its own. */
  @Test
  public void virtualDisplayShowsEachLineOnItsOwnRow() throws Exception
  {
    OpPanelLCD lcd = new OpPanelLCD(new OutputConduitAdapter(null), "printer1");
    // The event carries the two display lines under virtual.lcd.
    lcd.event("printer1", "panelData",
        new MapElem().add("virtual", new MapElem().add("lcd", new ListElem().add("Ready").add("Tray 1 Empty"))));
    // Running an empty task on the event thread and waiting for it lets the updates the event
    // queued there finish first.
    SwingUtilities.invokeAndWait(() -> {});
    String[] rows = lcd._textArea.getText().split("\n");
    // trim ignores spaces around each line.
    assertEquals("Ready", rows[0].trim());
    assertEquals("Tray 1 Empty", rows[1].trim());
  }

  /**
   * Walks the components depth first and clicks each button with doClick(0). A button is clicked
   * rather than searched for children.
   */
  static void click(Container container)
  {
    for (Component c : container.getComponents())
      if (c instanceof AbstractButton)
        ((AbstractButton) c).doClick(0);
      else if (c instanceof Container)
        click((Container) c);
  }
}
