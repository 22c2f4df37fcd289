/*
 * Shows one task as a bordered white panel holding the task's label, which the user can drag to
 * move or drag by its lower right corner to resize. The initial size comes from the task's
 * "customview" dx and dy configuration values, widened to fit the label. save records the task id
 * and current bounds as a map in a workspace list, and the MapElem constructor rebuilds a
 * component from such a map. Focus swaps the border, and selection and enablement set the
 * background colour.
 */
package com.dranotia.markvision.tasks.customview;

import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

class ViewComponent extends JPanel
{
  /**
   * The focus listener swaps between these two borders, and only a focused component gets the
   * thick red one.
   */
  static Border FOCUS_BORDER = BorderFactory.createLineBorder(Color.red, 3);
  static Border NONFOCUS_BORDER = BorderFactory.createLineBorder(Color.black);

  /**
   * Only the background colour depends on this flag; setEnabled(true) reapplies it, so re-enabling
   * restores cyan or white.
   */
  boolean _selected = false;
  String _task;
  MouseInputAdapter _adapter;

  public boolean isFocusTraversable()
  {
    return true;
  }

  protected boolean isSelected()
  {
    return _selected;
  }

  /**
   * Writes the exact keys that ViewComponent(MapElem) reads back: task, x, y, width and height.
   */
  protected void save(ListElem workspace)
  {
    MapElem elem = new MapElem();
    elem.addChild("task", new StringElem(_task));

    Rectangle r = getBounds();
    elem.addChild("x", new IntegerElem(r.x));
    elem.addChild("y", new IntegerElem(r.y));
    elem.addChild("width", new IntegerElem(r.width));
    elem.addChild("height", new IntegerElem(r.height));

    workspace.add(elem);
  }

  /**
   * While disabled, the background stays light gray but _selected is kept unchanged.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    if (enabled)
      setSelected(_selected);
    else
    {
      setBackground(Color.lightGray);
      repaint();
    }
  }

  protected void setSelected(boolean selected)
  {
    _selected = selected;

    setBackground((_selected ? Color.cyan : Color.white));
    repaint();
  }

  protected ViewComponent(String task)
  {
    _task = task;

    _adapter =
      new MouseInputAdapter()
      {
        // _anchor is the press point in this component's coordinates, and _resize is fixed at
        // press time for the whole drag.
        java.awt.Point _anchor;
        boolean _resize;

        public void mousePressed(java.awt.event.MouseEvent e)
        {
          // A press in the lower right corner resizes the component; elsewhere a drag moves it.
          _anchor = e.getPoint();
          // For a 100x60 component, a press at (95,55) starts a resize, while a press at (95,40)
          // starts a move.
          _resize = e.getX() > getWidth() - 10 && e.getY() > getHeight() - 10;
        }

        public void mouseDragged(java.awt.event.MouseEvent e)
        {
          // A resize follows the pointer but never goes below 20x20. A move shifts by the
          // pointer's offset from the anchor, clamped at 0: at x=50 with anchor.x=10, dragging to
          // e.getX()=15 sets x to 55.
          if (_resize)
            setSize(Math.max(20, e.getX()), Math.max(20, e.getY()));
          else
            setLocation(Math.max(0, getX() + e.getX() - _anchor.x), Math.max(0, getY() + e.getY() - _anchor.y));
        }
      };

    addMouseListener(_adapter);
    addMouseMotionListener(_adapter);
    setRequestFocusEnabled(true);
    addFocusListener
      (
        new FocusListener()
        {
          public void focusGained(FocusEvent e)
          {
            setBorder(FOCUS_BORDER);
          }

          public void focusLost(FocusEvent e)
          {
            setBorder(NONFOCUS_BORDER);
          }
        }
      );

    setLayout(new GridBagLayout());
    setBorder(ViewComponent.NONFOCUS_BORDER);
    setBackground(Color.white);
    // The label found under the task id serves as the visible text, the tooltip and the base of
    // the accessible name.
    String label = LabelResourceManager.getLabelResource("Label").getString(task);
    JComponent c = new JLabel(label);
    add(c);
    setToolTipText(label);
    getAccessibleContext().setAccessibleName(label + " Component");

    ConfigResource cr = ConfigResourceManager.getConfigResource("MarkVision");
    // The width is the configured dx when it exceeds the label's preferred width, otherwise the
    // label width plus 10. For example, dx 80 with a 100-pixel label gives 110, and dx 120 gives
    // 120. A non-numeric dx or dy throws NumberFormatException.
    int width = (new Integer(
      cr.getValue("Tasks." + task + ".customview.dx"))).intValue() >
      c.getPreferredSize().width
      ? (new Integer(cr.getValue("Tasks." + task + ".customview.dx"))).intValue()
      : c.getPreferredSize().width + 10;

    setSize(new Dimension
      (
        width, (new Integer(
        cr.getValue("Tasks." + task + ".customview.dy"))).intValue()));
  }

  protected ViewComponent(MapElem elem)
  {
    // The task constructor sets the configured size first, and then the saved bounds replace it.
    this(((Element) elem).getChild("task").stringValue());
    setBounds(((Element) elem).getChild("x").intValue(), ((Element) elem).getChild("y").intValue(), ((Element) elem).getChild("width").intValue(), ((Element) elem).getChild("height").intValue());
  }
}
