/*
 * Builds a CustomViewPanel in a packed JFrame on the event thread, adds one task name to its list,
 * selects it and calls onTaskSelection. It then checks that the page placed for that task lies
 * inside the scroll pane's visible area. The test is skipped where there is no display.
 */
package com.dranotia.markvision.tasks.customview;

import static org.junit.Assert.assertTrue;

import com.dranotia.util.SortedListModel;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class CustomViewPanelTest
{
  /** The new custom view editor, packed as its task's frame is, shows a page placed in it (needs a display). */
  @Test
  public void placedPageIsShown() throws Exception
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SwingUtilities.invokeAndWait(() -> {
      CustomViewPanel panel = new CustomViewPanel(null);
      JFrame frame = new JFrame();
      frame.getContentPane().add(panel);
      frame.pack();
      panel._taskNames.put("Toner", "Toner");
      ((SortedListModel)panel._tasks.getModel()).addItem("Toner");
      panel._tasks.setSelectedIndex(0);
      panel.onTaskSelection();
      // Lays the frame out again so the placed page has bounds before they are compared with the
      // viewport.
      frame.validate();
      assertTrue(panel._scrollPane.getViewport().getViewRect().contains(panel._panel.getComponent(0).getBounds()));
      frame.dispose();
    });
  }
}
